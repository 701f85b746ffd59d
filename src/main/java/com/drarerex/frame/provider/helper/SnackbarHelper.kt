/*
 * Shows a snackbar on whichever activity is current once a delay has passed. The public method
 * posts a runnable to a Handler on the main looper. When it runs, the private method asks the
 * app's activity tracker for the current activity and, if it is a BaseActivity that isn't
 * finishing, shows a persistent or a normal message. Exceptions raised while posting or while
 * showing are logged and not rethrown.
 */
package com.drarerex.frame.provider.helper

import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.drarerex.frame.core.FrameApp
import com.drarerex.frame.view.activity.BaseActivity

class SnackbarHelper {

    companion object {

        /******************************** PRIVATE METHOD ********************************/
        private fun showSnackbar(isPersistent: Boolean, message: String) {
            try {
                // The activity is looked up when the runnable runs, not when it is posted, so a
                // different activity from the caller's may get the message, or none may.
                val appCompatActivity: AppCompatActivity? =
                    FrameApp.getInstance().getActivityTracker().getCurrentActivity()

                if (appCompatActivity is BaseActivity && !appCompatActivity.isFinishing) {
                    if (isPersistent) {
                        appCompatActivity.showPersistentMessage(message)
                    } else {
                        appCompatActivity.showMessage(message)
                    }
                }
            } catch (e: Exception) {
                Logger.e("SnackbarHelper", "showSnackbarDelayed: inside runnable", e)
            }
        }

        /******************************** PUBLIC STATIC METHOD ********************************/
        /**
         * Shows a snackbar on the current activity after the given delay in milliseconds
         */
        @JvmStatic
        fun showSnackbarDelayed(message: String, delay: Long, isPersistent: Boolean) {
            try {
                Handler(Looper.getMainLooper())
                    .postDelayed({ showSnackbar(isPersistent, message) }, delay)
            } catch (e: Exception) {
                Logger.e("SnackbarHelper", "showSnackbarDelayed: ", e)
            }
        }
    }
}
