/*
 * Shows the editor's background panel, where the user picks a sticker image from a database-backed
 * list, a preset or custom colour, or a blurred custom image with a radius slider, and passes each
 * choice to a ColorCallback taken from the hosting EditorController. onCreate reads the background
 * mode from the activity. onViewCreated must then run readArguments, bindViews, setupRecyclers and
 * applyEditorTheme in that order, because the later steps use the lateinit views and the argument
 * fields. Category lists from DataViewModel are checked on the IO dispatcher, and the result
 * replaces the stickers field. The selection is then re-applied on the main thread. A FreeState
 * snapshot taken at setup is handed back to the presenter when the user presses cancel.
 */
package com.fenvaro.lib.photos.editor.view

import adapter.ColorAdapter
import adapter.StickerAdapter
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.editor.style.CustomColorItem
import bean.FreeState
import app.editor.callback.ColorCallback
import app.editor.callback.EditorController
import app.editor.callback.EnableCallback
import com.fenvaro.lib.photos.editor.EditorConfig
import com.fenvaro.lib.photos.stickershop.activity.FreeBackgroundActivity
import data.viewmodel.DataDao
import data.viewmodel.DataViewModel
import data.viewmodel.DatabaseHolder
import res.AnimRes
import app.res.ColorRes
import app.res.EditorIds
import app.res.EditorLayouts
import k6.ShopPrefs
import entity.Category
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * The fragment acts as its own CoroutineScope by handing over MainScope's context, so the launch
 * in setupRecyclers starts on the main thread, and onDestroyView can cancel its jobs.
 */
class MultipleFreeBackgroundFragment : Fragment(), View.OnClickListener, SeekBar.OnSeekBarChangeListener, StickerAdapter.OnStickerSelectedListener, ColorAdapter.OnColorSelectedListener, EnableCallback, CoroutineScope {
    private lateinit var mFreeBlur: AppCompatImageView
    private lateinit var mFreeColorLayout: LinearLayoutCompat
    private lateinit var mFreeCustomColor: AppCompatImageView
    private lateinit var mFreeCustomColorSelect: AppCompatImageView
    private lateinit var mFreeCustomColorSelectBorder: AppCompatTextView
    private lateinit var mFeeRecycler: RecyclerView
    private lateinit var mFreeColorRecycler: RecyclerView
    private lateinit var mEditorFreeBottom: LinearLayout
    private lateinit var mFreeTitle: AppCompatTextView
    private lateinit var llFreeBlur: LinearLayout
    private lateinit var mFreeSeekBar: AppCompatSeekBar
    private lateinit var mFeeText: AppCompatTextView
    private lateinit var mFreeValue: AppCompatTextView
    private lateinit var ivFreeColor: AppCompatImageView
    private lateinit var llFreeColor: RelativeLayout
    private lateinit var ivFreeBackground: AppCompatImageView
    private lateinit var mFreeCancel: AppCompatImageButton
    private lateinit var mFreeOk: AppCompatImageButton
    /**
     * Holds the stickers list and stays null until setupRecyclers runs, so later code that uses !!
     * on it relies on setup having finished.
     */
    private var feeAdapter: StickerAdapter? = null
    private var colorAdapter: ColorAdapter? = null
    /**
     * setupRecyclers and applyStickers replace this whole list, never edit it in place;
     * freePathPosition is an index into it.
     */
    private var stickers: MutableList<Category> = ArrayList()
    private val currentScope: CoroutineScope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = currentScope.coroutineContext
    private var editorListener: EditorController? = null
    private var freePresenter: ColorCallback? = null
    /**
     * Blur radius, 5 by default. The seek bar and its label mirror it, and it is sent to the
     * presenter through onColorIndex.
     */
    private var freeRadius = 5
    private var freePath: String? = null
    /**
     * Holds a path returned from the shop that was not found in the current list (index 0 or
     * below); applyStickers resolves it once the next list arrives and then clears it.
     */
    private var pendingPath: String? = null
    /**
     * -1 means no sticker is highlighted; 0 is the position the code uses while a colour rather
     * than an image is active.
     */
    private var freePathPosition = -1
    /**
     * Colour adapter position: 1 is the default reset value and -1 marks a custom colour picked in
     * the dialog.
     */
    private var freeColorPosition = 1
    /**
     * Snapshot made at the end of setupRecyclers; the cancel button gives it to onColorPreset to
     * undo changes made in this panel.
     */
    private var freeState: FreeState? = null
    private var colorShown = false
    private var customImageSelected = false
    private var textColor = Color.BLACK
    private var backgroundColor = Color.WHITE

    private var stickerDatabase: DataDao? = null
    private val exceptionHandler: CoroutineExceptionHandler = CoroutineErrorHandler(this)
    /**
     * Request code used by the shop launch and checked again in onActivityResult.
     */
    private val requestCode = 33
    private var style: EditorController.BackgroundMode = EditorController.BackgroundMode.DEFAULT
    private var isImmersiveStatusBar = false
    /**
     * -0x1 as an ARGB int is opaque white, the colour used whenever the selection is reset to the
     * default position.
     */
    private var selectedColorValue = -0x1
    private var customColorMode = false
    private var customColor: CustomColorItem? = null
    private var hasPendingSelection = false

    /**
     * Every path that shows or hides the colour strip goes through this helper or sets the same
     * view directly, so colorShown and this visibility are kept in step by hand.
     */
    private fun showFreeColorLayout(boolean: Boolean) {
        mFreeColorLayout?.visibility = if (boolean) View.VISIBLE else View.GONE

    }

    /**
     * Reads the launch arguments, filling in defaults when keys are missing: radius 5, no
     * immersive status bar, no custom colour, and a custom colour item with moveX 0, moveY 1 and
     * hue 360.
     */
    private  fun readArguments() {
        arguments?.let {
            freePath = it.getString("freePath")
            freeColorPosition = it.getInt("freeColorPosition")
            // When this runs from onViewCreated, stickers is still the empty initial list, so this
            // gives -1 until applyStickers works the index out again.
            freePathPosition = indexOfSticker(freePath)
            colorShown = it.getBoolean("isShowColor")
            customImageSelected = it.getBoolean("isCustomImage")
            freeRadius=it.getInt("freeRadius", 5)
            isImmersiveStatusBar = it.getBoolean("isImmersiveStatusBar", false)
            // A custom image takes the place of a sticker path, so the path is dropped to keep the
            // two from both looking active.
            if (customImageSelected) {
                freePath = null
            }
            customColorMode = it.getBoolean("isCustomColor", false)
            val moveX = it.getFloat("moveX", 0f)
            val moveY = it.getFloat("moveY", 1.0f)
            val hue = it.getFloat("hue", 360f)
            customColor = CustomColorItem().apply {
                setHue(hue)
                setMoveY(moveY)
                setMoveX(moveX)
            }
        }
    }


    /**
     * Linear search by local path that returns the first match; a null or empty path, or an empty
     * list, gives -1.
     */
    private fun indexOfSticker(path: String?): Int {
        for (i in stickers.indices) {
            if (!TextUtils.isEmpty(path) && path == stickers[i].localPath
            )
                return i
        }
        return -1
    }

    /**
     * Builds both horizontal lists, subscribes to category updates and pushes the argument state
     * into the views, then snapshots that state. It must run after bindViews and readArguments.
     */
    private  fun setupRecyclers() {
        stickerDatabase = DatabaseHolder.getInstance(activity).dao
        mFeeRecycler?.layoutManager = LinearLayoutManager(
            activity,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        feeAdapter = StickerAdapter(activity, stickers).apply {
            setShopVisible(false)
        }
        feeAdapter?.setStyle(style, textColor)

        mFeeRecycler?.adapter = feeAdapter
        feeAdapter?.setOnStickerSelectedListener(this)
        // Null when the host activity is not an EditorController; every presenter call below uses
        // ?. and is then skipped.
        freePresenter = editorListener?.gridController
        val application = requireActivity().application
        // Each emission launches a new coroutine: file checks and filtering run on IO, then
        // applyStickers runs on Main. viewLifecycleOwner stops delivery once the view is gone.
        ViewModelProvider.AndroidViewModelFactory.getInstance(application)
            .create(DataViewModel::class.java).observeCategories()
            .observe(viewLifecycleOwner) { freeStickers ->
                freeStickers?.let {
                    launch(exceptionHandler) {
                        withContext(Dispatchers.IO) {
                            checkStickerFiles(freeStickers)
                        }

                        withContext(Dispatchers.Main) {
                            applyStickers()
                        }
                    }
                }
            }


        mFreeColorRecycler?.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        colorAdapter = ColorAdapter(activity)


        mFreeColorRecycler?.adapter = colorAdapter

        colorAdapter?.setOnColorSelectedListener(this)

        feeAdapter!!.setSelectedPosition(freePathPosition)

        // Only position 0 keeps the colour strip visible. For example, -1 from readArguments hides
        // it until a later branch shows it.
        if (freePathPosition != 0) {

            mFreeColorLayout?.visibility = View.GONE

        }
        // A custom colour has no slot in the adapter, so -1 stops any preset from being
        // highlighted.
        if (customColorMode) {
            freeColorPosition = -1
        }
        colorAdapter?.setSelectedPosition(freeColorPosition)

        mFreeValue?.text = "" + freeRadius
        mFreeSeekBar?.progress = freeRadius

        if (customImageSelected) {
            mFreeBlur?.isSelected = true
            llFreeBlur?.visibility = View.VISIBLE
        }

        // With neither a custom colour nor a custom image, the background (sticker) tab starts out
        // selected.
        if (!customColorMode && !customImageSelected)
            ivFreeBackground?.isSelected = true

        updateCustomColorViews(customColorMode)
        // Must come after the colour adapter exists, because the snapshot reads the colour at
        // freeColorPosition from it.
        saveFreeState()
    }
    /**
     * Copies every field that cancel has to restore, including the preset colour value found at
     * the current colour position.
     */
    private fun saveFreeState() {
        freeState = FreeState().also {
            it.setRadius(freeRadius)
            it.setPath(freePath)
            it.setCustomImageSelected(customImageSelected)
            it.setPathPosition(freePathPosition)
            it.setColorShown(colorShown)
            it.setColorPosition(freeColorPosition)
            it.setColor(colorAdapter!!.getColorAt(freeColorPosition))
            it.setCustomColorMode(customColorMode)
            it.setCustomColor(customColor)
        }

    }

    /**
     * Tints only in non-default modes; in DEFAULT mode the icon keeps the colours set by its
     * layout.
     */
    private fun tintIcon(view: AppCompatImageView?, selected: Boolean) {
        if (style != EditorController.BackgroundMode.DEFAULT) {
            if (selected)
                view?.setColorFilter(
                    resources.getColor(ColorRes.editor_icon_selected),
                    PorterDuff.Mode.SRC_ATOP
                )
            else
                view?.setColorFilter(
                    resources.getColor(ColorRes.editor_icon_normal),
                    PorterDuff.Mode.SRC_ATOP
                )
        }
    }

    private fun tintSeekBar(seekBar: SeekBar?) {
        seekBar?.thumb?.setColorFilter(
            textColor,
            PorterDuff.Mode.SRC_ATOP

        )
        seekBar?.progressDrawable?.setColorFilter(
            textColor,
            PorterDuff.Mode.SRC_ATOP
        )
    }

    /**
     * In DEFAULT mode nothing is recoloured. In other modes the OK and cancel buttons, text and
     * slider take textColor, the shop and custom icons take the normal icon colour, and the panels
     * take backgroundColor.
     */
    private fun applyEditorTheme() {
        if (style != EditorController.BackgroundMode.DEFAULT) {
            val iconTint = ContextCompat.getColor(requireContext(), ColorRes.editor_icon_normal)
            mFreeOk?.setColorFilter(textColor)
            mFreeCancel?.setColorFilter(textColor)
            tvWelnoNo?.setColorFilter(iconTint)
            tvFreeCustom?.setColorFilter(iconTint)
            mEditorFreeBottom?.setBackgroundColor(backgroundColor)
            mFreeTitle?.setTextColor(textColor)
            mFreeColorRecycler?.setBackgroundColor(backgroundColor)
            mFeeText?.setTextColor(textColor)
            mFreeValue?.setTextColor(textColor)
            tintSeekBar(mFreeSeekBar)
            tintIcon(mFreeBlur, customImageSelected)
        }
    }

    private lateinit var tvWelnoNo: AppCompatImageView
    private lateinit var tvFreeCustom: AppCompatImageView

    /**
     * true hides the plain custom button and shows the selected swatch with its border; false does
     * the reverse.
     */
    private fun updateCustomColorViews(activated: Boolean) {
        mFreeCustomColor?.visibility = if (activated) View.GONE else View.VISIBLE
        mFreeCustomColorSelect?.visibility = if (activated) View.VISIBLE else View.GONE
        mFreeCustomColorSelectBorder?.visibility = if (activated) View.VISIBLE else View.GONE

    }

    /**
     * Called through EnableCallback to switch the custom-image state from outside, showing or
     * hiding the blur controls to match.
     */
    override fun setEnabled(enabled: Boolean) {
        this.customImageSelected = enabled
        if (enabled) {
            mFreeBlur?.isSelected = true
            llFreeBlur?.visibility = View.VISIBLE
            tintIcon(mFreeBlur, true)

        } else {
            mFreeBlur?.isSelected = false
            llFreeBlur?.visibility = View.GONE
            tintIcon(mFreeBlur, false)

        }
    }

    /**
     * Always clears the blur state and moves the highlight. The presenter is told, and freePath
     * updated, only for an index inside the list, so -1 just clears the highlight.
     */
    override fun onStickerSelected(pos: Int) {
        customImageSelected = false
        freePathPosition = pos
        llFreeBlur?.visibility = View.GONE
        mFreeBlur?.isSelected = false
        feeAdapter?.setSelectedPosition(pos)
        tintIcon(mFreeBlur, false)
        if (pos in 0 until stickers.size) {
            colorShown = false
            showFreeColorLayout(false)
            // freePath is only refreshed while a presenter exists, so without one the stored path
            // stays as it was.
            freePresenter?.let {
                freePath = stickers[pos].localPath
                it.onColorPicked(freePath, pos)
            }
        }
    }

    /**
     * Handles the shop result. Either it resets to the default colour state, or it selects the
     * returned sticker path, possibly holding it as pending until the list contains it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            data!!.let {
                freePath = it.getStringExtra("freePath")

                // freePosition -1 together with an empty path is the reset case: sticker position
                // 0, colour position 1, white unless a custom colour is active, and the colour
                // strip shown.
                if (it.getIntExtra("freePosition", 0) == -1 && TextUtils.isEmpty(freePath)) {
                    hasPendingSelection = false
                    freePathPosition = 0
                    feeAdapter!!.setSelectedPosition(freePathPosition)
                    freeColorPosition = 1
                    if (!customColorMode) {
                        selectedColorValue = -0x1
                    }
                    colorAdapter!!.setSelectedPosition(freeColorPosition)
                    colorShown = true
                    showFreeColorLayout(true)
                    freePresenter?.onColorRange(selectedColorValue, freeColorPosition)
                } else {
                    ivFreeBackground?.isSelected = false
                    mFreeBlur?.isSelected = false
                    llFreeBlur?.visibility = View.GONE
                    customImageSelected = false
                    hasPendingSelection = true
                    // For example, a path not yet in the list gives -1: it is stored in
                    // pendingPath and the position becomes 0. Index 0 itself also takes this
                    // route.
                    freePathPosition = indexOfSticker(freePath)
                    if (freePathPosition <= 0) {
                        pendingPath = freePath
                        freePathPosition = 0
                    }
                    // The bound check stops the adapter and the scroll from getting an index past
                    // the current list.
                    if (feeAdapter != null && freePathPosition < stickers.size) {
                        feeAdapter?.setSelectedPosition(freePathPosition)
                        mFeeRecycler?.scrollToPosition(freePathPosition)
                    }
                    colorShown = false
                    // At position 0 the colour selection is reset the same way as in the reset
                    // branch, but the strip stays hidden because colorShown is false.
                    if (freePathPosition == 0) {
                        freeColorPosition = 1
                        if (!customColorMode) {
                            selectedColorValue = -0x1
                        }
                        colorAdapter?.setSelectedPosition(freeColorPosition)
                    }
                    showFreeColorLayout(colorShown)
                    freePresenter?.onColorPicked(freePath, freePathPosition)

                }
            }
        }

    }

    /**
     * In WHITE mode the text and background colours come from resources; any other mode keeps the
     * black-on-white field defaults.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity is EditorController) {
            editorListener = activity as EditorController?
        }
        editorListener?.let {
            style = it.backgroundMode
        }
        if (style == EditorController.BackgroundMode.WHITE) {
            textColor = ContextCompat.getColor(requireContext(), ColorRes.editor_white_text)
            backgroundColor = ContextCompat.getColor(requireContext(), ColorRes.editor_white_background)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Views are only inflated here; binding and setup wait for onViewCreated so that
        // viewLifecycleOwner is available to the observer.
        return inflater.inflate(EditorLayouts.fragment_multiple_free_background, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArguments()
        bindViews(view)
        setupRecyclers()
        applyEditorTheme()

    }

    override fun onDestroyView() {
        // cancelChildren stops pending sticker jobs but leaves the scope usable, so a recreated
        // view can launch again.
        currentScope.coroutineContext.cancelChildren()
        super.onDestroyView()
    }

    /**
     * Looks up every view and routes all clicks to onClick and slider events to this fragment; it
     * must run before anything touches a lateinit view.
     */
    fun bindViews(view: View) {
        tvWelnoNo = view.findViewById(EditorIds.editor_free_shop)
        tvFreeCustom = view.findViewById(EditorIds.editor_free_custom)
        mFeeRecycler = view.findViewById(EditorIds.editor_free_recycler)
        mFreeColorRecycler = view.findViewById(EditorIds.editor_free_color_recycler)
        mEditorFreeBottom = view.findViewById(EditorIds.editor_free_bottom)
        mFreeTitle = view.findViewById(EditorIds.editor_free_title)
        llFreeBlur = view.findViewById(EditorIds.ll_free_blur)
        mFreeSeekBar = view.findViewById(EditorIds.editor_free_seekBar)
        mFeeText = view.findViewById(EditorIds.editor_free_text)
        mFreeValue = view.findViewById(EditorIds.editor_free_value)
        mFreeBlur = view.findViewById(EditorIds.editor_free_blur)
        ivFreeColor = view.findViewById(EditorIds.editor_free_color)
        ivFreeBackground = view.findViewById(EditorIds.editor_free_background)
        llFreeColor = view.findViewById(EditorIds.ll_free_color)
        mFreeCancel = view.findViewById(EditorIds.editor_freeCancel)
        mFreeOk = view.findViewById(EditorIds.editor_freeOk)
        mFreeColorLayout = view.findViewById(EditorIds.editor_free_color_layout)
        mFreeCustomColor = view.findViewById(EditorIds.editor_free_custom_color)
        mFreeCustomColorSelect = view.findViewById(EditorIds.editor_free_custom_color_select)
        mFreeCustomColorSelectBorder = view.findViewById(EditorIds.editor_free_custom_color_select_border)
        tvWelnoNo!!.setOnClickListener(this)
        tvFreeCustom!!.setOnClickListener(this)
        mFreeCancel?.setOnClickListener(this)
        mFreeOk?.setOnClickListener(this)
        mFreeSeekBar?.setOnSeekBarChangeListener(this)
        mFreeBlur?.setOnClickListener(this)
        mFreeCustomColor?.setOnClickListener(this)
        mFreeCustomColorSelectBorder?.setOnClickListener(this)
        ivFreeColor?.setOnClickListener(this)
        ivFreeBackground?.setOnClickListener(this)
    }

    /**
     * Picks the branch from the clicked view's id; each branch updates the local selection fields
     * and views, then calls the presenter.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == EditorIds.editor_freeCancel) {
            // Cancel gives the presenter the snapshot from setup to restore, then ends the
            // session.
            editorListener?.showFragment(this)
            freePresenter?.let {
                it.onColorPreset(freeState)
                it.onColorEnd()
            }

        } else if (id == EditorIds.editor_freeOk) {
            editorListener?.showFragment(this)
            freePresenter?.onColorReset()
        } else if (id == EditorIds.editor_free_shop) {
            // Launches the shop with the current sticker position; the result comes back with
            // request code 33 to onActivityResult.
            if (activity != null) {
                freePresenter?.onColorStart()
                val intent = Intent(activity, FreeBackgroundActivity::class.java)
                intent.putExtra("selectPosition", freePathPosition)
                intent.putExtra(ShopPrefs.KEY_FROM_OTHER, isImmersiveStatusBar)
                intent.putExtra("key_shop_style_type", EditorConfig.getStyle())
                startActivityForResult(intent, requestCode)
                requireActivity().overridePendingTransition(AnimRes.editor_enter, AnimRes.editor_exit)
            }
        } else if (id == EditorIds.editor_free_custom) {
            mFreeColorLayout?.visibility = View.GONE
            freePresenter?.onColorCancel()
            // Only the flag changes here; blur controls are shown through setEnabled or the blur
            // button.
            customImageSelected = true
        } else if (id == EditorIds.editor_free_blur) {
            // Tapping blur toggles it. Turning it on hides the sticker and colour lists and clears
            // the sticker highlight with -1. Both ways the current radius is sent.
            if (mFreeBlur!!.isSelected) {
                mFreeBlur?.isSelected = false
                llFreeBlur?.visibility = View.GONE
                tintIcon(mFreeBlur, false)
            } else {
                mFeeRecycler?.visibility = View.GONE
                mFreeColorLayout?.visibility = View.GONE
                ivFreeBackground?.isSelected = false
                ivFreeColor?.isSelected = false
                mFreeBlur?.isSelected = true
                tintIcon(mFreeBlur, true)
                llFreeBlur?.visibility = View.VISIBLE
                mFreeColorLayout?.visibility = View.GONE
                feeAdapter!!.setSelectedPosition(-1)
            }
            freePresenter?.onColorIndex(freeRadius)
        } else if (id == EditorIds.editor_free_color) {
            mFreeBlur?.isSelected = false
            mFeeRecycler?.visibility = View.GONE
            mFreeColorLayout?.visibility = View.VISIBLE
            ivFreeColor?.isSelected = true
            ivFreeBackground?.isSelected = false
            llFreeBlur?.visibility = View.GONE
            if (customColorMode) {
                freeColorPosition = -1
            }
            colorShown = true
            showFreeColorLayout(true)
            if (freeColorPosition != 1 && colorAdapter != null) {
                if (!customColorMode) {
                    selectedColorValue = colorAdapter!!.getColorAt(freeColorPosition)
                }
                colorAdapter?.setSelectedPosition(freeColorPosition)
            }
            freePresenter?.onColorRange(selectedColorValue, freeColorPosition)
        } else if (id == EditorIds.editor_free_background) {
            mFeeRecycler?.visibility = View.VISIBLE
            mFreeColorLayout?.visibility = View.GONE
            ivFreeColor?.isSelected = false
            ivFreeBackground?.isSelected = true
            onStickerSelected(freePathPosition)
        } else if (id == EditorIds.editor_free_custom_color || id == EditorIds.editor_free_custom_color_select_border) {
            val customColorDialog = CustomColorDialog(
                activity, customColor, style
            )
            customColorDialog.setOnColorSelectedListener(object : CustomColorDialog.OnColorPickedListener {

                override fun onColorPicked(color: Int, customColorItem: CustomColorItem) {
                    // A picked colour is applied only while an editor host exists; it sets custom
                    // mode, position -1 and the swatch views.
                    if (editorListener != null) {
                        customColor = customColorItem
                        freeColorPosition = -1
                        selectedColorValue = color
                        freePresenter?.onColorApply(
                            selectedColorValue, freeColorPosition,
                            customColor
                        )
                        colorAdapter!!.setSelectedPosition(freeColorPosition)
                        customColorMode = true
                        updateCustomColorViews(true)
                    }
                }


                // Clearing in the dialog has no effect on this panel.
                override fun onColorCleared(position: Int) {}
            })
            customColorDialog.show()
        }
    }

    /**
     * Updates only the field and the label while dragging; the presenter gets the radius once, in
     * onStopTrackingTouch.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        freeRadius = progress
        mFreeValue!!.text = "" + progress
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        freePresenter?.onColorIndex(freeRadius)

    }

    // Marks custom stickers whose file is missing as not downloaded, then keeps only the free ones.
    private fun checkStickerFiles(freeStickers: MutableList<Category>) {

        for (i in freeStickers.indices) {
            val category = freeStickers[i]
            // Only needDownload 2 entries point at a downloaded file. If that file is gone,
            // needDownload 1, progress 0 and downloadState 0 are stored so it shows as not
            // downloaded.
            if (category.needDownload == 2 && !TextUtils.isEmpty(category.localPath)) {
                val input = File(category.localPath)
                if (!input.exists()) {
                    category.setNeedDownload(1)
                    category.setProgress(0)
                    category.setDownloadState(0)
                    freeStickers[i] = category
                    // The database write runs on its own thread for each missing file. The
                    // in-memory entry is already at 1, so the filter below drops it from this
                    // list.
                    Thread {
                        addStickerToEditor(category)
                    }.start()

                }

            }

        }
        // Only needDownload 0 and 2 are kept. This replaces the whole list, so entries dropped
        // from the database also disappear from the adapter.
        val filtered: MutableList<Category> = ArrayList()
        for (freeSticker in freeStickers) {
            if (freeSticker.needDownload == 0 || freeSticker.needDownload == 2) {
                filtered.add(freeSticker)
            }
        }
        this.stickers = filtered

    }

    /**
     * Saves the changed category; it is skipped if no DAO has been set up.
     */
    private fun addStickerToEditor(category: Category) {
        stickerDatabase?.updateCategory(category)
    }

    /**
     * Choosing a preset always leaves custom colour mode and sends the preset's value and
     * position.
     */
    override fun onColorSelected(color: Int, position: Int) {
        freeColorPosition = position
        selectedColorValue = color
        freePresenter?.onColorRange(selectedColorValue, position)

        customColorMode = false
        updateCustomColorViews(false)
    }

    /**
     * Runs on Main after every list update, and works out the highlight again because indexes may
     * have shifted.
     */
    private fun applyStickers() {
        feeAdapter!!.setStickers(stickers)
        // First case: a pending shop path replaces position 0 once the new list contains it, then
        // is cleared. If it is still missing, the position becomes -1.
        if (freePathPosition == 0 && !colorShown && !TextUtils.isEmpty(pendingPath)) {
            freePathPosition = indexOfSticker(pendingPath)
            feeAdapter!!.setSelectedPosition(freePathPosition)
            pendingPath = null
        } else if (!customImageSelected) {
            // Second case: while a colour is shown the position is 0; otherwise it is searched
            // again by freePath. With a custom image the selection is left alone.
            freePathPosition = if (colorShown) 0 else indexOfSticker(freePath)
            feeAdapter!!.setSelectedPosition(freePathPosition);
            showFreeColorLayout(colorShown);
        }
        // Scrolls only for a valid index, so -1 or a stale index leaves the list where it is.
        if (freePathPosition in 0..<stickers.size) {
            mFeeRecycler?.scrollToPosition(freePathPosition);
        }
    }

    /**
     * Logs the message of any exception thrown in the launched coroutines under the fragment's
     * tag, so a failed file check ends that update without rethrowing.
     */
    private class CoroutineErrorHandler(private val fragment: MultipleFreeBackgroundFragment) :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e(fragment.tag, "error  =" + exception.message)

        }

    }

}
