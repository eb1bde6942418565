/*
 * Lets the user fill a row of media slots, each optionally tied to a required video length, by
 * picking items in a child SelectListFragment, and hands the picks back to the calling activity.
 * onCreate turns the arguments into the slot list and the media type settings. onViewCreated
 * attaches or recovers the child list and observes the album list from SelectViewModel, while an
 * animated drop-down card lets the user switch albums. EventBus events fill and clear slots and
 * reload albums, and each slot change is posted back through updateMultiNextButton. Confirming
 * returns URIs, paths and MIME types with RESULT_OK.
 */
package com.fenvaro.photos.gallery.simple.ui.select.fragment

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import event.MemoryUpdatedEvent
import event.MinVideoDurationEvent
import event.RecentAlbumEvent
import event.SelectedChangedEvent
import listener.ItemClickListener
import com.airbnb.lottie.LottieAnimationView
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.GalleryAttrs
import com.fenvaro.photos.gallery.simple.GalleryIds
import com.fenvaro.photos.gallery.simple.GalleryLayouts
import com.fenvaro.photos.gallery.simple.GalleryStrings
import com.fenvaro.photos.gallery.simple.ext.addFragment
import com.fenvaro.photos.gallery.simple.ext.configureScroll
import com.fenvaro.photos.gallery.simple.ext.forEachFragment
import com.fenvaro.photos.gallery.simple.viewmodel.BaseViewModel
import com.fenvaro.photos.gallery.simple.viewmodel.SelectViewModel
import com.google.android.material.tabs.TabLayout
import d8.AlbumAdapter
import d8.AlbumListAdapter
import app.gallery.adapter.SelectableMediaAdapter
import selection.SelectableItem
import app.ui.util.EventBusRegistrar
import app.ui.util.PermissionHelper
import app.ui.util.UiUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import util.AndroidVersion
import util.TimeFormatter

class SelectAlbumFragment : Fragment(), View.OnClickListener {
    private var containsCameraButton = false
    private var fullScreen = false
    private var containsVideo4K = true
    private var videoTimes = longArrayOf()
    /**
     * Takes 1 for all media, 2 for photos or 4 for videos, as the tab mapping in initViews shows;
     * it decides which tab comes first and what the child list shows.
     */
    private var mediaType = 1
    private var mediaTypeFilter = 1
    private val sharedViewModel: BaseViewModel by activityViewModels()
    private val albumViewModel: SelectViewModel by activityViewModels()
    /**
     * Is true while no album card animation is running: animateAlbumCard sets it false on each
     * frame and true again on the last frame.
     */
    private var animating = true
    private var selectedAlbum: AlbumItem? = null
    private lateinit var popupText: TextView
    private lateinit var albumCard: ViewGroup
    private lateinit var albumCardMask: View
    private lateinit var upDownImage: ImageView
    private lateinit var lottieAnimator: LottieAnimationView
    private lateinit var upDownLayout: ViewGroup
    private lateinit var albumAdapter: AlbumAdapter
    private lateinit var selectListFragment: SelectListFragment
    private lateinit var selectedAdapter: SelectableMediaAdapter
    private lateinit var selectedLayoutManager: LinearLayoutManager
    private lateinit var tipsNeedMorePermission: View
    private lateinit var multiTipsText: TextView
    private lateinit var multiNextButton: ImageView
    /**
     * Holds the fewest filled slots needed to enable the confirm button, and maxCount holds the
     * number of slots; both become the duration count when durations are given.
     */
    private var totalCount = 1
    private var maxCount = 9
    private val selectedItems = ArrayList<SelectableItem>()
    private var firstLoad = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            // With no arguments bundle, the defaults stay in place: one required pick out of nine
            // slots, with 4K video allowed.
            totalCount = bundle.getInt("args-min-select-count", totalCount)
            maxCount = bundle.getInt("args-max-select-count", maxCount)
            containsVideo4K = bundle.getBoolean("args-contain-video-4K")
            fullScreen = bundle.getBoolean("key-full-screen")
            containsCameraButton = bundle.getBoolean("args-contain-camera-btn")
            // A missing array leaves videoTimes empty, and onCreate then takes the free slot path.
            bundle.getLongArray("key-select-video-times")?.let {
                videoTimes = it
            }
            // Bit 1 marks the "all media" filter; the remaining bits pick the initial tab type
            val mediaTypeArg = bundle.getInt("args-media-type")
            val filter = mediaTypeArg.let {
                if ((it and 1) == 1) {
                    1
                } else {
                    it
                }
            }

            mediaTypeFilter = filter
            // For example, an argument of 3 gives filter 1 and type 2, so tabs are shown with
            // Photos first, and an argument of 1 gives type 1. An argument of 4 has bit 1 clear,
            // so filter and type are both 4 and no tabs are shown.
            val type = if (filter == 1) {
                if (mediaTypeArg > 1) {
                    mediaTypeArg.xor(1)
                } else {
                    1
                }
            } else {
                mediaTypeArg
            }
            mediaType = type
        }
        // Each duration becomes one slot, and the slot index is stored as its position. totalCount
        // and maxCount both equal the slot count, so confirming needs every slot filled. With no
        // durations, there is one slot of any length per item that may be picked (maxCount), and
        // confirming needs totalCount of them filled.
        if (videoTimes.isEmpty()) {
            for (i in 0 until maxCount) {
                selectedItems.add(SelectableItem(i, 0L, ""))
            }
            albumViewModel.postItems(selectedItems)
        }
        videoTimes.let {
            val size = it.size
            if (size != 0) {
                totalCount = size
                maxCount = size
                for (i in 0 until size) {
                    val duration = it[i]
                    // Inserting at index i amounts to appending, because this branch runs only
                    // when the list is still empty.
                    selectedItems.add(
                        i,
                        SelectableItem(
                            i,
                            duration,
                            TimeFormatter.formatDuration(duration)
                        )
                    )
                }
                albumViewModel.postItems(selectedItems)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(GalleryLayouts.fragmentSelectAlbum, container, false)
        initViews(view)
        // Insets are applied only when the screen is not full screen.
        view.fitsSystemWindows = !fullScreen
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering pairs with the register calls in onStart and onViewCreated.
        EventBusRegistrar.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdatedEvent?) {
        // Reloads albums with the filter, not with the current tab type, so the album list always
        // covers every type that the filter allows.
        albumViewModel.getAlbumList(mediaTypeFilter)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectedChangedEvent(event: SelectedChangedEvent) {
        // A type of 0 means an item was picked in the child list, and it goes into the slot that
        // is currently selected in the picked row.
        val position = selectedAdapter.getSelectedPosition()
        if (event.type == 0) {
            val item = selectedAdapter.getItem(position)
            item?.let {
                // The item already in that slot is unselected in the child list first, so it does
                // not stay marked after being replaced.
                it.mediaItem?.let { mediaItem ->
                    selectListFragment.unselectItem(mediaItem)
                }
                it.mediaItem = event.item
                // After filling, the selection moves to the first empty slot. For example, with
                // slots [A, empty, empty] and slot 0 being replaced, selection moves to slot 1.
                var next = false
                for (i in 0 until selectedItems.size) {
                    if (selectedItems[i].mediaItem == null) {
                        selectedAdapter.setSelectedPosition(i)
                        next = true
                        break
                    }
                }
                // When every slot is full, the selection stays put, so only the changed slot is
                // redrawn.
                if (!next) {
                    selectedAdapter.notifyItemChanged(position)
                }
            }
        } else {
            // Any other type clears the first slot whose item matches by id, and selects that
            // slot so it is filled next.
            for (index in 0 until selectedItems.size) {
                val selectedItem = selectedItems[index]
                val mediaItem = selectedItem.mediaItem
                if (mediaItem != null && event.item.id == mediaItem.id) {
                    selectedItem.mediaItem = null
                    selectedAdapter.setSelectedPosition(index)
                    break
                }
            }
        }
        // This refreshes the button and posts the changed slots to the view model.
        updateMultiNextButton()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun restoreSelectAlbumToRecent(event: RecentAlbumEvent) {
        // Index 0 of the album adapter is taken as the recent album. An empty adapter leaves
        // everything as it is.
        val item = albumAdapter.getItem(0)
        item?.let {
            selectedAlbum = it
            updateSelectList()
            context?.let { ctx ->
                popupText.text = it.getDisplayName(ctx)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (AndroidVersion.isAtLeastR()) {
            val context = requireContext()
            // The hint asking for more media access is shown only on Android R and later, when
            // PermissionHelper reports the media permissions missing; it is re-checked on each
            // resume so that it reflects a grant made in settings.
            tipsNeedMorePermission.visibility = if (PermissionHelper.hasMediaPermissions(
                    context,
                    false
                )
            ) View.GONE else View.VISIBLE
        }
    }

    override fun onStart() {
        super.onStart()
        view?.let {
            // The mask color comes from the theme attribute and is applied on each start.
            val attrColor =
                UiUtils.getAttrColor(it.context, GalleryAttrs.maskBackgroundColor)
            albumCardMask.setBackgroundColor(attrColor)
        }
        EventBusRegistrar.register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBusRegistrar.register(this)
        if (savedInstanceState == null) {
            // On a fresh start the child list is built from the parsed arguments. selectedAlbum is
            // normally still null here.
            selectListFragment = com.fenvaro.photos.gallery.simple.ui.select.fragment.SelectListFragment.newInstance(
                maxCount,
                containsVideo4K,
                selectedAlbum,
                mediaType,
                containsCameraButton
            )
            // The first slot starts out selected, so its duration becomes the child list's initial
            // minimum.
            if (videoTimes.isNotEmpty()) {
                selectListFragment.setMinVideoDuration(videoTimes[0], false)
            }
            val fragmentManager = childFragmentManager
            fragmentManager.addFragment {
                replace(GalleryIds.select_list_container, selectListFragment)
            }
        } else {
            val fragmentManager = childFragmentManager
            // After a restore, the fragment manager has already recreated the child, so only the
            // reference is recovered. Creating a new one here would stack a second list.
            fragmentManager.forEachFragment { fragment ->
                if (fragment is SelectListFragment) {
                    selectListFragment = fragment
                }
            }
        }
        albumViewModel.albumListData.observe(viewLifecycleOwner) { data ->
            albumAdapter.setItems(data)
            // The card is hidden only on the first delivery. The change is posted so that it runs
            // after the current layout pass, and later updates leave the card's state alone.
            if (firstLoad) {
                firstLoad = false
                albumCard.post {
                    albumCard.visibility = View.GONE
                }
            }
        }
        // Triggers the first album load, since the observer above only receives data once the view
        // model fetches it.
        onMemoryUpdatedEvent(null)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            GalleryIds.select_back -> {
                activity?.finish()
            }
            GalleryIds.select_album_card_mask -> {
                // Taps on the mask are ignored while the card is moving.
                if (!animating) return
                animateAlbumCard(false)
                upDownImage.isSelected = false
            }
            GalleryIds.cgallery_select_multi_next -> {
                confirmSelection()
            }
            GalleryIds.select_up_down_layout -> {
                if (animating) {
                    toggleAlbumPopup()
                }
                // Tapping the toggle also stops the Lottie hint for good, because clearing
                // TipsPrefs.lottieTipEnabled keeps initViews from playing it again.
                if (lottieAnimator.isAnimating) {
                    lottieAnimator.cancelAnimation()
                    lottieAnimator.visibility = View.GONE
                    TipsPrefs.lottieTipEnabled = false
                }
            }
            GalleryIds.tips_need_more_permission -> {
                sharedViewModel.requestMoreMediasPermissions(true)
            }
        }
    }

    private fun initViews(rootView: View) {
        rootView.findViewById<View>(GalleryIds.select_back).setOnClickListener(this)
        albumCard = rootView.findViewById(GalleryIds.select_album_card)
        albumCardMask = rootView.findViewById<View>(GalleryIds.select_album_card_mask).apply {
            setOnClickListener(this@SelectAlbumFragment)
        }
        upDownImage = rootView.findViewById(GalleryIds.select_up_down)
        upDownLayout = rootView.findViewById<ViewGroup>(GalleryIds.select_up_down_layout).apply {
            setOnClickListener(this@SelectAlbumFragment)
        }

        lottieAnimator = rootView.findViewById(GalleryIds.select_lottie_animation)
        // The hint plays only while the stored preference allows it; otherwise it is hidden right
        // away.
        if (TipsPrefs.lottieTipEnabled) {
            lottieAnimator.playAnimation()
        } else {
            lottieAnimator.visibility = View.GONE
        }
        // Tabs appear only when the filter allows all media; a filter of a single type fixes
        // mediaType and shows no tabs.
        if (mediaTypeFilter == 1) {
            val tabLayout = rootView.findViewById<TabLayout>(GalleryIds.select_tab_layout).apply {
                visibility = View.VISIBLE
            }
            // Each tab's tag and text are the same string resource id, and onTabSelected maps the
            // tag back to a media type. The first tab added becomes selected, so its type matches
            // mediaType.
            getTabTypes(mediaType).forEach {
                val tab = tabLayout.newTab().apply {
                    setTag(it)
                    setText(it)
                }
                tabLayout.addTab(tab)
            }
            // The listener is attached after the tabs are added, so the automatic selection of the
            // first tab does not trigger an extra updateSelectList.
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    tab?.let {
                        mediaType = when (it.tag) {
                            GalleryStrings.tabPhotos -> {
                                2
                            }
                            GalleryStrings.tabVideos -> {
                                4
                            }
                            else -> {
                                1
                            }
                        }
                        updateSelectList()
                    }
                }
            })
        }


        popupText = rootView.findViewById(GalleryIds.select_popup_txt_single)

        selectedAlbum?.let {
            popupText.text = it.getDisplayName(popupText.context)
        }
        multiNextButton = rootView.findViewById<ImageView>(GalleryIds.cgallery_select_multi_next).apply {
            setOnClickListener(this@SelectAlbumFragment)
            // The button starts disabled, and updateMultiNextButton enables it later.
            isEnabled = false
        }
        multiTipsText = rootView.findViewById(GalleryIds.cgallery_select_multi_tips)
        rootView.findViewById<RecyclerView>(GalleryIds.album_recycler_view)
            .apply {
                albumAdapter = AlbumListAdapter(layoutInflater, albumClickListener)
                adapter = albumAdapter
                layoutManager = LinearLayoutManager(rootView.context)
            }
        rootView.findViewById<RecyclerView>(GalleryIds.cgallery_select_picked_list).apply {
            // The picked slots scroll horizontally and share selectedItems with the adapter, so
            // changing a slot in place shows up after notify.
            selectedLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            layoutManager = selectedLayoutManager
            configureScroll(false)
            selectedAdapter =
                SelectableMediaAdapter(layoutInflater, selectedItems, selectedItemListener)
            adapter = selectedAdapter
        }
        tipsNeedMorePermission =
            rootView.findViewById<View>(GalleryIds.tips_need_more_permission).apply {
                setOnClickListener(this@SelectAlbumFragment)
            }

        // Both calls need the views bound above, so they stay at the end. updateMultiNextButton
        // also makes the first post of the slots.
        updateMultiTips()
        updateMultiNextButton()
    }

    private fun updateMultiTips() {
        // The tip shows maxCount, which is the slot count when durations are given.
        multiTipsText.text = getString(GalleryStrings.selectedCountFormat, maxCount)
    }

    private fun updateSelectList() {
        // The camera button is offered only when the settings allow it and all media is shown
        // (type 1).
        selectListFragment.selectAlbum(
            selectedAlbum,
            mediaType,
            containsCameraButton && mediaType == 1
        )
    }

    private val albumClickListener: ItemClickListener = object : ItemClickListener {
        override fun onItemClick(view: View, position: Int) {
            // Choosing an album reloads the child list, flips the arrow back, slides the card up
            // and updates the title, with no check of animating.
            albumAdapter.getItem(position)?.let {
                selectedAlbum = it
                updateSelectList()
                upDownImage.isSelected = false
                animateAlbumCard(false)
                context?.let { ctx ->
                    popupText.text = it.getDisplayName(ctx)
                }
            }
        }
    }

    private val selectedItemListener: SelectableMediaAdapter.SelectionListener =
        object : SelectableMediaAdapter.SelectionListener {
        override fun onSelectionChanged(position: Int) {
            // Selecting a slot makes its duration the child list's minimum and broadcasts it in a
            // MinVideoDurationEvent. Slots without durations carry 0.
            val item = selectedAdapter.getItem(position)
            item?.let {
                selectListFragment.setMinVideoDuration(it.duration, true)
                EventBus.getDefault().post(MinVideoDurationEvent(it.duration))
            }
            // Scrolling keeps the newly selected slot visible in the horizontal row.
            selectedLayoutManager.scrollToPosition(position)
        }

        // Only the first slot whose item matches by id is cleared.
        override fun onItemRemove(position: Int, removeItem: MediaItem) {
            selectListFragment.unselectItem(removeItem)
            for (selectedItem in selectedItems) {
                val mediaItem = selectedItem.mediaItem
                if (mediaItem != null && removeItem.id == mediaItem.id) {
                    selectedItem.mediaItem = null
                    break
                }
            }
            updateMultiNextButton()
        }

        override fun handleClick(position: Int): Boolean {
            // Slot positions run from 0 to the slot count minus 1, so this returns true for any
            // index inside that range.
            selectedItems.forEach {
                if (it.position == position) {
                    return true
                }
            }
            return false
        }
    }

    private fun confirmSelection() {
        val uriList = arrayListOf<Uri>()
        val pathList = arrayListOf<String>()
        val mimeTypeList = arrayListOf<String>()
        // Results follow slot order, and empty slots are skipped, so with slots [A, empty, C] the
        // lists hold A then C.
        selectedItems.forEach { item ->
            item.mediaItem?.let {
                uriList.add(it.uri())
                // A missing path or MIME type becomes an empty string, so the three lists stay the
                // same length and line up by index.
                pathList.add(it.path ?: "")
                mimeTypeList.add(it.mimeType ?: "")
            }
        }
        val resultIntent = Intent().apply {
            putParcelableArrayListExtra("key-select-uris", uriList)
            putStringArrayListExtra("key-select-paths", pathList)
            putStringArrayListExtra("key-select-mime-types", mimeTypeList)
            // For a single pick the URI is also placed in the intent's data, for callers that read
            // the result that way.
            if (uriList.size == 1)
                data = uriList[0]
        }
        activity?.apply {
            setResult(Activity.RESULT_OK, resultIntent)
            finish()
            // Passing zero for both animations removes the transition when the activity closes.
            overridePendingTransition(0, 0)
        }
    }

    private fun updateMultiNextButton() {
        // Every slot change passes through here, so posting first keeps the view model's copy in
        // step with the button state.
        albumViewModel.postItems(selectedItems)
        var selectedCount = 0
        selectedItems.forEach {
            if (it.mediaItem != null) {
                selectedCount++
            }
        }
        // An empty row always disables the button, even when totalCount is 0.
        if (selectedCount > 0) {
            // Worked example: with 3 slots, 2 filled keeps the button disabled, and 3 filled
            // enables and selects it. Without durations, totalCount (the fewest items to pick)
            // filled are enough.
            if (selectedCount >= totalCount) {
                multiNextButton.isEnabled = true
                multiNextButton.isSelected = true
            } else {
                multiNextButton.isSelected = false
                multiNextButton.isEnabled = false
            }
        } else {
            multiNextButton.isSelected = false
            multiNextButton.isEnabled = false
        }
    }

    private fun toggleAlbumPopup() {
        val selected = upDownImage.isSelected
        animateAlbumCard(!selected)
        upDownImage.isSelected = !selected
    }

    private fun animateAlbumCard(show: Boolean) {
        // The height is read on each call, so the card must already be laid out. A height of 0
        // would make every animation stay still.
        val cardHeight = albumCard.height.toFloat()

        // For example, with a card height of 600, showing moves translationY from -600 to 0 over
        // 500 ms, and hiding moves it from 0 to -600.
        val translationAnimator = ValueAnimator.ofFloat(
            if (show) {
                -cardHeight
            } else {
                0f
            },
            if (show) {
                0f
            } else {
                -cardHeight
            }
        ).setDuration(500).apply {
            addUpdateListener {
                val value = it.animatedValue as Float
                animating = false
                albumCard.translationY = value
                // The value equals -cardHeight on the first frame when showing and on the last
                // frame when hiding. The card therefore becomes visible before it slides in and is
                // hidden only after it has fully slid out.
                if (value == -cardHeight) {
                    if (show) {
                        albumCard.visibility = View.VISIBLE
                    } else {
                        albumCard.visibility = View.GONE
                    }
                }
                // The flag is set back to true only on the end value, which relies on the last
                // frame reporting the exact end value.
                if ((show && value == 0F) || (!show && value == -cardHeight)) {
                    animating = true
                }
            }
        }
        val alphaAnimator = ValueAnimator.ofFloat(
            if (show) {
                0f
            } else {
                1f
            },
            if (!show) {
                0f
            } else {
                1f
            }
        ).setDuration(500).apply {
            addUpdateListener {
                val value = it.animatedValue as Float
                albumCard.alpha = value
            }
        }

        // The mask fades to 0.9 rather than 1, so the content behind it still shows through
        // faintly.
        val alphaMaskAnimator = ValueAnimator.ofFloat(
            if (show) {
                0f
            } else {
                0.9f
            },
            if (show) {
                0.9f
            } else {
                0f
            }
        ).setDuration(500).apply {
            addUpdateListener {
                val value = it.animatedValue as Float
                albumCardMask.alpha = value
                // An alpha of 0 occurs on the first frame when showing and on the last frame when
                // hiding. It works like the card's visibility switch, so the mask stops catching
                // taps once it has faded out.
                if (value == 0F) {
                    if (show) {
                        albumCardMask.visibility = View.VISIBLE
                    } else {
                        albumCardMask.visibility = View.GONE
                    }
                }
            }
        }

        // All three animators run side by side over the same 500 ms, with no AnimatorSet to link
        // them.
        translationAnimator.start()
        alphaAnimator.start()
        alphaMaskAnimator.start()
    }

    private fun getTabTypes(type: Int): List<Int> {
        // The initial type is listed first, so it becomes the tab that is selected by default.
        // Types other than 1, 2 or 4, such as 6, produce no tabs.
        return when (type) {
            2 -> {
                listOf(
                    GalleryStrings.tabPhotos,
                    GalleryStrings.tabVideos,
                    GalleryStrings.tabAll
                )
            }
            4 -> {
                listOf(
                    GalleryStrings.tabVideos,
                    GalleryStrings.tabPhotos,
                    GalleryStrings.tabAll
                )
            }
            1 -> {
                listOf(GalleryStrings.tabAll, GalleryStrings.tabPhotos, GalleryStrings.tabVideos)
            }
            else -> {
                emptyList()
            }
        }
    }

    companion object {
        /**
         * A null bundle is allowed and leaves every field at its default.
         */
        fun newInstance(bundle: Bundle?) = SelectAlbumFragment().apply {
            arguments = bundle
        }
    }
}
