/*
 * Extends the shared media adapter with its own holders for images, videos, headers, media items
 * and ad rows. getItemViewType gives empty items 9, ImageItem2 10 and ad items 19, and leaves
 * every other item to the base class. onCreateViewHolder maps each code to a holder inflated from
 * a gallery layout. When binding, an ImageItem2 row gets an extra bind into its MediaViewHolder
 * before the base binding runs.
 */
package app.gallery.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.AsyncListDiffer
import app.adapter2.MediaAdapter as BaseMediaAdapter
import com.fenvaro.photos.gallery.data.bean.GalleryItem
import com.fenvaro.photos.gallery.simple.GalleryLayouts
import holder.HeaderViewHolder
import holder.ImageViewHolder
import holder.MediaViewHolder
import holder.VideoViewHolder
import app.model.AdItem
import app.model.EmptyItem
import app.model.ImageItem2
import listener.DecorationConfig
import listener.HolderListener

class MediaAdapter(
    private val layoutInflater: LayoutInflater,
    differListener: AsyncListDiffer.ListListener<GalleryItem>,
    private val mediaHolderListener: HolderListener,
    private val itemListener: DecorationConfig? = null,
    private val onClickAction: (() -> Unit)? = null,
) :
    BaseMediaAdapter(layoutInflater, differListener, mediaHolderListener) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mediaItem = getItem(position)
        // The item check allows the typed bind call, and the holder check skips that bind if the
        // row's holder is some other kind; super then runs for every row, this one included.
        if (mediaItem is ImageItem2 && holder is MediaViewHolder) {
            holder.bind(mediaItem)
        }
        super.onBindViewHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            6 -> ImageViewHolder(
                layoutInflater.inflate(GalleryLayouts.image_item, parent, false),
                mediaHolderListener,
                itemListener
            )
            9 -> HeaderViewHolder(
                layoutInflater.inflate(GalleryLayouts.header_item, parent, false),
                itemListener
            )
            // This class never returns 5 or 6 itself, so these codes reach here only from the base
            // class's getItemViewType.
            5 -> VideoViewHolder(
                layoutInflater.inflate(GalleryLayouts.video_item, parent, false),
                mediaHolderListener,
                itemListener
            )
            10 -> MediaViewHolder(
                layoutInflater.inflate(GalleryLayouts.media_item, parent, false),
                mediaHolderListener,
                itemListener
            )
            19 -> ClickableHolder(
                layoutInflater.inflate(GalleryLayouts.ad_item, parent, false)
            )
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is EmptyItem -> 9
            is ImageItem2 -> 10
            is AdItem -> 19
            else -> super.getItemViewType(position)
        }
    }

    /**
     * Inner so taps can reach the adapter's onClickAction, which defaults to null; in that case a
     * tap does nothing.
     */
    inner class ClickableHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener(::onItemClick)
        }

        private fun onItemClick(view: View) {
            onClickAction?.invoke()
        }

    }
}
