/*
 * Shows a full-screen bottom dialog where the cut-out subject, held as a sticker, is placed over a
 * new backdrop: none, a preset stencil (background image plus cover overlay), a downloadable
 * background image, a preset or picked color, or an image from the picker. The sticker's
 * transparency and stroke and the backdrop's blur can also be adjusted. On view creation it reads
 * arguments, binds views and builds a MasterEditor with background, sticker and cover layers, then
 * wires horizontal lists whose clicks come back through the listener interfaces it implements.
 * Lists are fed by DataViewModel LiveData queries, and missing files are fetched by WorkManager
 * jobs whose states are written back to the items. Shared flags such as fillMode, pickerMode,
 * selectedIndex, pendingStencilSelect and reloadPending connect clicks, seekbar moves and data
 * callbacks. OK runs applySave, and the inner callback reports the saved Uri to the host listener
 * and dismisses.
 */
package com.fenvaro.lib.photos.editor.view

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions

import com.fenvaro.lib.photos.download.remote.DownLoadMultipleFileWork
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork
import com.fenvaro.lib.photos.editor.widget.CircleImageView
import com.fenvaro.lib.photos.editor.widget.EditorView

import adapter.ColorAdapter
import adapter.CutoutBackgroundAdapter
import adapter.CutoutStencilAdapter
import adapter.CutoutTitleAdapter
import adapter.StrokeAdapter
import controller.IController
import data.CutoutDao
import data.CutoutDatabase
import data.viewmodel.DataViewModel
import device.DeviceUtils
import editor.Editor
import editor.FinalEditorShow
import editor.MasterEditor
import editor.R
import element.StickerElement
import engine.ExecutableRequest
import engine.LayerManager
import engine.ResultCallback
import engine.SaveConfig
import entity.CutoutBackground
import entity.CutoutStencil
import layer.BackgroundLayer
import layer.CoverLayer
import layer.StickerLayer
import model.ColorItem
import model.CutoutCategory
import model.StrokeItem
import picker.PickerHelper
import request.SaveRequest
import request.SaveTask
import task.Request
import task.RequestExecutor
import task.RequestListener
import ui.ScreenUtils
import util.CutoutUtils

import java.io.File

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import net.fenvaro.android.xmlparser.application.AbstractApplication

/**
 * One instance receives every adapter, click, seekbar and sticker callback, so all of them read
 * and write the same fields. Delegating CoroutineScope to MainScope() makes launch in loadData
 * start on the main dispatcher.
 */
class EditorCutoutBackgroundFragment : DialogFragment(), View.OnLayoutChangeListener,
    CutoutTitleAdapter.OnTitleClickListener,
    CutoutStencilAdapter.OnStencilClickListener,
    View.OnClickListener,
    CutoutBackgroundAdapter.OnBackgroundClickListener,
    StickerLayer.OnStickerListener,
    ColorAdapter.OnColorClickListener,
    SeekBar.OnSeekBarChangeListener,
    StrokeAdapter.OnStrokeClickListener, CoroutineScope by MainScope() {
    /**
     * Used as the log tag by exceptionHandler.
     */
    private val fragmentTag = "backgroundFragment"
    /**
     * Passed to the picker by launchPicker; onActivityResult checks only the result code and the
     * data, not this value.
     */
    private val requestCode = 171
    /**
     * Intent extra holding the picked Uris; onActivityResult uses only the first entry.
     */
    private val selectUrisKey = "key-select-uris"

    private lateinit var titleRecycler: RecyclerView
    private lateinit var editorView: EditorView
    private lateinit var cutoutContainer: FrameLayout
    private lateinit var backgroundRecycler: RecyclerView
    private lateinit var stencilRecycler: RecyclerView
    private lateinit var llCutoutBackgroundColor: LinearLayoutCompat
    private lateinit var llCutoutBackgroundTitle: LinearLayoutCompat

    private lateinit var backgroundNull: AppCompatImageView
    private lateinit var backgroundCustomImage: AppCompatImageView
    private lateinit var backgroundCustomColor: AppCompatImageView
    private lateinit var backgroundAbsorbColor: CircleImageView
    private lateinit var backgroundRecyclerColor: RecyclerView
    private lateinit var backgroundCancel: AppCompatImageButton
    private lateinit var backgroundBackground: AppCompatTextView
    private lateinit var backgroundStroke: AppCompatTextView
    private lateinit var backgroundOk: AppCompatImageButton
    private lateinit var transparencySeekbar: AppCompatSeekBar
    private lateinit var seekbarTitle: AppCompatTextView

    private lateinit var recyclerStroke: RecyclerView
    private lateinit var strokeColorRecycler: RecyclerView
    private lateinit var backgroundProgressBar: ProgressBar

    private lateinit var cutoutBackgroundMain: ConstraintLayout
    private lateinit var llCutoutBackgroundStencil: LinearLayoutCompat
    private lateinit var llCutoutBackgroundBottom: LinearLayoutCompat

    private var strokeAdapter: StrokeAdapter? = null
    private var strokeColorAdapter: ColorAdapter? = null
    private var cutoutBackgroundAdapter: CutoutBackgroundAdapter? = null
    private var stencilAdapter: CutoutStencilAdapter? = null
    private var titleAdapter: CutoutTitleAdapter? = null
    private var backgroundColorAdapter: ColorAdapter? = null

    private var dataList: MutableList<Any> = ArrayList()
    /**
     * Indexed directly by the title position in onTitleSelected, so every position the title
     * adapter reports must exist here.
     */
    private var categories: MutableList<CutoutCategory> = ArrayList()
    /**
     * Backing list handed to CutoutBackgroundAdapter; it is cleared and refilled in place so the
     * adapter, findStencilIndex and the click position all refer to the same list.
     */
    private var backgroundItems: MutableList<CutoutBackground> = ArrayList()
    private var stencilItems: MutableList<CutoutStencil> = ArrayList()
    /**
     * Indexed directly by stroke position (onStrokeClick, applyStencil, saveStrokeColorItem,
     * onStickerReplace), so each index used must be below its size or the lookup throws
     * IndexOutOfBoundsException.
     */
    private var strokeOptions: MutableList<StrokeItem> = ArrayList()

    private var dataViewModel: DataViewModel? = null
    /**
     * The current query is kept so the next query can remove its observers first, leaving one
     * active stencil observer at a time; backgroundLiveData does the same for backgrounds.
     */
    private var stencilLiveData: LiveData<*>? = null
    private var backgroundLiveData: LiveData<*>? = null
    private var cutoutRepository: CutoutDao? = null
    private var backgroundColors: IntArray? = null
    private var stencilColors: IntArray? = null
    private var masterEditor: Editor? = null
    private var editorInstance: MasterEditor? = null
    private var layerManager: LayerManager? = null

    /**
     * Width divided by height of the editing area, sent to editorView.setRadio and to
     * onBackgroundSaved; 0.5625 is 720/1280, the 9:16 default used when nothing gives a size.
     */
    private var ratio = 0.5625f
    /**
     * Handed to StickerLayer.setMaxSize when the sticker layer is created.
     */
    private var maxWidth = 1080
    private var deviceLevel = 3
    /**
     * Half of it (360) is the pixel offset used when onStrokeClick scrolls the stroke color list.
     */
    private val referenceWidth = 720
    private val referenceHeight = 1280
    /**
     * Read from the "imagePath" argument before initEditor runs, then loaded into the sticker
     * layer by initLayers.
     */
    private var imagePath: String? = null
    /**
     * Scratch value for the stencil download observer; it is written back to the stencil after
     * every state change.
     */
    private var downloadProgress = 0

    /**
     * Set while a download is RUNNING so that refreshStencilAdapter or onGroupStencilsLoaded
     * applies the item at selectedIndex once fresh data arrives; cleared on failure, on a title
     * change and after one apply attempt.
     */
    private var pendingStencilSelect = false
    /**
     * Adapter position of the last clicked stencil or background; it is shared by both lists and
     * set to -1 by a preset color click, which turns off auto-apply.
     */
    private var selectedIndex = -1
    /**
     * Group of the current title; in refresh mode, a result whose first item belongs to another
     * group is ignored.
     */
    private var selectedGroupName = ""
    /**
     * Tells onHotStencilsLoaded and onGroupStencilsLoaded which query is current; each one ignores
     * deliveries while the other mode is active.
     */
    private var isHotMode = false
    /**
     * File name of the applied stencil or background; findStencilIndex matches it to restore the
     * adapter highlight after a list reload, and resetSelection clears it.
     */
    private var selectedFileName = ""
    private var selectedItem: CutoutCategory? = null
    /**
     * Set by onTitleSelected so that the next list delivery replaces the list without the group
     * and download checks; every delivery clears it.
     */
    private var reloadPending = false
    /**
     * Name of the item whose download started last; containsStencil and containsBackground require
     * it to be in a refreshed list before auto-apply.
     */
    private var downloadFileName = ""
    /**
     * True while code sets the seekbar itself, so onProgressChanged doesn't write that value back
     * into the selected sticker.
     */
    private var isUpdatingSeekbar = false
    /**
     * Index of the chosen stroke option in strokeOptions; 0 is the option that switches the
     * seekbar to transparency and hides the color row.
     */
    private var selectedLayerIndex = 0
    private var hasPendingSticker = false
    /**
     * Element being replaced; onStickerReplaced copies its settings onto the newly loaded element
     * while hasPendingSticker is set.
     */
    private var pendingSticker: StickerElement? = null

    /**
     * Last eyedropper color; the absorb button applies it again at once to the stroke or to the
     * background.
     */
    private var absorbedColor = Color.BLACK
    /**
     * Last color absorbed in background mode; the background tab shows it in the swatch when the
     * background isn't a plain color.
     */
    private var customColor = Color.BLACK
    /**
     * Last color absorbed in stroke mode; the stroke tab shows it when the selected element's
     * stroke wasn't absorbed.
     */
    private var absorbColorCache = Color.BLACK

    private var sourcePath = ""
    /**
     * Output settings of the current save; onResult reads its size to report width and height.
     */
    private var cutoutImage: SaveConfig? = null
    /**
     * Target length of the longer side for saves; editors already larger than this are saved at
     * their own size.
     */
    private var maxEditorSize = 1920
    /**
     * True while the eyedropper is on; onAbsorbCancel acts only when it is set.
     */
    private var isAbsorbing = false
    private var controller: IController? = null

    private var primaryTextColor = Color.BLACK
    private var backgroundColor = Color.WHITE
    private var thumbColor = Color.BLACK
    private var progressColor = Color.BLACK

    private var pickerMode = PickerMode.BACKGROUND
    private var fillMode = FillMode.TRANSPARENCY
    private var selectionMode = SelectionMode.NONE
    private var backgroundKind = BackgroundKind.STENCIL

    private var backgroundLayer: BackgroundLayer? = null
    private var stickerView: StickerLayer? = null
    private var selectedColorItem: ColorItem? = null
    /**
     * Taken from the host activity in onCreate; it picks the colors in applyTheme, setTextColor
     * and onStart.
     */
    private var typeStyle: IController.TypeStyle = IController.TypeStyle.DEFAULT
    private var coverLayer: CoverLayer? = null
    /**
     * Created on first use and shared by every ExecutableRequest that startRequest runs.
     */
    private var requestQueue: RequestExecutor? = null
    private var currentTask: SaveTask? = null
    private var glideRequests: RequestBuilder<*>? = null
    private var listener: OnCutoutBackgroundListener? = null
    private var lastUpdateTime: Long = 0
    /**
     * Logs anything thrown in the coroutine launched by loadData.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Log.e(fragmentTag, throwable.toString())
    }
    /**
     * One object serves as both request listener and result callback for every SaveRequest built
     * in applySave.
     */
    private var callback = CutoutSaveCallbackImpl()

    /**
     * A plain themed Dialog; its size, gravity and animation are set later in onStart, once the
     * window exists.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(), R.style.EditorDialogTheme)
    }

    /**
     * The colors keep their defaults unless the host activity implements IController and reports
     * the WHITE style.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = activity
        if (activity is IController) {
            controller = activity
        }
        if (controller != null) {
            typeStyle = controller!!.typeStyle
        }
        if (typeStyle == IController.TypeStyle.WHITE) {
            primaryTextColor = ContextCompat.getColor(requireContext(), R.color.editor_white_mode_text)
            backgroundColor = ContextCompat.getColor(requireContext(), R.color.editor_white)
            thumbColor = ContextCompat.getColor(requireContext(), R.color.editor_white_mode_thumb)
            progressColor = ContextCompat.getColor(requireContext(), R.color.editor_white_mode_progress)
        }
    }

    /**
     * attachToRoot is false because the DialogFragment adds the returned view itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_editor_cutout_background,
            container,
            false
        )
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The sticker layer is released together with the view; stickerView keeps pointing at the
     * released layer.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        stickerView?.release()
    }

    /**
     * Order matters: readArguments sets imagePath before initEditor loads it, and bindViews fills
     * the lateinit views that initEditor and applyTheme use.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArguments()
        bindViews()
        initEditor()
    }

    /**
     * Without a listener, Cancel doesn't dismiss and OK doesn't save, so the host must call this
     * before the user can finish.
     */
    fun setListener(listener: OnCutoutBackgroundListener) {
        this.listener = listener
    }

    /**
     * Reads the sticker path; ratio falls back to 9:16 if it is zero.
     */
    private fun readArguments() {
        arguments?.let { args ->
            imagePath = args.getString("imagePath")
            args.getInt("key_image_width")
            args.getInt("key_image_height")
            if (ratio == 0f) {
                ratio = 0.5625f
            }
        }
    }

    /**
     * Every lateinit view is assigned here, and applyTheme runs last because it tints several of
     * them.
     */
    private fun bindViews() {
        val rootView = requireView()
        titleRecycler = rootView.findViewById(R.id.editor_cutout_background_title)
        editorView = rootView.findViewById(R.id.editor_cutout_background_view)
        cutoutContainer = rootView.findViewById(R.id.editor_cutout_container)
        stencilRecycler = rootView.findViewById(R.id.editor_cutout_background_stencil)
        backgroundRecycler = rootView.findViewById(R.id.editor_cutout_background_bg)
        llCutoutBackgroundColor = rootView.findViewById(R.id.ll_cutout_background_color)
        llCutoutBackgroundTitle = rootView.findViewById(R.id.ll_cutout_background_title)
        backgroundNull = rootView.findViewById(R.id.editor_cutout_background_null)
        backgroundCustomImage = rootView.findViewById(R.id.editor_cutout_background_custom_image)
        backgroundCustomColor = rootView.findViewById(R.id.editor_cutout_background_custom_color)
        backgroundAbsorbColor = rootView.findViewById(R.id.editor_cutout_background_absorb_color)
        backgroundRecyclerColor = rootView.findViewById(R.id.editor_cutout_background_recycler_color)
        backgroundCancel = rootView.findViewById(R.id.editor_cutout_background_cancel)
        backgroundBackground = rootView.findViewById(R.id.editor_cutout_background_background)
        backgroundStroke = rootView.findViewById(R.id.editor_cutout_background_stroke)
        backgroundOk = rootView.findViewById(R.id.editor_cutout_background_ok)
        transparencySeekbar = rootView.findViewById(R.id.editor_cutout_background_seekbar_transparency)
        seekbarTitle = rootView.findViewById(R.id.editor_cutout_seekbar_title)
        recyclerStroke = rootView.findViewById(R.id.editor_cutout_background_recycler_stroke)
        strokeColorRecycler = rootView.findViewById(R.id.editor_cutout_background_recycler_stroke_color)
        backgroundProgressBar = rootView.findViewById(R.id.editor_cutout_background_pb)
        cutoutBackgroundMain = rootView.findViewById(R.id.editor_cutout_background_main)
        llCutoutBackgroundStencil = rootView.findViewById(R.id.ll_cutout_background_stencil)
        llCutoutBackgroundBottom = rootView.findViewById(R.id.editor_cutout_background_bottom)

        backgroundNull.setOnClickListener(this)
        backgroundCustomImage.setOnClickListener(this)
        backgroundCustomColor.setOnClickListener(this)
        backgroundAbsorbColor.setOnClickListener(this)
        backgroundCancel.setOnClickListener(this)
        backgroundBackground.setOnClickListener(this)
        backgroundStroke.setOnClickListener(this)
        backgroundOk.setOnClickListener(this)
        transparencySeekbar.setOnSeekBarChangeListener(this)
        applyTheme()
    }

    /**
     * Runs the database step on the IO dispatcher and then the UI step on the main thread, in
     * order, inside one coroutine; a throwable in either step goes to exceptionHandler.
     */
    private fun loadData() {
        launch(exceptionHandler) {
            withContext(Dispatchers.IO) {
                loadBackgroundsFromDatabase()
            }
            withContext(Dispatchers.Main) {
                onDataLoaded()
            }
        }
    }

    private fun loadBackgroundsFromDatabase() {
    }

    private fun onDataLoaded() {
    }

    /**
     * Adds a 20dp bottom margin under the toolbar only when CutoutUtils reports no navigation bar.
     */
    private fun adjustBottomMargin(activity: Activity) {
        if (!CutoutUtils.isNavigationBarShow(activity)) {
            val params = llCutoutBackgroundBottom.layoutParams as ConstraintLayout.LayoutParams
            params.bottomMargin = ScreenUtils.dp2px(requireContext(), 20.0f)
            llCutoutBackgroundBottom.layoutParams = params
        }
    }

    /**
     * Does nothing when there is no sticker layer. Otherwise it shows progress, clears selection
     * and picks one of two paths by the editor's longer side. Above maxEditorSize it saves at the
     * current size at once. Otherwise it scales so the longer side is exactly 1920, resizes
     * editorView and waits for a layout at that size before rendering. The SaveTask reports back
     * through callback.
     */
    private fun applySave() {
        val sticker = stickerView
        if (sticker != null) {
            // Called before rendering, with false.
            sticker.setDefaultPosition(false)
            backgroundProgressBar.visibility = View.VISIBLE
            stickerView!!.unselectAll()
            backgroundLayer?.setSaving(true)
            cutoutImage = SaveConfig(sourcePath)
            cutoutImage!!.setQuality(100)
            val editorWidth = editorView.editorWidth
            val editorHeight = editorView.editorHeight
            val editorRatio = editorWidth * 1.0f / editorHeight

            // Example: an editor of 2160x3840 takes this path and is saved at 2160x3840; one of
            // 1080x1920 doesn't, because 1920 isn't greater than 1920.
            if (Math.max(editorWidth, editorHeight) > maxEditorSize) {
                cutoutImage!!.setSize(editorWidth, editorHeight)
                editorInstance = MasterEditor(AbstractApplication.getApplication(), null)
                val finalEditorShow = FinalEditorShow(cutoutImage)
                finalEditorShow.setMaxSize(editorView.maxWidth, editorView.maxHeight)
                finalEditorShow.setEditor(masterEditor)
                val finalBitmap: Bitmap = finalEditorShow.finalBitmap
                if (cutoutImage != null) {
                    val request = SaveRequest(masterEditor, editorView, cutoutImage, finalEditorShow.finalBitmap)
                    request.setRequestListener(callback)
                    request.setResultCallback(callback)
                    startRequest(request)
                }
            } else {
                // Wide editors get width 1920: 1000x800 gives ratio 1.25 and size 1920x1536. Tall
                // ones get height 1920: 1080x1920 gives ratio 0.5625 and size 1080x1920.
                if (editorRatio > 1.0f) {
                    cutoutImage!!.setSize(maxEditorSize, (maxEditorSize / editorRatio).toInt())
                } else {
                    cutoutImage!!.setSize((maxEditorSize * editorRatio).toInt(), maxEditorSize)
                }
                // Selection is turned off on the editor and the sticker layer before the bitmap is
                // rendered.
                masterEditor!!.setSelectEnable(false)
                stickerView!!.setSelectEnable(false)

                val size = cutoutImage!!.getSize()
                editorView.setEditorSize(size.width, size.height)
                editorInstance = MasterEditor(AbstractApplication.getApplication(), null)
                val finalEditorShow = FinalEditorShow(cutoutImage)
                finalEditorShow.setMaxSize(editorView.maxWidth, editorView.maxHeight)
                finalEditorShow.setEditor(masterEditor)
                finalEditorShow.requestLayout()

                // 编辑区按保存尺寸重新布局后才生成图片，且只执行一次
                var isSaving = true
                // Fires on every layout of editorView; the captured isSaving flag makes sure only
                // the first layout whose bounds match the target size starts a SaveRequest.
                editorView.addOnLayoutChangeListener { _, left, top, right, bottom, _, _, _, _ ->
                    if (isSaving && cutoutImage != null) {
                        val rectF = RectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
                        // Exact comparison of pixel counts: a layout at any other width or height,
                        // for example one still limited by the dialog, is skipped.
                        if (rectF.width() == size.width.toFloat() && rectF.height() == size.height.toFloat()) {
                            isSaving = false
                            val finalBitmap: Bitmap = finalEditorShow.finalBitmap
                            if (cutoutImage != null) {
                                val request = SaveRequest(
                                    masterEditor,
                                    editorView,
                                    cutoutImage,
                                    finalEditorShow.finalBitmap
                                )
                                request.setRequestListener(callback)
                                request.setResultCallback(callback)
                                startRequest(request)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * If the container is laid out with a negative top, it puts back the old top and bottom and
     * centres editorView vertically in that old height. The view must not be null, because of
     * view!!.
     */
    private fun onSaveLayoutChanged(
        view: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        if (view!!.id == R.id.editor_cutout_container && top < 0) {
            cutoutContainer.top = oldTop
            cutoutContainer.bottom = oldBottom
            // Example: oldTop 0, oldBottom 1600 and an editor 1000 high give centre 800, editor
            // top 300 and editor bottom 1300.
            val center = (oldBottom - oldTop) / 2
            val editorTop = center - editorView.height / 2
            val editorBottom = editorView.height + editorTop
            editorView.top = editorTop
            editorView.bottom = editorBottom
        }
    }

    /**
     * Does nothing without a picker config or launcher; the result comes back to onActivityResult
     * on this fragment.
     */
    private fun launchPicker(pickerRequestCode: Int) {
        val config = PickerHelper.getPickerConfig()
        if (config != null) {
            val launcher = config.getPickerLauncher()
            launcher?.startPicker(null, this, pickerRequestCode, 1)
        }
    }

    /**
     * Records the file and mode and hides the cover, but changes the canvas only when the
     * background layer exists. The ratio comes from the item, so 1080x1350 gives 0.8, and a zero
     * height falls back to 9:16. The image then loads on the request executor.
     */
    private fun applyBackground(item: CutoutBackground) {
        selectedFileName = item.fileName
        selectionMode = SelectionMode.BACKGROUND
        setCoverVisible(false)
        if (backgroundLayer != null) {
            ratio = if (item.height == 0) {
                0.5625f
            } else {
                item.width * 1.0f / item.height
            }
            editorView.setRadio(ratio)
            val request = backgroundLayer!!.loadBackground(item.localPath)
            startRequest(request)
            stickerView?.setDefaultPosition(true)
        }
    }

    /**
     * Needs both the background layer and the layer manager; otherwise only the name and mode are
     * recorded. It loads the stencil's background and cover images, creating and registering the
     * cover layer on first use. It then places the sticker at the default or the stencil's
     * position and applies the stencil's stroke option.
     */
    private fun applyStencil(item: CutoutStencil) {
        selectedFileName = item.fileName
        selectionMode = SelectionMode.STENCIL
        if (backgroundLayer != null && layerManager != null) {
            setCoverVisible(true)
            ratio = item.width * 1.0f / item.height
            editorView.setRadio(ratio)
            val request = backgroundLayer!!.loadBackground(item.cutoutBackgroundLocalPath)
            startRequest(request)

            val cover = coverLayer
            // A cover layer created here joins the layer manager once; later stencils reuse it and
            // only load a new image.
            if (cover == null) {
                coverLayer = CoverLayer(requireContext(), masterEditor)
                val requestCover = coverLayer!!.loadCover(item.cutoutCoverLocalPath)
                startRequest(requestCover)
                layerManager!!.addLayer(coverLayer)
            } else {
                val requestCover = cover.loadCover(item.cutoutCoverLocalPath)
                startRequest(requestCover)
            }

            if (stickerView != null) {
                if (item.isDefaultPosition) {
                    stickerView!!.setDefaultPosition(true)
                } else {
                    stickerView!!.setStencilPosition(item, item.positionX, item.positionY)
                }
                // item.strokeIndex indexes strokeOptions directly. The color is set on the shared
                // entry in that list, so the same stroke option keeps it afterwards;
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
                val pos = item.strokeIndex
                val stroke = strokeOptions[pos]
                if (!TextUtils.isEmpty(item.strokeColor)) {
                    stroke.setColor(Color.parseColor(item.strokeColor))
                }
                stickerView!!.setStroke(stroke, pos)
            }
        }
    }

    /**
     * Tints the thumb and the progress drawable with the theme colors using SRC_ATOP, so each
     * drawable's shape is kept and its color replaced.
     */
    private fun tintSeekBar(seekBar: SeekBar) {
        val thumb = seekBar.thumb
        val mode = BlendModeCompat.SRC_ATOP
        thumb.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(thumbColor, mode))
        seekBar.progressDrawable.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(progressColor, mode)
        )
    }

    /**
     * Applies a preset stroke color to the selected element. It builds a new StrokeItem from the
     * option at selectedLayerIndex with the new color, and setCustom ends up false because the
     * last call wins. fillMode changes even when the edit is refused.
     */
    private fun saveStrokeColorItem(color: Int, colorString: String, position: Int) {
        if (stickerView != null) {
            // Color position 0 moves the seekbar to transparency; any other position moves it to
            // stroke size.
            fillMode = if (position == 0) FillMode.TRANSPARENCY else FillMode.STROKE
            val option = strokeOptions[selectedLayerIndex]
            val layer = stickerView!!.getSelectedElement() as StickerElement?
            if (layer != null && (layer.getState() == 8 || stickerView!!.getElementCount() == 1)) {
                // The change is allowed only when the selected element has state 8 or is the only
                // element; otherwise the user gets the "select sticker" toast.
                val paint = StrokeItem().apply {
                    setCustom(option.isCustom)
                    setGradient(false)
                    setStyle(option.style)
                    setColorIndex(option.colorIndex)
                    setSize(option.size)
                    setSpacing(option.spacing)
                    setRadius(option.radius)
                    setAlpha(option.alpha)
                    setBlur(option.blur)
                    setColor(color)
                    setColorString(colorString)
                    setColorPosition(position)
                    setCustom(false)
                }
                layer.setStroke(paint)
                strokeColorAdapter!!.setSelectPosition(position)
                return
            }
            Toast.makeText(requireContext(), resources.getString(R.string.editor_select_sticker_tip), Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Only non-default styles are recolored, and the background tab starts highlighted with the
     * stroke tab plain.
     */
    private fun applyTheme() {
        if (typeStyle != IController.TypeStyle.DEFAULT) {
            cutoutBackgroundMain.setBackgroundColor(backgroundColor)
            cutoutContainer.setBackgroundColor(backgroundColor)
            seekbarTitle.setTextColor(primaryTextColor)
            tintSeekBar(transparencySeekbar)
            llCutoutBackgroundStencil.setBackgroundColor(backgroundColor)
            backgroundNull.setColorFilter(primaryTextColor)
            llCutoutBackgroundBottom.setBackgroundColor(backgroundColor)
            backgroundCancel.setColorFilter(primaryTextColor)
            backgroundOk.setColorFilter(primaryTextColor)
            backgroundCustomImage.setColorFilter(primaryTextColor)
            setTextColor(backgroundBackground, true)
            setTextColor(backgroundStroke, false)
        }
    }

    /**
     * A highlighted tab uses the theme color in every style; a plain tab uses primaryTextColor in
     * styled themes and white in the default one.
     */
    private fun setTextColor(textView: AppCompatTextView, enabled: Boolean) {
        if (typeStyle != IController.TypeStyle.DEFAULT) {
            if (enabled) {
                textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.editor_theme_color))
            } else {
                textView.setTextColor(primaryTextColor)
            }
        } else if (enabled) {
            textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.editor_theme_color))
        } else {
            textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.editor_white))
        }
    }

    /**
     * Opens the color popup anchored at the cancel button. pickerMode is read when a color comes
     * back, not when the popup opens, so switching tabs in between changes where the color goes.
     */
    private fun showColorPicker() {
        val popup = ColorPickerPopup(requireActivity(), selectedColorItem, typeStyle)
        popup.setOnColorSelectListener(object : ColorPickerPopup.OnColorSelectListener {
            override fun onColorSelected(color: Int, colorItem: ColorItem) {
                // Background mode clears the preset color highlight and fills the background layer
                // with the chosen color.
                val mode = pickerMode
                if (mode == PickerMode.BACKGROUND) {
                    selectedColorItem = colorItem
                    backgroundColorAdapter!!.setSelectPosition(-1)
                    backgroundLayer?.setBackgroundColor(color)
                } else if (mode == PickerMode.STROKE) {
                    val colorString = CutoutUtils.toColorString(color)
                    val layer = stickerView!!.getSelectedElement() as StickerElement?
                    if (layer != null && !TextUtils.isEmpty(colorString)) {
                        if (layer.getState() != 8 && stickerView!!.getElementCount() != 1) {
                            return
                        }
                        val paint = layer.getStroke()
                        paint.setColor(color)
                        paint.setGradient(false)
                        paint.setColorString(colorString)
                        paint.setColorIndex(-1)
                        paint.setCustom(true)
                        layer.setStrokeAbsorbed(false)
                        layer.setStroke(paint)
                    }
                }
            }

            override fun onReset(type: Int) {
                resetSelection()
            }
        })
        popup.showAtView(backgroundCancel)
    }

    /**
     * Clears the remembered file and the stencil and background highlights; the layers keep
     * whatever they show.
     */
    private fun resetSelection() {
        selectedFileName = ""
        stencilAdapter!!.setSelectPosition(-1)
        cutoutBackgroundAdapter!!.setSelectPosition(-1)
    }

    /**
     * Empty paths are skipped, and the result of delete is ignored, so a file that is already gone
     * is no problem.
     */
    private fun deleteFile(filePath: String) {
        if (!TextUtils.isEmpty(filePath)) {
            File(filePath).delete()
        }
    }

    /**
     * Despite its name, it searches whichever list matches the selected category's type. It
     * returns -1 when no category is selected, the name is empty, the type is COLOR or no item
     * matches.
     */
    private fun findStencilIndex(fileName: String): Int {
        if (selectedItem != null && !TextUtils.isEmpty(fileName)) {
            val type = selectedItem!!.type
            if (type == BackgroundKind.STENCIL) {
                for (index in 0 until stencilItems.size) {
                    if (fileName == stencilItems[index].fileName) {
                        return index
                    }
                }
            } else if (type == BackgroundKind.BACKGROUND) {
                for (index in 0 until backgroundItems.size) {
                    if (fileName == backgroundItems[index].fileName) {
                        return index
                    }
                }
            }
        }
        return -1
    }

    /**
     * Builds the editor, its layer manager and the view link first, because initLayers and the
     * adapters depend on them. The adapters must exist before loadStencils and the LiveData
     * callbacks, which use them through !!. It starts with the hot stencil list and nothing
     * highlighted.
     */
    private fun initEditor() {
        masterEditor = MasterEditor(requireActivity(), null)
        layerManager = (masterEditor as MasterEditor).getLayerManager()
        (masterEditor as MasterEditor).setEditorView(editorView)
        editorView.setTypeOfEditor(IController.TypeOfEditor.Cutout)
        editorView.setEditor(masterEditor)
        editorView.setRadio(ratio)
        editorView.refreshEditor()

        deviceLevel = DeviceUtils.getDeviceLevel(requireContext())
        initLayers()

        backgroundColors = CutoutUtils.getBackgroundColors()
        stencilColors = intArrayOf(
            BackgroundKind.STENCIL, BackgroundKind.COLOR, BackgroundKind.STENCIL, BackgroundKind.BACKGROUND,
            BackgroundKind.BACKGROUND, BackgroundKind.STENCIL, BackgroundKind.STENCIL, BackgroundKind.BACKGROUND,
            BackgroundKind.BACKGROUND, BackgroundKind.STENCIL, BackgroundKind.BACKGROUND, BackgroundKind.STENCIL,
            BackgroundKind.STENCIL, BackgroundKind.STENCIL, BackgroundKind.BACKGROUND, BackgroundKind.BACKGROUND,
            BackgroundKind.BACKGROUND, BackgroundKind.BACKGROUND
        )

        glideRequests = Glide.with(this).i().apply(RequestOptions.u0())
        cutoutRepository = CutoutDatabase.getInstance(activity).cutoutDao()
        // The ViewModel is scoped to this fragment, so each instance of the dialog gets its own.
        val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
        dataViewModel = ViewModelProvider(this, factory).get(DataViewModel::class.java)

        titleRecycler.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        cutoutBackgroundAdapter = CutoutBackgroundAdapter(requireContext(), backgroundItems)
        stencilAdapter = CutoutStencilAdapter(requireContext(), stencilItems)
        titleAdapter = CutoutTitleAdapter(requireContext(), typeStyle)
        titleRecycler.adapter = titleAdapter
        titleAdapter!!.setOnTitleClickListener(this)

        stencilRecycler.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        stencilRecycler.adapter = stencilAdapter
        stencilAdapter!!.setOnStencilClickListener(this)

        backgroundRecycler.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        backgroundRecycler.adapter = cutoutBackgroundAdapter
        cutoutBackgroundAdapter!!.setOnBackgroundClickListener(this)

        val colorLayoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        backgroundColorAdapter = ColorAdapter(requireContext())
        backgroundRecyclerColor.layoutManager = colorLayoutManager
        backgroundRecyclerColor.adapter = backgroundColorAdapter
        backgroundColorAdapter!!.setOnColorClickListener(this)

        recyclerStroke.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        strokeAdapter = StrokeAdapter(requireContext(), glideRequests)
        strokeAdapter!!.setOnStrokeClickListener(this)
        recyclerStroke.adapter = strokeAdapter

        strokeColorRecycler.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        strokeColorAdapter = ColorAdapter(requireContext())
        strokeColorRecycler.adapter = strokeColorAdapter
        strokeColorAdapter!!.setOnColorClickListener(this)

        // The first stencil query is the hot one; the empty group name isn't used in hot mode.
        loadData()
        loadStencils("", true)
        stencilAdapter!!.setSelectPosition(-1)
        backgroundColorAdapter!!.setSelectPosition(-1)
        adjustBottomMargin(requireActivity())
    }

    /**
     * Uses INVISIBLE rather than GONE to hide, and does nothing while there is no cover layer.
     */
    private fun setCoverVisible(visible: Boolean) {
        val layer = coverLayer
        if (layer != null) {
            if (visible) {
                layer.setVisibility(View.VISIBLE)
            } else {
                layer.setVisibility(View.INVISIBLE)
            }
        }
    }

    /**
     * Drops the previous background observer before observing the new group, and ties the new one
     * to the view lifecycle.
     */
    private fun loadBackgroundGroup(groupName: String) {
        backgroundLiveData?.removeObservers(viewLifecycleOwner)
        val liveData = dataViewModel!!.queryCutoutBackgroundLiveDataByGroupId(groupName)
        backgroundLiveData = liveData
        liveData.observe(viewLifecycleOwner) { backgrounds ->
            onBackgroundsLoaded(backgrounds)
        }
    }

    /**
     * Works in two modes. On a first load, or after a title change, it replaces the list and
     * restores the highlight. On a refresh of a filled list it accepts only the current group and
     * may apply the item at selectedIndex. A null delivery only clears reloadPending.
     */
    private fun onBackgroundsLoaded(backgrounds: List<CutoutBackground>?) {
        if (backgrounds != null) {
            // Refresh mode, for example when a download result is written and the query delivers
            // again.
            if (backgroundItems.size != 0 && !reloadPending) {
                if (backgrounds[0].groupName.equals(selectedGroupName)) {
                    prepareBackgrounds(backgrounds)
                    backgroundItems.clear()
                    backgroundItems.addAll(backgrounds)
                    cutoutBackgroundAdapter!!.setData(backgroundItems)
                    // Auto-apply needs the last downloaded file in the list and a valid
                    // selectedIndex; an item still in state 1 isn't applied.
                    if (containsBackground(backgroundItems) && selectedIndex >= 0 && selectedIndex < backgroundItems.size) {
                        pendingStencilSelect = false
                        val item = backgroundItems[selectedIndex]
                        if (item.downloadState != 1) {
                            applyBackground(item)
                        }
                    }
                }
            } else {
                // Replace mode: the whole list is swapped and the highlight is found again by file
                // name.
                prepareBackgrounds(backgrounds)
                backgroundItems.clear()
                backgroundItems.addAll(backgrounds)
                cutoutBackgroundAdapter!!.setData(backgroundItems)
                cutoutBackgroundAdapter!!.setSelectPosition(findStencilIndex(selectedFileName))
            }
        }
        reloadPending = false
    }

    /**
     * Any item marked downloaded (state 2) whose local path is empty or whose file is missing goes
     * back to state 0, with need-download 1 and progress 0. The change is written to the database
     * on a new thread.
     */
    private fun prepareBackgrounds(items: List<CutoutBackground>) {
        for (bg in items) {
            if (bg.downloadState == 2) {
                if (!TextUtils.isEmpty(bg.localPath)) {
                    if (!File(bg.localPath).exists()) {
                        bg.setNeedDownload(1)
                        bg.setDownloadProgress(0)
                        bg.setDownloadState(0)
                        Thread { refreshBackgroundFile(bg) }.start()
                    }
                } else {
                    bg.setNeedDownload(1)
                    bg.setDownloadProgress(0)
                    bg.setDownloadState(0)
                    Thread { fetchBackgroundFile(bg) }.start()
                }
            }
        }
    }

    /**
     * Writes the reset item back through the DAO; it does nothing if the DAO wasn't set up.
     */
    private fun refreshBackgroundFile(background: CutoutBackground) {
        cutoutRepository?.updateCutoutBackground(background)
    }

    private fun fetchBackgroundFile(background: CutoutBackground) {
        cutoutRepository?.updateCutoutBackground(background)
    }

    /**
     * A stencil needs three files: cover, background and thumb. When all paths are set but one or
     * more files are missing, only the missing or zero-length files are deleted and their paths
     * cleared. When any path is empty, all three are deleted. In both cases the item goes back to
     * state 0 and is written back on a new thread.
     */
    private fun prepareStencils(items: List<CutoutStencil>) {
        for (stencil in items) {
            if (stencil.downloadState == 2) {
                if (!TextUtils.isEmpty(stencil.cutoutCoverLocalPath) && !TextUtils.isEmpty(stencil.cutoutBackgroundLocalPath)
                    && !TextUtils.isEmpty(stencil.cutoutThumbLocalPath)
                ) {
                    val positiveFile = File(stencil.cutoutCoverLocalPath)
                    val negativeFile = File(stencil.cutoutBackgroundLocalPath)
                    val finalFile = File(stencil.cutoutThumbLocalPath)
                    // Example: cover missing, background and thumb present with content, so only
                    // the cover path is cleared and the other two files are kept.
                    if (!positiveFile.exists() || !negativeFile.exists() || !finalFile.exists()) {
                        stencil.setNeedDownload(1)
                        stencil.setDownloadProgress(0)
                        stencil.setDownloadState(0)
                        if (!positiveFile.exists() || positiveFile.length() == 0L) {
                            positiveFile.delete()
                            stencil.setCutoutCoverLocalPath("")
                        }
                        if (!negativeFile.exists() || negativeFile.length() == 0L) {
                            negativeFile.delete()
                            stencil.setCutoutBackgroundLocalPath("")
                        }
                        if (!finalFile.exists() || finalFile.length() == 0L) {
                            finalFile.delete()
                            stencil.setCutoutThumbLocalPath("")
                        }
                        Thread { refreshStencilFile(stencil) }.start()
                    }
                } else {
                    // With an incomplete set of paths, every existing file is deleted; deleteFile
                    // skips the empty paths.
                    stencil.setNeedDownload(1)
                    stencil.setDownloadProgress(0)
                    stencil.setDownloadState(0)
                    deleteFile(stencil.cutoutCoverLocalPath)
                    deleteFile(stencil.cutoutBackgroundLocalPath)
                    deleteFile(stencil.cutoutThumbLocalPath)
                    Thread { fetchStencilFile(stencil) }.start()
                }
            }
        }
    }

    private fun refreshStencilFile(stencil: CutoutStencil) {
        cutoutRepository?.updateCutoutStencil(stencil)
    }

    private fun fetchStencilFile(stencil: CutoutStencil) {
        cutoutRepository?.updateCutoutStencil(stencil)
    }

    /**
     * isHotMode is set before observing so that callbacks from the other query are ignored. Each
     * call replaces the previous observer with one tied to the view lifecycle.
     */
    private fun loadStencils(groupName: String, isHot: Boolean) {
        isHotMode = isHot
        stencilLiveData?.removeObservers(viewLifecycleOwner)
        if (isHot) {
            val liveData = dataViewModel!!.queryCutoutStencilByHot(1)
            stencilLiveData = liveData
            liveData.observe(viewLifecycleOwner) { hotItems ->
                onHotStencilsLoaded(hotItems)
            }
        } else {
            val liveData = dataViewModel!!.queryCutoutStencilLiveDataByGroupId(groupName)
            stencilLiveData = liveData
            liveData.observe(viewLifecycleOwner) { items ->
                onGroupStencilsLoaded(items)
            }
        }
    }

    /**
     * Ignored unless hot mode is current. The list is filtered to isHot items,
     * refreshStencilAdapter may apply a pending selection, and the highlight is restored by file
     * name.
     */
    private fun onHotStencilsLoaded(items: List<CutoutStencil>) {
        if (isHotMode) {
            prepareStencils(items)
            updateStencilList(items)
            refreshStencilAdapter()
            stencilAdapter!!.setSelectPosition(findStencilIndex(selectedFileName))
        }
    }

    /**
     * Same two-mode rule as onBackgroundsLoaded, but only while hot mode is off, and reloadPending
     * is cleared only for non-null deliveries in that mode.
     */
    private fun onGroupStencilsLoaded(items: List<CutoutStencil>?) {
        if (items != null && !isHotMode) {
            // Refresh mode: the list already has items and no title change is pending.
            if (stencilItems.size != 0 && !reloadPending) {
                if (items[0].groupName.equals(selectedGroupName)) {
                    prepareStencils(items)
                    stencilItems.clear()
                    stencilItems.addAll(items)
                    stencilAdapter!!.setData(stencilItems)
                    // selectedIndex is checked against the list bounds before the lookup.
                    // pendingStencilSelect is cleared only after an index is actually tried.
                    if (containsStencil(stencilItems)) {
                        val index = selectedIndex
                        if (index >= 0 && index < stencilItems.size) {
                            val currentItem = stencilItems[index]
                            if (currentItem != null && currentItem.downloadState != 1) {
                                applyStencil(currentItem)
                            }
                            pendingStencilSelect = false
                        }
                    }
                }
            } else {
                // Replace mode on a first load or after a title change.
                prepareStencils(items)
                stencilItems.clear()
                stencilItems.addAll(items)
                stencilAdapter!!.setData(stencilItems)
                stencilAdapter!!.setSelectPosition(findStencilIndex(selectedFileName))
            }
            reloadPending = false
        }
    }

    /**
     * Replaces the contents in place with only the items whose isHot is true, keeping the
     * adapter's list reference valid.
     */
    private fun updateStencilList(items: List<CutoutStencil>?) {
        if (stencilItems != null && items != null) {
            val hotItems = ArrayList<CutoutStencil>()
            for (stencil in items) {
                if (stencil.isHot) {
                    hotItems.add(stencil)
                }
            }
            stencilItems.clear()
            stencilItems.addAll(hotItems)
        }
    }

    private fun containsStencil(items: List<CutoutStencil>): Boolean {
        synchronized(this) {
            for (stencil in items) {
                if (stencil.fileName.equals(downloadFileName)) {
                    return true
                }
            }
            return false
        }
    }

    private fun containsBackground(items: List<CutoutBackground>): Boolean {
        synchronized(this) {
            for (background in items) {
                if (background.fileName.equals(downloadFileName)) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * Hot-list counterpart of the refresh path: a pending selection at a valid index is applied
     * unless the item is still downloading, and the flag clears after one attempt. No
     * containsStencil check is made.
     */
    private fun refreshStencilAdapter() {
        stencilAdapter!!.setData(stencilItems)
        if (pendingStencilSelect) {
            if (selectedIndex >= 0 && selectedIndex < stencilItems.size) {
                val currentStencil = stencilItems[selectedIndex]
                if (currentStencil != null && currentStencil.downloadState != 1) {
                    applyStencil(currentStencil)
                }
                pendingStencilSelect = false
            }
        }
    }

    /**
     * Sets up the seekbar for fillMode. TRANSPARENCY uses 0–255 with the selected element's value
     * or 255. BLUR uses 0–25 with the background's blur radius and unselects stickers. STROKE uses
     * 0–15 with the stroke size of an editable element.
     */
    private fun updateSeekbarForMode() {
        val mode = fillMode
        if (mode == FillMode.TRANSPARENCY) {
            seekbarTitle.text = resources.getText(R.string.editor_transparency)
            isUpdatingSeekbar = true
            transparencySeekbar.max = 255
            val sticker = stickerView
            if (sticker != null) {
                val layer = sticker.getSelectedElement() as StickerElement?
                if (layer != null) {
                    transparencySeekbar.progress = layer.getTransparency()
                } else {
                    transparencySeekbar.progress = 255
                }
            } else {
                transparencySeekbar.progress = 255
            }
            isUpdatingSeekbar = false
        } else if (mode == FillMode.BLUR) {
            // This branch doesn't set isUpdatingSeekbar, but onProgressChanged does nothing in
            // BLUR mode anyway.
            val progress = backgroundLayer!!.getBlurRadius()
            transparencySeekbar.progress = progress
            transparencySeekbar.max = 25
            seekbarTitle.text = resources.getText(R.string.editor_blur)
            stickerView?.unselectAll()
        } else if (mode == FillMode.STROKE) {
            seekbarTitle.text = resources.getText(R.string.editor_stroke_size)
            isUpdatingSeekbar = true
            // The progress is changed only for an element in state 8 or the only element;
            // otherwise the old progress stays, clamped to the new maximum.
            transparencySeekbar.max = 15
            val sticker = stickerView
            if (sticker != null) {
                val layer = sticker.getSelectedElement() as StickerElement?
                if (layer != null && (layer.getState() == 8 || stickerView!!.getElementCount() == 1)) {
                    transparencySeekbar.progress = layer.getStrokeSize()
                }
            }
            isUpdatingSeekbar = false
        }
    }

    /**
     * Shows exactly one of the stencil list, background list and color row for a known kind; other
     * values change nothing.
     */
    private fun updateViewVisibility(kind: Int) {
        if (kind == BackgroundKind.STENCIL) {
            stencilRecycler.visibility = View.VISIBLE
            backgroundRecycler.visibility = View.GONE
            llCutoutBackgroundColor.visibility = View.GONE
        } else if (kind == BackgroundKind.COLOR) {
            stencilRecycler.visibility = View.GONE
            backgroundRecycler.visibility = View.GONE
            llCutoutBackgroundColor.visibility = View.VISIBLE
        } else if (kind == BackgroundKind.BACKGROUND) {
            stencilRecycler.visibility = View.GONE
            backgroundRecycler.visibility = View.VISIBLE
            llCutoutBackgroundColor.visibility = View.GONE
        }
    }

    /**
     * The background layer is created once and moved with moveLayerTo(0) only if addLayer accepts
     * it. The sticker layer comes next, then the cover layer, which starts hidden.
     */
    private fun initLayers() {
        if (backgroundLayer == null) {
            backgroundLayer = BackgroundLayer(requireContext(), masterEditor)
            if (layerManager!!.addLayer(backgroundLayer)) {
                layerManager!!.moveLayerTo(0)
            }
        }
        // Loads the path read from the arguments as a new sticker, not as a replacement.
        loadStickerImage(imagePath, false)
        if (coverLayer == null) {
            coverLayer = CoverLayer(requireContext(), masterEditor)
            layerManager!!.addLayer(coverLayer)
            setCoverVisible(false)
        }
    }

    /**
     * The first call creates, sets up and registers the sticker layer and starts loading; later
     * calls reuse it and pass the replace flag to loadSticker.
     */
    private fun loadStickerImage(path: String?, replace: Boolean) {
        val sticker = stickerView
        if (sticker == null) {
            val stickerLayer = StickerLayer(requireActivity(), masterEditor)
            stickerView = stickerLayer
            stickerLayer.setMaxSize(maxWidth)
            stickerLayer.setOnStickerListener(this)
            stickerLayer.setAutoSelect(true)
            val request = stickerLayer.loadSticker(path, replace)
            startRequest(request)
            layerManager?.addLayer(stickerLayer)
        } else {
            val request = sticker.loadSticker(path, replace)
            startRequest(request)
        }
    }

    /**
     * Synchronized on the fragment. ExecutableRequests run on one shared executor created on first
     * use; each SaveRequest gets a new SaveTask, and currentTask points to the latest. Other
     * request types are ignored.
     */
    @Synchronized
    fun startRequest(request: Request<*, *, *>) {
        if (request is ExecutableRequest) {
            if (requestQueue == null) {
                requestQueue = RequestExecutor()
            }
            request.executeOn(requestQueue)
        } else if (request is SaveRequest) {
            currentTask = SaveTask(request, this)
            currentTask!!.start()
        }
    }

    /**
     * Forwards to onSaveLayoutChanged with all nine values.
     */
    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        onSaveLayoutChanged(
            v,
            left,
            top,
            right,
            bottom,
            oldLeft,
            oldTop,
            oldRight,
            oldBottom
        )
    }

    /**
     * Sizes the dialog window to the full display metrics, anchored at the bottom with the
     * input-method animation and a transparent background. Non-default styles also drop the dim
     * behind the dialog and make the navigation bar white.
     */
    override fun onStart() {
        super.onStart()
        val currentDialog = dialog!!
        val window = currentDialog.window
        if (window != null) {
            window.decorView.setPadding(0, 0, 0, 0)
            if (typeStyle == IController.TypeStyle.DEFAULT) {
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val attrs = window.attributes
                val metrics = DisplayMetrics()
                window.windowManager.defaultDisplay.getMetrics(metrics)
                attrs.width = metrics.widthPixels
                attrs.height = metrics.heightPixels
                attrs.gravity = Gravity.BOTTOM
                attrs.windowAnimations = android.R.style.Animation_InputMethod
                window.attributes = attrs
            } else {
                // Non-default styles show the host screen without dimming.
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val attrs = window.attributes
                val metrics = DisplayMetrics()
                window.windowManager.defaultDisplay.getMetrics(metrics)
                attrs.width = metrics.widthPixels
                attrs.height = metrics.heightPixels
                attrs.gravity = Gravity.BOTTOM
                attrs.windowAnimations = android.R.style.Animation_InputMethod
                window.attributes = attrs
                ScreenUtils.setNavigationBarColor(
                    dialog,
                    ContextCompat.getColor(requireActivity(), R.color.editor_white)
                )
            }
        }
    }

    /**
     * Handles the picker result: the first Uri replaces the background, the cover is hidden, and
     * the background layer is created if missing. The seekbar is refreshed for the current
     * fillMode, which the custom-image button set to BLUR.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            val uris = data.getParcelableArrayListExtra<Uri>(selectUrisKey)
            if (uris != null && !uris.isEmpty()) {
                // Only the first picked Uri is used; an empty or missing list does nothing.
                val uri = uris[0]
                setCoverVisible(false)
                if (backgroundLayer == null) {
                    backgroundLayer = BackgroundLayer(requireContext(), masterEditor)
                    if (layerManager!!.addLayer(backgroundLayer)) {
                        layerManager!!.moveLayerTo(0)
                    }
                }
                val request = backgroundLayer!!.loadImage(uri)
                startRequest(request)
                updateSeekbarForMode()
                selectionMode = SelectionMode.CUSTOM_IMAGE
                resetSelection()
            }
        }
    }

    /**
     * Dispatches on the clicked view's id; most branches also end eyedropper mode through
     * onAbsorbCancel(false).
     */
    override fun onClick(view: View?) {
        val id = view!!.id
        // "No background": sticker back to the default position with selection off, ratio back to
        // 9:16, all highlights cleared, cover hidden and background made transparent.
        if (id == R.id.editor_cutout_background_null) {
            val sticker = stickerView
            if (sticker != null) {
                sticker.setDefaultPosition(true)
                masterEditor!!.setSelectEnable(false)
                stickerView!!.setSelectEnable(false)
            }
            ratio = 0.5625f
            editorView.setRadio(ratio)
            selectionMode = SelectionMode.NONE
            titleAdapter!!.setSelectPosition(-1)
            cutoutBackgroundAdapter!!.setSelectPosition(-1)
            stencilAdapter!!.setSelectPosition(-1)
            backgroundColorAdapter!!.setSelectPosition(-1)
            setCoverVisible(false)
            backgroundLayer?.setTransparent(true)
            onAbsorbCancel(false)
        } else if (id == R.id.editor_cutout_background_custom_image) {
            fillMode = FillMode.BLUR
            launchPicker(requestCode)
            backgroundColorAdapter!!.setSelectPosition(-1)
            onAbsorbCancel(false)
        } else if (id == R.id.editor_cutout_background_custom_color) {
            fillMode = FillMode.TRANSPARENCY
            showColorPicker()
            backgroundColorAdapter!!.setSelectPosition(-1)
            strokeColorAdapter!!.setSelectPosition(-1)
            updateSeekbarForMode()
            setCoverVisible(false)
            onAbsorbCancel(false)
        } else if (id == R.id.editor_cutout_background_absorb_color) {
            isAbsorbing = true
            backgroundColorAdapter!!.setSelectPosition(-1)
            resetSelection()
            updateSeekbarForMode()
            if (absorbedColor != -1) {
                backgroundAbsorbColor.setCircleBackgroundColor(absorbedColor)
            }
            strokeColorAdapter!!.setSelectPosition(-1)
            backgroundAbsorbColor.setImageResource(R.drawable.editor_ic_absorb_selected)
            val sticker = stickerView
            if (sticker != null) {
                val layer = sticker.getSelectedElement() as StickerElement?
                if (layer != null) {
                    layer.setAbsorbing(true)
                    layer.setState(8)
                    layer.setStrokeAbsorbed(true)
                }
                stickerView!!.setAbsorbMode(true)
                stickerView!!.setAbsorbEnable(true)
            }
            setCoverVisible(false)
            // It goes to the stroke only in stroke mode with a stroke option other than 0;
            // otherwise it fills the background.
            if (pickerMode == PickerMode.STROKE && selectedLayerIndex > 0) {
                val s = stickerView
                if (s != null) {
                    val layer = s.getSelectedElement() as StickerElement?
                    layer?.setStrokeColor(absorbedColor, true)
                }
            } else {
                backgroundLayer?.setBackgroundColor(absorbedColor)
            }
        } else if (id == R.id.editor_cutout_background_background) {
            pickerMode = PickerMode.BACKGROUND
            fillMode = FillMode.TRANSPARENCY
            val bg = backgroundLayer
            if (bg != null) {
                if (bg.isColorBackground()) {
                    backgroundAbsorbColor.setCircleBackgroundColor(bg.getBackgroundColor())
                } else {
                    backgroundAbsorbColor.setCircleBackgroundColor(customColor)
                }
            }
            seekbarTitle.text = resources.getText(R.string.editor_transparency)
            backgroundCustomImage.visibility = View.VISIBLE
            strokeColorRecycler.visibility = View.GONE
            backgroundRecyclerColor.visibility = View.VISIBLE
            recyclerStroke.visibility = View.GONE
            llCutoutBackgroundTitle.visibility = View.VISIBLE
            val item = selectedItem
            if (item != null) {
                val type = item.type
                if (type == BackgroundKind.COLOR) {
                    llCutoutBackgroundColor.visibility = View.VISIBLE
                    stencilRecycler.visibility = View.GONE
                    backgroundRecycler.visibility = View.GONE
                } else if (type == BackgroundKind.STENCIL) {
                    stencilRecycler.visibility = View.VISIBLE
                    backgroundRecycler.visibility = View.GONE
                    llCutoutBackgroundColor.visibility = View.GONE
                } else if (type == BackgroundKind.BACKGROUND) {
                    stencilRecycler.visibility = View.GONE
                    backgroundRecycler.visibility = View.VISIBLE
                    llCutoutBackgroundColor.visibility = View.GONE
                }
            }
            setTextColor(backgroundBackground, true)
            setTextColor(backgroundStroke, false)
            updateSeekbarForMode()
        } else if (id == R.id.editor_cutout_background_stroke) {
            pickerMode = PickerMode.STROKE
            val sticker = stickerView
            if (sticker != null) {
                val layer = sticker.getSelectedElement() as StickerElement?
                if (layer != null && layer.strokeAbsorbed) {
                    backgroundAbsorbColor.setCircleBackgroundColor(layer.getStrokeColor())
                } else {
                    backgroundAbsorbColor.setCircleBackgroundColor(absorbColorCache)
                }
            }
            backgroundCustomImage.visibility = View.GONE
            recyclerStroke.visibility = View.VISIBLE
            strokeColorRecycler.visibility = View.VISIBLE
            backgroundRecyclerColor.visibility = View.GONE
            llCutoutBackgroundTitle.visibility = View.GONE
            stencilRecycler.visibility = View.GONE
            backgroundRecycler.visibility = View.GONE
            if (selectedLayerIndex != 0) {
                fillMode = FillMode.TRANSPARENCY
                llCutoutBackgroundColor.visibility = View.VISIBLE
                seekbarTitle.text = resources.getText(R.string.editor_stroke_size)
            } else {
                fillMode = FillMode.STROKE
                llCutoutBackgroundColor.visibility = View.INVISIBLE
                seekbarTitle.text = resources.getText(R.string.editor_transparency)
            }
            setTextColor(backgroundBackground, false)
            setTextColor(backgroundStroke, true)
            // This last assignment decides the mode. Option 2 gives STROKE with the 0–15 range,
            // while option 0 or -1 gives TRANSPARENCY, whatever the branch above set.
            fillMode = if (selectedLayerIndex != -1 && selectedLayerIndex != 0) {
                FillMode.STROKE
            } else {
                FillMode.TRANSPARENCY
            }
            updateSeekbarForMode()
            onAbsorbCancel(false)
        } else if (id == R.id.editor_cutout_background_cancel) {
            onAbsorbCancel(false)
            val l = listener
            if (l != null) {
                l.onBackgroundCancel()
                dismiss()
            }
        } else if (id == R.id.editor_cutout_background_ok) {
            onAbsorbCancel(false)
            if (listener != null) {
                applySave()
            }
        }
    }

    /**
     * Forces the next list delivery into replace mode and clears any pending auto-apply.
     * categories[position] must exist, because it is indexed directly.
     */
    override fun onTitleSelected(position: Int) {
        reloadPending = true
        pendingStencilSelect = false
        val category = categories[position]
        selectedItem = category
        selectedGroupName = category.groupName
        // The position is compared with the kind constants: position 0 loads hot stencils and
        // position 1 shows colors. Other positions use the category's own type to pick a group
        // query.
        if (position == BackgroundKind.STENCIL) {
            backgroundKind = BackgroundKind.STENCIL
            loadStencils(category.groupName, true)
        } else if (position == BackgroundKind.COLOR) {
            backgroundKind = BackgroundKind.COLOR
        } else {
            val type = category.type
            if (type == BackgroundKind.STENCIL) {
                backgroundKind = BackgroundKind.STENCIL
                loadStencils(category.groupName, false)
            } else if (type == BackgroundKind.BACKGROUND) {
                backgroundKind = BackgroundKind.BACKGROUND
                stencilRecycler.visibility = View.GONE
                backgroundRecycler.visibility = View.VISIBLE
                loadBackgroundGroup(category.groupName)
            }
        }
        updateViewVisibility(backgroundKind)
        titleAdapter!!.setSelectPosition(position)
        onAbsorbCancel(false)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * Only BLUR acts when the drag ends: it stores the radius and reloads the background image, so
     * the costly reload runs once per drag instead of once per step.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        when (fillMode) {
            FillMode.TRANSPARENCY -> {
            }

            FillMode.BLUR -> {
                val bg = backgroundLayer
                if (bg != null && !TextUtils.isEmpty(bg.getImagePath())) {
                    backgroundLayer!!.setBlurRadius(seekBar!!.progress)
                    val request = backgroundLayer!!.loadImage(backgroundLayer!!.getImageUri())
                    startRequest(request)
                }
            }

            FillMode.STROKE -> {
            }
        }
    }

    /**
     * TRANSPARENCY and STROKE update the selected element on every step, unless the change came
     * from updateSeekbarForMode.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        when (fillMode) {
            FillMode.TRANSPARENCY -> {
                val sticker = stickerView
                if (sticker != null && !isUpdatingSeekbar) {
                    val layer = sticker.getSelectedElement() as StickerElement?
                    layer?.setTransparency(progress)
                }
            }

            FillMode.BLUR -> {
            }

            FillMode.STROKE -> {
                val sticker = stickerView
                if (sticker != null && !isUpdatingSeekbar) {
                    val layer = sticker.getSelectedElement() as StickerElement?
                    if (layer != null) {
                        // Stroke size follows the same state-8 or single-element rule as the other
                        // stroke edits.
                        if (layer.getState() != 8 && stickerView!!.getElementCount() != 1) {
                            return
                        }
                        layer.setStrokeSize(progress, layer.getStrokeIndex())
                    }
                }
            }
        }
    }

    /**
     * Picking a background resets the stroke choice to option 0. Download state 0 starts a
     * download, state 1 waits for the running download; any other state applies the background
     * at once.
     */
    override fun onCutoutBackgroundClick(position: Int, cutout: CutoutBackground) {
        selectedIndex = position
        backgroundColorAdapter!!.setSelectPosition(-1)
        selectedLayerIndex = 0
        strokeAdapter!!.setSelectPosition(0)
        onAbsorbCancel(false)
        if (cutout.downloadState == 0) {
            downloadBackground(cutout, position)
        } else if (cutout.downloadState != 1) {
            applyBackground(cutout)
        }
    }

    /**
     * Same rules as a background click: the stroke resets to option 0, state 0 downloads, state 1
     * waits and any other state applies at once.
     */
    override fun onCutoutStencilClick(position: Int, stencil: CutoutStencil) {
        selectedIndex = position
        backgroundColorAdapter!!.setSelectPosition(-1)
        selectedLayerIndex = 0
        strokeAdapter!!.setSelectPosition(0)
        onAbsorbCancel(false)
        if (stencil.downloadState == 0) {
            downloadStencil(stencil, position)
        } else if (stencil.downloadState != 1) {
            applyStencil(stencil)
        }
    }

    /**
     * The item is marked state 1 first, so repeat clicks wait. The observer follows the work for
     * the view's lifetime, but nothing is applied here: applying happens when a refreshed list
     * reaches onBackgroundsLoaded, or on a later click.
     */
    private fun downloadBackground(background: CutoutBackground?, position: Int) {
        if (background != null) {
            downloadFileName = background.fileName
            // Only a state change is made here; the background adapter shows it when the observer
            // calls notifyItemChanged.
            background.setDownloadState(1)
            val liveData = DownLoadSingleFileWork.enqueue(activity, background)
            if (liveData != null) {
                liveData.observe(viewLifecycleOwner) { workInfo ->
                    if (workInfo != null) {
                        when (workInfo.state) {
                            // Success clears need-download and marks the item state 2, ready to
                            // apply.
                            WorkInfo.State.SUCCEEDED -> {
                                background.setNeedDownload(0)
                                background.setDownloadState(2)
                            }

                            // While running, auto-apply is armed for the next list delivery.
                            WorkInfo.State.RUNNING -> {
                                pendingStencilSelect = true
                                background.setDownloadState(1)
                            }

                            // Failure resets the item to state 0 so a click starts a new download,
                            // and turns off auto-apply.
                            WorkInfo.State.FAILED -> {
                                pendingStencilSelect = false
                                background.setNeedDownload(1)
                                background.setDownloadProgress(0)
                                background.setDownloadState(0)
                            }

                            else -> {}
                        }
                        cutoutBackgroundAdapter?.notifyItemChanged(position)
                    }
                }
            }
        }
    }

    /**
     * Works like downloadBackground but also tracks progress and shows a toast on failure; each
     * change is pushed to the stencil adapter with updateItem.
     */
    private fun downloadStencil(stencil: CutoutStencil?, position: Int) {
        if (stencil != null) {
            downloadFileName = stencil.fileName
            stencil.setDownloadState(1)
            val liveData = DownLoadMultipleFileWork.enqueue(activity, stencil)
            if (liveData != null) {
                liveData.observe(viewLifecycleOwner) { workInfo ->
                    if (workInfo != null) {
                        // Example: a RUNNING update whose progress key holds 40 leaves the stencil
                        // at state 1 with progress 40; success sets 100 and failure sets 0.
                        val progress = workInfo.progress
                        downloadProgress = stencil.downloadProgress
                        when (workInfo.state) {
                            WorkInfo.State.SUCCEEDED -> {
                                downloadProgress = 100
                                stencil.setNeedDownload(0)
                                stencil.setDownloadState(2)
                            }

                            WorkInfo.State.RUNNING -> {
                                pendingStencilSelect = true
                                downloadProgress = progress.getInt("key-download-multiple-progress", 0)
                                stencil.setDownloadState(1)
                            }

                            WorkInfo.State.FAILED -> {
                                pendingStencilSelect = false
                                stencil.setNeedDownload(1)
                                stencil.setDownloadProgress(0)
                                stencil.setDownloadState(0)
                                downloadProgress = 0
                                Toast.makeText(activity, "Download failed ", Toast.LENGTH_SHORT).show()
                            }

                            else -> {}
                        }
                        // Other states, such as ENQUEUED, keep the stencil's stored progress,
                        // because downloadProgress was read from it above.
                        stencil.setDownloadProgress(downloadProgress)
                        stencilAdapter!!.updateItem(stencil, position)
                    }
                }
            }
        }
    }

    /**
     * Background mode fills the background and clears the stencil and background selection; stroke
     * mode goes through saveStrokeColorItem.
     */
    override fun onColorClick(color: Int, position: Int, colorString: String) {
        val mode = pickerMode
        if (mode == PickerMode.BACKGROUND) {
            setCoverVisible(false)
            // With -1, a later download completion can't auto-apply an item over this color.
            selectedIndex = -1
            fillMode = FillMode.TRANSPARENCY
            backgroundLayer?.setBackgroundColor(color)
            updateSeekbarForMode()
            backgroundColorAdapter!!.setSelectPosition(position)
            resetSelection()
            onAbsorbCancel(false)
        } else if (mode == PickerMode.STROKE) {
            saveStrokeColorItem(color, colorString, position)
        }
    }

    /**
     * Only acts while absorbing: it restores the idle icon, turns off the sticker layer's absorb
     * mode and redraws the layer. The refresh argument goes only to the super call.
     */
    override fun onAbsorbCancel(refresh: Boolean) {
        super.onAbsorbCancel(refresh)
        if (isAbsorbing) {
            isAbsorbing = false
            backgroundAbsorbColor.setImageResource(R.drawable.editor_ic_absorb)
            val sticker = stickerView
            if (sticker != null) {
                sticker.setAbsorbMode(false)
                sticker.setAbsorbEnable(false)
                sticker.invalidateLayer()
            }
        }
    }

    /**
     * Gets the eyedropper color and updates the swatch. Background mode fills the background and
     * remembers the color in customColor. Stroke mode caches it and recolors the editable
     * element's stroke.
     */
    override fun onAbsorbColor(color: Int) {
        super.onAbsorbColor(color)
        absorbedColor = color
        backgroundAbsorbColor.setCircleBackgroundColor(color)
        val sticker = stickerView!!
        // 0 and 8 are the values of View.VISIBLE and View.GONE; in either case the cover layer is
        // hidden. stickerView and coverLayer must both exist because of !!.
        if (sticker.getVisibility() == 0 || sticker.getVisibility() == 8) {
            coverLayer!!.setVisibility(View.INVISIBLE)
        }

        val mode = pickerMode
        if (mode == PickerMode.BACKGROUND) {
            val bg = backgroundLayer
            if (bg != null) {
                customColor = color
                bg.setBackgroundColor(color)
            }
        } else if (mode == PickerMode.STROKE) {
            absorbColorCache = color
            val colorString = CutoutUtils.toColorString(color)
            val layer = stickerView!!.getSelectedElement() as StickerElement?
            if (layer != null && !TextUtils.isEmpty(colorString)) {
                if (layer.getState() != 8 && stickerView!!.getElementCount() != 1) {
                    return
                }
                val stroke = layer.getStroke()
                stroke.setColor(color)
                stroke.setColorString(colorString)
                layer.setStroke(stroke)
            }
        }
    }

    /**
     * Hides the cover if it is visible with no selection mode, or if the background layer reports
     * a type other than 5. A non-null element then switches the seekbar to transparency and syncs
     * both stroke lists.
     */
    override fun onElementSelected(element: StickerElement?) {
        super.onElementSelected(element)
        val coverShownWithoutSelection = selectionMode == SelectionMode.NONE && coverLayer != null &&
                coverLayer!!.getVisibility() == 0
        val coverShownOverBackground = backgroundLayer != null && coverLayer!!.getVisibility() == 0 &&
                backgroundLayer!!.getBackgroundType() != 5
        if (coverShownWithoutSelection || coverShownOverBackground) {
            setCoverVisible(false)
        }
        // A preset stroke color is highlighted only when it isn't custom, wasn't absorbed and the
        // stroke option isn't 0; otherwise no color is highlighted.
        if (element != null) {
            fillMode = FillMode.TRANSPARENCY
            updateSeekbarForMode()
            val sticker = stickerView
            if (sticker != null) {
                val stickerElement = sticker.getSelectedElement() as StickerElement?
                if (stickerElement != null) {
                    val isCustom = stickerElement.isStrokeColorCustom()
                    if (!isCustom && !stickerElement.strokeAbsorbed && stickerElement.getStrokeIndex() != 0) {
                        strokeColorAdapter!!.setSelectColor(stickerElement.getStrokeColor())
                        strokeColorRecycler.X1(stickerElement.getStrokeColorPosition())
                    } else {
                        strokeColorAdapter!!.setSelectPosition(-1)
                        strokeColorRecycler.X1(-1)
                    }
                    strokeAdapter!!.setSelectPosition(stickerElement.getStrokeIndex())
                    recyclerStroke.X1(stickerElement.getStrokeIndex())
                }
            }
        }
    }

    /**
     * selectedLayerIndex changes even when the edit is refused. The chosen option is applied only
     * to an element in state 8 or to the only element.
     */
    override fun onStrokeClick(strokePosition: Int) {
        selectedLayerIndex = strokePosition
        val stroke = strokeOptions[strokePosition]
        val sticker = stickerView
        if (sticker != null) {
            val layer = sticker.getSelectedElement() as StickerElement?
            // 只有贴纸处于编辑状态或仅有一个贴纸时才可修改描边
            if (layer != null && (layer.getState() == 8 || stickerView!!.getElementCount() == 1)) {
                layer.setStrokeIndex(strokePosition)
                layer.setStroke(stroke)
                // Option 0 hides the color row and goes back to transparency; other options show
                // the row, switch to stroke size and scroll to the option's color.
                if (strokePosition == 0) {
                    llCutoutBackgroundColor.visibility = View.INVISIBLE
                    fillMode = FillMode.TRANSPARENCY
                    updateSeekbarForMode()
                } else {
                    fillMode = FillMode.STROKE
                    updateSeekbarForMode()
                    strokeColorAdapter!!.setSelectColor(Color.parseColor(stroke.colorString))
                    val layoutManager = strokeColorRecycler.layoutManager as LinearLayoutManager
                    // stroke.colorString goes through Color.parseColor, and the list scrolls so
                    // the item at colorPosition sits 360 px from the start.
                    layoutManager.scrollToPositionWithOffset(stroke.colorPosition, referenceWidth / 2)
                    llCutoutBackgroundColor.visibility = View.VISIBLE
                }
                strokeAdapter!!.setSelectPosition(strokePosition)
                return
            }
            Toast.makeText(activity, resources.getString(R.string.editor_select_sticker_tip), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Gives a stroke-less element stroke option 0, remembers it as the element to copy from, and
     * reloads its image path as a replacement.
     */
    override fun onStickerReplace() {
        super.onStickerReplace()
        val sticker = stickerView
        if (sticker != null) {
            val layer = sticker.getSelectedElement() as StickerElement?
            if (layer != null) {
                if (layer.getStroke() == null) {
                    val strokes = strokeOptions
                    if (strokes != null && strokes.size > 0) {
                        layer.setStroke(strokeOptions[0])
                    }
                }
                // Read by onStickerReplaced once the replacement has loaded.
                hasPendingSticker = true
                pendingSticker = layer
                stickerView!!.setEditingElement(layer)
                loadStickerImage(layer.getImagePath(), true)
            }
        }
    }

    /**
     * Copies the remembered element's settings onto the last element, selects it and forces state
     * 8, then clears the pending pair. It makes sure the sticker layer is visible.
     */
    override fun onStickerReplaced() {
        super.onStickerReplaced()
        val sticker = stickerView
        if (sticker != null) {
            val currentLayer = sticker.getLastElement()
            val previous = pendingSticker
            if (previous != null && currentLayer != null && hasPendingSticker) {
                // Runs only when a replacement was requested and both elements exist; otherwise
                // the pending state is left unchanged.
                currentLayer.copyFrom(previous)
                stickerView!!.selectElement(currentLayer)
                val selected = stickerView!!.getSelectedElement() as StickerElement?
                if (selected != null && selected.getState() != 8) {
                    stickerView!!.unselectAll()
                    selected.setState(8)
                }
                hasPendingSticker = false
                pendingSticker = null
            }
            val cs = stickerView
            if (cs != null) {
                if (cs.getVisibility() != 0) {
                    // 0 is View.VISIBLE.
                    stickerView!!.setVisibility(0)
                }
            }
        }
    }

    /**
     * Int constants grouped in an annotation's companion; private setters stop other classes from
     * changing them. Values 0 and 1 are also compared with title positions in onTitleSelected.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class BackgroundKind {
        companion object {
            var STENCIL = 0
                private set
            var COLOR = 1
                private set
            var BACKGROUND = 2
                private set
        }
    }

    /**
     * Values for selectionMode: applyStencil, applyBackground, onActivityResult and onClick set
     * it, and onElementSelected checks for NONE.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class SelectionMode {
        companion object {
            var NONE = 0
                private set
            var CUSTOM_IMAGE = 1
                private set
            private var CUSTOM_COLOR = 2
            private var ABSORB_COLOR = 3
            var STENCIL = 4
                private set
            var BACKGROUND = 5
                private set
        }
    }

    /**
     * Decides what the seekbar edits: sticker transparency, background blur or stroke size.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class FillMode {
        companion object {
            var TRANSPARENCY = 0
                private set
            var BLUR = 1
                private set
            var STROKE = 2
                private set
        }
    }

    /**
     * Tab that color, absorb and popup results go to: the background or the selected sticker's
     * stroke.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class PickerMode {
        companion object {
            var BACKGROUND = 0
                private set
            var STROKE = 1
                private set
        }
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class EditorMode {
        companion object {
            private var FIRST = 1
            var SECOND = 2
                private set
            private var THIRD = 3
            private var FOURTH = 4
            private var FIFTH = 5
            private var SIXTH = 6
            private var SEVENTH = 7
            private var EIGHTH = 8
        }
    }

    /**
     * Host callbacks. onBackgroundSaved gets the current ratio and the saved pixel size;
     * onBackgroundCancel is called just before the dialog is dismissed.
     */
    interface OnCutoutBackgroundListener {
        fun onBackgroundSaved(uri: Uri?, ratio: Float, width: Int, height: Int)

        fun onBackgroundCancel()
    }

    /**
     * Inner class, so it can reach the progress bar, listener, cutoutImage and ratio of the
     * fragment that started the save.
     */
    private inner class CutoutSaveCallbackImpl : RequestListener, ResultCallback<Uri> {
        /**
         * Hides the progress bar, reports the save if there is a listener and a config, and
         * dismisses the dialog even when uri is null.
         */
        override fun onResult(uri: Uri?) {
            backgroundProgressBar.visibility = View.GONE
            if (listener != null && cutoutImage != null) {
                val size = cutoutImage!!.getSize()
                listener!!.onBackgroundSaved(uri, ratio, size.width, size.height)
            }
            dismiss()
        }

        override fun onRequestStart() {
        }

        override fun onRequestProgress(request: Request<*, *, *>, progress: Int) {
        }
    }
}
