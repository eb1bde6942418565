/*
 * Detail page for a private gallery, where the item action adds the current item to favorites only
 * once a PIN exists. With no stored PIN, onItemAction shows a container, adds a PinFragment to it
 * and registers fragment lifecycle callbacks. Later, pinListener or the destroy callback restores
 * immersive mode and unregisters those callbacks. A verified PIN also hides the container and
 * completes the add. initViews reattaches the listener to a PinFragment still held by the
 * activity's fragment manager. On Android R and later, changed items first go through a media
 * permission request before the view model handles them.
 */
package com.fenvaro.photos.gallery.common.lib.ui.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fenvaro.photos.gallery.data.GalleryOptions
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.ext.addFragment
import com.fenvaro.photos.gallery.simple.ext.forEachFragment
import com.fenvaro.photos.gallery.simple.ext.requestMediaPermission
import com.fenvaro.photos.gallery.simple.ext.setImmersiveMode
import com.fenvaro.pinview.fragment.PinFragment
import pin.PinListener
import app.prefs.HomePageState
import res.IdResources
import res.LayoutResources
import res.MenuResources
import util.AndroidVersion

open class PrivateDetailFragment : BaseGalleryDetailFragment() {
    companion object {
        fun newInstance(bundle: Bundle?): PrivateDetailFragment {
            return PrivateDetailFragment().apply {
                arguments = bundle
            }
        }
    }

    private lateinit var mPrivateContainer: FrameLayout

    /**
     * Fires for every fragment destroyed in the activity's manager but acts only on a PinFragment,
     * so leaving the PIN screen without verifying still restores immersive mode and removes this
     * callback.
     */
    private val fragmentCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
            super.onFragmentDestroyed(fm, f)
            if (f is PinFragment) {
                registerFragmentCallbacks()
            }
        }
    }

    // Called once the pin has been entered; the current item is then processed.
    private val pinListener = object : PinListener {
        override fun onPinVerified() {
            super.onPinVerified()
            // Unregistering here means a later destroy of the PinFragment no longer runs the same
            // restore a second time.
            registerFragmentCallbacks()
            mPrivateContainer.visibility = View.GONE
            currentItem2?.also {
                getViewModel().add2Favorite(listOf(it), getOperationListener())
            }
        }
    }

    /**
     * Restores immersive mode on a GalleryDetailActivity and removes fragmentCallbacks from the
     * activity's manager; both the destroy callback and pinListener call it.
     */
    private fun registerFragmentCallbacks() {
        activity?.also { context ->
            if (context is GalleryDetailActivity) {
                // Styles 4 and 5 pass 0 as the second argument; every other style passes
                // Int.MAX_VALUE.
                context.setImmersiveMode(
                    context.isDarkTheme,
                    if (GalleryOptions.getStyle() != 5 && GalleryOptions.getStyle() != 4) {
                        Int.MAX_VALUE
                    } else 0
                )
            }
            context.supportFragmentManager.unregisterFragmentLifecycleCallbacks(fragmentCallbacks)
        }
    }

    override fun getPopupMenuRes(mediaItem: MediaItem): Int {
        // A favorite item gets the favorite menu whatever its type; otherwise videos and images
        // get their own menus.
        return if (mediaItem.favorite) MenuResources.menu_detail_favorite else if (mediaItem is VideoItem) MenuResources.menu_detail_video else MenuResources.menu_detail_image
    }

    override fun getLayoutId(): Int {
        return LayoutResources.fragment_private_detail
    }

    override fun onItemAction(mediaItem: MediaItem) {
        super.onItemAction(mediaItem)
        activity?.also { context ->
            if (HomePageState.getInstance(context.applicationContext).getPinCode() != null) {
                currentItem2?.also {
                    getViewModel().add2Favorite(listOf(it), getOperationListener())
                }
            } else {
                // No pin yet: show the pin fragment so one can be set.
                mPrivateContainer.visibility = View.VISIBLE
                val setPinFragment = PinFragment.newInstance(true)
                setPinFragment.setPinListener(pinListener)
                if (context is AppCompatActivity) {
                    context.addFragment(
                        setPinFragment, IdResources.detail_private_container,
                        PinFragment::class.simpleName
                    )
                }
                if (context is GalleryDetailActivity) {
                    // Immersive mode is set here with only the theme, and the callbacks are
                    // registered with recursive false, so fragments nested in child managers are
                    // not reported.
                    context.setImmersiveMode(context.isDarkTheme)
                    context.supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentCallbacks, false)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only an OK result for request 5 proceeds; any other result leaves the stored items
        // unhandled.
        if (resultCode == Activity.RESULT_OK && requestCode == 5) {
            getViewModel().handleGrantedItems(getMediaItems())
        }
    }

    override fun onItemsChanged(items: List<MediaItem>) {
        if (AndroidVersion.isAtLeastR()) {
            // The list is replaced rather than appended, so it holds just the latest batch when
            // the permission result comes back.
            getMediaItems().clear()
            getMediaItems().addAll(items)
            // The result arrives in onActivityResult with request code 5.
            requestMediaPermission(this, getMediaItems(), 5)
        } else {
            getViewModel().handleItems(items)
        }
    }

    override fun onOtherMenuItem(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            IdResources.menu_slideshow -> {
                playSlideshow()
            }
            IdResources.menu_print -> {
                currentItem2?.also { printItem(it) }
            }
            IdResources.menu_share -> {
                currentItem2?.also { shareItem(it) }
            }
            IdResources.menu_add_to_album -> {
                currentItem2?.also { addToAlbum(it) }
            }
            IdResources.menu_copy_to_album -> {
                currentItem2?.also { copyToAlbum(it) }
            }
        }
        // Returns true for every id, so the click counts as handled even for ids not listed above.
        return true
    }

    override fun initViews(view: View) {
        super.initViews(view)
        mPrivateContainer = view.findViewById(IdResources.detail_private_container)
        activity?.also { context ->
            val manager = context.supportFragmentManager
            // A PinFragment still in the manager when views are rebuilt gets the container shown
            // again and this instance's pinListener attached, so verifying the PIN acts on this
            // fragment.
            manager.forEachFragment { fragment ->
                if (fragment is PinFragment) {
                    mPrivateContainer.visibility = View.VISIBLE
                    fragment.setPinListener(pinListener)
                }
            }
        }
    }
}
