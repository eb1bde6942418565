package u7

import android.content.Context
import util.AndroidVersion

/**
 * Makes the gallery's own folders (private album, recycle bin) when the repository starts.
 */
object GalleryInitializer {
    fun setup(context: Context) {
        val dirs = AndroidVersion.getGalleryDirProvider(context)
        dirs.privateDir().mkdirs()
        dirs.recycleBinDir().mkdirs()
    }
}
