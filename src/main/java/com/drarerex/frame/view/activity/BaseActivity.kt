/*
 * Activity base that shows messages as snackbars on its content view and passes activity results
 * on to its fragments.
 */
package com.drarerex.frame.view.activity

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar

open class BaseActivity : AppCompatActivity() {

    open fun showMessage(message: String) = showSnackbar(message, Snackbar.LENGTH_SHORT)

    /**
     * Stays until dismissed or replaced by another snackbar.
     */
    open fun showPersistentMessage(message: String) = showSnackbar(message, Snackbar.LENGTH_INDEFINITE)

    private fun showSnackbar(message: String, duration: Int) =
        Snackbar.make(findViewById<View>(android.R.id.content)!!, message, duration).show()

    /**
     * Results of requests that the activity started for its fragments (photos, places) go on to them.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each top-level fragment gets every result, so request codes such as 7101, 7102 and 7103
        // must differ and each fragment ignores codes it did not start.
        supportFragmentManager.fragments.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }
}
