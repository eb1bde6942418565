/*
 * Extends the shared media adapter with two extra row kinds: empty items become header rows and ad
 * items become clickable rows, while every other item takes its view type and holder from the base
 * class. getItemViewType picks a type code and onCreateViewHolder turns that code into a holder
 * inflated from a gallery layout, so the two when-blocks must stay in step.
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
import holder.DateViewHolder
import holder.HeaderViewHolder
import holder.SelectableViewHolder
import app.model.AdItem
import app.model.EmptyItem
import listener.DecorationConfig
import listener.HolderListener

class BasicMediaAdapter(
    private val layoutInflater: LayoutInflater,
    differListener: AsyncListDiffer.ListListener<GalleryItem>,
    private val mediaHolderListener: HolderListener,
    private val itemListener: DecorationConfig?,
    private val onClickAction: (() -> Unit)?
) : BaseMediaAdapter(
    layoutInflater,
    differListener,
    mediaHolderListener
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            9 -> HeaderViewHolder(
                layoutInflater.inflate(GalleryLayouts.header_item, parent, false),
                itemListener
            )
            // This class's getItemViewType never returns 5 or 6, so these codes can only arrive
            // from the base class's getItemViewType.
            5 -> DateViewHolder(
                layoutInflater.inflate(GalleryLayouts.date_item, parent, false),
                mediaHolderListener,
                itemListener
            )
            6 -> SelectableViewHolder(
                layoutInflater.inflate(GalleryLayouts.image_item, parent, false),
                mediaHolderListener,
                itemListener
            )
            // Type 19 is returned only for AdItem; codes not matched here fall through to the base
            // class's onCreateViewHolder.
            19 -> ClickableHolder(
                layoutInflater.inflate(GalleryLayouts.ad_item, parent, false)
            )
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is EmptyItem -> 9
            is AdItem -> 19
            else -> super.getItemViewType(position)
        }
    }

    /**
     * Inner so its click handler can read the adapter's onClickAction; if the action is null, a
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
