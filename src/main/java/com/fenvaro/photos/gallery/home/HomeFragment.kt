/*
 * Shows a two-page ViewPager2, with the media list first and the album list second, keeps the
 * chosen page in HomePageState, and passes select-mode commands to whichever child is in select
 * mode. onCreateView builds the pager and both children, onViewCreated notifies the callback and
 * subscribes to events, and onDestroyView unsubscribes. The public selection methods use lateinit
 * children, so they need onCreateView to have run first.
 */
package com.fenvaro.photos.gallery.home

import event.SelectModeChangeEvent
import event.ViewPagerEnabledEvent
import a9.GalleryIds
import a9.GalleryLayouts
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.gallery.fragment.MediaListFragment
import app.ui.util.EventBusRegistrar
import b7.HomePagerAdapter
import com.fenvaro.photos.gallery.album.AlbumFragment
import com.fenvaro.photos.gallery.common.lib.ui.album.BaseAlbumFragment
import com.fenvaro.photos.gallery.common.lib.ui.photos.PhotosBaseFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.prefs.HomePageState
import v6.PagerUtils
import v7.HomeCallback

class HomeFragment : Fragment() {
    lateinit var mViewPager: ViewPager2
    private lateinit var photosFragment: PhotosBaseFragment
    private lateinit var albumFragment: BaseAlbumFragment
    private var selectMode = false
    companion object {
        /**
         * The given bundle becomes this fragment's arguments, which setupPager passes unchanged to
         * both child fragments.
         */
        fun newInstance(bundle: Bundle?): HomeFragment {
            return HomeFragment().apply {
                arguments = bundle
            }
        }
    }

    private var homeCallback: HomeCallback? = null

    /**
     * Writes every selected page index into the shared state: 0 for media and 1 for albums,
     * following the list order in setupPager.
     */
    class PageChangeListener(private val state: HomePageState) :
        ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            state.setPage(position)
        }
    }
    private fun setupPager(root: View) {
        mViewPager = root.findViewById(GalleryIds.pager)
        PagerUtils.configure(mViewPager)
        photosFragment = MediaListFragment.newInstance(arguments)
        albumFragment = AlbumFragment.newInstance(arguments)

        val list = ArrayList<Fragment>().apply {
            add(photosFragment)
            add(albumFragment)
        }
        val homePagerAdapter =
            HomePagerAdapter(childFragmentManager, lifecycle, list)
        // With two pages, a limit of 1 keeps the page not on screen created next to the visible
        // one.
        mViewPager.offscreenPageLimit = 1
        mViewPager.adapter = homePagerAdapter
        val state = HomePageState.getInstance(root.context)
        // Restores the saved index before the listener is added, and later page changes are then
        // stored by PageChangeListener.
        mViewPager.currentItem = state.page
        mViewPager.registerOnPageChangeCallback(PageChangeListener(state))
    }

    /**
     * Photos are checked first, so when both children report select mode only the media list is
     * cleared.
     */
    fun cancelSelection() {
        if (photosFragment.isSelectMode()) {
            photosFragment.clearSelection()
        } else if (albumFragment.isSelectMode()) {
            albumFragment.clearSelectedAlbums()
        }
    }

    fun selectAll() {
        if (photosFragment.isSelectMode()) {
            photosFragment.exitSelectMode()
        } else if (albumFragment.isSelectMode()) {
            albumFragment.clearSelection()
        }
    }

    /**
     * Returns true when back was used up by leaving a child's select mode, and false lets the host
     * handle back normally.
     */
    fun onBackPressed(): Boolean {
        if (photosFragment.isSelectMode()) {
            photosFragment.exitSelectMode()
            return true
        } else if (albumFragment.isSelectMode()) {
            albumFragment.clearSelection()
            return true
        }
        return false
    }

    fun enterEditMode() {
        if (photosFragment.isSelectMode()) {
            photosFragment.selectAllMedia()
        } else if (albumFragment.isSelectMode()) {
            albumFragment.selectAll()
        }
    }

    fun setHomeCallback(homeCallback: HomeCallback?) {
        this.homeCallback = homeCallback
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root: View = inflater.inflate(GalleryLayouts.fragment_home, container, false)
        setupPager(root)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusRegistrar.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectModeChangeEvent(event: SelectModeChangeEvent) {
        Log.e("HomeALbum", "   " + event.isSelectMode)
        // Swiping between pages is turned off while a child is in select mode. A later
        // ViewPagerEnabledEvent can override this, because both handlers write the same flag and
        // the last one wins.
        mViewPager.isUserInputEnabled = !event.isSelectMode
        selectMode = event.isSelectMode
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onViewPagerEnabled(event: ViewPagerEnabledEvent) {
        mViewPager.isUserInputEnabled = event.isEnabled
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        homeCallback?.onReady()
        // Registration happens here, after onCreateView has set mViewPager, so the handlers never
        // see it uninitialized. homeCallback is only notified if it was set before this point.
        EventBusRegistrar.register(this)
    }
}
