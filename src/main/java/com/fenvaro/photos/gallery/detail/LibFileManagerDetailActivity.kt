/*
 * Hosts FileManagerDetailFragment with file manager themes. It loads the children of the intent's
 * media Uri through DetailViewModel and mirrors every result into GalleryLiveData. The fragment is
 * shown on the first result. A MemoryUpdatedEvent, received between onCreate and onDestroy,
 * reloads the list around the fragment's current item.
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

class LibFileManagerDetailActivity : BaseDetailActivity() {

    private val viewModel: DetailViewModel by viewModels()
    private var mediaUri: Uri? = null
    /**
     * Not kept in the instance state, so after recreation the first result calls
     * showDetailFragment again.
     */
    private var isInitialized: Boolean = false
    override fun createDetailFragment(bundle: Bundle?): FileManagerDetailFragment {
        return FileManagerDetailFragment.newInstance(intent?.extras)
    }

    override fun applyTheme(isDark: Boolean) {
        setTheme(if (isDark) GalleryThemes.FILE_MANAGER_DARK else GalleryThemes.FILE_MANAGER_LIGHT)
    }

    private fun loadCurrentMedia() {
        mediaUri?.let {
            // No album path is passed, unlike in the camera activity.
            viewModel.loadAlbumChildren(it, null)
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
        // Unlike the camera activity, this updates the count on every result, with negatives
        // published as 0, before the one-time fragment display.
        viewModel.childrenLiveData.observe(this) {
            GalleryLiveData.mediaItems.value = it.second
            GalleryLiveData
                .count.value =
                    if (it.first<0) 0 else it.first
            if (!isInitialized) {
                isInitialized = true
                showDetailFragment()
            }
        }
        // Runs whether or not the intent has extras; a null Uri skips the query and the fragment
        // is never shown.
        loadCurrentMedia()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusRegistrar.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdated(event: MemoryUpdatedEvent) {
        mDetailFragment.currentItem2?.let {
            mediaUri = it.uri()
        }
        loadCurrentMedia()
    }
}
