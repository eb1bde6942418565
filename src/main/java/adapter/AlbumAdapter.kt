/*
 * Shows albums in a RecyclerView. setAlbums replaces the whole list, and each row is bound through
 * AlbumHolder from item_album. Clicks and long presses are passed to the listener by position. The
 * listener is also asked at bind time whether select mode is on and whether the album is selected,
 * so after either answer changes the rows show it only once they are bound again.
 */
package adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.gallery.callback.AlbumSelectionListener
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.simple.R

/**
 * The album grid: each album's newest item as its cover, its name and item count, and in select
 * mode whether it is picked. Taps and long presses go to the listener.
 */
open class AlbumAdapter(
    private val inflater: LayoutInflater,
    private val listener: AlbumSelectionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This list is owned by the adapter: setAlbums copies the given items in, so later changes to
     * the caller's list are not seen.
     */
    private val albums = ArrayList<AlbumItem>()

    fun setAlbums(list: List<AlbumItem>) {
        albums.clear()
        albums.addAll(list)
        // The whole list is replaced, so every row is rebound.
        notifyDataSetChanged()
    }

    /** Null for a position outside the list. */
    fun getItem(position: Int): AlbumItem? = albums.getOrNull(position)

    override fun getItemCount(): Int = albums.size

    /**
     * Only AlbumHolder is created here, which is what makes the cast in onBindViewHolder hold.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        AlbumHolder(inflater.inflate(R.layout.item_album, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as AlbumHolder).bind(albums[position])
    }

    inner class AlbumHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val cover: ImageView = itemView.findViewById(R.id.iv_cover)
        private val title: TextView = itemView.findViewById(R.id.tv_title)
        private val count: TextView = itemView.findViewById(R.id.tv_count)
        private val check: View = itemView.findViewById(R.id.tv_select_index)

        init {
            // bindingAdapterPosition can be RecyclerView.NO_POSITION (-1) if the holder is not
            // bound. getItem(-1) then returns null.
            itemView.setOnClickListener { listener.onItemClick(it, bindingAdapterPosition) }
            itemView.setOnLongClickListener {
                // Returning true consumes the long press, so no click follows it.
                listener.onItemLongClick(bindingAdapterPosition)
                true
            }
        }

        fun bind(album: AlbumItem) {
            title.text = album.getDisplayName(itemView.context)
            count.text = album.count.toString()
            // cover may be null, in which case the safe call passes null to Glide's load.
            Glide.with(cover).load(album.cover?.getLoadModel()).centerCrop().into(cover)
            // The selection mark is hidden entirely outside select mode, not just unselected.
            check.visibility = if (listener.isSelectionMode) View.VISIBLE else View.GONE
            // The isSelected state of the mark comes from the listener's isAlbumSelectable answer
            // for this album.
            check.isSelected = listener.isAlbumSelectable(album)
        }
    }
}
