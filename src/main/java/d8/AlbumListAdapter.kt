package d8

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.simple.R
import listener.ItemClickListener

/** The album list of the picker's drop-down card. */
typealias AlbumAdapter = AlbumListAdapter

/**
 * The rows of the picker's album card: each album's newest item, its name and how many items it
 * holds; a tap on a row goes to the listener.
 */
class AlbumListAdapter(
    private val inflater: LayoutInflater,
    private val listener: ItemClickListener
) : RecyclerView.Adapter<AlbumListAdapter.AlbumHolder>() {
    private val items = ArrayList<AlbumItem>()

    fun setItems(albums: List<AlbumItem>) {
        items.clear()
        items.addAll(albums)
        notifyDataSetChanged()
    }

    /** Null for a position outside the list. */
    fun getItem(position: Int): AlbumItem? = items.getOrNull(position)

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumHolder =
        AlbumHolder(inflater.inflate(R.layout.item_select_album, parent, false))

    override fun onBindViewHolder(holder: AlbumHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class AlbumHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val cover: ImageView = itemView.findViewById(R.id.album_cover)
        private val name: TextView = itemView.findViewById(R.id.album_name)
        private val count: TextView = itemView.findViewById(R.id.album_count)

        init {
            itemView.setOnClickListener { listener.onItemClick(it, bindingAdapterPosition) }
        }

        fun bind(album: AlbumItem) {
            name.text = album.getDisplayName(itemView.context)
            count.text = album.count.toString()
            Glide.with(cover).load(album.cover?.getLoadModel()).centerCrop().into(cover)
        }
    }
}
