/*
 * Shows thumbnails of the chosen media items in list order and reports taps to an
 * ItemClickListener. A VideoItem row also shows its formatted duration and loads the frame at time
 * 0; any other item hides the duration and loads its path directly. The holder is its own click
 * listener and reports the tapped view with its current adapter position.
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
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.GalleryIds
import com.fenvaro.photos.gallery.simple.GalleryLayouts
import listener.ItemClickListener
import util.TimeFormatter

class SelectedMediaAdapter(
    private val layoutInflater: LayoutInflater,
    private val selectedList: List<MediaItem>,
    private val listener: ItemClickListener
) :
    RecyclerView.Adapter<SelectedMediaAdapter.SelectedItemHolder>() {

    inner class SelectedItemHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private val thumbView: ImageView = itemView.findViewById(GalleryIds.multi_picker_thumb)
        private val durationView: TextView = itemView.findViewById(GalleryIds.multi_picker_duration)

        fun bind(mediaItem: MediaItem) {
            itemView.setOnClickListener(this)
            // Visibility is set in both branches because a holder bound to a video may later be
            // rebound to an image.
            if (mediaItem is VideoItem) {
                durationView.visibility = View.VISIBLE
                durationView.text = TimeFormatter.formatDuration(mediaItem.duration)
                Glide.with(thumbView)
                    .load(mediaItem.path)
                    .frame(0L)
                    .into(thumbView)
            } else {
                durationView.visibility = View.GONE
                Glide.with(thumbView)
                    .load(mediaItem.path)
                    .into(thumbView)
            }
        }

        override fun onClick(view: View?) {
            if (view != null) {
                // bindingAdapterPosition is read at tap time, so it can differ from the position
                // stored in the tag, and it is -1 once the holder is no longer bound.
                listener.onItemClick(view, bindingAdapterPosition)
            }
        }

    }

    override fun getItemCount(): Int {
        return selectedList.size
    }

    override fun onBindViewHolder(holder: SelectedItemHolder, position: Int) {
        // The tag keeps the position as of this bind.
        holder.itemView.tag = position
        // Direct indexing stays in range because getItemCount reports selectedList.size.
        holder.bind(selectedList[position])
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectedItemHolder {
        return SelectedItemHolder(layoutInflater.inflate(GalleryLayouts.selected_item, parent, false))
    }

}
