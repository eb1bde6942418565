/*
 * Hosts the album children fragment on a themed full-screen page and passes results from the
 * detail screen back to the rest of the app. onCreate picks the day or night theme before
 * inflating the layout. It then builds the fragment from the launching intent's extras and places
 * it in children_container. If there are no extras, no fragment is added. On return from the
 * detail screen, onActivityReenter turns a RESULT_OK reply into a ResultEvent on the default
 * EventBus, and onActivityResult hands results straight to the fragment.
 */
package com.fenvaro.photos.gallery.simple.ui.children

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.base.SimpleBaseActivity
import com.fenvaro.photos.gallery.simple.ext.setImmersiveMode
import event.ResultEvent
import org.greenrobot.eventbus.EventBus
import app.ui.util.NightModeManager

class CutoutAlbumChildrenActivity : SimpleBaseActivity() {

    private lateinit var mChildrenFragment: CutoutAlbumChildrenFragment


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing 0 for both animation resources turns off the default window transition when this
        // screen opens.
        overridePendingTransition(0, 0)
        val mIsNight = NightModeManager.getInstance(this).isNightMode()
        // setTheme has to run before setContentView, or the inflated views would not pick up the
        // day or night styles.
        setTheme(if (mIsNight) R.style.GalleryTheme_Night else R.style.GalleryTheme_Day)
        setContentView(R.layout.activity_children)
        setImmersiveMode(mIsNight)

        intent.extras?.let {
            mChildrenFragment = CutoutAlbumChildrenFragment.create(it)
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.children_container, mChildrenFragment)
                commit()
            }
        }
    }

    override fun onActivityReenter(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            data?.let {
                // The extras class loader is set to MediaItem's loader so the returned parcelable
                // can be unmarshalled.
                it.setExtrasClassLoader(MediaItem::class.java.classLoader)
                val mediaItem = it.getParcelableExtra<MediaItem>("key-result-shared")
                val args = it.getStringExtra("args-from-fragment")
                // A reply without an item posts nothing, so subscribers only receive non-null
                // media.
                if (mediaItem != null) {
                    EventBus.getDefault().post(ResultEvent(mediaItem, args))
                }
            }
        }
        super.onActivityReenter(resultCode, data)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The hosted fragment handles request code 2, which is the reply to its delete-access
        // request.
        mChildrenFragment.onActivityResult(requestCode, resultCode, data)
    }
}
