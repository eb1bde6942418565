package util

import android.os.Environment
import java.io.File

/**
 * Which album folders the album lists offer: all of them, except the shared Movies folder when
 * the list is not meant to show it.
 */
object FileTypeUtils {
    fun isSupported(dir: File, supportMovies: Boolean): Boolean =
        supportMovies || dir.name != Environment.DIRECTORY_MOVIES
}
