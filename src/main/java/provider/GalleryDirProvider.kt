package provider

import java.io.File

/**
 * The folders the gallery keeps media in: the private album, the recycle bin, and where a new
 * album of the given name is made.
 */
interface GalleryDirProvider {
    fun privateDir(): File

    fun recycleBinDir(): File

    fun albumDir(albumName: String): File
}
