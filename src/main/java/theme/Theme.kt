package theme

/**
 * What a gallery detail screen tells its pages about its look: dark or light, whether it shows
 * its menu, its colour, and the name of the album it shows.
 */
interface Theme {
    fun isMenuAvailable(): Boolean

    fun getAlbumName(): String?

    val isDarkTheme: Boolean

    fun getThemeColor(): Int

    fun setAlbumName(albumName: String?)
}
