/*
 * Lists editor layers, drawing an image thumbnail for image cutouts and a scaled text preview for
 * text cutouts, with an eye toggle and a close button on each row. The adapter keeps the caller's
 * list by reference instead of copying it. Reordering and removal therefore happen in that shared
 * list, and the adapter only tells RecyclerView which rows moved or changed. Eye and close taps go
 * to LayerActionListener with the item and its current position, and the adapter changes nothing
 * on those taps itself. setItemVisible is what updates the stored flag and redraws the row.
 */
package app.adapter

import android.content.Context
import android.graphics.Outline
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import cutout.ImageCutoutItem
import cutout.TextCutoutItem
import app.editor.style.LayerItem
import app.res.DrawableRes
import app.res.IdRes
import app.res.LayoutRes
import app.sticker.TextLabel
import util.DensityUtils
import app.image2.CutoutUtils
import com.bumptech.glide.Glide

/**
 * Layer adapter
 */
class LayerAdapter(val context: Context, items: MutableList<LayerItem<Any>>) : RecyclerView.Adapter<LayerAdapter.LayerViewHolder>() {
    /**
     * This is the same list instance the caller passed in, so edits the caller makes to it are
     * seen here without copying.
     */
    var items: MutableList<LayerItem<Any>> = items
        private set
    private var listener: LayerActionListener? = null
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    fun setListener(listener: LayerActionListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: LayerViewHolder, position: Int) {
        val item = items[position]
        if (item.entry is ImageCutoutItem) {
            holder.iconView.visibility = View.VISIBLE
            holder.textView.visibility = View.GONE
            // item.name is passed to Glide as the image source, and the placeholder shows until it
            // loads.
            Glide.with(context).load(item.name).centerCrop().placeholder(DrawableRes.layer_placeholder).into(holder.iconView)
        } else if (item.entry is TextCutoutItem) {
            holder.iconView.visibility = View.GONE
            holder.textView.visibility = View.VISIBLE
            // Text rows expect element to be a TextLabel, and the cast throws otherwise.
            val content = item.element as TextLabel
            holder.textView.text = content.text
            holder.textView.setTextColor(content.textColor)
            // Shrink the preview text for labels longer than nine characters
            val v = content.text.length / 9F
            // An 18-character label gives v = 2, so 10sp is converted to pixels, halved and
            // converted back to about 5sp. Nine characters or fewer keep 10sp.
            if (v > 1) {
                val size = CutoutUtils.spToPx(context, 10F) / v
                holder.textView.textSize = CutoutUtils.pxToSp(context, size).toFloat()
            } else {
                holder.textView.textSize = 10F
            }
        }
        // The eye's selected state mirrors the layer's visibility flag, which is stored in
        // isSelected.
        holder.eyeView.isSelected = item.isSelected
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): LayerViewHolder {
        val view = inflater.inflate(LayoutRes.adapter_layer, parent, false)
        return LayerViewHolder(view)
    }

    /**
     * Replaces the list reference rather than its contents, then rebinds every row.
     */
    fun setItems(items: MutableList<LayerItem<Any>>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (items.size > 0) items.size else 0
    }

    /**
     * The rows were already swapped in the shared list; this only moves them on screen.
     */
    fun moveItem(from: Int, to: Int) {
        notifyItemMoved(from, to)
    }

    /**
     * Only the stored flag and this row change, and the listener is not called. No payload-aware
     * onBindViewHolder is overridden, so RecyclerView rebinds the whole row through
     * onBindViewHolder.
     */
    fun setItemVisible(position: Int, visible: Boolean) {
        val item = items[position]
        item.isSelected = visible
        // Refresh with the eye view id as payload
        notifyItemChanged(position, IdRes.bg_adapter_layer_eye)
    }

    /**
     * Layer item holder.
     *
     */
    inner class LayerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val iconView: AppCompatImageView = itemView.findViewById(IdRes.bg_adapter_layer_icon)
        private val closeView: AppCompatImageView = itemView.findViewById(IdRes.bg_adapter_layer_close)
        val eyeView: AppCompatImageView = itemView.findViewById(IdRes.bg_adapter_layer_eye)
        val textView: AppCompatTextView = itemView.findViewById(IdRes.bg_adapter_layer_text)

        init {
            eyeView.setOnClickListener { view -> onEyeClicked(this@LayerAdapter, this, view) }
            closeView.setOnClickListener { view -> onCloseClicked(this@LayerAdapter, this, view) }
            // The outline is read from iconView's current size with a 5dp corner. With
            // clipToOutline set, the loaded image is drawn with rounded corners.
            iconView.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(0, 0, iconView.width, iconView.height, DensityUtils.dp2px(context, 5f).toFloat())
                }
            }
            iconView.clipToOutline = true
        }

        /**
         * The listener receives the flag as it was before the tap. Flipping it and redrawing the
         * row is left to setItemVisible.
         */
        private fun onEyeClicked(layerAdapter: LayerAdapter, layerViewHolder: LayerViewHolder, view: View) {
            val layerListener = layerAdapter.listener
            if (layerListener != null) {
                val position = layerViewHolder.getAdapterPosition()
                // A holder that is being removed or is not yet laid out reports NO_POSITION, and
                // the tap is dropped.
                if (position == RecyclerView.NO_POSITION) return
                val item = layerAdapter.items[position]
                layerListener.onItemVisibilityChanged(item.isSelected, item, position)
            }
        }

        /**
         * Only reports the row. The item stays in items until the caller removes it and notifies
         * the adapter.
         */
        private fun onCloseClicked(layerAdapter: LayerAdapter, layerViewHolder: LayerViewHolder, view: View) {
            val listener = layerAdapter.listener
            if (listener != null) {
                val position = layerViewHolder.getAdapterPosition()
                if (position == RecyclerView.NO_POSITION) return
                val item = layerAdapter.items[position]
                listener.onItemRemoved(item, position)
            }
        }

        override fun onClick(view: View) {
        }
    }

    /**
     * Layer action listener
     *
     */
    interface LayerActionListener {
        fun onItemRemoved(layerItem: LayerItem<Any>, position: Int)
        fun onItemVisibilityChanged(visible: Boolean, layerItem: LayerItem<Any>, position: Int)
    }
}
