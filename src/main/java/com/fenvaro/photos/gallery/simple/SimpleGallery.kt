/*
 * Gives a static entry point for launching CGallerySelectActivity for a result, from either an
 * Activity or a Fragment, with every option packed as an extra under a fixed string key. It also
 * has readers that pull the selected paths or Uris back out of the result Intent. The shorter
 * launch functions only forward to the two full builders, leaving the omitted options at their
 * defaults. A lazily created singleton opens the gallery home and starts loading gallery data once
 * per instance, guarded by galleryStarted.
 */
package com.fenvaro.photos.gallery.simple

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.fenvaro.photos.gallery.PhotoGallery
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import com.fenvaro.photos.gallery.simple.ui.select.CGallerySelectActivity
import kotlinx.coroutines.launch
import provider.GalleryDirProvider
import util.AndroidVersion
import util.GalleryScope
import cache.GalleryCache

class SimpleGallery {

    companion object {
        @JvmStatic
        fun clearCache() {
            // Delegates to the shared GalleryCache instance, so no SimpleGallery instance is
            // needed.
            GalleryCache.getInstance().clear()
        }

        private var instance: SimpleGallery? = null

        /**
         * 获取单例，首次调用时创建
         */
        @Synchronized
        fun getInstance(): SimpleGallery {
            // The method is synchronized on the companion, so concurrent first calls still create
            // only one instance, which later calls reuse.
            if (instance == null) {
                instance = SimpleGallery()
            }
            return instance!!
        }

        /**
         * 从返回的 Intent 中读取被选中的 path
         *
         * @return 被选中的 path 列表
         */
        @JvmStatic
        fun getSelectedPaths(data: Intent): ArrayList<String> {
            // Always returns a new list: empty when the extra is absent or null, otherwise holding
            // a copy of its elements.
            val list: ArrayList<String> = ArrayList()
            if (data.hasExtra("key-select-paths")) {
                val paths = data.getStringArrayListExtra("key-select-paths")
                if (paths != null) {
                    list.addAll(paths)
                }
            }
            return list
        }

        /**
         * 获取当前选择的Uri列表
         *
         * @return selected uri list
         */
        @JvmStatic
        fun getSelectedUris(data: Intent): ArrayList<Uri> {
            // Follows the same pattern as getSelectedPaths, reading Parcelable Uris under their
            // own key, so a missing extra gives an empty list rather than null.
            val list: ArrayList<Uri> = ArrayList()
            if (data.hasExtra("key-select-uris")) {
                val uris: ArrayList<Uri>? =
                    data.getParcelableArrayListExtra("key-select-uris")
                if (uris != null) {
                    list.addAll(uris)
                }
            }
            return list
        }

        @JvmStatic
        fun launchSelect(
            activity: Activity,
            requestCode: Int,
            mediaType: Int,
            minSelect: Int,
            maxSelect: Int
        ) {
            // Passes only the media type and the counts. The rest keep the startSelectActivity
            // defaults: 4K video allowed, finishActivity true, no extra bundle and fullScreen
            // false.
            startSelectActivity(activity, requestCode, mediaType, minSelect, maxSelect)
        }

        @JvmStatic
        fun launchSelectWithOptions(
            activity: Activity,
            requestCode: Int,
            mediaType: Int,
            minSelect: Int,
            maxSelect: Int,
            containVideo4K: Boolean,
            finishActivity: Boolean
        ) {
            startSelectActivity(
                activity,
                requestCode,
                mediaType,
                minSelect,
                maxSelect,
                containVideo4K,
                finishActivity
            )
        }

        @JvmStatic
        fun launchSelectFull(
            activity: Activity,
            requestCode: Int,
            mediaType: Int,
            minSelect: Int,
            maxSelect: Int,
            containVideo4K: Boolean,
            finishActivity: Boolean,
            bundle: Bundle?,
            fullScreen: Boolean,
            containCameraBtn: Boolean,
            containSample: Boolean,
        ) {
            // darkTheme and filterOutGif are not exposed by any of the JvmStatic launchers, so
            // they stay false unless startSelectActivity is called directly.
            startSelectActivity(
                activity,
                requestCode,
                mediaType,
                minSelect,
                maxSelect,
                containVideo4K,
                finishActivity,
                bundle,
                fullScreen,
                containCameraBtn,
                containSample
            )
        }

        /**
         * Builds the Intent and starts it for a result, so the selection comes back to the
         * activity's onActivityResult with requestCode. With only activity and requestCode given,
         * the extras hold media type 1, min 1, max 9 and the booleans at their defaults.
         */
        fun startSelectActivity(
            activity: Activity,
            requestCode: Int,
            mediaType: Int = 1,
            minSelect: Int = 1,
            maxSelect: Int = 9,
            containVideo4K: Boolean = true,
            finishActivity: Boolean = true,
            bundle: Bundle? = null,
            fullScreen: Boolean = false,
            containCameraBtn: Boolean = false,
            containSample: Boolean = false,
            darkTheme: Boolean = false,
            filterOutGif: Boolean = false
        ) {
            val intent = Intent(activity, CGallerySelectActivity::class.java)
            val arguments: Bundle = Bundle()
            // minSelect and maxSelect are stored as given, with no check here of their order or
            // range.
            arguments.putInt("args-media-type", mediaType)
            arguments.putInt("args-max-select-count", maxSelect)
            arguments.putInt("args-min-select-count", minSelect)
            arguments.putBoolean("args-contain-video-4K", containVideo4K)
            arguments.putBoolean("args-finish-activity", finishActivity)
            // The nested bundle is added only when supplied, so by default the Intent carries no
            // args-select-bundle entry at all.
            if (bundle != null) {
                arguments.putBundle("args-select-bundle", bundle)
            }
            arguments.putBoolean("key-full-screen", fullScreen)
            arguments.putBoolean("args-contain-camera-btn", containCameraBtn)
            arguments.putBoolean("args-contain-sample", containSample)
            arguments.putBoolean("args-filter-out-gif", filterOutGif)
            arguments.putBoolean("args-dark-theme", darkTheme)
            intent.putExtras(arguments)
            activity.startActivityForResult(intent, requestCode)
        }

        @JvmStatic
        fun launchSelectFromFragment(
            fragment: Fragment,
            requestCode: Int,
            mediaType: Int,
            minSelect: Int,
            maxSelect: Int,
            containVideo4K: Boolean,
            finishActivity: Boolean
        ): Boolean {
            return startSelectActivityFromFragment(
                fragment,
                requestCode,
                mediaType,
                minSelect,
                maxSelect,
                containVideo4K,
                finishActivity
            )
        }

        @JvmStatic
        fun launchSelectFromFragmentFull(
            fragment: Fragment,
            requestCode: Int,
            mediaType: Int,
            minSelect: Int,
            maxSelect: Int,
            containVideo4K: Boolean,
            finishActivity: Boolean,
            bundle: Bundle?,
            fullScreen: Boolean,
            containCameraBtn: Boolean,
            containSample: Boolean,
        ): Boolean {
            return startSelectActivityFromFragment(
                fragment,
                requestCode,
                mediaType,
                minSelect,
                maxSelect,
                containVideo4K,
                finishActivity,
                bundle,
                fullScreen,
                containCameraBtn,
                containSample
            )
        }

        fun startSelectActivityFromFragment(
            fragment: Fragment,
            requestCode: Int,
            mediaType: Int = 1,
            minSelect: Int = 1,
            maxSelect: Int = 9,
            containVideo4K: Boolean = true,
            finishActivity: Boolean = true,
            bundle: Bundle? = null,
            fullScreen: Boolean = false,
            containCameraBtn: Boolean = false,
            containSample: Boolean = false,
            darkTheme: Boolean = false,
            filterOutGif: Boolean = false
        ): Boolean {
            // A fragment that is not attached has no context, so the function returns false before
            // building anything. Callers can use the result to tell whether the selector opened.
            val context = fragment.context ?: return false
            val intent = Intent(context, CGallerySelectActivity::class.java)
            val arguments: Bundle = Bundle()
            arguments.putInt("args-media-type", mediaType)
            arguments.putInt("args-max-select-count", maxSelect)
            arguments.putInt("args-min-select-count", minSelect)
            arguments.putBoolean("args-contain-video-4K", containVideo4K)
            arguments.putBoolean("args-finish-activity", finishActivity)
            if (bundle != null) {
                arguments.putBundle("args-select-bundle", bundle)
            }
            arguments.putBoolean("key-full-screen", fullScreen)
            arguments.putBoolean("args-contain-camera-btn", containCameraBtn)
            arguments.putBoolean("args-contain-sample", containSample)
            arguments.putBoolean("args-filter-out-gif", filterOutGif)
            arguments.putBoolean("args-dark-theme", darkTheme)
            intent.putExtras(arguments)
            // The activity is started through the fragment, so the result reaches the fragment's
            // onActivityResult with requestCode rather than the host activity's.
            fragment.startActivityForResult(intent, requestCode)
            return true
        }
    }

    /**
     * Becomes true once loading has been launched, and nothing in this class resets it.
     */
    private var galleryStarted = false

    /** Opens the gallery home. */
    fun launchGallery(activity: Activity) {
        // Only opens the home screen and does not start data loading, which onPermissionGranted or
        // init does.
        PhotoGallery.openGallery(activity)
    }

    /**
     * 等同于不指定目录提供者调用 [onPermissionGranted]
     */
    fun init(context: Context) {
        // Passes a null provider. Because only the first call takes effect, calling init first
        // means a later onPermissionGranted with a real provider is ignored.
        onPermissionGranted(context)
    }

    /**
     * 仅首次调用时生效：设置目录提供者并加载图库数据
     */
    fun onPermissionGranted(
        context: Context,
        galleryDirProvider: GalleryDirProvider? = null
    ) {
        if (!galleryStarted) {
            // Inside one coroutine the directory provider is set before GalleryRepository.obtain
            // runs. The repository is given the application context rather than the caller's
            // context, such as an Activity.
            GalleryScope().launch {
                AndroidVersion.setGalleryDirProvider(context, galleryDirProvider)
                GalleryRepository.obtain(context.applicationContext)
            }
            // The flag is set on the calling thread right after launching, so a second call
            // returns at once even while the first load is still running or if it failed.
            galleryStarted = true
        }
    }
}
