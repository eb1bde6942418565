package holder

import app.holder.GridMediaHolder
import app.holder.MediaHolder

/** The photo cell of the picker's and the album grids. */
typealias SelectableViewHolder = MediaHolder

/** The photo cell. */
typealias ImageViewHolder = MediaHolder

/** The video cell of the picker's grid. */
typealias DateViewHolder = GridMediaHolder

/** The video cell. */
typealias VideoViewHolder = GridMediaHolder
