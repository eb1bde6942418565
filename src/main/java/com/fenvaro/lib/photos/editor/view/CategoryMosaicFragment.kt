/*
 * Runs the mosaic-brush panel of the photo editor: it lists built-in mosaic styles followed by
 * labels from a database, and forwards brush, eraser, size, angle, undo/redo and compare input to
 * the ImageProcessController taken from the hosting activity. onCreate takes the controllers and
 * existing mask paths from the activity, then onViewCreated reads the arguments, binds views and
 * runs setupEditor, which starts loadData. loadData observes the labels, checks downloaded files
 * off the main thread and rebuilds two parallel lists whose positions match the adapter. Picking a
 * style either applies it at once or starts a download whose progress updates that item. OK turns
 * the controller's points into an EditLayer2 and commits; cancel, or leaving without OK, resets
 * the controller, and isApply decides which of these onDestroyView still has to do.
 */
package com.fenvaro.lib.photos.editor.view

import adapter.MosaicAdapter
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.RectF
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.Toast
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
import androidx.work.WorkInfo
import brush.BrushPath
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork
import com.fenvaro.lib.photos.editor.R
import app.editor.callback.EditorController
import app.editor.callback.ImageProcessController
import app.editor.callback.VisibilityCallback
import data.viewmodel.DataDao
import data.viewmodel.DataViewModel
import data.viewmodel.DatabaseHolder
import app.editor.state.EditHistory
import app.editor.state.EditLayer
import app.editor.state.EditLayer2
import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import entity.Label
import mosaic.MosaicParams
import tool.ToolType
import util.DensityUtils
import kotlin.coroutines.CoroutineContext

/**
 * Implementing CoroutineScope lets loadData call launch directly on the MainScope below, whose
 * children onDestroyView cancels.
 */
class CategoryMosaicFragment : Fragment(), View.OnClickListener, SeekBar.OnSeekBarChangeListener,
    VisibilityCallback, MosaicAdapter.Callback, CoroutineScope {

    /**
     * Set only when the hosting activity implements EditorController; otherwise it stays null and
     * every safe call on it does nothing.
     */
    private var editorController: EditorController? = null
    /**
     * Anything other than DEFAULT makes applyTheme recolor the panel; only WHITE also loads its
     * own colors in onCreate.
     */
    private var styleType = EditorController.BackgroundMode.DEFAULT
    private var mosaicController: ImageProcessController? = null

    private lateinit var tvMosaicSizeText: AppCompatTextView
    private lateinit var ivMosaicBrush: AppCompatImageView
    private lateinit var ivMosaicEraser: AppCompatImageView
    private lateinit var mMosaicSeekbar: AppCompatSeekBar
    private lateinit var mosaicRecycler: RecyclerView
    private lateinit var ivMosaicMore: AppCompatImageView
    private lateinit var ibMosaicUndo: AppCompatImageButton
    private lateinit var ibMosaicRedo: AppCompatImageButton
    private lateinit var tvMosaicTitle: AppCompatTextView
    private lateinit var ibMosaicCancel: AppCompatImageButton
    private lateinit var ibMosaicOk: AppCompatImageButton
    private lateinit var llMosaicMain: LinearLayoutCompat
    private lateinit var mosaicDegreeSeekbar: AppCompatSeekBar
    private lateinit var ivMosaicCompare: AppCompatImageView

    private var mosaicAdapter: MosaicAdapter? = null

    private var requestOption: RequestOptions? = null

    private var thumbRadius = 0

    /**
     * Set by OK and by finishEditing; onDestroyView resets the controller and restores effects
     * only while this is still false, so that work is not done twice.
     */
    private var isApply = false
    /**
     * Scratch value for the active download observer, written back into the label's progress at
     * the end of each callback.
     */
    private var progress = 0
    /**
     * True while a download work reports RUNNING. While it is true, the label observer leaves
     * showLabelList alone and instead re-applies the selected layer with the newly stored local
     * path, then clears the flag.
     */
    private var isDowning = false
    private var dataViewModel: DataViewModel? = null
    private var mosaicDownloader: DataDao? = null

    private var mTextColor = Color.BLACK
    private var mBackgroundColor = Color.WHITE
    private var progressColor = Color.BLACK
    private var thumbColor = Color.BLACK
    /**
     * Starts as 30 in dp; setupEditor converts it to pixels in place, and the size seekbar later
     * replaces it with its progress converted through DensityUtils.dp2px.
     */
    private var mMosaicWidth: Float = 30f

    /**
     * Replaced through setCropRect and stored by reference in the layer built on OK.
     */
    private var cropRectF = RectF()
    /**
     * Selects which seekbar is visible: FALLBACK_SIZE shows the size bar, DEFAULT_SIZE shows the
     * angle bar.
     */
    private var sizeMode = SizeMode.FALLBACK_SIZE
    /**
     * Undo/redo code read by updateUndoRedo; it starts at 3, so both buttons are disabled until
     * the controller reports a state.
     */
    private var currentState = StateMode.STATE_C
    /**
     * Adapter position of the chosen style; it is given back to the adapter when the brush is
     * picked again after the eraser.
     */
    private var selectIndex = 0
    private var degree = 10
    /**
     * Each drawable becomes a built-in Label placed before the database labels, so positions 0 to
     * 2 in both lists are always these built-ins.
     */
    private var degreeArray = intArrayOf(
        R.drawable.va_editor_mosaic_45_rotate,
        R.drawable.va_editor_mosaic_diagonal,
        R.drawable.va_editor_mosaic_horizontally
    )

    /**
     * Defaults used when the fragment has no arguments; parseArguments overwrites all four.
     */
    private var imageWidth = 720
    private var imageHeight = 1280
    private var viewWidth = 720f
    private var viewHeight = 1280f

    /**
     * Parameters of the selected style; its layer field holds the list position, which the label
     * observer reuses once a download finishes.
     */
    private var layer = MosaicParams()
    private var brushPath = BrushPath()
    private var editLayer = EditLayer()
    /**
     * Filled in onCreate from the editor's current step and handed unchanged to the EditLayer2
     * built on OK.
     */
    private val maskPaths = ArrayList<BrushPath?>()
    /**
     * EditLayer2 entries built on OK and passed to the effect controller's buildItems.
     */
    private val layers = ArrayList<EditLayer2>()
    /**
     * Built-in labels only, prepended to both lists below.
     */
    private var originLabelList = ArrayList<Label>()
    /**
     * Built-ins plus the latest database labels, refreshed on every emission, so it holds current
     * download states and paths.
     */
    private var downLabelList = ArrayList<Label>()
    /**
     * Same layout as downLabelList but left untouched while a download runs; the adapter shows
     * this list, so a position means the same label in both.
     */
    private var showLabelList = ArrayList<Label>()
    private val scope = MainScope()

    /**
     * Logs failures from the label coroutines instead of letting them propagate; the fragment's
     * tag is used as the log tag.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Log.e(
            tag,
            "error  =" + throwable.message
        )
    }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Not attached to the container; the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.va_sub_category_mosaic, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val activity = activity

        if (activity is EditorController) {
            editorController = activity
        }

        editorController?.apply {
            styleType = backgroundMode
            this@CategoryMosaicFragment.mosaicController = blurController
            // Copies the mask paths of the current step, if there is one, so the layer committed
            // on OK keeps them.
            getTransitionController()?.let {
                val entity = it.currentStep()
                if (entity != null) {
                    maskPaths.addAll(entity.maskPaths)
                }
            }
        }

        // For the other non-default modes the black-on-white defaults above stay in place.
        if (styleType == EditorController.BackgroundMode.WHITE) {
            mTextColor = ContextCompat.getColor(activity!!, R.color.editor_text_color)
            mBackgroundColor = ContextCompat.getColor(activity, R.color.editor_background_color)
        }
    }

    /**
     * Touches the lateinit views, so it has to run after bindView. The adapter and view model are
     * created before loadData because its observer uses both.
     */
    fun setupEditor() {
        thumbColor = ContextCompat.getColor(requireContext(), R.color.editor_thumb_color)
        progressColor = ContextCompat.getColor(requireContext(), R.color.editor_progress_color)
        // Converts the stored value in place; a second call would convert the pixel value again.
        mMosaicWidth = DensityUtils.dp2px(requireContext(), mMosaicWidth).toFloat()
        thumbRadius = resources.getDimensionPixelOffset(R.dimen.sticker_thumb_radius)
        val thumbSize = resources.getDimensionPixelSize(R.dimen.sticker_thumb_size)
        // Thumbnails are cropped to a square of thumbSize pixels and get corners rounded by
        // thumbRadius.
        requestOption = RequestOptions()
            .transform(MultiTransformation(CenterCrop(), RoundedCorners(thumbRadius)))
            .override(thumbSize, thumbSize)

        val layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        mosaicRecycler.layoutManager = layoutManager
        mosaicAdapter = MosaicAdapter(
            requireContext(),
            requestOption
        )
        mosaicRecycler.adapter = mosaicAdapter
        mosaicAdapter!!.setCallback(this)

        // Used by prepareMosaics to store labels whose files were reset.
        mosaicDownloader = DatabaseHolder.getInstance(
            activity
        ).dao
        // View model scoped to this fragment and built with the application factory.
        dataViewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(
                requireActivity().application
            )
        )[DataViewModel::class.java]

        // The panel opens in brush mode; with currentState 3 both undo and redo start disabled.
        ivMosaicBrush.isSelected = true
        ivMosaicEraser.isSelected = false
        updateUndoRedo()

        if (brushPath == null) {
            brushPath = BrushPath()
        }
        brushPath.setToolKind(ToolType.ToolKind.MOSAIC)

        // The angle goes to the controller only when the user releases the bar, not on each step
        // of a drag.
        mosaicDegreeSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                degree = seekBar.progress
                mosaicController?.apply {
                    setDegree(degree)
                }
            }

        })
        loadData()
        applyTheme()
    }

    /**
     * Each database emission launches a main-scope coroutine: files are checked on Default, then
     * the lists are rebuilt and either the first style is applied or the selected one is refreshed
     * after a download.
     */
    private fun loadData() {
        // built-in mosaic styles
        for (i in degreeArray) {
            val label = Label(-1L, "", "")
            label.iconRes = i
            label.needDownload = 0
            originLabelList.add(label)
        }
        dataViewModel!!.observeLabels().observe(viewLifecycleOwner) { labels: List<Label> ->
            launch(exceptionHandler) {
                withContext(Dispatchers.Default) {
                    prepareMosaics(labels)
                }
                // While a download is running, the displayed list is kept so the adapter does not
                // lose the item showing progress.
                if (!isDowning) {
                    showLabelList.clear()
                    showLabelList.addAll(originLabelList)
                    showLabelList.addAll(labels)
                }

                downLabelList.clear()
                downLabelList.addAll(originLabelList)
                downLabelList.addAll(labels)
                // Example: with 3 built-ins and a download started at position 4, layer.layer is
                // 4, so downLabelList[4] is the second database label, and its fresh localPath
                // becomes the layer path.
                withContext(Dispatchers.Main) {
                    if (isDowning) {
                        if (downLabelList != null && layer.layer < downLabelList.size) {
                            selectIndex = layer.layer
                            val mosaic = downLabelList[layer.layer]
                            layer.path = mosaic.localPath
                            mosaicController!!.apply {
                                updateMosaicParams(layer, false)
                            }
                        }
                        isDowning = false
                    } else {
                        // Runs on every emission made while nothing is downloading, so each one
                        // puts the first built-in style back as the reference and pushes the
                        // current brush width.
                        mosaicAdapter!!.updateItems(showLabelList)
                        mosaicController?.apply {
                            // default select first one
                            layer.refId = degreeArray[0]
                            updateBrushSize(mMosaicWidth, true)
                            setActive(true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Downloaded labels (needDownload 2) whose file is missing, shorter than 1000 bytes or has no
     * path are reset to not downloaded, and their path is cleared. The labels are changed in place before they are
     * copied into the lists.
     */
    private fun prepareMosaics(labels: List<Label>) {
        // Called on Dispatchers.Default; it changes the Label objects that both lists then share.
        for (mosaic in labels) {
            if (mosaic.needDownload == 2) {
                if (!TextUtils.isEmpty(mosaic.localPath)) {
                    val tmp = mosaic.localPath
                    val currentFile = File(tmp)
                    // Files under 1000 bytes are handled like missing files.
                    if (!currentFile.exists() || currentFile.length() < 1000) {
                        mosaic.needDownload = 1
                        mosaic.progress = 0
                        mosaic.downloadState = 0
                        if (!currentFile.exists() || currentFile.length() < 1000) {
                            currentFile.delete()
                        }
                        mosaic.localPath = ""
                        // Each reset label is written on its own thread, outside the coroutine.
                        Thread { mosaicDownloader?.insertLabel(mosaic) }.start()
                    }
                } else {
                    mosaic.needDownload = 1
                    mosaic.progress = 0
                    mosaic.downloadState = 0
                    deleteFile(mosaic.localPath)
                    Thread { mosaicDownloader?.insertLabel(mosaic) }.start()
                }
            }
        }
    }

    /**
     * position indexes downLabelList and showLabelList together, so both must have an entry there;
     * a stale shown item is refreshed from the current list.
     */
    override fun onMosaicSelected(position: Int) {
        /**
         * Mosaic选中
         */
        selectIndex = position
        val mosaic = downLabelList[position]
        val showSticker = showLabelList[position]
        if (mosaic.needDownload != showSticker.needDownload) {
            mosaicAdapter!!.updateItem(mosaic, position)
        }
        // Picking a style leaves eraser mode and puts the controller back into brush mode.
        if (!ivMosaicBrush.isSelected) {
            ivMosaicBrush.isSelected = true
            ivMosaicEraser.isSelected = false
            mosaicController?.apply {
                enterBrushMode()
            }
        }
        // Recorded before the branch so a download that finishes later can find this position
        // again.
        layer.layer = selectIndex
        // Labels still to download (needDownload 1) go through the download path. Every other one
        // is applied at once.
        if (mosaic.needDownload == 1) {
            downLabel2(mosaic, position)
        } else {
            mosaicController?.apply {
                // A positive ref id uses the brush path indexed by position with no file path;
                // otherwise a label with a local path uses that file, and any other label gets an
                // empty path.
                if (mosaic.getRefId() > 0) {
                    brushPath.setIndex(position)
                    layer.path = ""
                    layer.setRefId(mosaic.getRefId())
                    layer.brushPath = brushPath
                } else if (layer != null && !TextUtils.isEmpty(mosaic.localPath)) {
                    layer.path = mosaic.localPath
                } else {
                    layer.path = ""
                }
                updateMosaicParams(layer, false)
            }
        }
    }

    /**
     * Order matters: arguments set the sizes, bindView fills the lateinit views, and setupEditor
     * needs both.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        parseArguments()
        bindView(view)
        setupEditor()
    }

    /**
     * Bundle.getInt and getFloat give 0 for a missing key, so a bundle without these keys sets the
     * sizes to zero.
     */
    private fun parseArguments() {
        val arguments: Bundle? = getArguments()
        if (null != arguments) {
            imageWidth = arguments.getInt("key_image_width")
            imageHeight = arguments.getInt("key_image_height")
            viewWidth = arguments.getFloat("key_view_width")
            viewHeight = arguments.getFloat("key_view_height")
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun bindView(view: View) {
        llMosaicMain = view.findViewById(R.id.editor_mosaic_main)
        tvMosaicTitle = view.findViewById(R.id.editor_mosaic_title)
        ibMosaicCancel = view.findViewById(R.id.editor_mosaic_cancel)
        ibMosaicOk = view.findViewById(R.id.editor_mosaic_ok)
        ivMosaicBrush = view.findViewById(R.id.editor_mosaic_brush)
        ivMosaicEraser = view.findViewById(R.id.editor_mosaic_eraser)
        ibMosaicUndo = view.findViewById(R.id.editor_mosaic_undo)
        ibMosaicRedo = view.findViewById(R.id.editor_mosaic_redo)
        mMosaicSeekbar = view.findViewById(R.id.editor_mosaic_seekbar)
        tvMosaicSizeText = view.findViewById(R.id.editor_mosaic_size_text)
        ivMosaicMore = view.findViewById(R.id.editor_mosaic_more)
        mosaicDegreeSeekbar = view.findViewById(R.id.editor_mosaic_degree_seekbar)
        mosaicRecycler = view.findViewById(R.id.editor_mosaic_recycler)
        ivMosaicCompare = view.findViewById(R.id.editor_mosaic_compare)
        ibMosaicCancel.setOnClickListener(this)
        ibMosaicOk.setOnClickListener(this)
        ivMosaicBrush.setOnClickListener(this)
        ivMosaicEraser.setOnClickListener(this)
        mMosaicSeekbar.setOnSeekBarChangeListener(this)
        ibMosaicUndo.setOnClickListener(this)
        ibMosaicRedo.setOnClickListener(this)
        ivMosaicCompare.setOnClickListener(this)
        tvMosaicSizeText.setOnClickListener(this)
        ivMosaicMore.setOnClickListener(this)
        // Pressing shows the comparison and lifting ends it. Returning true consumes every event,
        // so the click listener set on this view does not fire from touches.
        ivMosaicCompare.setOnTouchListener { _: View?, event: MotionEvent ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                mosaicController?.setComparing(true)
            } else if (event.action == MotionEvent.ACTION_UP) {
                mosaicController?.setComparing(false)
            }
            true
        }
    }

    /**
     * SRC_ATOP tints only the drawable's opaque pixels, so the thumb and bar keep their shapes.
     */
    private fun tintSeekBar(seekBar: SeekBar) {
        val thumb = seekBar.thumb
        if (thumb != null) {
            thumb.setColorFilter(thumbColor, PorterDuff.Mode.SRC_ATOP)
        }
        val progress = seekBar.progressDrawable
        if (progress != null) {
            progress.setColorFilter(progressColor, PorterDuff.Mode.SRC_ATOP)
        }
    }

    /**
     * The default theme leaves the layout's own colors and icons unchanged.
     */
    private fun applyTheme() {
        if (styleType != EditorController.BackgroundMode.DEFAULT) {
            llMosaicMain.setBackgroundColor(mBackgroundColor)
            tvMosaicSizeText.setTextColor(mTextColor)
            tintSeekBar(mMosaicSeekbar)
            ivMosaicBrush.setColorFilter(mTextColor)
            ivMosaicEraser.setColorFilter(mTextColor)
            ibMosaicCancel.setColorFilter(mTextColor)
            ibMosaicOk.setColorFilter(mTextColor)
            tvMosaicTitle.setTextColor(mTextColor)
            ivMosaicCompare.setImageResource(R.mipmap.va_editor_compare)
            ibMosaicUndo.setImageResource(R.drawable.va_editor_undo_black_selector)
            ibMosaicRedo.setImageResource(R.drawable.va_editor_redo_black_selector)
        }
    }

    // Download state: 0 not downloaded, 1 downloading, 2 downloaded
    private fun downLabel2(mosaic: Label?, position: Int) {
        // A download starts only from state 0; further taps while it is downloading or already
        // downloaded do nothing. The observer is bound to the view lifecycle.
        if (mosaic != null) {
            if (mosaic.downloadState == 0) {
                mosaic.downloadState = 1
                val downData =
                    DownLoadSingleFileWork.enqueue(
                        activity,
                        mosaic
                    )
                if (downData != null) {
                    downData.observe(viewLifecycleOwner) { workInfo ->
                        val progressData = workInfo!!.progress
                        // Starts from the stored progress, so states other than the three handled
                        // keep the previous value.
                        progress = mosaic.progress
                        when (workInfo.state) {
                            WorkInfo.State.SUCCEEDED -> {
                                //下载成功
                                progress = 100
                                mosaic.needDownload = 0
                                mosaic.downloadState = 2
                                // Prefers the matching label from the refreshed list, which
                                // carries the stored path, and falls back to the downloaded object
                                // itself.
                                val existsLabel: Label = findDownloadedMatch(mosaic)

                                // After success the displayed list is resynced with the current
                                // list, so the positions again refer to the same objects.
                                showLabelList.clear()
                                showLabelList.addAll(downLabelList)
                                mosaicAdapter!!.updateItem(existsLabel, position)
                            }
                            WorkInfo.State.RUNNING -> {
                                //下载中
                                isDowning = true
                                progress =
                                    progressData.getInt("key-download-progress", 0)
                                mosaic.downloadState = 1
                            }
                            WorkInfo.State.FAILED -> {
                                //下载失败
                                isDowning = false
                                mosaic.needDownload = 1
                                mosaic.progress = 0
                                mosaic.downloadState = 0
                                progress = 0
                                Toast.makeText(
                                    activity,
                                    "Download failed ",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                            else -> {}
                        }
                        // Runs after every state, including success, so the item at position is
                        // redrawn with the downloaded object's progress after the matched label.
                        mosaic.progress = progress
                        mosaicAdapter!!.updateItem(mosaic, position)
                    }
                }
            }
        }
    }

    /**
     * Returns the first entry whose name equals the label's name, or the label itself when none
     * matches.
     */
    private fun findDownloadedMatch(label: Label): Label {
        for (sticker in downLabelList) {
            if (sticker.name == label.name) {
                return sticker
            }
        }
        return label
    }

    private fun deleteFile(path: String) {
        if (!TextUtils.isEmpty(path)) {
            val file = File(path)
            file.delete()
        }
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.editor_mosaic_brush) {
            ivMosaicBrush.isSelected = true
            ivMosaicEraser.isSelected = false
            // The brush restores the highlight on the chosen style, while the eraser clears it
            // with -1.
            mosaicAdapter!!.setSelectedIndex(selectIndex)
            mosaicController?.apply {
                enterBrushMode()
            }
        } else if (id == R.id.editor_mosaic_eraser) {
            ivMosaicBrush.isSelected = false
            ivMosaicEraser.isSelected = true
            mosaicAdapter!!.setSelectedIndex(-1)
            mosaicController?.apply {
                enterEraserMode()
            }
        } else if (id == R.id.editor_mosaic_ok) {
            // Set before committing so onDestroyView does not reset the controller.
            isApply = true

            // If no layer can be built, processing is switched off again and the panel closes the
            // same way as on cancel.
            mosaicController?.setProcessing(true)
            if (addMosaicLayer()) {
                editorController?.let {
                    val effectProvider = it.effectController
                    if (effectProvider != null) {
                        it.setOverlayList(effectProvider.buildItems(layers, true, false))
                    }
                }

                mosaicController?.apply {
                    commit()
                }
            } else {
                mosaicController?.setProcessing(false)
                finishEditing()
            }
        } else if (id == R.id.editor_mosaic_cancel) {
            finishEditing()
        } else if (id == R.id.editor_mosaic_undo) {
            // Undo and redo return the new state code, which then enables or disables the buttons.
            currentState = mosaicController?.undoMode!!
            updateUndoRedo()
        } else if (id == R.id.editor_mosaic_redo) {
            currentState = mosaicController?.redoMode!!
            updateUndoRedo()
        } else if (id == R.id.editor_mosaic_more || id == R.id.editor_mosaic_size_text) {
            // The size text and the more icon both toggle between the size and angle seekbars and
            // swap the label text.
            if (sizeMode == SizeMode.FALLBACK_SIZE) {
                mMosaicSeekbar.visibility = View.GONE
                mosaicDegreeSeekbar.visibility = View.VISIBLE
                tvMosaicSizeText.setText(R.string.rise_degree)
                sizeMode = SizeMode.DEFAULT_SIZE
            } else {
                mMosaicSeekbar.visibility = View.VISIBLE
                mosaicDegreeSeekbar.visibility = View.GONE
                tvMosaicSizeText.setText(R.string.font_size)
                sizeMode = SizeMode.FALLBACK_SIZE
            }
        }
    }

    /**
     * Returns false when either controller is missing or the controller has no points. Otherwise
     * it wraps one EditLayer in an EditLayer2, stores it in layers and hands it to the editor.
     */
    private fun addMosaicLayer(): Boolean {
        val params = mosaicController?.layers
        if (mosaicController == null || editorController == null || params.isNullOrEmpty()) {
            return false
        }

        val layer2 = EditLayer2()
        val tool = EditHistory.EditTool.MOSAIC
        layer2.tool = tool
        layer2.layers = ArrayList()
        // The mask list and brush path are shared by reference with this fragment, not copied.
        layer2.maskPaths = maskPaths
        layer2.brushPath = brushPath

        val layer = EditLayer()
        layer.height = imageWidth.toFloat()
        layer.scale = imageHeight.toFloat()
        layer.tool = tool
        layer.replacePoints(params)
        mosaicController?.apply {
            layer.cropLeft = cropLeft
            layer.cropTop = cropTop
            layer.feather = feather
            // Right and bottom come from the view size given in the arguments, not from the
            // controller.
            layer.cropRight = viewWidth
            layer.cropBottom = viewHeight
            layer.width = DensityUtils.dp2px(activity, 10f).toFloat()
        }
        // this.layer is the selected style's params; the local layer is the new EditLayer.
        layer.layer = this.layer.layer
        layer.path = this.layer.path
        layer.cropRect = cropRectF
        layer2.addLayer(layer)
        layers.add(layer2)

        editorController?.apply {
            setFilterOption(layer2)
        }


        return true
    }

    /**
     * Coroutines are cancelled first so no label update reaches the views being torn down. Without
     * OK or cancel the controller is reset and the effects are restored; the controller is
     * released in every case.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        scope.coroutineContext.cancelChildren()

        if (!isApply) {
            mosaicController?.reset()
            editorController?.apply {
                effectController?.let {
                    setItems(it.items, true)
                }
                showFragment(this@CategoryMosaicFragment)
            }
        }
        mosaicController?.release()
    }

    /**
     * Must be called before OK for the crop to reach the committed layer.
     */
    fun setCropRect(cropRectF: RectF) {
        this.cropRectF = cropRectF
    }

    /**
     * Marking isApply here keeps onDestroyView from resetting and restoring a second time.
     */
    private fun finishEditing() {
        isApply = true
        mosaicController?.reset()
        editorController?.apply {
            effectController?.let {
                setItems(it.items, true)
            }
            showFragment(this@CategoryMosaicFragment)
        }
    }

    /**
     * Only user drags are handled; the width goes to the controller with false while dragging and
     * with true on release below.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            mMosaicWidth = DensityUtils.dp2px(requireContext(), seekBar.progress.toFloat()).toFloat()
            mosaicController!!.updateBrushSize(mMosaicWidth, false)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        mMosaicWidth = DensityUtils.dp2px(requireContext(), seekBar.progress.toFloat()).toFloat()
        mosaicController!!.updateBrushSize(mMosaicWidth, true)
    }

    /**
     * The callback's value is used directly as the undo/redo code.
     */
    override fun onVisibilityChanged(visibility: Int) {
        currentState = visibility
        updateUndoRedo()
    }

    // 1: only redo available, 2: only undo available, 3: neither, otherwise both
    private fun updateUndoRedo() {
        // Code 3 matches StateMode.STATE_C, the initial state.
        when (currentState) {
            1 -> {
                ibMosaicRedo.isEnabled = true
                ibMosaicUndo.isEnabled = false
            }
            2 -> {
                ibMosaicRedo.isEnabled = false
                ibMosaicUndo.isEnabled = true
            }
            3 -> {
                ibMosaicRedo.isEnabled = false
                ibMosaicUndo.isEnabled = false
            }
            else -> {
                ibMosaicUndo.isEnabled = true
                ibMosaicRedo.isEnabled = true
            }
        }
    }

    /**
     * Integer codes for sizeMode, grouped under an annotation's companion object.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class SizeMode {
        companion object {
            val FALLBACK_SIZE = 0
            val DEFAULT_SIZE = 1
        }
    }

    /**
     * Only STATE_C is visible outside; it is the initial currentState.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class StateMode {
        companion object {
            private val STATE_A = 1
            private val STATE_B = 2
            val STATE_C = 3
        }
    }
}
