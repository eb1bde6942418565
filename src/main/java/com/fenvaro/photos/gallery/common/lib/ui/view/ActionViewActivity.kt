/*
 * Opens one media item from an incoming intent's URI and MIME type and shows it in a detail
 * fragment. DetailViewModel loads the URI, and each emission of its children data is copied into
 * the shared GalleryLiveData item list and count. The detail fragment is shown only on the first
 * emission. A memory update event reloads from the item currently shown, and onDestroy unregisters
 * from the event bus and resets both the view model data and the shared count.
 */
package com.fenvaro.photos.gallery.common.lib.ui.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import app.ui.util.EventBusRegistrar
import com.fenvaro.photos.gallery.data.GalleryOptions
import com.fenvaro.photos.gallery.simple.data.GalleryLiveData
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailActivity
import com.fenvaro.photos.gallery.simple.ui.detail.DetailBaseFragment
import com.fenvaro.photos.gallery.simple.viewmodel.DetailViewModel
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import res.ThemeResources
import event.MemoryUpdatedEvent

class ActionViewActivity : BaseDetailActivity() {
    private var uri: Uri? = null
    private var type: String? = null

    /**
     * Set on the first children emission so showDetailFragment runs once, while later emissions
     * only refresh GalleryLiveData.
     */
    private var dataLoaded = false

    private val viewModel: DetailViewModel by viewModels()

    override val isDarkTheme: Boolean
        // Theme modes 2, 4 and 5 always use the dark variant
        get() = when (GalleryOptions.getStyle()) {
            2, 4, 5 -> true
            else -> super.isDarkTheme
        }

    override fun applyTheme(darkTheme: Boolean) {
        setTheme(if (darkTheme) ThemeResources.dark else ThemeResources.light)
    }

    override fun createDetailFragment(extras: Bundle?): DetailBaseFragment {
        return MediaDetailFragment.newInstance()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mDetailFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkAndRequestPermissions()
        EventBusRegistrar.register(this)
        uri = intent.data
        type = intent.type
        loadMediaItem()
        viewModel.childrenLiveData.observe(this) {
            // A negative count is published as zero, so a first value of -1 gives a count of 0.
            val count = if (it.first < 0) 0 else it.first
            GalleryLiveData.mediaItems.value = it.second
            GalleryLiveData.count.value = count
            if (!dataLoaded) {
                dataLoaded = true
                showDetailFragment()
            }
        }
    }

    private fun loadMediaItem() {
        // Without intent data no load is requested.
        if (uri == null) return
        viewModel.loadUri(uri!!, type)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusRegistrar.unregister(this)
        // Clears the view model data to an empty list with count 0, while the shared count is set
        // to -1.
        viewModel.childrenLiveData.value = Pair(0, listOf())
        GalleryLiveData.count.value = -1
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdated(event: MemoryUpdatedEvent) {
        val item = mDetailFragment.currentItem2
        // With no current item, the previous uri and type are reloaded unchanged.
        if (item != null) {
            uri = item.uri()
            type = item.mimeType
        }
        loadMediaItem()
    }
}
