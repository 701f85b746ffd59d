/*
 * Shows dialogs for one fragment; showMessage and showBottomSheet call requireContext, which
 * throws IllegalStateException unless the fragment is attached.
 */
package com.drarerex.frame.provider.helper

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.drarerex.frame.provider.builder.BottomSheetBuilder
import com.drarerex.frame.provider.widget.dialog.FrameProgressDialog

class DialogProvider(private val fragment: Fragment) {
    /**
     * Only creates the dialog; the caller shows and dismisses it.
     */
    fun createProgressDialog(context: Context) = FrameProgressDialog(context)

    fun showMessage(message: String) {
        // The OK button has no listener, so it only closes the dialog.
        AlertDialog.Builder(fragment.requireContext()).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }

    fun showBottomSheet(builder: BottomSheetBuilder) = builder.build(fragment.requireContext()).show()
}
