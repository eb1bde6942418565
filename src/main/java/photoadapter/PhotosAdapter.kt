/*
 * Lays out the photo timeline on top of MediaAdapter. Rows holding a TimeLineGroupItem,
 * SectionItem or AdItem get their own view types and holders here; every other row, the media
 * cells, falls through to the base adapter's type, holder and binding. Group headers read and
 * change the selection through groupListener, and they show their check only when holderListener
 * reports select mode. The section's search button goes to searchListener and the add-more tile
 * calls onAddMore. A header treats the rows right after it as its group, so each group's media
 * must sit directly below its header.
 */
package photoadapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView
import app.adapter2.MediaAdapter
import app.gallery.callback.TimeLineSelectionListener
import app.model.AdItem
import app.model.SectionItem
import callback.SearchClickListener
import com.fenvaro.photos.gallery.data.bean.GalleryItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem
import com.fenvaro.photos.gallery.simple.R
import listener.HolderListener

/**
 * The photo timeline: a header with the media counts and the search bar, a header per date group
 * (which in select mode selects or unselects its whole group), the media cells, and the tile that
 * asks for access to more media.
 */
class PhotosAdapter(
    private val inflater: LayoutInflater,
    private val groupListener: TimeLineSelectionListener,
    private val holderListener: HolderListener,
    diffCallback: AsyncListDiffer.ListListener<GalleryItem>,
    private val searchListener: SearchClickListener,
    private val onAddMore: () -> Unit
) : MediaAdapter(inflater, diffCallback, holderListener) {

    /** The row of a media item, or -1. */
    fun getItemPosition(item: MediaItem): Int = indexOfMedia(item)

    /**
     * The type follows the class of the row's item, so a SectionItem row is type 12 wherever it
     * appears in the list.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is TimeLineGroupItem -> TYPE_GROUP
        is SectionItem -> TYPE_SECTION
        is AdItem -> TYPE_ADD_MORE
        else -> super.getItemViewType(position)
    }

    /**
     * Only the three local types get holders here; any other type is created by MediaAdapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        TYPE_GROUP -> GroupHolder(inflater.inflate(R.layout.item_timeline_header, parent, false))
        TYPE_SECTION -> SectionHolder(inflater.inflate(R.layout.item_timeline_section, parent, false))
        // The AdItem row inflates the ad_item layout for the add-more tile.
        TYPE_ADD_MORE -> AddMoreHolder(inflater.inflate(R.layout.ad_item, parent, false))
        else -> super.onCreateViewHolder(parent, viewType)
    }

    /**
     * A local holder is bound only when its item has the matching class; any other pairing is
     * passed to MediaAdapter.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when {
            holder is GroupHolder && item is TimeLineGroupItem -> holder.bind(item)
            holder is SectionHolder && item is SectionItem -> holder.bind(item)
            else -> super.onBindViewHolder(holder, position)
        }
    }

    private inner class GroupHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val title: TextView = itemView.findViewById(R.id.tv_title)
        private val count: TextView = itemView.findViewById(R.id.tv_count)
        private val check: View = itemView.findViewById(R.id.tv_select_index)

        init {
            check.setOnClickListener {
                // A holder that is being removed, or whose row is not yet laid out, has no
                // position, and the tap is ignored.
                if (bindingAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                // If the row no longer holds a group, the tap does nothing.
                val group = getItem(bindingAdapterPosition) as? TimeLineGroupItem ?: return@setOnClickListener
                // The new state is the reverse of the current one. For a header at row 5 with 12
                // children, the listener gets (6, 12, !selected), which covers rows 6 to 17.
                val selected = groupListener.isGroupSelected(group)
                // The group's media follow the header.
                groupListener.onGroupSelectChanged(bindingAdapterPosition + 1, group.getChildCount(), !selected)
                // Only the header row is redrawn here, so its check shows the new state.
                notifyItemChanged(bindingAdapterPosition)
            }
        }

        fun bind(group: TimeLineGroupItem) {
            title.text = group.getKey()
            count.text = group.getChildCount().toString()
            // Visibility is set only while binding, so a header shows or hides its check only
            // after it is bound again.
            check.visibility = if (holderListener.isSelectMode()) View.VISIBLE else View.GONE
            check.isSelected = groupListener.isGroupSelected(group)
        }
    }

    private inner class SectionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val count: TextView = itemView.findViewById(R.id.tv_count)
        private val search: View = itemView.findViewById(R.id.tv_search)

        init {
            search.setOnClickListener { searchListener.onSearchClick() }
        }

        fun bind(section: SectionItem) {
            // The string is formatted with the section's total count and its video count.
            count.text = itemView.context.getString(
                R.string.gallery_media_counts, section.getCount(), section.getVideoCount()
            )
            search.visibility = if (section.showHeaderSearch) View.VISIBLE else View.GONE
        }
    }

    /**
     * The tile binds no data; a tap simply runs onAddMore.
     */
    private inner class AddMoreHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener { onAddMore() }
        }
    }

    private companion object {
        /**
         * These three values are the only types this class creates holders for; every other type
         * value goes to MediaAdapter.
         */
        const val TYPE_GROUP = 11
        const val TYPE_SECTION = 12
        const val TYPE_ADD_MORE = 13
    }
}
