/*
 * Binds a list of EdgeItem values into rows that show each value as text and highlight one row.
 * setItems copies the caller's list into the adapter and redraws every row. setSelectedIndex moves
 * the highlight by rebinding only the old and new rows. A tap on a row's background view is
 * reported through EdgeClickListener with the row position. The tap itself does not move the
 * highlight, which changes only when setSelectedIndex is called.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.editor.style.EdgeItem
import app.res.DrawableRes
import app.res.IdRes
import app.res.LayoutRes

/**
 * Edge adapter
 */
class EdgeAdapter(private val context: Context) : RecyclerView.Adapter<EdgeAdapter.EdgeViewHolder>() {
    private val tag = "EdgeAdapter"
    /**
     * Position of the highlighted row. It starts at 0, so the first row is highlighted before any
     * call to setSelectedIndex.
     */
    private var selectedIndex = 0
    private val items: MutableList<EdgeItem> = ArrayList()
    private var listener: EdgeClickListener? = null
    private var previousIndex = 0
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    private fun notifyItemClicked(index: Int) {
        listener?.onItemClick(index)
    }

    fun setListener(listener: EdgeClickListener?) {
        this.listener = listener
    }

    /**
     * Only the two affected rows are rebound. Going from 2 to 5 stores 2 in previousIndex and
     * refreshes rows 5 and 2.
     */
    fun setSelectedIndex(index: Int) {
        previousIndex = selectedIndex
        selectedIndex = index
        notifyItemChanged(selectedIndex)
        notifyItemChanged(previousIndex)
    }

    override fun onBindViewHolder(holder: EdgeViewHolder, position: Int) {
        val item = items[position]
        if (selectedIndex == position) {
            holder.container.setBackgroundResource(DrawableRes.edge_item_selected)
            // The selected row hides its background view, the only view with a click listener, and
            // an invisible view receives no touches.
            holder.backgroundView.visibility = View.INVISIBLE
        } else {
            holder.container.setBackgroundResource(DrawableRes.edge_item_normal)
            holder.backgroundView.visibility = View.VISIBLE
        }
        holder.titleView.text = item.value.toString()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): EdgeViewHolder {
        val view = inflater.inflate(LayoutRes.adapter_edge, viewGroup, false)
        return EdgeViewHolder(view)
    }

    override fun getItemCount(): Int {
        return if (items.size > 0) items.size else 0
    }

    fun setItems(stickers: List<EdgeItem>?) {
        // A null list is ignored and the current items stay. Otherwise the entries are copied into
        // the adapter's own list, so later changes to the caller's list are not seen.
        stickers ?: return
        items.clear()
        items.addAll(stickers)
        notifyDataSetChanged()
    }

    /**
     * Edge view holder.
     *
     */
    inner class EdgeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val container: RelativeLayout = itemView.findViewById(IdRes.ll_adapter_edge)
        val titleView: AppCompatTextView = itemView.findViewById(IdRes.tv_adapter_edge_title)
        val backgroundView: AppCompatTextView = itemView.findViewById(IdRes.tv_adapter_edge_background)

        init {
            backgroundView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            val adapterPosition = getAdapterPosition()
            if (adapterPosition != RecyclerView.NO_POSITION) {
                notifyItemClicked(adapterPosition)
            }
        }
    }

    /**
     * Edge click listener
     *
     */
    interface EdgeClickListener {
        fun onItemClick(index: Int)
    }
}
