/*
 * RecyclerView adapter base that keeps items in its own list; subclasses only create and bind
 * holders.
 */
package com.drarerex.frame.provider.adapter

import androidx.recyclerview.widget.RecyclerView

abstract class BaseRecyclerAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    private val items = ArrayList<T>()

    fun getItems(): List<T> = items

    fun getItem(position: Int): T = items[position]

    /**
     * Copies newItems into the internal list and redraws every row; passing getItems() back
     * empties it, since clear runs first.
     */
    fun setItems(newItems: List<T>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size
}
