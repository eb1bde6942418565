package app.holder

import android.view.View
import listener.DecorationConfig
import listener.HolderListener

/**
 * The grid cell of a photo.
 */
class MediaHolder(
    itemView: View,
    listener: HolderListener,
    config: DecorationConfig? = null
) : BaseMediaHolder(itemView, listener, config)
