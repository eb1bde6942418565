/*
 * Shows a grid of albums and opens a per-album media picker as a child fragment, keeping a shared
 * list of selected media that can then be copied or moved into the album named in the arguments.
 * Album clicks either return the album as the activity result or swap in the child picker, and the
 * back button or back press pops it again. Selection changes arrive as EventBus events, refresh
 * the tips text and OK button, and are pushed into the activity-scoped SelectViewModel so the
 * selection survives recreation. The view model's progress data drives a progress dialog and
 * finishes the activity when the copy or move completes.
 */
package com.fenvaro.photos.gallery.common.lib.ui.picker

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenvaro.photos.gallery.data.GalleryOptions
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.R as SimpleR
import com.fenvaro.photos.gallery.simple.ext.addFragment
import com.fenvaro.photos.gallery.simple.ext.forEachFragment
import com.fenvaro.photos.gallery.simple.ext.requestWritePermission
import com.fenvaro.photos.gallery.simple.viewmodel.SelectViewModel

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import event.PickerFinishEvent
import event.SelectedChangedEvent

import decoration.GridSpacingItemDecoration

import app.ui.util.EventBusRegistrar
import app.ui.util.NightModeManager

import dialog.ProgressDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import app.prefs.HomePageState

import resources.R

import sort.SortManager

import util.AndroidVersion

import app.gallery.callback.AlbumSelectionListener

import adapter.AlbumAdapter

import model.ProgressData

/**
 * Works in two modes chosen in onCreate: album-picking mode returns the tapped album to the
 * caller, while multi-select mode needs an album name to copy or move items into.
 */
class MediaPickerFragment : Fragment(), View.OnClickListener {
    private var albumName: String? = null
    private var mediaType: Int = 1
    private var supportMoviesDir: Boolean = true
    private lateinit var albumAdapter: AlbumAdapter
    private lateinit var pickerListFragment: GalleryPickerFragment
    /**
     * Starts disabled, so system back reaches the activity until a child picker is shown; it is
     * enabled and disabled together with childShown.
     */
    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            if (childShown)
                exitMultiSelect()
        }
    }
    private lateinit var progressDialog: ProgressDialog
    private val viewModelDelegate: SelectViewModel by activityViewModels()
    private lateinit var albumTitle: AppCompatTextView
    private lateinit var titleView: AppCompatTextView
    private lateinit var tipsView: AppCompatTextView
    private lateinit var cancelButton: AppCompatImageView
    private lateinit var okButton: AppCompatTextView
    /**
     * Whether pickerListFragment has been created in this instance, so later album clicks reuse it
     * instead of creating a new one.
     */
    private var showingList: Boolean = false
    /**
     * True while the child picker sits on the back stack; saved and restored so the child state
     * survives recreation.
     */
    private var childShown: Boolean = false
    private var sizeParams: SortManager = SortManager()
    /**
     * Limit passed to getAlbumData; the default is 3, raised to 14 in onCreate when the gallery
     * style is 5.
     */
    private var spanLimit: Int = 3
    /**
     * Current selection with no duplicates; onSelectSizeChange adds and removes items, and the
     * first mediaListData value after view creation replaces it.
     */
    private var selectedItems: MutableList<MediaItem> = ArrayList()
    /**
     * Snapshot handed to the write-permission request, kept separate so later changes to
     * selectedItems do not alter the list passed to it.
     */
    private val selectedCopy: MutableList<MediaItem> = ArrayList()
    private var albumItem: AlbumItem? = null
    private var selectAlbum: Boolean = false

    private val albumClickListener: AlbumSelectionListener =
        object : AlbumSelectionListener {
            override fun onItemClick(view: View, position: Int) {
                super.onItemClick(view, position)
                // A null item means the position has no album, so the click is ignored.
                val item = albumAdapter.getItem(position)
                if (item == null) {
                    return
                }
                // In album-picking mode the album is returned under "key-result-pick-album" with
                // RESULT_OK and the activity closes at once.
                if (selectAlbum) {
                    val intent = Intent().apply {
                        putExtra("key-result-pick-album", item)
                    }
                    activity?.setResult(Activity.RESULT_OK, intent)
                    activity?.finish()
                } else {
                    albumItem = item
                    // If a child picker is already shown, only albumItem changes and no second
                    // fragment is pushed.
                    if (!childShown) {
                        backCallback.isEnabled = true
                        childShown = true
                        if (!showingList) {
                            // Created on the first album click with the fragment's own arguments;
                            // later clicks reuse this instance and load the new album through
                            // showAlbum.
                            pickerListFragment =
                                GalleryPickerFragment.create(arguments, -1, albumItem, mediaType)
                            showingList = true
                        } else {
                            applyAlbumItem(item)
                        }
                        // Hands the current selection to the child before it is shown so items
                        // already picked in other albums stay marked.
                        pickerListFragment.replaceItems(selectedItems)
                        childFragmentManager.addFragment {
                            replace(R.id.pickerContainer, pickerListFragment)
                            // The back-stack entry is what exitMultiSelect later pops to return to
                            // the album grid.
                            addToBackStack(GalleryPickerFragment::class.java.simpleName)
                        }
                        titleView.text = item.getDisplayName(titleView.context)
                        cancelButton.setImageResource(SimpleR.drawable.gallery_picker_top_close_icon)
                    }
                }
            }
        }

    companion object {
        fun newInstance(bundle: Bundle?) = MediaPickerFragment().apply {
            arguments = bundle
        }
    }

    /**
     * Registers on attach and unregisters in onDetach, so events are received while the fragment
     * is attached.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity != null) {
            // The callback is bound to this fragment's lifecycle, so the dispatcher drops it when
            // the fragment is destroyed.
            requireActivity().onBackPressedDispatcher.addCallback(this, backCallback)
        }
        EventBusRegistrar.register(this)
        progressDialog = ProgressDialog(context)
        // Stored spans are read with defaults of 3 for portrait and 2 for landscape and passed to
        // the view model through sizeParams in loadMedia.
        HomePageState.getInstance(context).apply {
            sizeParams.setPortraitSpan(getPortraitSpan(3))
            sizeParams.setLandscapeSpan(getLandscapeSpan(2))
        }
    }

    private fun restoreState(savedInstanceState: Bundle?) {
        savedInstanceState?.run {
            // Keys are prefixed with the class's simple name, for example "MediaPickerFragment" +
            // "key-picker-show-child", and must match the keys written in onSaveInstanceState.
            with(MediaPickerFragment::class.java.simpleName) {
                childShown = getBoolean("${this}key-picker-show-child")
                albumItem = getParcelable("${this}key-album-item")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            mediaType = getInt("args-media-type")
            albumName = getString("key-album-name")
            supportMoviesDir = getBoolean("supportMoviesDir")
            selectAlbum = getBoolean("key-select-album")
        }
        // Runs after the arguments are read, so restored child state is set before the view is
        // created.
        restoreState(savedInstanceState)
        if (GalleryOptions.getStyle() == 5) {
            spanLimit = 14
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.gallery_picker_layout, container, false).apply {
            initViews(this)
        }
    }

    private fun initViews(view: View) {
        albumTitle = view.findViewById(R.id.cgallery_album_picker_title)
        titleView = view.findViewById(R.id.cgallery_multi_picker_title)
        tipsView = view.findViewById(R.id.cgallery_multi_picker_tips)
        cancelButton = view.findViewById<AppCompatImageView>(R.id.cgallery_multi_picker_back_btn).apply {
            setOnClickListener(this@MediaPickerFragment)
        }
        okButton = view.findViewById<AppCompatTextView>(R.id.cgallery_multi_picker_ok).apply {
            setOnClickListener(this@MediaPickerFragment)
            isEnabled = false
        }
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler)
        val inflater = layoutInflater
        albumAdapter = AlbumAdapter(inflater, albumClickListener)
        recyclerView.adapter = albumAdapter
        val context = view.context
        val orientation = view.context.resources.configuration.orientation
        // The album grid itself uses 6 columns in landscape and 3 otherwise, apart from the stored
        // spans in sizeParams.
        val span = if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            6
        } else 3
        recyclerView.layoutManager = GridLayoutManager(context, span)
        recyclerView.addItemDecoration(
            GridSpacingItemDecoration(
                context,
                R.dimen.gallery_dimen_area_padding,
                R.dimen.gallery_dimen_item_margin,
                R.dimen.gallery_dimen_item_spacing
            )
        )
        // A named album without album-picking mode shows the multi-select header; otherwise the
        // title switches to the album-picker title and the OK button is hidden.
        if (albumName != null && !selectAlbum) {
            tipsView.apply {
                text = getString(R.string.gallery_no_items_selected_tip, albumName)
                isSelected = true
            }
            titleView.run {
                text = getString(R.string.gallery_select_title_items)
                isSelected = true
            }
        } else {
            albumTitle.visibility = View.VISIBLE
            titleView.visibility = View.GONE
            okButton.visibility = View.GONE
            cancelButton.setImageResource(SimpleR.drawable.gallery_picker_top_close_icon)
        }
    }

    override fun onDetach() {
        super.onDetach()
        EventBusRegistrar.unregister(this)
    }

    /**
     * Both buttons are wired in initViews; any other view id is ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cgallery_multi_picker_ok -> {
                // Nothing happens on an empty selection, which also matches the OK button being
                // disabled while the list is empty.
                if (selectedItems.isNotEmpty()) {
                    val context = context ?: return
                    val themeRes = if (NightModeManager.getInstance(context).isNightMode())
                        R.style.Theme_Gallery_Dialog
                    else R.style.Theme_Gallery_Dialog_Light
                    val builder = MaterialAlertDialogBuilder(context, themeRes)
                    val view =
                        layoutInflater.inflate(R.layout.gallery_create_album_dialog, null).apply {
                            val textView =
                                findViewById<AppCompatTextView>(R.id.cgallery_create_album_dialog_tips)
                                    .apply {
                                        isSelected = true
                                    }
                            // The dialog's tips line is filled by the same counting logic as the
                            // header tips.
                            updateTips(textView)
                        }
                    builder.setView(view)
                    // Item order matters: index 0 is copy and index 1 is move, as
                    // onDialogItemClick expects.
                    builder.setItems(
                        arrayOf(
                            getString(R.string.gallery_copy_to_album),
                            getString(R.string.gallery_move_to_album)
                        )
                    ) { di, which ->
                        onDialogItemClick(di, which)
                    }
                    builder.setNegativeButton(android.R.string.cancel, null)
                    val dialog = builder.create()
                    dialog.show()
                    // The negative button is recolored only after show(), because AlertDialog
                    // creates its buttons when the dialog is shown.
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                        .setTextColor(ContextCompat.getColor(context, SimpleR.color.dialog_button_text))
                    dialog.window?.run {
                        setBackgroundDrawableResource(SimpleR.drawable.gallery_cus_corner_shape)
                    }
                }
            }
            R.id.cgallery_multi_picker_back_btn -> {
                // When a child picker is open the button closes it; otherwise it passes back to
                // the activity.
                if (childShown) {
                    exitMultiSelect()
                } else {
                    activity?.onBackPressed()
                }
            }
            else -> {}
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectSizeChange(event: SelectedChangedEvent) {
        val item = event.item
        val exists = selectedItems.contains(item)
        when (event.type) {
            0 -> {
                if (!exists) {
                    selectedItems.add(item)
                }
            }
            1 -> {
                if (exists) {
                    selectedItems.remove(item)
                }
            }
            else -> {}
        }
        updateTips(tipsView)
        updateOkButton()
        // Pushes a fresh copy on every change so the view model always holds the latest selection.
        publishSelection()
    }

    private fun updateOkButton() {
        okButton.isEnabled = selectedItems.size != 0
    }

    /**
     * Counts images and videos to pick a message; for example 2 images and 1 video give the mixed
     * tip with a count of 3. If the selection holds neither type, the text is left as it was.
     */
    private fun updateTips(view: TextView) {
        if (selectedItems.size == 0) {
            view.text = getString(R.string.gallery_no_items_selected_tip, albumName)
        } else {
            var imageCount = 0
            var videoCount = 0
            selectedItems.forEach {
                if (it is ImageItem) {
                    imageCount++
                } else if (it is VideoItem) {
                    videoCount++
                }
            }
            if (imageCount == 0 && videoCount != 0) {
                if (videoCount == 1) {
                    view.text =
                        getString(R.string.gallery_single_video_selected_tip, videoCount, albumName)
                } else {
                    view.text = getString(
                        R.string.gallery_multiple_videos_selected_tip,
                        videoCount,
                        albumName
                    )
                }
            } else if (imageCount != 0 && videoCount == 0) {
                if (imageCount == 1) {
                    view.text =
                        getString(R.string.gallery_single_image_selected_tip, imageCount, albumName)
                } else {
                    view.text = getString(
                        R.string.gallery_multiple_images_selected_tip,
                        imageCount,
                        albumName
                    )
                }
            } else if (imageCount != 0) {
                view.text =
                    getString(R.string.gallery_mixed_selected_tip, selectedItems.size, albumName)
            }
        }
    }

    /**
     * Undoes what an album click set up: the back callback, the child flag, the pushed back-stack
     * entry, the title and the icon.
     */
    private fun exitMultiSelect() {
        backCallback.isEnabled = false
        childShown = false
        childFragmentManager.popBackStack()
        titleView.text = getString(R.string.gallery_select_title_items)
        cancelButton.setImageResource(SimpleR.drawable.gallery_picker_top_back_icon)
    }

    private fun loadMedia() {
        viewModel().getAlbumData(spanLimit, mediaType, supportMoviesDir, sizeParams)
    }

    private fun observeData() {
        viewModel().run {
            // Each new album list replaces the adapter's contents.
            albumListData.observe(viewLifecycleOwner) { list: List<AlbumItem> ->
                albumAdapter.setAlbums(list)
            }
            progressData.observe(viewLifecycleOwner) { state: ProgressData ->
                state.run {
                    // A started state resets the dialog to 0 of the total; later updates show for
                    // example "2 / 5", and they apply only while the dialog is showing.
                    if (isStarted()) {
                        progressDialog.setMax(getTotal())
                        progressDialog.setProgress(0)
                        progressDialog.setProgressText("0 / " + getTotal())
                        progressDialog.show()
                    } else if (isFinished()) {
                        progressDialog.run {
                            if (isShowing) dismiss()
                        }
                        EventBus.getDefault().post(PickerFinishEvent())
                        activity?.finish()
                    } else {
                        progressDialog.run {
                            if (isShowing) {
                                setProgress(state.getProgress())
                                setProgressText(
                                    state.getProgress().toString() + " / " + state.getTotal()
                                )
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * activityViewModels shares one SelectViewModel between this fragment and anything else in the
     * same activity.
     */
    private fun viewModel(): SelectViewModel = viewModelDelegate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are attached first, then album loading is requested with the mode and sizes
        // from onCreate and onAttach.
        observeData()
        loadMedia()
        // After recreation the child fragment is restored by the fragment manager, so it is found
        // again here and re-linked rather than created anew.
        if (childShown) {
            childFragmentManager.forEachFragment {
                if (it is GalleryPickerFragment) {
                    pickerListFragment = it
                    pickerListFragment.replaceItems(selectedItems)
                }
            }
            albumItem?.let {
                titleView.text = it.getDisplayName(titleView.context)
            }
            backCallback.isEnabled = true
            updateTips(tipsView)
            updateOkButton()
        }
        val liveData = viewModel().mediaListData
        // One-shot observer: the first value restores the selection saved by publishSelection,
        // then the observer removes itself so later publishes do not echo back into selectedItems.
        liveData.observe(viewLifecycleOwner) {
            selectedItems.clear()
            selectedItems.addAll(it)
            liveData.removeObservers(viewLifecycleOwner)
            if (childShown) {
                updateTips(tipsView)
            }
            updateOkButton()
        }
    }

    /**
     * Saves the child flag and album under the same prefixed keys that restoreState reads, and
     * also publishes the selection to the view model.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        with(MediaPickerFragment::class.java.simpleName) {
            outState.putBoolean("${this}key-picker-show-child", childShown)
            albumItem?.run {
                // this@with is the key prefix, because inside run the receiver is the album item.
                outState.putParcelable("${this@with}key-album-item", this)
            }
        }
        publishSelection()
    }

    private fun publishSelection() {
        viewModel().mediaListData.value = ArrayList<MediaItem>().apply {
            addAll(selectedItems)
        }
    }

    private fun onDialogItemClick(di: DialogInterface, which: Int) {
        // Both actions need a target album, so with no album name the choice does nothing.
        albumName?.let {
            when (which) {
                0 -> {
                    progressDialog.setMessage(R.string.gallery_processing_text)
                    viewModel().copy2NewAlbum(it, selectedItems)
                }
                1 -> {
                    progressDialog.setMessage(R.string.gallery_processing_text)
                    // On Android R and later the move waits for the write-permission result; older
                    // versions move at once.
                    if (AndroidVersion.isAtLeastR()) {
                        selectedCopy.clear()
                        selectedCopy.addAll(selectedItems)
                        // The move continues in onActivityResult once access is granted
                        requestWritePermission(selectedCopy, 8)
                    } else {
                        viewModel().move2NewAlbum(it, selectedItems)
                    }
                }
            }
        }
    }

    /**
     * Reuses the existing child picker for another album instead of creating a new fragment.
     */
    private fun applyAlbumItem(item: AlbumItem) {
        pickerListFragment.showAlbum(item, mediaType)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 8 is the write-permission request issued by onDialogItemClick
        if (requestCode == 8 &&
            resultCode == Activity.RESULT_OK
        ) {
            // Runs the same move as the pre-R path, with the current selection and the album name
            // from the arguments.
            albumName?.let {
                viewModel().move2NewAlbum(it, selectedItems)
            }
        }
    }
}
