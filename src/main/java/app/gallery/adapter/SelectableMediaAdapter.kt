/*
 * Lists a fixed set of slots, each with a title and an optional media item, and keeps one selected
 * position. Each holder shows its slot's thumbnail, delete icon and 1-based index, and marks the
 * row whose position equals selectedPosition. Title and delete taps go through SelectionListener
 * and then setSelectedPosition, which redraws the old and new rows so both rebind against the new
 * selection. Deleting clears the slot's media item in place, so the list's size stays the same.
 */
package app.gallery.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.GalleryIds
import com.fenvaro.photos.gallery.simple.GalleryLayouts
import selection.SelectableItem

class SelectableMediaAdapter(
    private val layoutInflater: LayoutInflater,
    private val mSelectedItems: List<SelectableItem>,
    private val mCallback: SelectionListener
) :
    RecyclerView.Adapter<SelectableMediaAdapter.SelectableHolder>() {

    inner class SelectableHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val container = itemView.findViewById<View>(GalleryIds.selectable_item_container)
        private val titleView = itemView.findViewById<TextView>(GalleryIds.selectable_item_title)
        private val thumb = itemView.findViewById<ImageView>(GalleryIds.multi_picker_thumb)
        private val deleteIcon = itemView.findViewById<ImageView>(GalleryIds.selectable_item_delete)
        private val indexView = itemView.findViewById<TextView>(GalleryIds.selectable_item_index)
        private val timeBg = itemView.findViewById<View>(GalleryIds.selectable_item_time_bg)

        init {
            deleteIcon.setOnClickListener(::onDeleteClick)
            titleView.setOnClickListener(::onTitleClick)
        }

        private fun onDeleteClick(view: View) {
            // A tap with no adapter position (-1) or on an empty slot does nothing. Otherwise the
            // listener is told of the removal before the slot is cleared. Selecting that same
            // position then redraws it without the thumbnail.
            getItem(bindingAdapterPosition)?.let {
                val item = it.mediaItem
                if (item != null) {
                    mCallback.onItemRemove(bindingAdapterPosition, item)
                    it.mediaItem = null
                    setSelectedPosition(bindingAdapterPosition)
                }
            }
        }

        // The callback may consume the click; otherwise this position becomes selected
        private fun onTitleClick(view: View) {
            if (!mCallback.handleClick(bindingAdapterPosition)) {
                setSelectedPosition(bindingAdapterPosition)
            }
        }


        fun bind(position: Int) {
            getItem(position)?.let { item ->
                titleView.text = item.title
                // The property is read once into it, so the null checks and the load all see one
                // value. Each visibility is set both ways because holders are reused between
                // filled and empty slots.
                item.mediaItem.let {
                    timeBg.visibility = if (it != null) View.VISIBLE else View.GONE
                    thumb.visibility = if (it != null) View.VISIBLE else View.GONE
                    deleteIcon.visibility = if (it != null) View.VISIBLE else View.GONE
                    if (it != null) {
                        // frame(0L) asks Glide for the frame at time 0, so a video path gives a
                        // still thumbnail.
                        Glide.with(thumb)
                            .load(it.path)
                            .frame(0L)
                            .into(thumb)
                        thumb.visibility = View.VISIBLE
                        deleteIcon.visibility = View.VISIBLE
                    }
                }
            }
            // Position 0 shows "1". The index and the selection state are set even when getItem
            // returns null.
            indexView.text = (position + 1).toString()
            // This is only correct after a rebind, which is why setSelectedPosition notifies both
            // the old and the new row.
            container.isSelected = selectedPosition == position
        }

    }

    /**
     * Starts at 0, so the first row is drawn selected before any call.
     */
    private var selectedPosition = 0

    /**
     * A position that is out of range or already selected changes nothing and fires no callback,
     * though the current selection is still redrawn. On a real change, the old position is
     * redrawn, the callback gets the new one, and the new one is then redrawn.
     */
    fun setSelectedPosition(position: Int) {
        // With 4 items and row 2 selected, a call with 5 only redraws row 2. A call with 3 redraws
        // row 2, reports 3, then redraws row 3.
        if (selectedPosition != position && position >= 0 && position < mSelectedItems.size) {
            val oldSelection = selectedPosition
            selectedPosition = position
            this.notifyItemChanged(oldSelection)
            mCallback.onSelectionChanged(position)
        }
        this.notifyItemChanged(selectedPosition)
    }

    /**
     * Returns null outside 0 until size, which covers the -1 that bindingAdapterPosition gives for
     * a holder that is no longer bound.
     */
    fun getItem(position: Int): SelectableItem? {
        return if (position >= 0 && position < mSelectedItems.size) mSelectedItems[position] else null
    }

    fun getSelectedPosition() = selectedPosition

    override fun getItemCount() = mSelectedItems.size

    override fun onBindViewHolder(holder: SelectableHolder, position: Int) {
        holder.bind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectableHolder {
        return SelectableHolder(
            layoutInflater.inflate(
                GalleryLayouts.selectable_item,
                parent,
                false
            )
        )
    }

    interface SelectionListener {
        fun handleClick(position: Int): Boolean
        fun onSelectionChanged(position: Int)
        fun onItemRemove(position: Int, mediaItem: MediaItem)
    }
}
