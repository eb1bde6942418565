/*
 * Asks DetailViewModel to load album children for the intent's URI and album path, then mirrors
 * each result into GalleryLiveData. The first result also reveals the detail fragment and sets the
 * count. Later results, such as reloads after a MemoryUpdatedEvent, replace only the item list.
 * The loaded flag, saved across recreation, keeps that reveal to one time.
 */
package com.fenvaro.photos.gallery.simple.ui.detail.camera

import event.MemoryUpdatedEvent
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import com.fenvaro.photos.gallery.simple.ThemeRes
import com.fenvaro.photos.gallery.simple.data.GalleryLiveData
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailActivity
import com.fenvaro.photos.gallery.simple.ui.detail.DetailBaseFragment
import com.fenvaro.photos.gallery.simple.viewmodel.DetailViewModel
import app.ui.util.EventBusRegistrar
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CameraSimpleDetailActivity : BaseDetailActivity() {
    private val viewModel: DetailViewModel by viewModels()
    private var uri: Uri? = null
    private var loaded: Boolean = false
    private var albumPath: String? = null

    /**
     * Always supplies a VideoDetailFragment and ignores savedInstanceState.
     */
    override fun createDetailFragment(savedInstanceState: Bundle?): DetailBaseFragment {
        return VideoDetailFragment.create()
    }

    override fun applyTheme(isDarkMode: Boolean) {
        if (isDarkMode) {
            setTheme(ThemeRes.DARK)
        } else {
            setTheme(ThemeRes.LIGHT)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mDetailFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusRegistrar.register(this)
        uri = intent.data
        // Restored on recreation so the observer does not show the fragment again. A fresh start
        // begins with false.
        loaded = savedInstanceState?.getBoolean("key-detail-loaded") ?: false
        // Loading starts only when the intent carries extras. albumPath may stay null and is
        // passed on unchanged.
        intent.extras?.let {
            albumPath = it.getString("key-album-path")
            loadCurrentMedia()
        }

        viewModel.childrenLiveData.observe(this) { result ->
            GalleryLiveData.mediaItems.value = result.second
            // The detail page is shown only once, on the first result
            if (!loaded) {
                loaded = true
                showDetailFragment()
                // The count is set only with the first result and is clamped at zero, so -1
                // becomes 0.
                GalleryLiveData.count.value = result.first.coerceAtLeast(0)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("key-detail-loaded", loaded)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusRegistrar.unregister(this)
    }

    private fun loadCurrentMedia() {
        uri?.let { uri ->
            viewModel.loadAlbumChildren(uri, albumPath)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdated(event: MemoryUpdatedEvent) {
        // Reloads around the item now on screen when there is one, and otherwise reuses the
        // earlier uri. Once loaded is true, the new emission changes mediaItems but not count.
        mDetailFragment.currentItem2?.let {
            uri = it.uri()
        }
        loadCurrentMedia()
    }
}
