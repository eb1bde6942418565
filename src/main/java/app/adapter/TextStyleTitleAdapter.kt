/*
 * Shows a list of style titles, each given as a string resource id, and marks the selected one
 * with a line view and a different text color. setItems copies the ids and redraws all rows.
 * setSelectedIndex rebinds only the old and new selection. A tap on a row's container or title is
 * reported to TextStyleClickListener by position, and the tap does not change the selection.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.res.ColorRes
import app.res.IdRes
import app.res.LayoutRes

class TextStyleTitleAdapter(private val context: Context) : RecyclerView.Adapter<TextStyleTitleAdapter.TextStyleViewHolder>() {
    private val tag = "TextStyleTitleAdapter"
    private var selectedIndex = 0
    private var previousIndex = 0
    /**
     * These are string resource ids, not text. onBindViewHolder passes them to setText(Int), which
     * looks each one up.
     */
    private val items = ArrayList<Int>()
    private var listener: TextStyleClickListener? = null
    private val inflater = LayoutInflater.from(context)

    fun setListener(listener: TextStyleClickListener?) {
        this.listener = listener
    }

    /**
     * Going from 0 to 3 rebinds rows 3 and 0. If both indexes are the same, that row is rebound
     * twice.
     */
    fun setSelectedIndex(index: Int) {
        previousIndex = selectedIndex
        selectedIndex = index
        notifyItemChanged(selectedIndex)
        notifyItemChanged(previousIndex)
    }

    override fun onBindViewHolder(holder: TextStyleViewHolder, position: Int) {
        val title = items[position]
        holder.titleView.setText(title)
        if (selectedIndex == position) {
            holder.titleView.setTextColor(ContextCompat.getColor(context, ColorRes.text_style_selected))
            holder.lineView.visibility = View.VISIBLE
        } else {
            holder.titleView.setTextColor(ContextCompat.getColor(context, ColorRes.text_style_normal))
            holder.lineView.visibility = View.INVISIBLE
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): TextStyleViewHolder {
        val view = inflater.inflate(LayoutRes.adapter_text_style_title, viewGroup, false)
        return TextStyleViewHolder(view)
    }

    override fun getItemCount(): Int {
        return if (items.size > 0) items.size else 0
    }

    /**
     * Null leaves the current titles in place. Otherwise the ids are copied into items.
     */
    fun setItems(stickers: List<Int>?) {
        stickers ?: return
        items.clear()
        items.addAll(stickers)
        notifyDataSetChanged()
    }

    inner class TextStyleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val mainView: LinearLayoutCompat = itemView.findViewById(IdRes.adapter_text_style_main)
        val titleView: AppCompatTextView = itemView.findViewById(IdRes.adapter_text_style_title)
        val lineView: AppCompatTextView = itemView.findViewById(IdRes.adapter_text_style_line)

        init {
            mainView.setOnClickListener(this)
            titleView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            val id = view.id
            // The container and the title both use this holder as their click listener, so either
            // id counts as a tap on the row. Taps with NO_POSITION, from rows being removed or not
            // yet laid out, are dropped.
            if (id == IdRes.adapter_text_style_main || id == IdRes.adapter_text_style_title) {
                val adapterPosition = getAdapterPosition()
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    listener?.onTextStyleClick(adapterPosition)
                }
            }
        }
    }

    interface TextStyleClickListener {
        fun onTextStyleClick(index: Int)
    }
}
