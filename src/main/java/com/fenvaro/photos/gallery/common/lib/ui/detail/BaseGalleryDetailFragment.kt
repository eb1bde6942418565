package com.fenvaro.photos.gallery.common.lib.ui.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.activityViewModels
import androidx.print.PrintHelper
import app.gallery.callback.MediaListListener
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.common.lib.ui.picker.GalleryPickerActivity
import com.fenvaro.photos.gallery.common.lib.viewmodel.GalleryDetailViewModel
import com.fenvaro.photos.gallery.data.DataLoadListener
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.ui.detail.DetailBaseFragment
import d7.SlideShowController

/**
 * The gallery's detail screen: the media pager with a top bar (back, name) and a bottom bar to
 * share, make a favourite (the item action), delete, and a menu (getPopupMenuRes) with the
 * slideshow, print, share, and move or copy to another album. Subclasses choose the menu and
 * what the item action and deleting do.
 */
abstract class BaseGalleryDetailFragment : DetailBaseFragment() {
    private val detailViewModel: GalleryDetailViewModel by activityViewModels()
    private lateinit var bottomBar: ViewGroup
    private lateinit var topBar: ViewGroup
    private lateinit var titleView: TextView
    private lateinit var favoriteView: ImageView
    private var slideControl: SlideShowController? = null
    private val pendingItems = mutableListOf<MediaItem>()
    private var pickedItem: MediaItem? = null

    /** Hears when a slideshow ends, to show the bars again. */
    protected val slideListener = SlideShowController.Listener { showControls() }

    private val operationListener = object : DataLoadListener {
        override fun onComplete() {
            view?.post { showItem(currentItem2) }
        }
    }

    fun getViewModel(): GalleryDetailViewModel = detailViewModel

    fun getOperationListener(): DataLoadListener = operationListener

    /** The items waiting for the user's consent to change them. */
    fun getMediaItems(): MutableList<MediaItem> = pendingItems

    /** The menu of the more button for the item. */
    open fun getPopupMenuRes(mediaItem: MediaItem): Int = R.menu.menu_gallery_detail

    /** The menu of the top bar's buttons (slideshow, full screen); 0 for none. */
    open fun getToolbarMenuRes(): Int = 0

    /** Whether the screen turns with the device. */
    open fun canRotate(): Boolean = true

    override fun getLayoutId(): Int = R.layout.fragment_gallery_detail

    override val bottomBarView: ViewGroup
        get() = bottomBar

    override val topBarView: ViewGroup
        get() = topBar

    override fun hasDismissableContent(): Boolean = true

    override fun initViews(view: View) {
        topBar = view.findViewById(R.id.detail_toolbar)
        bottomBar = view.findViewById(R.id.detail_bottom_bar)
        titleView = view.findViewById(R.id.tv_title)
        favoriteView = view.findViewById(R.id.action_favorite)
        view.findViewById<View>(R.id.action_back).setOnClickListener { activity?.onBackPressed() }
        view.findViewById<View>(R.id.action_share).setOnClickListener { currentItem2?.let { shareItem(it) } }
        favoriteView.setOnClickListener { currentItem2?.let { onItemAction(it) } }
        view.findViewById<View>(R.id.action_delete).setOnClickListener {
            currentItem2?.let { onItemsChanged(listOf(it)) }
        }
        val toolbarMenu = getToolbarMenuRes()
        if (toolbarMenu != 0) {
            val menuView = view.findViewById<ActionMenuView>(R.id.detail_toolbar_menu)
            MenuInflater(menuView.context).inflate(toolbarMenu, menuView.menu)
            menuView.setOnMenuItemClickListener { onMenuItem(it) }
        }
        view.findViewById<View>(R.id.action_more).setOnClickListener { anchor ->
            val item = currentItem2 ?: return@setOnClickListener
            PopupMenu(anchor.context, anchor).apply {
                inflate(getPopupMenuRes(item))
                setOnMenuItemClickListener { onMenuItem(it) }
                show()
            }
        }
        activity?.requestedOrientation = if (canRotate()) {
            android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LOCKED
        }
    }

    override fun showItem(item: MediaItem?) {
        titleView.text = item?.displayName
        favoriteView.isSelected = item?.favorite == true
    }

    override fun onDestroyView() {
        slideControl?.stop()
        super.onDestroyView()
    }

    private fun onMenuItem(menuItem: MenuItem): Boolean {
        val item = currentItem2 ?: return false
        return when (menuItem.itemId) {
            R.id.menu_slideshow -> playSlideshow().let { true }
            R.id.menu_print -> printItem(item).let { true }
            R.id.menu_share -> shareItem(item).let { true }
            R.id.menu_add_to_album -> addToAlbum(item).let { true }
            R.id.menu_copy_to_album -> copyToAlbum(item).let { true }
            else -> onOtherMenuItem(menuItem)
        }
    }

    /** Menu items this screen does not handle itself. */
    open fun onOtherMenuItem(menuItem: MenuItem): Boolean = false

    /** The item action (favourite): makes the item a favourite, or no longer one. */
    open fun onItemAction(mediaItem: MediaItem) {
        detailViewModel.add2Favorite(listOf(mediaItem), operationListener)
    }

    /** The items were deleted here: they go to the recycle bin. */
    open fun onItemsChanged(items: List<MediaItem>) {
        detailViewModel.handleItems(items)
    }

    fun setSlideControl(controller: SlideShowController) {
        slideControl = controller
    }

    /** Plays the slideshow from the item on screen, with the bars hidden. */
    open fun playSlideshow() {
        val controller = slideControl ?: SlideShowController(
            d7.SlideShowSetting.load(requireContext()), mViewPager, items, slideListener
        ).also { slideControl = it }
        bottomBarView.visibility = View.GONE
        topBarView.visibility = View.GONE
        controller.start()
    }

    fun shareItem(item: MediaItem) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = item.mimeType ?: if (item is VideoItem) "video/*" else "image/*"
            putExtra(Intent.EXTRA_STREAM, item.uri())
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(intent, null))
    }

    fun printItem(item: MediaItem) {
        PrintHelper(requireContext()).printBitmap(item.displayName ?: "", item.uri())
    }

    /** Picks an album and moves the item there. */
    fun addToAlbum(item: MediaItem) = pickAlbum(item, REQUEST_MOVE)

    /** Picks an album and copies the item there. */
    fun copyToAlbum(item: MediaItem) = pickAlbum(item, REQUEST_COPY)

    private fun pickAlbum(item: MediaItem, requestCode: Int) {
        pickedItem = item
        val intent = Intent(requireContext(), GalleryPickerActivity::class.java).apply {
            putExtras(Bundle().apply {
                putBoolean("key-select-album", true)
                putInt("args-media-type", 1)
                putBoolean("supportMoviesDir", item is VideoItem)
            })
        }
        startActivityForResult(intent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val item = pickedItem ?: return
        if (resultCode != Activity.RESULT_OK) return
        val album = data?.getParcelableExtra<AlbumItem>("key-result-pick-album") ?: return
        when (requestCode) {
            REQUEST_MOVE -> detailViewModel.move2Album(album, mutableListOf(item), object : MediaListListener {})
            REQUEST_COPY -> detailViewModel.copy2Album(album, mutableListOf(item))
        }
        pickedItem = null
    }

    private companion object {
        const val REQUEST_MOVE = 9
        const val REQUEST_COPY = 16
    }
}
