/*
 * Extends AlbumAdapter with one extra cell placed after its albums. getItemCount adds one row, and
 * getItemViewType gives that last position the type NEW_ALBUM. Creation and binding handle that
 * type here and pass every other row to AlbumAdapter. The extra cell's icon, title and click
 * handler are set once when it is created, so binding skips it.
 */
package albumlist

import adapter.AlbumAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.gallery.callback.AlbumSelectionListener
import com.fenvaro.photos.gallery.simple.R

/**
 * The album grid of the gallery home: the albums, then a "New album" cell, whose tap asks the
 * listener (onSelectionChanged) to move media into a new album.
 */
class AlbumListAdapter(
    private val inflater: LayoutInflater,
    private val listener: AlbumSelectionListener
) : AlbumAdapter(inflater, listener) {

    override fun getItemCount(): Int = super.getItemCount() + 1

    override fun getItemViewType(position: Int): Int =
        if (position == super.getItemCount()) NEW_ALBUM else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType != NEW_ALBUM) return super.onCreateViewHolder(parent, viewType)
        val view = inflater.inflate(R.layout.item_album, parent, false)
        view.findViewById<ImageView>(R.id.iv_cover).setImageResource(R.drawable.ic_tool_add)
        view.findViewById<TextView>(R.id.tv_title).setText(R.string.gallery_new_album)
        view.setOnClickListener { listener.onSelectionChanged() }
        // An anonymous holder is enough, because this cell is never rebound.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) != NEW_ALBUM) super.onBindViewHolder(holder, position)
    }

    private companion object {
        /**
         * The value 2 only needs to differ from the 0 used for album rows.
         */
        const val NEW_ALBUM = 2
    }
}
