package app.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.selection.SelectionItem
import com.fenvaro.photos.gallery.simple.R

/**
 * A full-width ad slot of a timeline; empty (collapsed) while there is no ad to show.
 */
class SectionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val titleView: TextView = itemView.findViewById(R.id.tv_title)

    fun bind(item: SelectionItem?) {
        titleView.text = item?.title
        itemView.visibility = if (item != null) View.VISIBLE else View.GONE
    }
}
