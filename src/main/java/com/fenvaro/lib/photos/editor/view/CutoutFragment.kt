/*
 * Runs a full-screen cutout editor dialog. onViewCreated reads the arguments, binds views and
 * listeners and builds the thumbnail and category lists; it then loads the shape paths on an IO
 * coroutine and hands the source bitmap to the editing views on the main thread. The modes share
 * one set of controls: 0 manual, 1 eraser and 3 repair draw on cutoutView, and 2 picks a shape in
 * cutoutShapeView. operateMode is the shared switch read by onClick, applyCutoutParameter and
 * updateModeUi. Seek bars feed brush size, offset and gradient width into cutoutView, and history
 * callbacks drive the undo and redo buttons. Save results go to the CutoutSaveListener, and
 * onDestroy cancels coroutines and releases the view and, if owned, the source bitmap.
 */
package com.fenvaro.lib.photos.editor.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.PathParser
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import com.fenvaro.cutout.model.CutoutData
import com.fenvaro.cutout.model.CutoutParameter
import com.fenvaro.cutout.view.DetailView
import com.fenvaro.cutout.view.ShapeView
import com.fenvaro.lib.photos.editor.widget.EditorCutoutBgView
import com.fenvaro.lib.photos.editor.widget.EditorCutoutView

import adapter.CutoutThumbAdapter
import app.editor.callback.EditorController
import editor.R

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import shapeadapter.CutoutAdapter
import shapemodel.CutoutItem
import mask.CutoutMask
import model.CutoutShapeItem
import shapemodel.CutoutShapeSource

import app.ui.util.ScreenUtils
import util.DensityUtils

class CutoutFragment : DialogFragment(), CoroutineScope, View.OnClickListener,
    CutoutThumbAdapter.OnItemClickListener, SeekBar.OnSeekBarChangeListener, CutoutAdapter.OnItemClickListener,
    ShapeView.ShapeViewListener, DetailView.CutoutViewListener {

    /**
     * A coroutine exception handler registered under the given key. It logs the exception message
     * with the fragment's tag and does not rethrow.
     */
    class LoggingExceptionHandler(
        key: CoroutineExceptionHandler.Key,
        private val fragment: CutoutFragment
    ) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e(fragment.tag, "exceptionHandler ${exception.message}")
        }
    }

    /**
     * Builds shapeGroups and the flat shapePaths from CutoutShapeSource. It runs on Dispatchers.IO
     * from loadData, so it only fills lists and touches no views. The six string arrays are
     * indexed in the same order as CutoutShapeSource.shapeIds, and each entry is parsed as path
     * data with PathParser. So shapeIds may hold at most six groups, and each array needs at least
     * as many entries as its group has ids.
     */
    private fun loadCutoutShapes() {
        val shapeBaseName = resources.getStringArray(R.array.cutout_shape_base)
        val shapeAnimalName = resources.getStringArray(R.array.cutout_shape_animal)
        val shapePlantName = resources.getStringArray(R.array.cutout_shape_plant)
        val shapeLetterName = resources.getStringArray(R.array.cutout_shape_letter)
        val shapeVehicleName = resources.getStringArray(R.array.cutout_shape_vehicle)
        val shapeFoodName = resources.getStringArray(R.array.cutout_shape_fruit)
        val shapeNames = arrayOf(
            shapeBaseName,
            shapeAnimalName,
            shapePlantName,
            shapeLetterName,
            shapeVehicleName,
            shapeFoodName
        )
        // Cleared first so that another load does not append duplicate groups.
        shapeGroups.clear()
        val shapeIds = CutoutShapeSource.shapeIds
        // Running offset of each category's first shape in the flat shape list
        var curIndex = 0
        // If the first two groups hold 10 and 8 ids, their items get startPosition and
        // groupStartPosition 0 and 10, and curIndex is 18 after them.
        shapeIds.forEachIndexed { index, ids ->
            val item = CutoutItem()
            item.icon = CutoutShapeSource.shapeIcons[index]
            val list = mutableListOf<CutoutShapeItem>()
            ids.forEachIndexed { index2, i ->
                list.add(CutoutShapeItem().apply {
                    // The path data is taken from the same category index and the same position as
                    // the id, so names and ids must stay aligned within each group.
                    path = PathParser.createPathFromPathData((shapeNames[index])[index2])
                    shapeId = i
                    groupStartPosition = curIndex
                })
            }
            item.startPosition = curIndex
            curIndex += ids.size
            item.cutoutShapeItem = list
            shapeGroups.add(item)
        }
        // The flat list follows category order, so each item's position lines up with its
        // startPosition offset.
        shapePaths.clear()
        shapeGroups.forEach { cutoutItem ->
            shapePaths.addAll(cutoutItem.cutoutShapeItem)
        }
    }

    /**
     * The main-thread half of loading. It needs titleAdapter from initAdapters, re-enables saving,
     * then pushes the thumbnails and sourceBitmap into the views through onDataLoaded.
     */
    private fun applyCutoutShapes() {
        titleAdapter!!.setData(shapeGroups)
        canSave = true
        onDataLoaded(sourceBitmap)
        cutoutView.setUseAi(false)
    }

    private lateinit var cutoutMain: ConstraintLayout
    private lateinit var cutoutBottom: ConstraintLayout
    private lateinit var llRadioGroup: LinearLayout
    private lateinit var cutoutBgView: EditorCutoutBgView
    private lateinit var cutoutView: EditorCutoutView
    private lateinit var cutoutShapeView: ShapeView
    private lateinit var cutoutBgSwitch: AppCompatImageView
    private lateinit var cutoutOperate: LinearLayout
    private lateinit var cutoutLast: AppCompatImageButton
    private lateinit var cutoutNext: AppCompatImageButton
    private lateinit var cutoutAdjust: LinearLayout
    private lateinit var cutoutBar: ProgressBar
    private lateinit var cutoutSeekBar: AppCompatSeekBar
    private lateinit var cutoutOffsetSeekBar: AppCompatSeekBar
    private lateinit var cutoutDegreeSeekBar: AppCompatSeekBar
    private lateinit var tvCutoutSize: AppCompatTextView
    private lateinit var tvCutoutOffsetSize: AppCompatTextView
    private lateinit var ivCutoutOffsetMore: AppCompatImageView
    private lateinit var llCutoutOffset: LinearLayout
    private lateinit var tvOffsetSize: AppCompatTextView
    private lateinit var tvPaintSize: AppCompatTextView
    private lateinit var llCutoutShape: LinearLayout
    private lateinit var cutoutShut: AppCompatRadioButton
    private lateinit var cutoutEraser: AppCompatRadioButton
    private lateinit var cutoutRepair: AppCompatRadioButton
    private lateinit var cutoutShape: AppCompatRadioButton
    private lateinit var cutoutCancel: AppCompatImageButton
    private lateinit var cutoutReset: AppCompatRadioButton
    private lateinit var cutoutOk: AppCompatImageButton
    private lateinit var defaultSharePrefs: SharedPreferences
    private lateinit var cutoutRecycler: RecyclerView
    private lateinit var cutoutRecyclerTitle: RecyclerView
    private lateinit var llCutoutDegree: LinearLayout
    private lateinit var tvCutoutDegree: AppCompatTextView
    private lateinit var ivCutoutDegreeMore: AppCompatImageView
    private lateinit var tvDegreeSize: AppCompatTextView

    //控制模式
    private var screenMode: Int = 0
    /**
     * 0 manual, 1 eraser, 2 shape and 3 repair, as set by the mode buttons in onClick. It is also
     * seeded from the key_operate_mode argument and from CutoutParameter.maskIndex.
     */
    private var operateMode: Int = 0
    /**
     * An index into the flat shapePaths list, not into a group; a tab click sets it back to 0.
     */
    private var shapePosition = 0
    /**
     * An index into shapeGroups for the selected category tab. Tab clicks and the thumbnail scroll
     * listener keep it in sync.
     */
    private var titlePosition = 0
    /**
     * Read from the key_is_first_load preference, which defaults to true.
     */
    private var firstLoad = false
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch. onProgressChanged uses it to
     * choose between applying one bar and re-applying all three.
     */
    private var seekBarTracking = false
    /**
     * Set from the sign of dx in onScrolled; a scroll with dx 0 counts as leftward.
     */
    private var isScrollingRight = true

    //屏幕大小参数
    private var screenWidth = 0
    private var screenHeight = 0
    /**
     * The brush size shown in tvPaintSize. It is always recomputed as seek bar progress + 3, so
     * progress 0 gives 3.
     */
    private var paintSize = 25f

    //动画点击防止多次点击
    private var canSave: Boolean? = true
    /**
     * A state code that updateHistoryButtons maps to button enablement: 3 disables undo and redo,
     * 1 enables only redo, 2 enables only undo, and any other value enables both. It starts at 3,
     * so both buttons start disabled.
     */
    private var historyIndex: Int = 3
    /**
     * The category groups; each holds its own shape items and its start offset in shapePaths.
     */
    private val shapeGroups: MutableList<CutoutItem> = ArrayList()
    /**
     * Every shape item of every group, in group order. It backs the thumbnail adapter and is
     * indexed by shapePosition.
     */
    private val shapePaths: MutableList<CutoutShapeItem> = ArrayList()

    /**
     * Owns every coroutine the fragment launches and is cancelled in onDestroy.
     */
    private val mainScope = MainScope()
    private val tag = "CutoutFragment"

    /**
     * Passed to launch in loadData. An exception while loading shapes is logged, and the coroutine
     * stops before applyCutoutShapes, so the progress bar stays visible.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Log.e(tag, "loadData: " + throwable.message)
    }

    /**
     * Makes the fragment a CoroutineScope over mainScope, so a bare launch runs on the main
     * dispatcher and ends when mainScope.cancel() is called.
     */
    override val coroutineContext: CoroutineContext
        get() = mainScope.coroutineContext

    /**
     * The image given through setSourceBitmap; it is passed to both editing views when the shapes
     * finish loading.
     */
    private var sourceBitmap: Bitmap? = null
    /**
     * When true, the fragment owns sourceBitmap and recycles it in onDestroy.
     */
    private var recycleBitmap = false

    /**
     * These defaults stay in use unless onCreate finds BackgroundMode.WHITE, which loads the
     * white-mode colour resources instead.
     */
    private var themeBackgroundColor: Int = Color.WHITE
    private var themeTextColor: Int = Color.BLACK
    private var themeThumbColor: Int = Color.BLACK
    private var themeProgressColor: Int = Color.BLACK

    /**
     * Applied once by onDataLoaded. Besides cutout data, its fields carry the mode, shape and tab
     * positions; see applyCutoutParameter.
     */
    private var cutoutParameter: CutoutParameter? = null
    /**
     * Cleared after the first onDataLoaded, so the parameter is applied only once.
     */
    private var needsInitialParameter = true

    /**
     * Chooses which of the offset and gradient panels updateModeUi shows in eraser and repair
     * modes. Clicking either panel's label toggles it.
     */
    private var showOffsetPanel = true

    /**
     * Set from the hosting EditorController in onCreate. Any value other than DEFAULT turns on the
     * themed colours and tinted icons.
     */
    private var typeStyle: EditorController.BackgroundMode = EditorController.BackgroundMode.DEFAULT

    /**
     * Picks the background bitmap and keeps the switch's selected state in step with it. true
     * shows the normal image and clears the switch; false shows the selected image and selects the
     * switch. The bg_switch click in onClick uses the same pairing, and each call decodes a new
     * bitmap.
     */
    private fun setCutoutBackground(backgroundEnabled: Boolean) {
        val backgroundBitmap: Bitmap
        if (backgroundEnabled) {
            cutoutBgSwitch.isSelected = false
            backgroundBitmap = BitmapFactory.decodeResource(resources, R.drawable.editor_cutout_bg_normal)
        } else {
            cutoutBgSwitch.isSelected = true
            backgroundBitmap = BitmapFactory.decodeResource(resources, R.drawable.editor_cutout_bg_selected)
        }
        cutoutBgView.setCutoutBackgroundBitmap(backgroundBitmap)
    }

    /**
     * Creates and shows a new confirmation dialog unless the previous one is still showing, so
     * repeated back presses do not stack dialogs. Confirming closes this fragment first and then
     * the confirmation dialog.
     */
    private fun showCancelDialog() {
        // 点击了返回键或退出按钮
        if (cancelDialog == null || (activity != null && !cancelDialog!!.isShowing)) {
            // 新建一个Dialog
            cancelDialog = CutoutCancelDialog(requireActivity(), typeStyle)
            cancelDialog!!.setOnConfirmListener {
                dismiss()
                cancelDialog!!.dismiss()
            }
            cancelDialog!!.show()
        }
    }

    /**
     * Syncs the mode buttons and panels to one mode; a value outside 0 to 3 changes nothing. Each
     * branch sets isSelected and restyles all four buttons, so exactly one button reads as
     * selected.
     */
    private fun updateModeUi(mode: Int) {
        when (mode) {
            1 -> {
                //橡皮
                cutoutShut.isSelected = false
                cutoutEraser.isSelected = true
                cutoutRepair.isSelected = false
                cutoutShape.isSelected = false
                cutoutLast.visibility = View.VISIBLE
                cutoutNext.visibility = View.VISIBLE
                cutoutReset.visibility = View.VISIBLE
                tvDegreeSize.isEnabled = true
                tvCutoutOffsetSize.isEnabled = true
                ivCutoutOffsetMore.visibility = View.VISIBLE
                ivCutoutDegreeMore.visibility = View.VISIBLE
                cutoutAdjust.visibility = View.VISIBLE
                // Eraser and repair show only one of the offset and gradient panels, as chosen by
                // showOffsetPanel.
                if (showOffsetPanel) {
                    llCutoutOffset.visibility = View.VISIBLE
                    llCutoutDegree.visibility = View.GONE
                } else {
                    llCutoutOffset.visibility = View.GONE
                    llCutoutDegree.visibility = View.VISIBLE
                }
                styleRadioButton(cutoutShut, selected = false, removeFilter = false, index = 1)
                styleRadioButton(cutoutEraser, selected = true, removeFilter = false, index = 1)
                styleRadioButton(cutoutShape, selected = false, removeFilter = false, index = 1)
                styleRadioButton(cutoutRepair, selected = false, removeFilter = false, index = 1)
            }

            2 -> {
                //形状
                cutoutShut.isSelected = false
                cutoutEraser.isSelected = false
                cutoutRepair.isSelected = false
                cutoutShape.isSelected = true
                // Shape mode hides undo, redo, reset and the gradient panel, and leaves the offset
                // panel's visibility as it was.
                cutoutLast.visibility = View.GONE
                cutoutNext.visibility = View.GONE
                cutoutReset.visibility = View.GONE
                llCutoutDegree.visibility = View.GONE
                styleRadioButton(cutoutShut, selected = false, removeFilter = false, index = 1)
                styleRadioButton(cutoutEraser, selected = false, removeFilter = false, index = 1)
                styleRadioButton(cutoutShape, selected = true, removeFilter = false, index = 1)
                styleRadioButton(cutoutRepair, selected = false, removeFilter = false, index = 1)
            }

            0 -> {
                //手动
                cutoutShut.isSelected = true
                cutoutEraser.isSelected = false
                cutoutRepair.isSelected = false
                cutoutShape.isSelected = false
                cutoutLast.visibility = View.VISIBLE
                cutoutNext.visibility = View.VISIBLE
                cutoutReset.visibility = View.VISIBLE
                // Manual mode hides cutoutAdjust. It shows both panels but disables their labels
                // and hides their more-arrows, so the labels cannot swap the panels.
                cutoutAdjust.visibility = View.GONE
                llCutoutOffset.visibility = View.VISIBLE
                llCutoutDegree.visibility = View.VISIBLE
                tvDegreeSize.isEnabled = false
                tvCutoutOffsetSize.isEnabled = false
                ivCutoutOffsetMore.visibility = View.GONE
                ivCutoutDegreeMore.visibility = View.GONE
                styleRadioButton(cutoutShut, selected = true, removeFilter = false, index = 1)
                styleRadioButton(cutoutEraser, selected = false, removeFilter = false, index = 1)
                styleRadioButton(cutoutShape, selected = false, removeFilter = false, index = 1)
                styleRadioButton(cutoutRepair, selected = false, removeFilter = false, index = 1)
            }

            3 -> {
                //修复
                cutoutShut.isSelected = false
                cutoutEraser.isSelected = false
                cutoutRepair.isSelected = true
                cutoutShape.isSelected = false
                cutoutLast.visibility = View.VISIBLE
                cutoutNext.visibility = View.VISIBLE
                cutoutReset.visibility = View.VISIBLE
                cutoutAdjust.visibility = View.VISIBLE
                tvDegreeSize.isEnabled = true
                tvCutoutOffsetSize.isEnabled = true
                ivCutoutDegreeMore.visibility = View.VISIBLE
                ivCutoutOffsetMore.visibility = View.VISIBLE
                if (showOffsetPanel) {
                    llCutoutOffset.visibility = View.VISIBLE
                    llCutoutDegree.visibility = View.GONE
                } else {
                    llCutoutOffset.visibility = View.GONE
                    llCutoutDegree.visibility = View.VISIBLE
                }
                styleRadioButton(cutoutShut, selected = false, removeFilter = false, index = 1)
                styleRadioButton(cutoutEraser, selected = false, removeFilter = false, index = 1)
                styleRadioButton(cutoutShape, selected = false, removeFilter = false, index = 1)
                styleRadioButton(cutoutRepair, selected = true, removeFilter = false, index = 1)
            }
        }
    }

    /**
     * Gives the status bar and the navigation bar the same colour.
     */
    private fun setSystemBarsColor(activity: Activity, color: Int) {
        val window = activity.window
        window.statusBarColor = color
        window.navigationBarColor = color
    }

    /**
     * Restores a saved session, and does nothing when cutoutParameter is null. The fields are used
     * as stored: isShadow drives the background switch, maskIndex becomes operateMode,
     * shadowRadius becomes shapePosition and shadowColor becomes titlePosition.
     */
    private fun applyCutoutParameter() {
        cutoutParameter?.let {
            setCutoutBackground(it.isShadow)
            operateMode = it.maskIndex
            shapePosition = it.shadowRadius
            titlePosition = it.shadowColor
            val pathList: List<CutoutData> = it.cutoutList
            val isChanged = it.isVisible
            // Reset is marked available when isVisible is true or cutoutList is non-empty.
            if (isChanged || pathList.isNotEmpty()) {
                cutoutReset.isSelected = true
            }

            // The offset follows the current offset bar and is negated before DensityUtils.dp2px,
            // so progress 10 passes -10.
            val progress = -cutoutOffsetSeekBar.progress
            cutoutView.setOffset(DensityUtils.dp2px(activity, progress.toFloat()).toFloat())
            // Shape mode uses the same panel switch as the shape button in onClick, with two
            // differences. The shape view gets the stored mask rather than a path, and cutoutView
            // becomes GONE rather than INVISIBLE.
            if (operateMode == 2) {
                cutoutOperate.visibility = View.INVISIBLE
                llCutoutShape.visibility = View.VISIBLE
                cutoutBgSwitch.visibility = View.GONE
                cutoutView.setOperateMode(operateMode)

                val groups = shapeGroups
                if (groups != null && titlePosition < groups.size) {
                    cutoutShapeView.setMask(it.mask)
                }

                cutoutAdapter!!.setSelectPosition(shapePosition)
                titleAdapter!!.setSelectPosition(titlePosition)
                cutoutRecycler.scrollToPosition(shapePosition)
                updateModeUi(operateMode)
                cutoutShapeView.visibility = View.VISIBLE
                cutoutView.visibility = View.GONE
            } else {
                updateModeUi(operateMode)
            }
        }
    }

    /**
     * The first UI pass, run from initAdapters before loadData. It pushes the save settings and
     * brush size into cutoutView, sets the background switch by theme and shows the progress bar
     * that onDataLoaded hides. readArguments must run first, because saveType, saveName and
     * operateMode come from the arguments.
     */
    private fun applyInitialState() {
        cutoutView.setSaveType(saveType)
        cutoutView.setSaveName(saveName)
        cutoutShapeView.setSaveName(saveName)
        // Brush size is progress + 3, so progress 22 gives 25.
        paintSize = cutoutSeekBar.progress + 3f
        tvPaintSize.text = paintSize.toInt().toString()
        cutoutView.setPaintSize(paintSize)
        cutoutView.setDrawMode(true)
        cutoutView.invalidate()
        // In the DEFAULT theme only the switch is marked selected and no bitmap is set here. Other
        // themes load the normal background through setCutoutBackground(true).
        if (typeStyle == EditorController.BackgroundMode.DEFAULT) {
            cutoutBgSwitch.isSelected = true
        } else {
            cutoutBgSwitch.isSelected = false
            setCutoutBackground(true)
        }
        // updateModeUi a few lines down can override this: modes 1 and 3 make it visible, and mode
        // 0 sets it GONE.
        cutoutAdjust.visibility = View.INVISIBLE
        // 初始化操作历史索引
        updateHistoryButtons()
        updateModeUi(operateMode)
        cutoutView.setOperateMode(operateMode)
        // 显示进度条
        cutoutBar.visibility = View.VISIBLE
    }

    /**
     * Looks up every view through requireView(), so it must run after onCreateView. The fragment
     * itself handles clicks, seek bar changes and the shape and cutout view callbacks. Theme
     * colours are applied last because they touch views bound above.
     */
    private fun bindViews() {
        val view = requireView()
        // 获取布局控件
        cutoutMain = view.findViewById(R.id.editor_cutout_main)
        cutoutView = view.findViewById(R.id.editor_cutout_view)
        cutoutBar = view.findViewById(R.id.editor_cutout_bar)
        cutoutShapeView = view.findViewById(R.id.editor_cutout_shape_view)
        cutoutLast = view.findViewById(R.id.editor_cutout_last)
        cutoutNext = view.findViewById(R.id.editor_cutout_next)
        cutoutBgSwitch = view.findViewById(R.id.editor_cutout_bg_switch)
        cutoutOperate = view.findViewById(R.id.editor_cutout_operate)
        cutoutAdjust = view.findViewById(R.id.editor_cutout_adjust)
        cutoutSeekBar = view.findViewById(R.id.editor_cutout_seekBar)
        tvCutoutSize = view.findViewById(R.id.editor_cutout_size)
        tvPaintSize = view.findViewById(R.id.editor_paint_size)
        llCutoutDegree = view.findViewById(R.id.editor_cutout_degree)
        tvCutoutDegree = view.findViewById(R.id.editor_cutout_degree_size)
        ivCutoutDegreeMore = view.findViewById(R.id.editor_cutout_degree_more)
        cutoutDegreeSeekBar = view.findViewById(R.id.editor_cutout_degree_seekBar)
        tvDegreeSize = view.findViewById(R.id.editor_degree_size)
        llCutoutOffset = view.findViewById(R.id.editor_cutout_offset)
        tvCutoutOffsetSize = view.findViewById(R.id.editor_cutout_offset_size)
        ivCutoutOffsetMore = view.findViewById(R.id.editor_cutout_offset_more)
        cutoutOffsetSeekBar = view.findViewById(R.id.editor_cutout_offset_seekBar)
        tvOffsetSize = view.findViewById(R.id.editor_offset_size)
        cutoutShut = view.findViewById(R.id.editor_cutout_shut)
        cutoutEraser = view.findViewById(R.id.editor_cutout_eraser)
        cutoutRepair = view.findViewById(R.id.editor_cutout_repair)
        cutoutShape = view.findViewById(R.id.editor_cutout_shape)
        cutoutCancel = view.findViewById(R.id.editor_cutout_cancel)
        cutoutReset = view.findViewById(R.id.editor_cutout_reset)
        cutoutOk = view.findViewById(R.id.editor_cutout_ok)
        cutoutRecycler = view.findViewById(R.id.editor_cutout_recycler)
        cutoutRecyclerTitle = view.findViewById(R.id.editor_cutout_recycler_title)
        llCutoutShape = view.findViewById(R.id.ll_cutout_shape)

        cutoutBgView = view.findViewById(R.id.editor_cutout_bg_view)
        cutoutBottom = view.findViewById(R.id.editor_cutout_bottom)
        llRadioGroup = view.findViewById(R.id.cutout_radio_group)

        // 设置监听事件
        cutoutLast.setOnClickListener(this)
        cutoutNext.setOnClickListener(this)
        cutoutBgSwitch.setOnClickListener(this)
        cutoutShut.setOnClickListener(this)
        cutoutEraser.setOnClickListener(this)
        cutoutRepair.setOnClickListener(this)
        cutoutShape.setOnClickListener(this)
        cutoutCancel.setOnClickListener(this)
        cutoutReset.setOnClickListener(this)
        cutoutOk.setOnClickListener(this)
        // 背景视图点击事件
        cutoutBgView.setOnClickListener(this)

        cutoutView.setCutoutViewListener(this)

        // Clicking a panel label swaps between the offset and gradient panels; see onClick.
        tvCutoutOffsetSize.setOnClickListener(this)
        tvCutoutDegree.setOnClickListener(this)

        cutoutShapeView.setShapeViewListener(this)
        // 设置进度监听者
        cutoutSeekBar.setOnSeekBarChangeListener(this)
        cutoutOffsetSeekBar.setOnSeekBarChangeListener(this)
        cutoutDegreeSeekBar.setOnSeekBarChangeListener(this)
        applyThemeColors()
    }

    /**
     * Shapes are parsed on Dispatchers.IO and applied on the main dispatcher. Both steps run in
     * mainScope, so onDestroy cancels a load that is still in progress.
     */
    private fun loadData() {
        // 加载抠图形状
        launch(exceptionHandler) {
            withContext(Dispatchers.IO) {
                loadCutoutShapes()
            }
            // 加载图片
            withContext(Dispatchers.Main) {
                applyCutoutShapes()
            }
        }
    }

    /**
     * Fills the thumbnail adapter, gives the same nullable bitmap to both editing views and hides
     * the progress bar. The saved cutoutParameter is passed to cutoutView and applied only on the
     * first call.
     */
    private fun onDataLoaded(bitmap: Bitmap?) {
        // 刷新adapter
        shapePaths?.let {
            cutoutAdapter!!.setData(it)
        }
        cutoutView.setBitmap(bitmap)
        cutoutShapeView.setBitmap(bitmap)
        // 隐藏进度条
        cutoutBar.visibility = View.GONE
        if (needsInitialParameter) {
            cutoutView.setCutoutParameter(cutoutParameter)
            applyCutoutParameter()
            needsInitialParameter = false
        }
    }

    /**
     * Adds a bottom margin of DensityUtils.dp2px(requireContext(), 20f) to the bottom bar only
     * when ScreenUtils reports a navigation bar height of 0 or less.
     */
    private fun adjustBottomMargin(activity: Activity) {
        if (ScreenUtils.getNavigationBarHeight(activity) <= 0) {
            val layoutParams = cutoutBottom.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.bottomMargin = DensityUtils.dp2px(requireContext(), 20f)
            cutoutBottom.layoutParams = layoutParams
        }
    }

    /**
     * Clears reset's selected state and disables undo and redo. It then returns cutoutView to
     * drawing mode without AI and resets it.
     */
    private fun resetCutout() {
        styleRadioButton(cutoutReset, selected = false, removeFilter = false, index = 1)
        cutoutReset.isSelected = false
        // 撤销、恢复按钮设置不可点击
        cutoutLast.isEnabled = false
        cutoutNext.isEnabled = false
        cutoutView.invalidate()
        cutoutView.setDrawMode(true)
        cutoutView.setUseAi(false)
        cutoutView.reset()
    }

    /**
     * Colours a mode button for its state. In themed modes the text and the compound drawable at
     * index (1 is the top drawable) are tinted with SRC_ATOP. A selected button uses the
     * theme-selected colour; an unselected one uses themeTextColor, or has its tint cleared when
     * removeFilter is true. A missing drawable at that index leaves the button unchanged in themed
     * modes. In DEFAULT only the text colour changes.
     */
    private fun styleRadioButton(
        radioButton: AppCompatRadioButton,
        selected: Boolean,
        removeFilter: Boolean,
        index: Int
    ) {
        if (typeStyle != EditorController.BackgroundMode.DEFAULT) {
            val drawable = radioButton.compoundDrawables[index]
            if (drawable != null) {
                if (selected) {
                    val context: Context = requireContext()
                    val selectedColor = R.color.editor_cutout_theme_selected
                    radioButton.setTextColor(ContextCompat.getColor(context, selectedColor))
                    drawable.setColorFilter(
                        BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                            ContextCompat.getColor(requireContext(), selectedColor), BlendModeCompat.SRC_ATOP
                        )
                    )
                } else {
                    radioButton.setTextColor(themeTextColor)
                    if (removeFilter) {
                        drawable.clearColorFilter()
                    } else {
                        drawable.setColorFilter(
                            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                                themeTextColor, BlendModeCompat.SRC_ATOP
                            )
                        )
                    }
                }
            }
        } else {
            if (selected) {
                radioButton.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.editor_cutout_selected
                    )
                )
            } else {
                radioButton.setTextColor(
                    ContextCompat.getColor(
                        requireActivity(),
                        R.color.editor_cutout_normal
                    )
                )
            }
        }

    }

    /**
     * Tints both the thumb and the progress track with SRC_ATOP, using the theme colours loaded in
     * onCreate.
     */
    private fun tintSeekBar(seekBar: SeekBar) {
        val mode = BlendModeCompat.SRC_ATOP
        seekBar.thumb.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(themeThumbColor, mode)
        )
        seekBar.progressDrawable.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(themeProgressColor, mode)
        )
    }

    /**
     * Undo is cutoutLast and redo is cutoutNext, as the onClick handlers show. This runs after
     * applyInitialState, after every undo or redo and on each onHistoryChanged.
     */
    private fun updateHistoryButtons() {
        when (historyIndex) {
            3 -> {
                cutoutLast.isEnabled = false
                cutoutNext.isEnabled = false
            }

            1 -> {
                cutoutNext.isEnabled = true
                cutoutLast.isEnabled = false
            }

            2 -> {
                cutoutNext.isEnabled = false
                cutoutLast.isEnabled = true
            }

            else -> {
                cutoutLast.isEnabled = true
                cutoutNext.isEnabled = true
            }
        }
    }

    /**
     * Themed modes recolour text, icons, seek bars and panel backgrounds, and swap in themed undo
     * and redo icons. DEFAULT only recolours the system bars.
     */
    private fun applyThemeColors() {
        if (typeStyle != EditorController.BackgroundMode.DEFAULT) {
            tvCutoutSize.setTextColor(themeTextColor)
            tintSeekBar(cutoutSeekBar)
            tintSeekBar(cutoutOffsetSeekBar)
            tintSeekBar(cutoutDegreeSeekBar)
            tvPaintSize.setTextColor(themeTextColor)
            tvCutoutOffsetSize.setTextColor(themeTextColor)
            ivCutoutOffsetMore.setColorFilter(themeTextColor)
            tvOffsetSize.setTextColor(themeTextColor)
            cutoutCancel.setColorFilter(themeTextColor)
            cutoutReset.setTextColor(themeTextColor)
            cutoutOk.setColorFilter(themeTextColor)
            tvCutoutDegree.setTextColor(themeTextColor)
            tvDegreeSize.setTextColor(themeTextColor)
            llCutoutShape.setBackgroundColor(themeBackgroundColor)
            ivCutoutDegreeMore.setColorFilter(themeTextColor)
            cutoutMain.setBackgroundColor(themeBackgroundColor)
            cutoutBottom.setBackgroundColor(themeBackgroundColor)
            llRadioGroup.setBackgroundColor(themeBackgroundColor)
            cutoutOperate.setBackgroundColor(themeBackgroundColor)
            styleRadioButton(cutoutReset, selected = false, removeFilter = false, index = 1)
            cutoutNext.setImageResource(R.drawable.editor_cutout_next_theme)
            cutoutLast.setImageResource(R.drawable.editor_cutout_last_theme)
        } else {
            setSystemBarsColor(
                requireActivity(),
                ContextCompat.getColor(requireActivity(), R.color.editor_cutout_status_bar)
            )
        }
    }

    /**
     * Any history change marks reset as available and stores the new state code for
     * updateHistoryButtons.
     */
    override fun onHistoryChanged(state: Int, undoCount: Int, redoCount: Int) {
        super.onHistoryChanged(state, undoCount, redoCount)
        historyIndex = state
        cutoutReset.isSelected = true
        updateHistoryButtons()
    }

    /**
     * The shape-mode save result, forwarded only after the ok button set saveRequested and a
     * listener exists. The parameter is built with no path and with the background flag true when
     * the switch is not selected. It then carries the shape mask, with the border turned on.
     */
    override fun onShapeSaved(bitmap: Bitmap?, path: String?, mask: CutoutMask?) {
        if (saveRequested && listener != null) {
            val cutoutParameter = cutoutView.getCutoutParameter(null, null, false, !cutoutBgSwitch.isSelected)
            cutoutParameter?.apply {
                setMask(mask)
                setShowBorder(true)
            }
            listener!!.onShapeSave(bitmap, path, cutoutParameter)
        }
    }

    /**
     * The save was cancelled: hides the progress bar and lets the ok and cancel buttons work
     * again.
     */
    override fun onSaveCancel() {
        //处理取消保存图片
        cutoutBar.visibility = View.GONE
        //可以保存
        canSave = true
        if (activity != null && !requireActivity().isFinishing) {
            if (!requireActivity().isDestroyed) {
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.editor_fragment_cutout, container, false)
    }

    /**
     * Routes every click; v must not be null. Mode and history actions return early while
     * cutoutView.isReady() is false.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.editor_cutout_last -> {
                if (!cutoutView.isReady()) {
                    return
                }
                // undo() returns the new history state code, which updateHistoryButtons reads.
                historyIndex = cutoutView.undo()
                updateHistoryButtons()
                cutoutView.setDrawMode(true)
            }
            R.id.editor_cutout_next -> {
                if (!cutoutView.isReady()) {
                    return
                }
                historyIndex = cutoutView.redo()
                updateHistoryButtons()
                cutoutView.setDrawMode(true)
                cutoutView.invalidate()
            }
            // Toggles the switch and the background image. cutoutView then gets the same bitmap,
            // with a flag that is true when the switch ends up unselected.
            R.id.editor_cutout_bg_switch -> {
                // 设置背景图
                val resource = if (cutoutBgSwitch.isSelected) {
                    cutoutBgSwitch.isSelected = false
                    R.drawable.editor_cutout_bg_normal
                } else {
                    cutoutBgSwitch.isSelected = true
                    R.drawable.editor_cutout_bg_selected
                }
                val bitmap = BitmapFactory.decodeResource(resources, resource)
                cutoutBgView.setCutoutBackgroundBitmap(bitmap)
                // 设置蒙版背景图
                cutoutView.setMaskBackground(bitmap, !cutoutBgSwitch.isSelected)
            }

            R.id.editor_cutout_shut -> { //手动
                if (!cutoutView.isReady()) {
                    return
                }
                cutoutOperate.visibility = View.VISIBLE
                llCutoutShape.visibility = View.GONE
                operateMode = 0
                // Manual mode disables the brush-size bar; eraser and repair enable it.
                cutoutSeekBar.isEnabled = false
                cutoutView.setDrawMode(true)
                cutoutView.invalidate()
                cutoutView.setOperateMode(operateMode)
                cutoutBgSwitch.visibility = View.VISIBLE
                cutoutShapeView.visibility = View.GONE
                cutoutView.visibility = View.VISIBLE
                updateModeUi(operateMode)
            }

            R.id.editor_cutout_eraser -> { //橡皮
                if (!cutoutView.isReady()) {
                    return
                }
                cutoutOperate.visibility = View.VISIBLE
                operateMode = 1
                llCutoutShape.visibility = View.GONE
                cutoutSeekBar.isEnabled = true
                cutoutView.setDrawMode(true)
                cutoutView.invalidate()
                cutoutView.setOperateMode(operateMode)
                cutoutBgSwitch.visibility = View.VISIBLE
                cutoutShapeView.visibility = View.GONE
                cutoutView.visibility = View.VISIBLE
                updateModeUi(operateMode)
            }

            R.id.editor_cutout_repair -> { //修复
                if (!cutoutView.isReady()) {
                    return
                }
                cutoutOperate.visibility = View.VISIBLE
                operateMode = 3
                llCutoutShape.visibility = View.GONE
                cutoutSeekBar.isEnabled = true
                cutoutView.setDrawMode(true)
                cutoutView.invalidate()
                cutoutBgSwitch.visibility = View.VISIBLE
                cutoutView.setOperateMode(operateMode)
                cutoutShapeView.visibility = View.GONE
                cutoutView.visibility = View.VISIBLE
                updateModeUi(operateMode)
            }

            R.id.editor_cutout_shape -> { //形状
                if (!cutoutView.isReady()) {
                    return
                }
                // Shape mode hides the drawing controls and the background switch. The current
                // shape path is shown only when both positions lie within their lists.
                cutoutOperate.visibility = View.INVISIBLE
                operateMode = 2
                llCutoutShape.visibility = View.VISIBLE
                cutoutBgSwitch.visibility = View.GONE
                cutoutView.setOperateMode(operateMode)
                val groups = shapeGroups
                if (groups != null && titlePosition < groups.size) {
                    val list = shapePaths
                    if (list != null && shapePosition < list.size) {
                        cutoutShapeView.setShapePath(list[shapePosition].path)
                    }
                }
                cutoutAdapter!!.setSelectPosition(shapePosition)
                updateModeUi(operateMode)
                cutoutShapeView.visibility = View.VISIBLE
                cutoutView.visibility = View.INVISIBLE
            }

            R.id.editor_cutout_cancel -> { //取消
                // Blocked while a save is running, that is, while canSave is false.
                if (!canSave!!) {
                    return
                }
                showCancelDialog()
            }

            R.id.editor_cutout_reset -> { //重置
                resetCutout()
            }

            R.id.editor_cutout_ok -> { //完成
                // Ignored until cutoutView is ready, while a save is pending or the progress bar
                // is up, and whenever DensityUtils.isClickAllowed(500) returns false.
                if (!cutoutView.isReady() || !canSave!! || cutoutBar.visibility == View.VISIBLE) {
                    return
                }
                if (DensityUtils.isClickAllowed(500)) {
                    saveRequested = true
                    // 显示进度条
                    cutoutBar.visibility = View.VISIBLE
                    cutoutView.setSave(true)
                    // Mode 2 saves the shape through cutoutShapeView, and the result comes back in
                    // onShapeSaved. Every other mode saves through cutoutView.
                    if (operateMode == 2) {
                        cutoutShapeView.save()
                    } else {
                        cutoutView.save(true)
                    }
                    // 已点击保存就不可再次点击
                    canSave = false
                }
            }
            R.id.editor_cutout_offset_size -> {
                // updateModeUi reuses this choice the next time eraser or repair mode is shown.
                showOffsetPanel = false
                llCutoutDegree.visibility = View.VISIBLE
                llCutoutOffset.visibility = View.GONE
            }
            R.id.editor_cutout_degree_size -> {
                showOffsetPanel = true
                llCutoutDegree.visibility = View.GONE
                llCutoutOffset.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Selecting a tab resets shapePosition to 0 and scrolls the thumbnails to the group. Moving to
     * the same or a later tab scrolls to startPosition + 5, and moving to an earlier tab scrolls
     * to startPosition. A group starting at 10 gives 15 going forward and 10 going back.
     */
    override fun onTitleItemClick(position: Int) {
        val isNext = if (position >= titlePosition) {
            1
        } else {
            0
        }
        titlePosition = position
        shapePosition = 0
        if (shapePaths != null) {
            var shapeGroup = shapeGroups!![position].startPosition
            if (0 != isNext) {
                shapeGroup += 5
                cutoutRecycler.scrollToPosition(shapeGroup)
            } else {
                cutoutRecycler.scrollToPosition(shapeGroup)
            }
        }
    }

    private var cancelDialog: CutoutCancelDialog? = null

    private var cutoutAdapter: CutoutThumbAdapter? = null
    private var titleAdapter: CutoutAdapter? = null

    /**
     * The second setup step after bindViews. It sends the back key to the cancel dialog, reads
     * preferences and screen mode, builds both adapters and the scroll sync and records the screen
     * size. It then runs applyInitialState before loadData, so the progress bar is shown before
     * loading can hide it.
     */
    fun initAdapters() {
        // The back key opens the cancel dialog and the handler returns true, so the key goes no
        // further.
        dialog!!.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                showCancelDialog()
                true
            } else {
                false
            }
        }
        defaultSharePrefs = PreferenceManager.getDefaultSharedPreferences(activity)
        firstLoad = defaultSharePrefs.getBoolean("key_is_first_load", true)
        screenMode = ScreenUtils.getScreenMode(activity)
        // Thumbnails are centre-cropped first and then given rounded corners of 20 pixels.
        val requestOptions: RequestOptions = RequestOptions().transform(
            MultiTransformation(CenterCrop(), RoundedCorners(20))
        )
        val builder = Glide.with(this).asDrawable().apply(requestOptions)
        cutoutAdapter = CutoutThumbAdapter(activity, builder)
        val linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        cutoutRecycler.layoutManager = linearLayoutManager
        cutoutRecycler.adapter = cutoutAdapter
        cutoutAdapter!!.setOnItemClickListener(this)

        // After scrolling, the title tab is synced to the group that contains the position
        // returned by findFirstVisibleItemPosition(). A position equal to a group's startPosition resolves to the group
        // before it.
        cutoutRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Runs on each scroll state change. For each group start n from the second group on,
            // the first n at or after the first visible position selects the group before it. With
            // starts 0, 10 and 18, position 12 selects group 1. Scrolling right past the start of
            // group 5 selects group 5. Scrolling left, each passed start selects its own group
            // until the loop breaks. The result also goes to cutoutView.setShapeTitlePosition.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager && shapeGroups != null) {
                    val pos = layoutManager.findFirstVisibleItemPosition()
                    val size = shapeGroups!!.size
                    for (i in 1 until size) {
                        val n = shapeGroups!![i].startPosition
                        if (isScrollingRight) {
                            if (pos <= n) {
                                titlePosition = i - 1
                                titleAdapter!!.setSelectPosition(i - 1)
                                break
                            } else if (pos > n && i == 5) {
                                titlePosition = i
                                titleAdapter!!.setSelectPosition(i)
                            }
                        } else {
                            if (pos <= n) {
                                titlePosition = i - 1
                                titleAdapter!!.setSelectPosition(i - 1)
                                break
                            } else {
                                titlePosition = i
                                titleAdapter!!.setSelectPosition(i)
                            }
                        }
                    }
                    cutoutView.setShapeTitlePosition(titlePosition)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                isScrollingRight = dx > 0
            }
        })
        titleAdapter = CutoutAdapter(activity)
        val linearLayoutManagerTitle = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        cutoutRecyclerTitle.layoutManager = linearLayoutManagerTitle
        cutoutRecyclerTitle.adapter = titleAdapter
        titleAdapter!!.setOnItemClickListener(this)

        // The screen size in pixels from the default display, stored in screenWidth and
        // screenHeight.
        val windowManager = requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val disPlayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(disPlayMetrics)
        screenWidth = disPlayMetrics.widthPixels
        screenHeight = disPlayMetrics.heightPixels

        // 初始化界面状态
        applyInitialState()
        // 加载数据
        loadData()
        adjustBottomMargin(requireActivity())
    }

    /**
     * Must run before bindViews and initAdapters, because applyInitialState uses these values.
     * Missing keys keep the current values, and SaveType falls back to 4.
     */
    fun readArguments() {
        arguments?.let {
            saveType = it.getInt("SaveType", 4)
            saveName = it.getString("SaveName", saveName)
            operateMode = it.getInt("key_operate_mode", operateMode)
        }
    }

    private var saveType = 4
    private var saveName = "editorCutout"
    /**
     * While a bar is dragged, only that bar is applied, and the size and offset bars show the
     * point preview. Any other change re-applies all three bars at once. The offset is negated
     * either before or after dp2px, so progress 10 gives a negative offset. Gradient width is
     * progress / 3 in integer division, so 10 gives 3 and 2 gives 0.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (seekBarTracking) {
            if (seekBar!!.id == R.id.editor_cutout_seekBar) {
                cutoutView.setShowPoint(true)
                paintSize = progress + 3f
                cutoutView.setPaintSize(paintSize)
                cutoutView.refreshPaintPoint()
                tvPaintSize.text = paintSize.toInt().toString()
            } else if (seekBar.id == R.id.editor_cutout_offset_seekBar) {
                cutoutView.setShowPoint(true)
                val offsetProgress = -seekBar.progress
                cutoutView.setOffset(DensityUtils.dp2px(activity, offsetProgress.toFloat()).toFloat())
                tvOffsetSize.text = "" + seekBar.progress
            } else if (seekBar.id == R.id.editor_cutout_degree_seekBar) {
                cutoutView.setGradientWidth(progress / 3)
                tvDegreeSize.text = progress.toString()
            }
        } else {
            paintSize = cutoutSeekBar.progress + 3f
            cutoutView.setPaintSize(paintSize)
            tvPaintSize.text = paintSize.toInt().toString()
            val offsetProgress = cutoutOffsetSeekBar.progress
            cutoutView.setOffset(-DensityUtils.dp2px(activity, offsetProgress.toFloat()).toFloat())
            tvOffsetSize.text = "" + offsetProgress
            val gradientProgress = cutoutDegreeSeekBar.progress
            cutoutView.setGradientWidth(gradientProgress / 3)
            tvDegreeSize.text = "" + gradientProgress
            cutoutView.refreshPaintPoint()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        seekBarTracking = true
    }

    /**
     * Ends a drag. The size and offset bars hide the point preview, and the offset and gradient
     * values are applied once more.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        seekBarTracking = false
        if (seekBar!!.id == R.id.editor_cutout_offset_seekBar && activity != null) {
            cutoutView.setShowPoint(false)
            val progress = -seekBar.progress
            cutoutView.setOffset(DensityUtils.dp2px(activity, progress.toFloat()).toFloat())
            tvOffsetSize.text = "" + seekBar.progress
        } else if (seekBar.id == R.id.editor_cutout_seekBar) {
            cutoutView.setShowPoint(false)
            cutoutView.refreshPaintPoint()
        } else if (seekBar.id == R.id.editor_cutout_degree_seekBar) {
            cutoutView.setGradientWidth(seekBar.progress / 3)
            tvDegreeSize.text = seekBar.progress.toString()
        }
    }

    /**
     * mainScope is cancelled first, so a pending load is cancelled before cutoutView is released.
     * The listener hears onCutoutClose after the release. The source bitmap is recycled only when
     * setSourceBitmap handed over ownership and the bitmap is not already recycled.
     */
    override fun onDestroy() {
        super.onDestroy()
        mainScope.cancel()
        cutoutView.release()
        listener?.onCutoutClose()
        if (recycleBitmap) {
            sourceBitmap?.let {
                if (!it.isRecycled) {
                    it.recycle()
                    sourceBitmap = null
                }
            }
        }
    }

    /**
     * position indexes the flat shapePaths list. The shape view gets that path, and cutoutView
     * records both the current tab and the shape index.
     */
    override fun onShapeItemClick(position: Int) {
        shapePosition = position
        val paths = shapePaths
        if (paths != null) {
            cutoutView.setShapeTitlePosition(titlePosition)
            cutoutView.setShapePosition(shapePosition)
            val shapePath = paths[position].path
            cutoutShapeView.setShapePath(shapePath)
        }
    }

    private var saveRequested = false
    private var listener: CutoutSaveListener? = null
    private var controller: EditorController? = null
    /**
     * Makes the dialog window span the display's full width and height, anchored at the bottom
     * with a transparent background and the input-method animation. Non-DEFAULT themes also remove
     * the dim behind the dialog and colour the system bars.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog!!
        val window = dialog.window
        if (window != null) {
            window.decorView.setPadding(0, 0, 0, 0)
            if (typeStyle == EditorController.BackgroundMode.DEFAULT) {
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val attributes = window.attributes
                val metrics = DisplayMetrics()
                window.windowManager.defaultDisplay.getMetrics(metrics)
                val width = metrics.widthPixels
                attributes.width = width
                attributes.height = metrics.heightPixels
                attributes.gravity = Gravity.BOTTOM
                attributes.windowAnimations = android.R.style.Animation_InputMethod
                window.attributes = attributes
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val attributes = window.attributes
                val metrics = DisplayMetrics()
                window.windowManager.defaultDisplay.getMetrics(metrics)
                val width = metrics.widthPixels
                attributes.width = width
                attributes.height = metrics.heightPixels
                attributes.gravity = Gravity.BOTTOM
                attributes.windowAnimations = android.R.style.Animation_InputMethod
                window.attributes = attributes
                setSystemBarsColor(
                    requireActivity(),
                    ContextCompat.getColor(requireActivity(), R.color.editor_white_mode_status_bar)
                )

            }
        }
    }

    /**
     * Call this before the shapes finish loading, because onDataLoaded reads sourceBitmap at that
     * point. recycle set to true gives the fragment ownership, so onDestroy recycles the bitmap.
     */
    fun setSourceBitmap(sourceBitmap: Bitmap?, recycle: Boolean) {
        this.sourceBitmap = sourceBitmap
        recycleBitmap = recycle
    }

    /**
     * Takes the background mode from the activity when it is an EditorController. Only WHITE
     * replaces the default theme colours, so any other non-DEFAULT mode keeps a white background
     * and black text.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = activity
        if (activity is EditorController) {
            controller = activity
        }
        if (controller != null) {
            typeStyle = controller!!.backgroundMode
        }
        if (typeStyle == EditorController.BackgroundMode.WHITE) {
            themeTextColor = ContextCompat.getColor(requireContext(), R.color.editor_white_mode_text)
            themeBackgroundColor = ContextCompat.getColor(requireContext(), R.color.editor_cutout_normal)
            themeThumbColor = ContextCompat.getColor(requireContext(), R.color.editor_white_mode_thumb)
            themeProgressColor = ContextCompat.getColor(requireContext(), R.color.editor_white_mode_progress)
        }
    }

    /**
     * Hides the progress bar and re-enables the ok and cancel buttons.
     */
    override fun onSaveFailed(empty: Boolean) {
        super.onSaveFailed(empty)
        cutoutBar.visibility = View.GONE
        canSave = true
        if (activity != null && !requireActivity().isFinishing) {
            if (!requireActivity().isDestroyed) {
            }
        }
    }

    /**
     * Position -1 clears the selection highlight in the thumbnail list.
     */
    override fun onClearSelection(position: Int) {
        super.onClearSelection(position)
        cutoutAdapter?.setSelectPosition(-1)
    }

    /**
     * The save result for every mode except shape, forwarded only after the ok button set
     * saveRequested and a listener exists. Its parameter is built from the saved path and the
     * background switch state.
     */
    override fun onSaveSuccess(bitmap: Bitmap?, path: String?) {
        super.onSaveSuccess(bitmap, path)
        if (saveRequested && listener != null) {
            val cutoutParameter = cutoutView.getCutoutParameter(path, null, false, !cutoutBgSwitch.isSelected)
            listener!!.onCutoutSave(bitmap, path, cutoutParameter)
        }
    }

    /**
     * Skips the dismiss with a log when it has no fragment manager. An IllegalStateException
     * from dismissing is logged instead of thrown.
     */
    override fun dismissAllowingStateLoss() {
        try {
            if (fragmentManager == null) {
                Log.e("TAG", "dismiss: $this not associated with a fragment manager.")
            } else {
                super.dismissAllowingStateLoss()
            }
        } catch (e: IllegalStateException) {
            Log.e("tag", "dismissAllowingStateLoss e =" + e.message)
        }
    }

    /**
     * The editor_cutout_dialog style sets the dialog's look; onStart then sizes its window.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(requireContext(), R.style.editor_cutout_dialog)
    }

    fun setListener(listener: CutoutSaveListener) {
        this.listener = listener
    }

    /**
     * The order matters: arguments first, then view lookup, then adapters, the initial state and
     * loading.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArguments()
        bindViews()
        initAdapters()
    }

    /**
     * onShapeSave reports shape-mode results and onCutoutSave reports the other modes.
     * onCutoutClose fires from onDestroy after cutoutView is released.
     */
    interface CutoutSaveListener {
        fun onShapeSave(bitmap: Bitmap?, path: String?, cutoutParameter: CutoutParameter?)
        fun onCutoutSave(bitmap: Bitmap?, path: String?, cutoutParameter: CutoutParameter?)
        fun onCutoutClose()
    }
}
