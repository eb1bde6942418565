/*
 * Extends the shared media cell with a duration label. It binds the common parts first, then fills
 * the label from the item.
 */
package app.holder

import android.view.View
import android.widget.TextView
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.R
import listener.DecorationConfig
import listener.HolderListener
import util.TimeFormatter

/**
 * The grid cell of a video: the thumbnail with the video's length.
 */
class GridMediaHolder(
    itemView: View,
    listener: HolderListener,
    config: DecorationConfig? = null
) : BaseMediaHolder(itemView, listener, config) {
    private val durationView: TextView = itemView.findViewById(R.id.tv_duration)

    override fun bind(item: MediaItem) {
        super.bind(item)
        // Any item that is not a VideoItem gets an empty label, so a recycled cell never keeps the
        // previous video's length.
        durationView.text = if (item is VideoItem) TimeFormatter.formatDuration(item.duration) else ""
    }
}
