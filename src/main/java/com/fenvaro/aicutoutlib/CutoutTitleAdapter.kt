/*
 * Keeps the groups and one selected index, and binding marks the row at that index. A tap moves
 * the selection and passes the position on; in the cutout screen, the listener scrolls the shape
 * row to that group.
 */
package com.fenvaro.aicutoutlib

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import model.CutoutGroupItem

/**
 * The titles of the AI cutout screen's shape groups; a tap selects the group and tells the
 * listener.
 */
class CutoutTitleAdapter(private val listener: (Int) -> Unit) : RecyclerView.Adapter<CutoutTitleAdapter.TitleHolder>() {
    private val groups = ArrayList<CutoutGroupItem>()
    /**
     * Starts at the first group. It is not bounded by the group count, so an index past the end
     * marks no row.
     */
    private var selected = 0

    fun setGroupList(list: List<CutoutGroupItem>) {
        groups.clear()
        groups.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Rebinds every row, so the old mark goes away and the new one appears.
     */
    fun setSelected(position: Int) {
        selected = position
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TitleHolder {
        return TitleHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ai_cutout_shape_title, parent, false))
    }

    override fun onBindViewHolder(holder: TitleHolder, position: Int) {
        holder.title.setText(groups[position].title)
        holder.title.isSelected = position == selected
    }

    override fun getItemCount(): Int = groups.size

    inner class TitleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.ai_cutout_shape_title)

        init {
            itemView.setOnClickListener {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    // The selection moves first, then the listener runs.
                    setSelected(position)
                    listener(position)
                }
            }
        }
    }
}
