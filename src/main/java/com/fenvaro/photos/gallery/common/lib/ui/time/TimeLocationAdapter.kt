/*
 * Shows time and location entries as clickable rows of cover image, title and media count in a
 * RecyclerView. The adapter keeps the list reference it is given and reads it on each count and
 * bind, so the owner changes that list in place and then notifies the adapter. Each row's view
 * holder caches its views once and sends taps to the supplied ItemClickListener along with the
 * row's adapter position.
 */
package com.fenvaro.photos.gallery.common.lib.ui.time

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import listener.ItemClickListener
import com.fenvaro.photos.gallery.data.GalleryOptions
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import res.IdResources
import res.LayoutResources
import res.StringResources

/**
 * `items` is kept as a reference, not copied, so changes the caller makes to that list appear
 * after a notify call.
 */
class TimeLocationAdapter(
    private val inflater: LayoutInflater,
    private val items: List<TimeLocationItem>,
    private val itemClickListener: ItemClickListener,
) : RecyclerView.Adapter<TimeLocationAdapter.TimeLocationViewHolder>() {
    override fun onBindViewHolder(holder: TimeLocationViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeLocationViewHolder {
        val view = inflater.inflate(LayoutResources.item_time_location, parent, false)
        return TimeLocationViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class TimeLocationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        private val thumbnailView: ImageView = itemView.findViewById(IdResources.iv_cover)
        private val locationNameView: AppCompatTextView = itemView.findViewById(IdResources.tv_title)
        private val countView: AppCompatTextView = itemView.findViewById(IdResources.tv_count)


        init {
            itemView.setOnClickListener(this)
        }

        /**
         * A zero count clears any Glide request and drawable on the recycled ImageView, so a
         * reused row cannot keep showing an earlier item's cover. A null cover gives Glide a null
         * model.
         */
        fun bind(item: TimeLocationItem) {
            if (item.count != 0) {
                Glide.with(itemView)
                    .load(item.cover?.getLoadModel())
                    .centerCrop()
                    .into(thumbnailView)
            } else {
                Glide.with(itemView).clear(thumbnailView)
                thumbnailView.setImageDrawable(null)
            }
            locationNameView.text = item.title
            val count = item.count
            // Styles 4 and 5 put the count into the media_count_format string resource. Every
            // other style shows the bare number, so a count of 12 becomes "12".
            countView.text = when (GalleryOptions.getStyle()) {
                4, 5 -> {
                    countView.context.getString(StringResources.media_count_format, count)
                }
                else -> {
                    count.toString()
                }
            }
        }

        override fun onClick(v: View?) {
            v?.let {
                // The raw adapterPosition is passed on, and the listeners in TimeLocationFragment
                // drop any position outside their list.
                itemClickListener.onItemClick(v, adapterPosition)
            }
        }
    }
}
