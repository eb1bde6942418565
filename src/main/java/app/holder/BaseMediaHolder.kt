package app.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import listener.DecorationConfig
import listener.HolderListener

/**
 * A grid cell showing one media item: its thumbnail, in select mode its number in the selection,
 * and a preview button; taps, long presses and the button go to the list through the listener.
 * Items the list does not let be selected are dimmed.
 */
abstract class BaseMediaHolder(
    itemView: View,
    protected val listener: HolderListener,
    private val config: DecorationConfig? = null
) : RecyclerView.ViewHolder(itemView) {
    private val imageView: ImageView = itemView.findViewById(R.id.iv_image)
    private val indexView: TextView? = itemView.findViewById(R.id.tv_select_index)

    init {
        itemView.setOnClickListener { listener.onSelectClick(it, bindingAdapterPosition) }
        itemView.setOnLongClickListener {
            listener.onItemLongClick(it, bindingAdapterPosition)
            true
        }
        itemView.findViewById<View>(R.id.iv_preview)?.setOnClickListener {
            listener.onItemDrag(itemView, bindingAdapterPosition)
        }
    }

    open fun bind(item: MediaItem) {
        itemView.tag = item.mediaKey
        imageView.transitionName = item.mediaKey.toString()
        listener.getRequestBuilder().clone()
            .load(item.getLoadModel())
            .signature(item.getCacheKey())
            .placeholder(listener.getPlaceholder())
            .centerCrop()
            .into(imageView)
        val position = bindingAdapterPosition
        val selected = listener.canSelect(position)
        itemView.alpha = if (selected || listener.isItemSelectable(position)) 1f else 0.4f
        indexView?.let {
            val index = listener.findPosition(item)
            val marked = listener.isSelectMode() && config?.isSingleSelect() != true
            it.visibility = if (marked) View.VISIBLE else View.GONE
            it.isSelected = selected
            it.text = if (selected && index >= 0) (index + 1).toString() else ""
        }
    }
}
