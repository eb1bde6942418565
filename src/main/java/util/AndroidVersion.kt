package util

import android.content.Context
import android.os.Build
import android.os.Environment
import provider.GalleryDirProvider
import java.io.File

/**
 * Android version checks, and the gallery's folders, set when the gallery starts.
 */
object AndroidVersion {
    private var galleryDirProvider: GalleryDirProvider? = null

    fun isAtLeastQ(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    fun isAtLeastR(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    fun isAtLeastTiramisu(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    /** Apps see shared storage only through MediaStore (Android 10 and later). */
    fun isScopedStorage(): Boolean = isAtLeastQ()

    fun isAtLeastU(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE

    /** Android 11 and later, whose windows lay themselves out under the system bars. */
    fun isNewVersion(): Boolean = isAtLeastR()

    /** The release name of the running Android, e.g. "15". */
    fun currentVersion(): String = Build.VERSION.RELEASE

    /**
     * Without a provider the private album and the recycle bin are folders of the app's own
     * storage and new albums go under the shared Pictures folder.
     */
    fun setGalleryDirProvider(context: Context, provider: GalleryDirProvider?) {
        val appContext = context.applicationContext
        galleryDirProvider = provider ?: object : GalleryDirProvider {
            override fun privateDir() = File(appContext.filesDir, "private")

            override fun recycleBinDir() = File(appContext.filesDir, "recycle_bin")

            override fun albumDir(albumName: String) = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                albumName
            )
        }
    }

    fun getGalleryDirProvider(context: Context): GalleryDirProvider {
        if (galleryDirProvider == null) {
            setGalleryDirProvider(context, null)
        }
        return galleryDirProvider!!
    }
}
