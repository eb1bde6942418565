package albumlist

/** The album grid of the gallery home. */
typealias AlbumListAdapter = adapter.AlbumAdapter
