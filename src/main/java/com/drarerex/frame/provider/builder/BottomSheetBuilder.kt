/*
 * Builds a bottom sheet dialog of text rows in a vertical LinearLayout. addItem starts an
 * ItemBuilder, and only its add() appends the row, so rows appear in add order. Each build makes a
 * new dialog and new views from the same item list.
 */
package com.drarerex.frame.provider.builder

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * A bottom sheet of text items, each closing the sheet and then running its click listener.
 */
class BottomSheetBuilder {
    private val items = ArrayList<ItemBuilder>()

    fun addItem(@StringRes textRes: Int) = ItemBuilder(textRes)

    fun build(context: Context): BottomSheetDialog {
        val dialog = BottomSheetDialog(context)
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        items.forEach { item ->
            list.addView(TextView(context).apply {
                setText(item.textRes)
                // Padding values are raw pixels, not dp.
                setPadding(48, 36, 48, 36)
                // With no color set, the TextView keeps its default text color.
                item.textColorRes?.let { setTextColor(ContextCompat.getColor(context, it)) }
                setOnClickListener {
                    // The sheet is dismissed before the listener runs, so the listener may open
                    // another dialog.
                    dialog.dismiss()
                    item.listener?.invoke()
                }
            })
        }
        dialog.setContentView(list)
        return dialog
    }

    /**
     * Inner class so add() can append to the outer builder's list and return it for further
     * chaining.
     */
    inner class ItemBuilder(@StringRes val textRes: Int) {
        var listener: (() -> Unit)? = null
        @ColorRes
        var textColorRes: Int? = null

        fun setOnClickListener(listener: () -> Unit) = apply { this.listener = listener }

        fun setTextColor(@ColorRes colorRes: Int) = apply { textColorRes = colorRes }

        fun add(): BottomSheetBuilder {
            items.add(this)
            return this@BottomSheetBuilder
        }
    }
}
