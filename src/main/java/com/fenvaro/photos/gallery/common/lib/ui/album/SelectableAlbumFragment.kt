/*
 * Lists albums with multi-select: a top bar shows the selected count and select-all state, a
 * toolbar navigates back, and non-premium users get a banner ad. newInstance stores the album mode
 * in the arguments bundle, onCreate reads it back with the full-screen flag, and updateMediaStats
 * passes it with the sort manager to the view model. The views are bound in onViewReady, so
 * updateSelectionUi and updateSelectMode, which write to the top bar, rely on onViewReady having
 * run first.
 */
package com.fenvaro.photos.gallery.common.lib.ui.album

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LiveData
import callback.SelectCallback
import com.fenvaro.photos.gallery.simple.ext.isPremium
import com.fenvaro.photos.gallery.simple.widget.SelectTopView
import com.fenvaro.promotion.ads.helper.AdsHelper
import album.AlbumData
import res.IdResources
import res.LayoutResources
import res.StringResources
import sort.SortManager
import utils.findApplication

open class SelectableAlbumFragment : BaseAlbumFragment() {
    private lateinit var selectTopBar: SelectTopView
    private lateinit var bannerAdLayout: FrameLayout
    private var fullScreen = false
    /**
     * This is an instance property rather than a constant, so newInstance reads it through the new
     * fragment before returning that fragment.
     */
    protected val albumModeKey = "key-album-mode"
    /**
     * The value 5 is kept only when no arguments are set; once arguments exist, getInt yields 0 if
     * the key is absent.
     */
    private var albumMode = 5

    override fun updateMediaStats(sortManager: SortManager) {
        viewModel.refreshOtherAlbum(albumMode, sortManager)
    }

    override fun updateSelectionUi() {
        super.updateSelectionUi()
        selectTopBar.setSelectCount(getAlbumCount())
        selectTopBar.setAllSelected(isAllAlbumsSelected())
    }

    override fun getAlbumLiveData(): LiveData<AlbumData> = viewModel.albumDataLiveData

    override fun getLayoutResId(): Int = LayoutResources.fragment_select_album

    override fun onDestroyView() {
        super.onDestroyView()
        // The banner is released whenever a context with an application is found, without the
        // premium check used when it is loaded.
        bannerAdLayout.removeAllViews()
        context?.let { itContext ->
            itContext.findApplication()?.let { itApplication ->
                val adsHelper = AdsHelper.getInstance(itApplication)
                adsHelper.destroyBanner(bannerAdLayout)

            }
        }
    }


    override fun onViewReady(rootView: View) {
        super.onViewReady(rootView)
        selectTopBar = rootView.findViewById(IdResources.select_top_bar)
        selectTopBar.init()
        // The callback only forwards to this fragment, so the bar's select-all, clear and cancel
        // actions act on its album selection.
        selectTopBar.setSelectCallback(selectCallback)

        val toolbar = rootView.findViewById<Toolbar>(IdResources.toolbar)
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        toolbar.setTitle(StringResources.albums_title)

        bannerAdLayout = rootView.findViewById(IdResources.gallery_bannerAd)
        // Only non-premium users trigger a banner load into gallery_bannerAd.
        if (!rootView.context.isPremium()) {
            rootView.context.findApplication()?.let {  itApplication ->
                val  adsHelper = AdsHelper.getInstance(itApplication)
                adsHelper.loadBanner(
                        rootView.context,
                        bannerAdLayout
                    )
                }
            }


        // When fullScreen, need set fitsSystemWindows to false
        rootView.setFitsSystemWindows(!fullScreen)

    }

    override fun updateSelectMode(isSelectMode: Boolean) {
        super.updateSelectMode(isSelectMode)
        selectTopBar.visibility = if (isSelectMode) View.VISIBLE else View.GONE
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            albumMode = getInt(albumModeKey)
            // A missing key yields false, so by default the root view fits system windows.
            fullScreen = getBoolean("key-full-screen")
        }
    }

    /**
     * The labelled this is needed here: an unqualified selectAll() inside the object would call
     * the object's own override and recurse forever.
     */
    private val selectCallback: SelectCallback = object : SelectCallback {
        override fun selectAll() {
            this@SelectableAlbumFragment.selectAll()
        }

        override fun clearSelection() {
            this@SelectableAlbumFragment.clearSelection()
        }

        override fun clearSelectedAlbums() {
            this@SelectableAlbumFragment.clearSelectedAlbums()
        }
    }

    companion object {
        fun newInstance(args: Bundle?, albumMode: Int): SelectableAlbumFragment {
            val fragment = SelectableAlbumFragment()
            fragment.arguments = args ?: Bundle()
            // arguments was given a non-null bundle on the line above, so the !! does not throw
            // here.
            fragment.arguments!!.putInt(fragment.albumModeKey, albumMode)
            return fragment
        }
    }
}
