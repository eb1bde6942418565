/*
 * Set up in two stages. onCreate reads the arguments, picks the picture source, makes the
 * segmenter when the AI is on and creates a main-thread handler. onViewCreated then binds the
 * views and starts loading in a coroutine tied to the view's lifecycle. A message with what 1 on
 * that handler runs showCutout, which puts the AI result on the canvas. Each click changes the
 * canvas mode or the AI state and ends in updateBottomMenu, which redraws the tool row from ready,
 * aiEnabled, originalBitmap and the shape panel. Save writes the PNG on the IO dispatcher; onSaved
 * then fills the parameter, calls the listener and closes the screen when dismissCutout allows it.
 */
package com.fenvaro.aicutoutlib

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.theme.ThemeUtil
import com.fenvaro.aicutoutlib.view.AiCutout2View
import com.fenvaro.cutout.model.CutoutParameter
import com.fenvaro.cutout.view.DetailView
import com.fenvaro.media.grapher.seg.SimpleSegmenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import model.CutoutGroupItem
import model.CutoutShapeItem
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * The AI cutout screen: loads the picture (file path or content Uri) and its shapes, removes the
 * background with the segmentation model, and lets the user mend the cutout with the tools of
 * AiCutout2View: lasso (keeps the part drawn around), brush (paints the picture back), eraser
 * (clears), shapes (keeps the part inside a shape); the AI switch shows the cutout or the whole
 * picture; undo and redo step through the view's history of strokes and shapes. Save hands the cutout, saved as a PNG, to its CutoutListener, with a parameter that
 * lets the cutout be edited again. Shown as a dialog, or embedded when its host adds it into a
 * container.
 */
class AiCutout2DialogFragment : DialogFragment(), View.OnClickListener, DetailView.OnCutoutListener,
    SeekBar.OnSeekBarChangeListener {

    /**
     * The host's side; this fragment calls onSaveResult after a save and onDismiss when it closes.
     */
    interface CutoutListener {
        /**
         * filePath is the absolute path of the PNG written under filesDir/cutout; parameter is the
         * one onSaved filled, which is the set one when there was one.
         */
        fun onSaveResult(bitmap: Bitmap, filePath: String, parameter: CutoutParameter)

        fun onSaveMaskWithParameter(mask: Bitmap, bitmap: Bitmap, parameter: CutoutParameter)

        fun onSaveWithParameter(bitmap: Bitmap, filePath: String, parameter: CutoutParameter)

        fun onSaveResultAlt(bitmap: Bitmap?, filePath: String, parameter: CutoutParameter)

        /**
         * Reaches the host at most once per fragment, through notifyDismiss, whether the dialog is
         * dismissed or the embedded fragment is removed.
         */
        fun onDismiss()
    }

    val logTag = "AiCutout2DialogFragment"

    // The picture: a path, or a content Uri; a source set through the setters wins over the
    // arguments.
    var imagePath: String? = null
    /**
     * Setting imageUri before onCreate makes isUri true there, whatever the arguments say.
     */
    var imageUri: Uri? = null

    // The picture's size as its EXIF data tells it, read while loading.
    var lastIndex = 0
    var lastAiIndex = 0
    var themeMode: String? = null
    var screenWidth = 0
    /**
     * Made in onCreate only when aiEnabled is true at that point; otherwise startSegmentation
     * makes one on first need and keeps it.
     */
    var segmenter: SimpleSegmenter? = null
    var handler: Handler? = null
    /**
     * True while the canvas shows the AI cutout; the AI button toggles it, and the brush is
     * enabled only while it holds.
     */
    var aiEnabled = true

    // The shape groups: the ids of each group's shapes and its title, in the order of the
    // cutout_shape_* arrays.
    val shapeIds: Array<IntArray> = arrayOf(
        intArrayOf(0, 1, 2, 3), intArrayOf(4, 5, 6), intArrayOf(7, 8, 9),
        intArrayOf(10, 11, 12), intArrayOf(13, 14, 15), intArrayOf(16, 17, 18)
    )
    /**
     * titleIds[i] is the title of shapeIds[i]. There are six groups holding the ids 0 to 18 in
     * order: four in the first group, three in each of the others.
     */
    val titleIds: IntArray = intArrayOf(
        R.string.cutout_shape_base, R.string.cutout_shape_animal, R.string.cutout_shape_plant,
        R.string.cutout_shape_letter, R.string.cutout_shape_vehicle, R.string.cutout_shape_fruit
    )

    /**
     * Set through setListener; every call on it is null-checked, so a screen with no listener
     * still saves and closes.
     */
    private var listener: CutoutListener? = null
    /**
     * True for a content Uri source; decides whether onSaved records imageUri or imagePath as the
     * title.
     */
    private var isUri = false
    /**
     * From key_dismiss_cutout, true when absent; decides whether a successful save closes the
     * screen.
     */
    private var dismissCutout = true
    private var whiteBackground = false
    private var cutoutParameter: CutoutParameter? = null
    /**
     * Guards notifyDismiss so the host hears onDismiss only once, even if more than one closing
     * path reaches it.
     */
    private var dismissNotified = false

    private val shapeGroups: MutableList<CutoutGroupItem> = ArrayList()
    private val shapeDatas: MutableList<CutoutShapeItem> = ArrayList()
    /**
     * originalBitmap is the whole picture and aiResult is the segmenter's cutout; both have public
     * setters, and startSegmentation does nothing while originalBitmap is null.
     */
    private var originalBitmap: Bitmap? = null
    private var aiResult: Bitmap? = null
    /**
     * Set through setReady or by runSegmentationDynamic; updateBottomMenu hides the progress view
     * and allows saving only once it is true.
     */
    private var ready = false
    private var lastTimeUpTime = 0L

    private lateinit var aiCutoutView: AiCutout2View
    private lateinit var progressView: View
    private lateinit var saveView: View
    private lateinit var undoView: View
    private lateinit var redoView: View
    private lateinit var aiTool: TextView
    private lateinit var lassoTool: TextView
    private lateinit var brushTool: TextView
    private lateinit var eraserTool: TextView
    private lateinit var shapeTool: TextView
    private lateinit var shapePanel: View
    private lateinit var sizeBar: SeekBar
    private lateinit var shapeList: RecyclerView
    /**
     * Made in onViewCreated, so it is null before the view exists.
     */
    private var titleAdapter: CutoutTitleAdapter? = null
    private var shapeAdapter: CutoutShapeAdapter? = null

    fun setListener(listener: CutoutListener?) {
        this.listener = listener
    }

    fun setCutoutParameter(cutoutParameter: CutoutParameter?) {
        this.cutoutParameter = cutoutParameter
    }

    /**
     * aiCutoutView is lateinit, so calling this before onViewCreated throws.
     */
    fun getAiCutoutView(): AiCutout2View = aiCutoutView

    fun setAiBitmap(bitmap: Bitmap?) {
        aiResult = bitmap
    }

    fun getAiBitmap(): Bitmap? = aiResult

    fun getOriginalBitmap(): Bitmap? = originalBitmap

    fun setOriginalBitmap(bitmap: Bitmap?) {
        originalBitmap = bitmap
    }

    fun getShapeGroups(): MutableList<CutoutGroupItem> = shapeGroups

    fun getShapeDatas(): MutableList<CutoutShapeItem> = shapeDatas

    fun getTitleAdapter(): CutoutTitleAdapter? = titleAdapter

    fun setReady(ready: Boolean) {
        this.ready = ready
    }

    fun setLastTimeUpTime(time: Long) {
        lastTimeUpTime = time
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments fill only what the setters left empty: imagePath only for a path source, and
        // imageUri only for a Uri source whose imageUri string is present.
        arguments?.let { args ->
            isUri = args.getBoolean("isUri", false)
            dismissCutout = args.getBoolean("key_dismiss_cutout", true)
            whiteBackground = args.getBoolean("key_default_background_white", false)
            if (imagePath == null && !isUri) {
                imagePath = args.getString("imagePath")
            }
            if (imageUri == null && isUri && args.getString("imageUri") != null) {
                imageUri = Uri.parse(args.getString("imageUri"))
            }
        }
        // A Uri set before onCreate makes this a Uri source even when the arguments say isUri
        // false. For example, with isUri false, imagePath "a" in the arguments and a Uri set, both
        // are kept, but onSaved records the Uri.
        if (imageUri != null) {
            isUri = true
        }
        if (aiEnabled) {
            segmenter = SimpleSegmenter()
        }
        // 1: the cutout is ready to be shown.
        handler = Handler(Looper.getMainLooper()) { message ->
            if (message.what == 1) {
                showCutout()
            }
            // Every message counts as handled, so messages with other what values are dropped.
            true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ai_cutout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // whiteBackground comes from key_default_background_white, read in onCreate, which runs
        // before this.
        if (whiteBackground) {
            view.setBackgroundColor(Color.WHITE)
        }
        aiCutoutView = view.findViewById(R.id.ai_cutout_view)
        progressView = view.findViewById(R.id.ai_cutout_progress)
        saveView = view.findViewById(R.id.ai_cutout_save)
        undoView = view.findViewById(R.id.ai_cutout_undo)
        redoView = view.findViewById(R.id.ai_cutout_redo)
        aiTool = view.findViewById(R.id.ai_cutout_tool_ai)
        lassoTool = view.findViewById(R.id.ai_cutout_tool_lasso)
        brushTool = view.findViewById(R.id.ai_cutout_tool_brush)
        eraserTool = view.findViewById(R.id.ai_cutout_tool_eraser)
        shapeTool = view.findViewById(R.id.ai_cutout_tool_shape)
        shapePanel = view.findViewById(R.id.ai_cutout_shape_panel)
        sizeBar = view.findViewById(R.id.ai_cutout_size)
        shapeList = view.findViewById(R.id.ai_cutout_shapes)
        for (tool in listOf(aiTool, lassoTool, brushTool, eraserTool, shapeTool, saveView, undoView, redoView)) {
            tool.setOnClickListener(this)
        }
        view.findViewById<View>(R.id.ai_cutout_cancel).setOnClickListener(this)
        // Save stays off until updateBottomMenu finds the picture loaded and ready.
        saveView.isEnabled = false
        sizeBar.setOnSeekBarChangeListener(this)
        aiCutoutView.setDrawMode(true)
        aiCutoutView.setCutoutViewListener(this)

        val titles = view.findViewById<RecyclerView>(R.id.ai_cutout_shape_titles)
        titles.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // A title tap scrolls the shape row so that the group's first shape (its startPosition)
        // sits at the left edge. The cast holds because shapeList gets a LinearLayoutManager
        // before any tap can arrive.
        titleAdapter = CutoutTitleAdapter { position ->
            (shapeList.layoutManager as LinearLayoutManager)
                .scrollToPositionWithOffset(shapeGroups[position].startPosition, 0)
        }
        titles.adapter = titleAdapter
        shapeList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        shapeAdapter = CutoutShapeAdapter { shape -> applyShape(shape) }
        shapeList.adapter = shapeAdapter

        screenWidth = resources.displayMetrics.widthPixels
        themeMode = ThemeUtil.getTheme()
        // Runs on the main thread and is cancelled with the view. setShapes copies shapeDatas as
        // it stands once loadDataSuspend has returned; later changes to that list reach the row
        // only through another setShapes.
        viewLifecycleOwner.lifecycleScope.launch(CoroutineErrorHandler(this)) {
            loadDataSuspend()
            shapeAdapter?.setShapes(shapeDatas)
            updateAdapterSuspend()
        }
    }

    override fun onStart() {
        super.onStart()
        // Fills the screen in dialog mode; when embedded there is no dialog, so this does nothing.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending what-1 message, so showCutout is not run for a destroyed fragment.
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    /**
     * Covers a dismissal by back press or an outside touch as well as one made by close.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        notifyDismiss()
    }

    // The AI cutout is ready: the canvas shows it, with the strokes of an edited cutout again.
    private fun showCutout() {
        // A message can arrive after the view is gone, when the view fields would belong to a dead
        // view or be unset.
        if (view == null) {
            return
        }
        aiCutoutView.setAiBitmap(aiResult)
        aiCutoutView.setUseAi(aiEnabled)
        // Strokes from a parameter given through setCutoutParameter come back only when it has
        // some; an empty list leaves the fresh cutout.
        cutoutParameter?.let {
            if (it.cutoutList.isNotEmpty()) {
                aiCutoutView.setCutoutParameter(it)
            }
        }
        aiCutoutView.invalidate()
        updateBottomMenu()
    }

    // Without AI the canvas shows the whole picture to cut by hand.
    fun runSegmentationDynamic() {
        aiCutoutView.setUseAi(false)
        aiCutoutView.invalidate()
        // Nothing has to be computed without AI, so the screen is ready at once and saving opens
        // up.
        setReady(true)
        updateBottomMenu()
    }

    // The cutout is made when the AI is switched on for the first time.
    fun startSegmentation() {
        // With no picture yet, no progress is shown and nothing runs.
        val original = originalBitmap ?: return
        progressView.visibility = View.VISIBLE
        viewLifecycleOwner.lifecycleScope.launch(CoroutineErrorHandler(this)) {
            // Reuses the segmenter from onCreate, or makes one and keeps it so later runs skip the
            // creation.
            val model = segmenter ?: SimpleSegmenter().also { segmenter = it }
            // Preparing and running the model happen on the IO dispatcher; the lines after this
            // block run back on the main thread, where lifecycleScope launches.
            val cutout = withContext(Dispatchers.IO) {
                model.prepareSeg(requireContext())
                model.segment(original)
            }
            // The cutout goes to loadBitmapSuspend before the canvas switches to AI, and then the
            // tool row is redrawn. Because the launch is tied to the view's lifecycle, this is
            // dropped if the view is destroyed during the run.
            loadBitmapSuspend(cutout)
            aiCutoutView.setUseAi(true)
            aiCutoutView.invalidate()
            updateBottomMenu()
        }
    }

    // The tool row follows the state: the chosen tool is marked, the brush needs the AI cutout,
    // and saving needs the picture loaded.
    fun updateBottomMenu() {
        if (view == null) {
            return
        }
        // Progress shows whenever ready is false, so it stays on through loading.
        progressView.visibility = if (ready) View.GONE else View.VISIBLE
        saveView.isEnabled = ready && originalBitmap != null
        // Canvas modes are 0 for lasso, 1 for eraser and 3 for brush. Shapes keep mode 0, so with
        // mode 0 and the shape panel open, the shape tool is marked and lasso is not.
        val mode = aiCutoutView.operateMode
        aiTool.isSelected = aiEnabled
        lassoTool.isSelected = mode == 0 && shapePanel.visibility != View.VISIBLE
        brushTool.isSelected = mode == 3
        eraserTool.isSelected = mode == 1
        shapeTool.isSelected = shapePanel.visibility == View.VISIBLE
        // The brush paints back the AI cutout, so it is disabled while the AI is off.
        brushTool.isEnabled = aiEnabled
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ai_cutout_tool_ai -> {
                // There are three cases: switched off, the whole picture is shown; switched on
                // with no cutout yet, the model runs; switched on again, the cutout made before is
                // shown.
                aiEnabled = !aiEnabled
                if (!aiEnabled) {
                    runSegmentationDynamic()
                } else if (aiResult == null) {
                    // The tool row is redrawn before the model starts; startSegmentation redraws
                    // it again once the cutout is in.
                    updateBottomMenu()
                    startSegmentation()
                    return
                } else {
                    aiCutoutView.setUseAi(true)
                    aiCutoutView.invalidate()
                }
            }
            R.id.ai_cutout_tool_lasso -> chooseTool(0)
            R.id.ai_cutout_tool_brush -> chooseTool(3)
            R.id.ai_cutout_tool_eraser -> chooseTool(1)
            R.id.ai_cutout_tool_shape -> {
                // The shape panel and the size bar swap: the size bar hides while the shapes are
                // shown, and comes back when they hide.
                shapePanel.visibility = if (shapePanel.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                sizeBar.visibility = if (shapePanel.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
            R.id.ai_cutout_save -> {
                // Returns without updateBottomMenu, which would re-enable save and hide the
                // progress while the file is still being written.
                save()
                return
            }
            R.id.ai_cutout_undo -> aiCutoutView.undo()
            R.id.ai_cutout_redo -> aiCutoutView.redo()
            R.id.ai_cutout_cancel -> close()
        }
        updateBottomMenu()
    }

    private fun chooseTool(mode: Int) {
        // Picking a drawing tool closes the shape panel and brings the size bar back.
        shapePanel.visibility = View.GONE
        sizeBar.visibility = View.VISIBLE
        aiCutoutView.setOperateMode(mode)
    }

    // The shape, scaled to fit the middle of the picture, cuts like a lasso.
    private fun applyShape(shape: CutoutShapeItem) {
        // Shape paths use a 24 x 24 box, scaled to the picture's shorter side and centred on the
        // longer one. For a 1200 x 800 picture the scale is 800 / 24 and the box moves 200 px
        // right, covering x 200 to 1000 and all of y.
        val original = originalBitmap ?: return
        val shapePath = shape.path ?: return
        val side = minOf(original.width, original.height).toFloat()
        val matrix = Matrix()
        matrix.setScale(side / 24f, side / 24f)
        matrix.postTranslate((original.width - side) / 2f, (original.height - side) / 2f)
        val path = Path()
        shapePath.transform(matrix, path)
        // EVEN_ODD keeps the holes in a shape open, as in the preview drawn by
        // CutoutShapeAdapter.ShapeView.
        path.fillType = Path.FillType.EVEN_ODD
        aiCutoutView.applyShape(path)
    }

    // Undo needs an applied entry, redo one that was undone.
    override fun onCutoutChanged(state: Int, applied: Int, next: Int) {
        // state is not used here; the two counts alone decide the buttons.
        undoView.isEnabled = applied > 0
        redoView.isEnabled = next > 0
        updateBottomMenu()
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Only drags by the user change the paint: progress 25 gives size 35, and setting the bar
        // in code changes nothing.
        if (fromUser) {
            // 10–60 dp.
            aiCutoutView.setPaintSize(10 + progress)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }

    private fun save() {
        // When the canvas has no result there is nothing to save, and the buttons stay as they
        // are.
        val bitmap = aiCutoutView.getResultBitmap() ?: return
        // Save is disabled and progress shown until onSaved restores both, so a second tap cannot
        // start another write.
        saveView.isEnabled = false
        progressView.visibility = View.VISIBLE
        val dir = File(requireContext().filesDir, "cutout")
        viewLifecycleOwner.lifecycleScope.launch(CoroutineErrorHandler(this)) {
            val file = withContext(Dispatchers.IO) {
                // The file name carries the current time in milliseconds, and mkdirs creates
                // filesDir/cutout on first use.
                val file = File(dir, "cutout_" + System.currentTimeMillis() + ".png")
                dir.mkdirs()
                // A false compress and an IOException both give null, so onSaved sees any failed
                // write the same way.
                try {
                    FileOutputStream(file).use { out ->
                        if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) file else null
                    }
                } catch (e: IOException) {
                    Log.e(logTag, "save failed " + e.message)
                    null
                }
            }
            // Back on the main thread, with the path or null.
            onSaved(bitmap, file?.absolutePath)
        }
    }

    private fun onSaved(bitmap: Bitmap, filePath: String?) {
        progressView.visibility = View.GONE
        saveView.isEnabled = true
        // A failed write re-enables save and leaves the screen open; the listener is not told.
        if (filePath == null) {
            return
        }
        // The parameter records the source (the title is the path or Uri, removeBackground tells
        // which) and the strokes, so the cutout can be opened again on it.
        val parameter = cutoutParameter ?: CutoutParameter()
        parameter.title = if (isUri) imageUri.toString() else imagePath
        parameter.isRemoveBackground = isUri
        // The stroke lists are copied into new lists, so strokes drawn later on the canvas do not
        // change what was handed over.
        parameter.setCutoutList(ArrayList(aiCutoutView.cutoutDataList))
        parameter.setPresetCutouts(ArrayList(aiCutoutView.visibleDataList))
        val crop: RectF = aiCutoutView.cropRectFScale
        parameter.cropLeft = crop.left
        parameter.cropTop = crop.top
        parameter.cropRight = crop.right
        parameter.cropBottom = crop.bottom
        parameter.mode = aiCutoutView.operateMode
        parameter.isUseAi = aiEnabled
        parameter.saveType = aiCutoutView.getSaveType()
        // appliedCount is the number of strokes in the cutout list copied above.
        parameter.appliedCount = aiCutoutView.cutoutDataList.size
        parameter.shapeTitlePosition = aiCutoutView.shapeTitlePosition
        // The listener gets the result before close, so it has it even when the screen then goes
        // away.
        listener?.onSaveResult(bitmap, filePath, parameter)
        if (dismissCutout) {
            close()
        }
    }

    private fun close() {
        // A shown dialog is dismissed and reaches the listener through onDismiss. Embedded, there
        // is no dialog, so the listener is told here and the fragment is removed. Both calls allow
        // state loss, so closing after the state was saved does not throw.
        if (showsDialog) {
            // onDismiss(DialogInterface) tells the listener.
            dismissAllowingStateLoss()
        } else {
            notifyDismiss()
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    private fun notifyDismiss() {
        if (!dismissNotified) {
            dismissNotified = true
            listener?.onDismiss()
        }
    }
}
