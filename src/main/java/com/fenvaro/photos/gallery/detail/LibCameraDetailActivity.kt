/*
 * Hosts CameraDetailFragment with camera themes and fills the shared GalleryLiveData from
 * DetailViewModel. onCreate takes the media Uri from the intent and an album path from the extras,
 * then asks the view model for that album's children. The first result shows the fragment and
 * publishes the count. A MemoryUpdatedEvent, received between onCreate and onDestroy, reloads the
 * album around the item the fragment currently shows.
 */
package com.fenvaro.photos.gallery.detail

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import app.ui.util.EventBusRegistrar
import com.fenvaro.photos.gallery.simple.data.GalleryLiveData
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailActivity
import com.fenvaro.photos.gallery.simple.viewmodel.DetailViewModel
import event.MemoryUpdatedEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import res.GalleryThemes
import util.AndroidVersion

class LibCameraDetailActivity : BaseDetailActivity() {

    private val viewModel: DetailViewModel by viewModels()
    private var mediaUri: Uri? = null
    private var albumPath: String? = null
    /**
     * Set once the first result has shown the fragment, and saved in the instance state so a
     * recreated activity does not show it again.
     */
    private var isInitialized: Boolean = false
    override fun createDetailFragment(bundle: Bundle?): CameraDetailFragment {
        return CameraDetailFragment.newInstance(intent?.extras)
    }

    override fun applyTheme(isDark: Boolean) {
        setTheme(if (isDark) GalleryThemes.CAMERA_DARK else GalleryThemes.CAMERA_LIGHT)
    }

    private fun loadCurrentMedia() {
        mediaUri?.let {
            viewModel.loadAlbumChildren(it, albumPath)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mDetailFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusRegistrar.register(this)
        mediaUri = intent.data
        isInitialized = savedInstanceState?.getBoolean("key-detail-loaded") ?: false
        // The query runs only when the intent carries extras. Without them no load happens until a
        // MemoryUpdatedEvent arrives.
        intent.extras?.let {
            albumPath = it.getString("key-album-path")
            loadCurrentMedia()
        }
        if (!AndroidVersion.isNewVersion()) {
            applyLegacyWindowStyle()
        }
        // The observer is attached after the load request; LiveData still delivers a value posted
        // earlier once the activity is started.
        viewModel.childrenLiveData.observe(this) {
            // Every result replaces the shared media list, but only the first result sets the
            // count.
            GalleryLiveData.mediaItems.value = it.second
            if (!isInitialized) {
                isInitialized = true
                showDetailFragment()
                // A negative count such as -1 is published as 0.
                GalleryLiveData
                    .count.value =
                    if (it.first<0) 0 else it.first
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("key-detail-loaded", isInitialized)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusRegistrar.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdated(event: MemoryUpdatedEvent) {
        // If the fragment has a current item, its Uri becomes the reload target; otherwise the
        // previous Uri is reused.
        mDetailFragment.currentItem2?.let {
            mediaUri = it.uri()
        }
        loadCurrentMedia()
    }
}
