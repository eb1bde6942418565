/*
 * Hosts a two-page swipeable pager, photo list first and albums second, with both pages built from
 * this fragment's own arguments. While started, it listens on the event bus for select-mode and
 * pager-enable events and locks or unlocks swiping from them. Select-all, cancel, deselect and
 * back actions go to whichever page reports select mode, and the photo page is checked first.
 * readyCallback fires once the view exists, so a host can attach tabs to viewPager; it must be set
 * before onViewCreated or it is missed.
 */
package com.fenvaro.photos.gallery.home

import event.SelectModeChangeEvent
import event.ViewPagerEnabledEvent
import a9.GalleryIds
import a9.GalleryLayouts
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import b7.HomePagerAdapter
import com.fenvaro.photos.gallery.album.AlbumFragment
import com.fenvaro.photos.gallery.common.lib.ui.album.BaseAlbumFragment
import com.fenvaro.photos.gallery.common.lib.ui.photos.PhotosBaseFragment
import app.ui.util.EventBusRegistrar
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import v6.PagerUtils
import v7.HomeCallback
import app.gallery.fragment.PhotoListFragment

class FileManagerHomeFragment : Fragment() {
    /**
     * Public so a host can bind tabs to it; it is assigned in setupPager during onCreateView, so
     * reading it earlier throws.
     */
    lateinit var viewPager: ViewPager2

    private var readyCallback: HomeCallback? = null

    /**
     * Both pages are created in setupPager, and the handle methods read them, so calling those
     * before onCreateView throws UninitializedPropertyAccessException.
     */
    private lateinit var photosFragment: PhotosBaseFragment
    private lateinit var albumFragment: BaseAlbumFragment

    companion object Factory {
        /**
         * A null extras leaves the fragment without arguments, and the child pages then get null
         * too.
         */
        fun newInstance(extras: Bundle?): FileManagerHomeFragment {
            val fm = FileManagerHomeFragment()
            fm.arguments = extras
            return fm
        }
    }

    /**
     * Mirrors the last SelectModeChangeEvent so onViewPagerEnabled cannot re-enable swiping while
     * a selection is active.
     */
    private var selectModeActive = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(GalleryLayouts.fragmentFileManagerHome, container, false)
        setupPager(view)
        return view
    }

    private fun setupPager(view: View) {
        viewPager = view.findViewById(GalleryIds.pager)
        PagerUtils.configure(viewPager)

        photosFragment = PhotoListFragment.newInstance(arguments)
        albumFragment = AlbumFragment.newInstance(arguments)

        // List order sets page positions: 0 is photos and 1 is albums; the child manager and this
        // lifecycle scope the pages to this fragment.
        val pagerAdapter = HomePagerAdapter(
            childFragmentManager,
            lifecycle,
            listOf(photosFragment, albumFragment)
        )

        // With only two pages, a limit of 1 keeps both pages created while either is shown.
        viewPager.offscreenPageLimit = 1
        viewPager.adapter = pagerAdapter
    }

    /**
     * 选择模式改变事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectModeChangeEvent(event: SelectModeChangeEvent) {
        // Swiping stays off during select mode so the user cannot leave the page being selected.
        viewPager.isUserInputEnabled = !event.isSelectMode
        selectModeActive = event.isSelectMode
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onViewPagerEnabled(event: ViewPagerEnabledEvent) {
        // Select mode wins: a ViewPagerEnabledEvent(true) arriving while selecting is ignored, and
        // swiping stays off until select mode ends.
        if (!selectModeActive) {
            viewPager.isUserInputEnabled = event.isEnabled
        }
    }

    override fun onStop() {
        super.onStop()
        EventBusRegistrar.unregister(this)
    }

    override fun onStart() {
        super.onStart()
        EventBusRegistrar.register(this)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after setupPager, so the callback can rely on viewPager already having its adapter.
        readyCallback?.onReady()
    }

    fun handleSelectAction() {
        // If both pages were in select mode, only the photo page acts.
        if (photosFragment.isSelectMode()) {
            photosFragment.selectAllMedia()
        } else if (albumFragment.isSelectMode()) {
            albumFragment.selectAll()
        }
    }

    fun handleCancelAction() {
        if (photosFragment.isSelectMode()) {
            photosFragment.exitSelectMode()
        } else if (albumFragment.isSelectMode()) {
            albumFragment.clearSelection()
        }
    }

    fun handleDeselectAction() {
        if (photosFragment.isSelectMode()) {
            photosFragment.exitSelectMode()
        } else if (albumFragment.isSelectMode()) {
            albumFragment.clearSelection()
        }
    }

    /**
     * Returns true when back closed a selection, and false so the caller can handle back itself,
     * such as by finishing.
     */
    fun handleBackPressed(): Boolean {
        if (photosFragment.isSelectMode()) {
            photosFragment.exitSelectMode()
            return true
        }
        if (albumFragment.isSelectMode()) {
            albumFragment.clearSelection()
            return true
        }
        return false
    }

    fun setReadyCallback(readyCallback: HomeCallback?) {
        this.readyCallback = readyCallback
    }
}
