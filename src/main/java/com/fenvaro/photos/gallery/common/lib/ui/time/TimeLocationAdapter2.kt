/*
 * Shows a fixed list of TimeLocationItem entries as grid cells with a cover image, a title and a
 * count. onCreateViewHolder inflates the cell layout, onBindViewHolder hands the item at a
 * position to the holder's bind, and the holder passes taps with its adapter position to the
 * supplied listener. The adapter keeps the list it was given and never copies it, so the owner
 * changes that list and then notifies the adapter.
 */
package com.fenvaro.photos.gallery.common.lib.ui.time

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.GalleryOptions
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import listener.ItemClickListener
import res.IdResources
import res.LayoutResources
import res.StringResources

class TimeLocationAdapter2(
    private val layoutInflater: LayoutInflater,
    private val items: List<TimeLocationItem>,
    private val onItemClickListener: ItemClickListener
) : RecyclerView.Adapter<TimeLocationAdapter2.TimeLocationViewHolder>() {

    inner class TimeLocationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        private val coverImage: ImageView = itemView.findViewById(IdResources.itemCover)
        private val titleText: AppCompatTextView = itemView.findViewById(IdResources.itemTitle)
        private val countText: AppCompatTextView = itemView.findViewById(IdResources.itemCount)

        init {
            itemView.setOnClickListener(this)
        }

        fun bind(item: TimeLocationItem) {
            // A zero count loads no cover. Clearing cancels any request still pending from a
            // recycled holder, and the null drawable removes the old image, so a reused cell never
            // shows another item's cover.
            if (item.count != 0) {
                val mediaItem = item.cover
                Glide.with(itemView)
                    .load(mediaItem?.path)
                    .centerCrop()
                    .into(coverImage)
            } else {
                Glide.with(itemView).clear(coverImage)
                coverImage.setImageDrawable(null)
            }
            titleText.text = item.title
            val count = item.count
            val style = GalleryOptions.getStyle()
            // Styles 4 and 5 format the count through a string resource. Any other style shows the
            // bare number, so a count of 12 becomes "12".
            countText.text =
                if (style == 4 || style == 5) countText.context.getString(
                    StringResources.itemCountFormat, count
                ) else count.toString()
        }

        override fun onClick(v: View?) {
            v?.let {
                // adapterPosition is -1 if the item left the adapter before the click was handled,
                // so the listener must check the range.
                onItemClickListener.onItemClick(it, adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeLocationViewHolder {
        return TimeLocationViewHolder(
            layoutInflater.inflate(
                LayoutResources.itemTimeLocation,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: TimeLocationViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
