/*
 * Runs a text-styling panel inside an editor host. The user picks a font, a palette or custom
 * colour, sizes, shadow offsets, a background shape, alignment and spacing, and each change goes
 * straight to the FontDownloadListener taken from the host activity. The fragment keeps its own
 * copy of every style value, so createTextEffectItem can snapshot them into a TextStyle and
 * applyEffectItem can load one back. Call order matters: onCreate fetches the callbacks, then
 * onViewCreated reads arguments, binds views, builds adapters and restores any TextStyle it was
 * given. The font grid shows two built-in fonts plus a database list that is rebuilt on each
 * emission, and download progress refreshes single rows.
 */
package com.fenvaro.cutoutbackgroud.fragment

import android.content.Context
import android.content.res.AssetManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Layout
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.adapter.TaskListAdapter
import app.adapter.TextBackgroundAdapter
import app.adapter.TextStyleTitleAdapter
import app.adapter.ColorPickerAdapter
import app.editor.style.CustomColorItem
import app.editor.style.FontStore
import app.editor.style.TextStyle
import app.image2.CutoutUtils
import app.ui.listener.EditorHost
import app.ui.listener.FontDownloadListener
import com.fenvaro.cutoutbackgroud.R
import com.fenvaro.cutoutbackgroud.view.BackgroundCircleImageView
import com.fenvaro.cutoutbackgroud.view.BackgroundTextProgressView
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork
import data.viewmodel.DataDao
import data.viewmodel.DataViewModel
import data.viewmodel.DatabaseHolder
import entity.FontItem
import java.io.File
import java.lang.ref.WeakReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The fragment is the listener for all of its widgets and adapters, so each callback tells its
 * sources apart by view identity, view id or the current styleType. Through CoroutineScope, a bare
 * launch inside the class uses mainScope's context.
 */
class TextEditFragment : Fragment(), View.OnClickListener,
    TextStyleTitleAdapter.TextStyleClickListener,
    ColorPickerAdapter.OnColorSelectedListener,
    SeekBar.OnSeekBarChangeListener,
    BackgroundTextProgressView.OnSeekBarProgressClickListener,
    TextBackgroundAdapter.OnTextBackgroundClickListener,
    TaskListAdapter.TaskClickListener,
    CoroutineScope {

    /**
     * MainScope combines a SupervisorJob with Dispatchers.Main, so coroutines started from this
     * class run on the main thread, where adapters and views may be touched, and one failing child
     * does not cancel the others.
     */
    private val mainScope = MainScope()
    private val tag = "TextFragment"

    // Callback references
    internal var editorCallback: FontDownloadListener? = null
    /**
     * This is set only when the host activity implements EditorHost, and editorCallback is only
     * fetched through it. Every later use of either is null-safe, so without such a host the panel
     * still updates its own state but notifies nobody.
     */
    private var hostCallback: EditorHost? = null

    // Core views, bound in onViewCreated
    private lateinit var textCancel: AppCompatImageButton
    /**
     * textKeyboard, textFont and textStyle act as three tabs. onClick and showFontPanel mark
     * exactly one of them selected and paint it text_color_selected, and paint the other two
     * main_menu_bg.
     */
    private lateinit var textKeyboard: AppCompatImageButton
    private lateinit var textFont: AppCompatImageButton
    private lateinit var textStyle: AppCompatImageButton
    private lateinit var textConfirm: AppCompatImageButton

    // Font style views
    private lateinit var textFontList: RecyclerView

    // Text style views
    private lateinit var textStyleTitleList: RecyclerView
    /**
     * This container holds every style control. The style tab shows it, while the keyboard and
     * font tabs hide it.
     */
    private lateinit var clTextStyle: ConstraintLayout
    private lateinit var ivTextStyleCustomColor: AppCompatImageView
    private lateinit var textStyleAbsorbColor: BackgroundCircleImageView
    private lateinit var textStyleColorList: RecyclerView
    private lateinit var llTextStyleTranslate: LinearLayoutCompat
    /**
     * One seek bar serves four tabs: text alpha, border size, shadow size and label alpha.
     * onTextStyleClick reloads its max and progress on every tab switch, and onProgressChanged
     * routes its value by styleType.
     */
    private lateinit var textStyleTransparencySeekbar: AppCompatSeekBar
    private lateinit var tvStyleTransparencyValue: AppCompatTextView
    private lateinit var tvTextStyleTranslateTitle: AppCompatTextView

    // Shadow/alignment views
    private lateinit var textShadowXSeekBar: BackgroundTextProgressView
    private lateinit var tvTextStyleShadowXValue: AppCompatTextView
    private lateinit var textShadowYSeekBar: BackgroundTextProgressView
    private lateinit var tvTextStyleShadowYValue: AppCompatTextView
    /**
     * Only the shadow tab shows shadowLayout and only the background tab shows bgRecycler.
     * textAlignLayout, spacingLinear and lineSpaceLayout are visible only on the align tab.
     */
    private lateinit var shadowLayout: LinearLayoutCompat
    private lateinit var bgRecycler: RecyclerView
    private lateinit var textAlignLayout: ConstraintLayout
    private lateinit var centerLayout: LinearLayoutCompat
    private lateinit var spacingLinear: LinearLayoutCompat
    private lateinit var lineSpaceLayout: LinearLayoutCompat
    private lateinit var alignLeftButton: AppCompatImageButton
    private lateinit var alignCenterButton: AppCompatImageButton
    private lateinit var alignRightButton: AppCompatImageButton
    private lateinit var spacingSeekBar: AppCompatSeekBar
    private lateinit var tvSpacingValue: AppCompatTextView
    private lateinit var lineSpacingSeekBar: AppCompatSeekBar
    private lateinit var tvLineSpacingValue: AppCompatTextView
    /**
     * This is the "none" toggle for the border, shadow and background tabs. Its selected state
     * mirrors textNoSelected, shadowNoSelected or backgroundNoSelected for whichever tab is open.
     */
    private lateinit var noStyleImage: AppCompatImageView

    // Font data
    private lateinit var fontDataViewModel: DataViewModel
    /**
     * This is the list the font adapter shows: localFonts (the two built-ins) first, then
     * downloadedFonts. Adapter positions therefore index it directly, for example the first
     * downloaded font sits at position 2. Each emission observed in loadFonts rebuilds it.
     */
    internal val fonts: MutableList<FontItem> = ArrayList()
    internal val downloadedFonts: MutableList<FontItem> = ArrayList()
    internal val localFonts: MutableList<FontItem> = ArrayList()
    /**
     * This DAO is set in setupAdapters. checkFontFiles uses it to write reset items back, and
     * every call on it is null-safe.
     */
    private var fontDownloadManager: DataDao? = null
    /**
     * This CoroutineExceptionHandler ignores every exception. loadFonts passes it to the launch
     * that fills the title and background lists, so a failure there is dropped instead of being
     * reported as uncaught.
     */
    private val coroutineScope: CoroutineExceptionHandler = CoroutineExceptionHandler { _, _ -> }
    internal var pendingFontIndex = 0
    // A font download is running; the font list keeps its order until it ends.
    internal var isAbsorbing = false
    private var fontsLoaded = false
    /**
     * This is the window width in pixels, read in setupAdapters. Half of it is the offset used
     * when scrolling the palette, so 1080 gives 540.
     */
    private var screenWidth = 0

    /**
     * onItemClick tells it the chosen position and then calls apply on it.
     */
    internal var fontSelector: FontStore = FontStore()

    // Adapters
    internal lateinit var fontAdapter: TaskListAdapter
    internal lateinit var titleAdapter: TextStyleTitleAdapter
    private lateinit var colorAdapter: ColorPickerAdapter
    /**
     * This holds the five string resource ids that loadFonts hands to titleAdapter. The assignment
     * replaces the list instead of refilling it.
     */
    internal var colorIntList: MutableList<Int> = ArrayList()
    internal lateinit var bgAdapter: TextBackgroundAdapter
    /**
     * The same list instance goes to the TextBackgroundAdapter constructor and later to setColors.
     * loadFonts fills it with five drawable ids, so background positions 0..4 map to background
     * types 1..5.
     */
    internal val bgColorList: MutableList<Int> = ArrayList()

    // Handler that re-applies the effect item
    private var hostHandler: HostHandler? = null

    // Effect state
    private var fontPath: String = "DEFAULT"
    internal var fontPosition = 0
    /**
     * textSize is held with textSizeOffset added. createTextEffectItem writes textSize -
     * textSizeOffset and applyEffectItem adds the offset back. The default 50 is written as 0, and
     * an item size of 12 is held as 62 and written out as 12 again.
     */
    private var textSize = 50
    private var textSizeOffset = 50
    /**
     * 150 is also the value resetTextStyleNone restores.
     */
    private var labelAlpha = 150
    /**
     * 0 means no background. Values 1..5 come from onTextBackgroundSelected as the background
     * position plus one.
     */
    private var backgroundType = BackgroundType.none()
    private var backgroundNoSelected = false
    /**
     * This is the open style tab, 0..4, as the TextStyleType constants define. Only
     * onTextStyleClick sets it, and every colour, seek and popup callback branches on it.
     */
    private var styleType: Int = TextStyleType.typeText()
    private var textColor = -0x1
    private var textBorderColor = -0x1000000
    private var textLabelColor = -0x81310c
    private var textShadowColor = -0x1
    private var shadowX_ = 0
    private var shadowY = 0
    private var textAlpha = 255
    private var borderSize = 0
    private var shadowSize = 0
    private var lineSpacing = 0.0f
    private var textSpacing = 0.0f
    private var alignment: Layout.Alignment = Layout.Alignment.ALIGN_CENTER
    /**
     * These are palette indexes for each tab's colour. They stay as they are when a custom colour
     * is chosen, so colour callbacks always receive a position and onTextStyleClick can always
     * scroll to one. A custom flag being true only means the palette highlight is cleared with -1.
     */
    private var textColorPosition = 3
    private var borderColorPosition = 3
    private var shadowColorPosition = 3
    private var backgroundColorPosition = 11
    /**
     * This is the border tab's "none" state. The none button sets it, and picking a palette or
     * custom border colour clears it. While it is true, opening the border tab runs
     * resetBorderStyle again.
     */
    private var textNoSelected = false
    private var borderCustomColor = false
    /**
     * This becomes the shared seek bar's max while the border tab is open.
     */
    private var maxBorderSize = 25
    private var shadowNoSelected = false
    /**
     * readArguments fills this from the arguments. setupAdapters applies it once the views exist,
     * and a HostHandler message with what == 1 applies it again.
     */
    private var effectItem: TextStyle? = null
    private var alignmentName: String = TextAlignmentType.center()
    private var textCustomColor = false
    private var backgroundCustomColor = false
    private var shadowCustomColor = false
    /**
     * This is the item handed to ColorPopup for the open tab. The four items below are the per-tab
     * custom colours, which onDestroyView returns through saveCustomColors.
     */
    private var currentColorItem: CustomColorItem = CustomColorItem()
    private var customColorItem: CustomColorItem = CustomColorItem()
    private var borderColorItem: CustomColorItem = CustomColorItem()
    private var shadowColorItem: CustomColorItem = CustomColorItem()
    private var backgroundColorItem: CustomColorItem = CustomColorItem()

    // Assets
    private lateinit var assets: AssetManager

    /**
     * The annotation class serves only as a namespace for tab indexes. onTextStyleClick stores the
     * clicked title position directly as styleType, so these values must follow the order of the
     * items given to titleAdapter.
     */
    @Retention(AnnotationRetention.RUNTIME)
    private annotation class TextStyleType {
        companion object {
            private var TEXT = 0
            private var BORDER = 1
            private var SHADOW = 2
            private var BACKGROUND = 3
            private var ALIGN = 4

            fun typeAlign(): Int = ALIGN

            fun typeBackground(): Int = BACKGROUND

            fun typeBorder(): Int = BORDER

            fun typeShadow(): Int = SHADOW

            fun typeText(): Int = TEXT
        }
    }

    /**
     * Only none() is read. The remaining constants cover 1..5, the values onTextBackgroundSelected
     * produces.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class BackgroundType {
        companion object {
            private var NONE = 0
            private var FIRST = 1
            private var SECOND = 2
            private var THIRD = 3
            private var FOURTH = 4
            private var FIFTH = 5

            fun none(): Int = NONE
        }
    }

    /**
     * Only center() is read, as the starting alignmentName. The layout alignment actually applied
     * is held in the Layout.Alignment field.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class TextAlignmentType {
        companion object {
            private var LEFT = "left"
            private var RIGHT = "right"
            private var CENTER = "center"

            fun center(): String = CENTER
        }
    }

    /**
     * Messages run on the main looper. The fragment is held through a WeakReference, so a queued
     * message does not keep it alive. A message applies effectItem again only when the fragment
     * still exists, what is 1 and effectItem is set; anything else is ignored.
     */
    private class HostHandler(host: TextEditFragment) : Handler(Looper.getMainLooper()) {
        private val mHostRef: WeakReference<TextEditFragment> = WeakReference(host)

        override fun handleMessage(msg: Message) {
            val host = mHostRef.get()
            if (host != null && msg.what == 1) {
                val item = host.effectItem
                if (item != null) {
                    host.applyEffectItem(item)
                }
            }
        }
    }

    /**
     * With this override, every bare launch in the class runs in mainScope, on the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = mainScope.coroutineContext

    /**
     * attachToRoot is false because the fragment manager attaches the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_text_edit, container, false)
    }

    /**
     * The order is required. readArguments sets effectItem and the colour items, bindViews assigns
     * every lateinit view, and setupAdapters then builds adapters and calls applyEffectItem, which
     * touches both views and adapters.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArguments()
        bindViews(view)
        setupAdapters()
    }

    /**
     * onCreate runs before any view exists, so this only fetches callbacks and creates the
     * handler. editorCallback comes from the host's getFilterController and stays null when the
     * activity is not an EditorHost.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val hostActivity = activity
        if (hostActivity is EditorHost) {
            hostCallback = hostActivity
        }
        if (hostCallback != null) {
            editorCallback = hostCallback!!.getFilterController()
        }
        hostHandler = HostHandler(this)
    }

    /**
     * The four per-tab custom colour items go back through editorCallback before onDestroyed is
     * called. Pending handler messages are then removed so none of them reaches applyEffectItem
     * later.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        editorCallback?.saveCustomColors(customColorItem, borderColorItem, backgroundColorItem, shadowColorItem)
        editorCallback?.onDestroyed()
        hostHandler?.removeCallbacksAndMessages(null)
        hostHandler = null
    }

    /**
     * Every lateinit view is assigned here, so touching any of them before this call throws
     * UninitializedPropertyAccessException. The transparency, spacing and line-spacing bars report
     * through onProgressChanged, and the two shadow bars through onShadowProgress.
     */
    fun bindViews(view: View) {
        textCancel = view.findViewById(R.id.bg_text_cancel)
        textKeyboard = view.findViewById(R.id.bg_text_keyboard)
        textFont = view.findViewById(R.id.bg_text_font)
        textStyle = view.findViewById(R.id.bg_text_style)
        textConfirm = view.findViewById(R.id.bg_text_confirm)
        textFontList = view.findViewById(R.id.text_font_list)
        textStyleTitleList = view.findViewById(R.id.bg_text_style_title_list)
        clTextStyle = view.findViewById(R.id.cl_text_style)
        ivTextStyleCustomColor = view.findViewById(R.id.bg_text_style_custom_color)
        textStyleAbsorbColor = view.findViewById(R.id.bg_text_style_absorb_color)
        textStyleColorList = view.findViewById(R.id.bg_text_style_color_list)
        llTextStyleTranslate = view.findViewById(R.id.bg_text_style_translate)
        textStyleTransparencySeekbar = view.findViewById(R.id.bg_text_style_transparency_seekbar)
        textStyleTransparencySeekbar.setOnSeekBarChangeListener(this)
        tvStyleTransparencyValue = view.findViewById(R.id.bg_text_style_transparency_value)
        tvTextStyleTranslateTitle = view.findViewById(R.id.bg_text_style_translate_title)
        textShadowXSeekBar = view.findViewById(R.id.bg_text_style_shadowx_seek)
        textShadowXSeekBar.setSeekBarProgressClickListener(this)
        tvTextStyleShadowXValue = view.findViewById(R.id.bg_text_style_shadow_x_value)
        textShadowYSeekBar = view.findViewById(R.id.bg_text_style_shadowy_seekbar)
        textShadowYSeekBar.setSeekBarProgressClickListener(this)
        tvTextStyleShadowYValue = view.findViewById(R.id.bg_text_style_shadow_y_value)
        shadowLayout = view.findViewById(R.id.ll_text_style_shadow)
        bgRecycler = view.findViewById(R.id.bg_text_style_bg_recycler)
        textAlignLayout = view.findViewById(R.id.bg_text_align_layout)
        centerLayout = view.findViewById(R.id.ll_text_style_center)
        spacingLinear = view.findViewById(R.id.ll_text_spacing_linear)
        lineSpaceLayout = view.findViewById(R.id.ll_text_line_space)
        alignLeftButton = view.findViewById(R.id.bg_text_align_left)
        alignCenterButton = view.findViewById(R.id.bg_text_align_center)
        alignRightButton = view.findViewById(R.id.bg_text_align_right)
        spacingSeekBar = view.findViewById(R.id.bg_text_spacing_seekbar)
        spacingSeekBar.setOnSeekBarChangeListener(this)
        tvSpacingValue = view.findViewById(R.id.tv_text_spacing_value)
        lineSpacingSeekBar = view.findViewById(R.id.bg_text_line_spacing_seekbar)
        lineSpacingSeekBar.setOnSeekBarChangeListener(this)
        tvLineSpacingValue = view.findViewById(R.id.tv_text_line_spacing_value)
        noStyleImage = view.findViewById(R.id.bg_text_style_no)
        textCancel.setOnClickListener(this)
        textKeyboard.setOnClickListener(this)
        textFont.setOnClickListener(this)
        textStyle.setOnClickListener(this)
        textConfirm.setOnClickListener(this)
        ivTextStyleCustomColor.setOnClickListener(this)
        textStyleAbsorbColor.setOnClickListener(this)
        alignLeftButton.setOnClickListener(this)
        alignCenterButton.setOnClickListener(this)
        alignRightButton.setOnClickListener(this)
        noStyleImage.setOnClickListener(this)
    }

    /**
     * This must run after bindViews. It gets the DAO from DatabaseHolder and a DataViewModel
     * scoped to this fragment, wires all four lists, then loads fonts and categories. The screen
     * width is measured before effectItem is applied, because onTextStyleClick uses screenWidth /
     * 2.
     */
    fun setupAdapters() {
        val downloadDatabase = DatabaseHolder.getInstance(activity).getDao()
        fontDownloadManager = downloadDatabase
        fontDataViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application))[DataViewModel::class.java]

        val titleLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        textStyleTitleList.layoutManager = titleLayoutManager
        titleAdapter = TextStyleTitleAdapter(requireActivity())
        textStyleTitleList.adapter = titleAdapter
        titleAdapter.setListener(this)

        val colorLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        textStyleColorList.layoutManager = colorLayoutManager
        (textStyleColorList.itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations = false
        colorAdapter = ColorPickerAdapter(activity, true)
        textStyleColorList.adapter = colorAdapter
        colorAdapter.setOnColorSelectedListener(this)

        val bgLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        bgRecycler.layoutManager = bgLayoutManager
        bgAdapter = TextBackgroundAdapter(activity, bgColorList)
        bgRecycler.adapter = bgAdapter
        bgAdapter.setOnBackgroundClickListener(this)

        // The font grid has four columns.
        val fontLayoutManager = GridLayoutManager(activity, 4)
        textFontList.layoutManager = fontLayoutManager
        assets = requireActivity().assets
        fontAdapter = TaskListAdapter(activity, assets)
        textFontList.adapter = fontAdapter
        fontAdapter.setOnItemClickListener(this)
        setSeekBarDefaults()
        loadFonts()
        textStyleColorList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
        // The width is read from the default display's metrics.
        val windowManager = requireActivity().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        screenWidth = displayMetrics.widthPixels

        // A TextStyle passed in the arguments is restored only now, once the views, adapters and
        // screen width are ready.
        val item = effectItem
        if (item != null) {
            applyEffectItem(item)
        }
    }

    /**
     * Both shadow bars cover 0..10 and start at 0. The centre button starts selected to match the
     * default ALIGN_CENTER alignment, and the font tab starts marked as active.
     */
    private fun setSeekBarDefaults() {
        textShadowXSeekBar.setMax(10)
        textShadowXSeekBar.setProgress(0)
        textShadowYSeekBar.setMax(10)
        textShadowYSeekBar.setProgress(0)
        alignCenterButton.isSelected = true
        textFont.isSelected = true
        textFont.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.text_color_selected))
    }

    /**
     * Without arguments every field keeps its default. When arguments exist, each of the four
     * colour item keys is cast as non-null, so each must be present. The TextStyle key may be
     * missing, which leaves effectItem null.
     */
    fun readArguments() {
        if (arguments == null) return
        effectItem = arguments!!.getSerializable("TextEffectItem") as TextStyle?
        customColorItem = arguments!!.getSerializable("customItem") as CustomColorItem
        borderColorItem = arguments!!.getSerializable("customItemBorder") as CustomColorItem
        shadowColorItem = arguments!!.getSerializable("customItemShadow") as CustomColorItem
        backgroundColorItem = arguments!!.getSerializable("customItemBackground") as CustomColorItem
    }

    /**
     * This snapshots the current fields into a new TextStyle. Integer fields become floats where
     * TextStyle takes floats, and the size is written without its offset, so the default 50
     * becomes 0.
     */
    fun createTextEffectItem(): TextStyle {
        val item = TextStyle()
        item.setFontPath(fontPath)
        item.setShadowX(shadowX_.toFloat())
        item.setShadowY(shadowY.toFloat())
        item.setTextAlpha(textAlpha)
        item.setBorderSize(borderSize.toFloat())
        item.setLabelAlpha(labelAlpha)
        item.setShadowSize(shadowSize.toFloat())
        item.setTextColor(textColor)
        item.setTextBorderColor(textBorderColor)
        item.setTextLabelColor(textLabelColor)
        item.setTextShadowColor(textShadowColor)
        item.setAlignment(alignment)
        item.setLineSpacing(lineSpacing)
        item.setTextSpacing(textSpacing)
        item.setTextSize((textSize - textSizeOffset).toFloat())
        item.setBackgroundType(backgroundType)
        item.setTextCustomColor(textCustomColor)
        item.setBackgroundCustomColor(backgroundCustomColor)
        item.setBorderCustomColor(borderCustomColor)
        item.setShadowCustomColor(shadowCustomColor)
        item.setTextColorPosition(textColorPosition)
        item.setBorderColorPosition(borderColorPosition)
        item.setShadowColorPosition(shadowColorPosition)
        item.setBackgroundColorPosition(backgroundColorPosition)
        return item
    }

    /**
     * This copies every value out of the item and then refreshes the controls that show them
     * directly: the shadow bars, the numeric labels and the font highlight. Float values are
     * truncated by toInt, so a shadowX of 3.7 becomes 3. It then calls onTextStyleClick for the
     * text tab, which reloads the shared bar and the palette. The spacing bars get their progress
     * only when the align tab is opened.
     */
    fun applyEffectItem(effectItem: TextStyle) {
        fontPath = effectItem.fontPath
        fontPosition = effectItem.fontPosition
        shadowX_ = effectItem.shadowX.toInt()
        shadowY = effectItem.shadowY.toInt()
        textAlpha = effectItem.textAlpha
        borderSize = effectItem.borderSize.toInt()
        labelAlpha = effectItem.labelAlpha
        shadowSize = effectItem.shadowSize.toInt()
        textColor = effectItem.textColor
        textColorPosition = effectItem.textColorPosition
        borderColorPosition = effectItem.borderColorPosition
        backgroundColorPosition = effectItem.backgroundColorPosition
        shadowColorPosition = effectItem.shadowColorPosition
        textCustomColor = effectItem.isTextCustomColor
        backgroundCustomColor = effectItem.isBackgroundCustomColor
        borderCustomColor = effectItem.isBorderCustomColor
        shadowCustomColor = effectItem.isShadowCustomColor
        textBorderColor = effectItem.textBorderColor
        textLabelColor = effectItem.textLabelColor
        textShadowColor = effectItem.textShadowColor
        alignment = effectItem.alignment
        lineSpacing = effectItem.lineSpacing
        textSpacing = effectItem.textSpacing
        textSize = effectItem.textSize.toInt() + textSizeOffset
        backgroundType = effectItem.backgroundType
        textShadowXSeekBar.setProgress(shadowX_)
        textShadowYSeekBar.setProgress(shadowY)
        tvTextStyleShadowXValue.text = shadowX_.toString()
        tvTextStyleShadowYValue.text = shadowY.toString()
        tvSpacingValue.text = textSpacing.toInt().toString()
        tvLineSpacingValue.text = lineSpacing.toInt().toString()
        tvStyleTransparencyValue.text = textAlpha.toString()
        fontAdapter.setSelectedPosition(fontPosition)
        onTextStyleClick(TextStyleType.typeText())
        updateAlignButtons()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    /**
     * Only user drags are handled. Programmatic progress changes made by onTextStyleClick and the
     * resets therefore do not echo back to editorCallback.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (!fromUser) return
        when (seekBar) {
            // The shared bar's value means whatever the open tab says. On the border tab, a drag
            // to 7 sets borderSize to 7, calls onBorderSizeChanged(7) and shows "7".
            textStyleTransparencySeekbar -> {
                when (styleType) {
                    TextStyleType.typeText() -> {
                        textAlpha = progress
                        editorCallback?.onTextAlphaChanged(progress)
                    }
                    TextStyleType.typeBorder() -> {
                        borderSize = progress
                        editorCallback?.onBorderSizeChanged(progress)
                    }
                    TextStyleType.typeShadow() -> {
                        shadowSize = progress
                        editorCallback?.onShadowSizeChanged(progress)
                    }
                    TextStyleType.typeBackground() -> {
                        labelAlpha = progress
                        editorCallback?.onLabelAlphaChanged(progress)
                    }
                }
                // The label is updated for every tab, including one with no branch above.
                tvStyleTransparencyValue.text = progress.toString()
            }
            spacingSeekBar -> {
                textSpacing = progress.toFloat()
                tvSpacingValue.text = progress.toString()
                editorCallback?.onTextSpacingChanged(textSpacing)
            }
            lineSpacingSeekBar -> {
                lineSpacing = progress.toFloat()
                tvLineSpacingValue.text = progress.toString()
                editorCallback?.onLineSpacingChanged(lineSpacing)
            }
        }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
    }

    override fun onSeekBarTouchStart(seekBar: BackgroundTextProgressView, progress: Int) {
    }

    override fun onSeekBarTouchEnd(seekBar: BackgroundTextProgressView, progress: Int) {
    }

    /**
     * The X and Y bars are told apart by identity. Each one stores its progress, shows it as text
     * and sends it to editorCallback.
     */
    override fun onShadowProgress(textProgressView: BackgroundTextProgressView, progress: Int) {
        if (textProgressView == textShadowXSeekBar) {
            shadowX_ = progress
            tvTextStyleShadowXValue.text = progress.toString()
            editorCallback?.onShadowXChanged(progress)
        } else if (textProgressView == textShadowYSeekBar) {
            shadowY = progress
            editorCallback?.onShadowYChanged(progress)
            tvTextStyleShadowYValue.text = progress.toString()
        }
    }

    override fun onClick(v: View) {
        val id = v.id
        when (id) {
            // Cancel and confirm make the same two calls in opposite order. Neither one restores
            // or saves any style value here.
            R.id.bg_text_cancel -> {
                editorCallback?.onEditClosed()
                hostCallback?.showFragment(this)
            }
            R.id.bg_text_keyboard -> {
                // INVISIBLE keeps the font grid's space in the layout, while the style container
                // is removed with GONE.
                textFontList.visibility = View.INVISIBLE
                clTextStyle.visibility = View.GONE
                editorCallback?.setKeyboardVisible(true)
                textKeyboard.isSelected = true
                textFont.isSelected = false
                textStyle.isSelected = false
                textKeyboard.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.text_color_selected))
                textFont.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.main_menu_bg))
                textStyle.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.main_menu_bg))
            }
            R.id.bg_text_font -> showFontPanel()
            R.id.bg_text_style -> {
                textFontList.visibility = View.GONE
                clTextStyle.visibility = View.VISIBLE
                textKeyboard.isSelected = false
                textFont.isSelected = false
                textStyle.isSelected = true
                textKeyboard.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.main_menu_bg))
                textFont.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.main_menu_bg))
                textStyle.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.text_color_selected))
            }
            R.id.bg_text_confirm -> {
                hostCallback?.showFragment(this)
                editorCallback?.onEditClosed()
            }
            R.id.bg_text_style_custom_color -> {
                // On a tab with no colour, such as align, the popup opens with -0x1 and the
                // previously used currentColorItem.
                var color = -0x1
                if (styleType == TextStyleType.typeText()) {
                    color = textColor
                    currentColorItem = customColorItem
                } else if (styleType == TextStyleType.typeBorder()) {
                    color = textBorderColor
                    currentColorItem = borderColorItem
                } else if (styleType == TextStyleType.typeShadow()) {
                    color = textShadowColor
                    currentColorItem = shadowColorItem
                } else if (styleType == TextStyleType.typeBackground()) {
                    color = textLabelColor
                    currentColorItem = backgroundColorItem
                }

                // The popup gets the tab's current colour as its start value and the tab's stored
                // custom item. Its listener is described on each callback below.
                val colorExtractPopup = ColorPopup(requireActivity(), color, currentColorItem)
                colorExtractPopup.setListener(object : ColorPopup.ColorPopupListener {
                    // The popup's Confirm: this callback is what stores the custom colour. It sets
                    // the tab's custom flag and item, clears the "no style" state, and clears the
                    // palette highlight with -1.
                    override fun onCancel(item: CustomColorItem) {
                        val colorCustom = item.color
                        if (styleType == TextStyleType.typeText()) {
                            customColorItem = item
                            textCustomColor = true
                            textColor = colorCustom
                            colorAdapter.selectIndex(-1)
                            editorCallback?.onTextColorChanged(colorCustom, textColorPosition, true)
                        } else if (styleType == TextStyleType.typeBorder()) {
                            borderColorItem = item
                            textStyleTransparencySeekbar.isEnabled = true
                            noStyleImage.isSelected = false
                            textNoSelected = false
                            borderCustomColor = true
                            textBorderColor = colorCustom
                            colorAdapter.selectIndex(-1)
                            editorCallback?.onBorderColorChanged(textBorderColor, borderColorPosition, borderCustomColor)
                        } else if (styleType == TextStyleType.typeShadow()) {
                            shadowColorItem = item
                            textShadowXSeekBar.setCanEnable(true)
                            textShadowYSeekBar.setCanEnable(true)
                            textStyleTransparencySeekbar.isEnabled = true
                            noStyleImage.isSelected = false
                            shadowNoSelected = false
                            shadowCustomColor = true
                            textShadowColor = colorCustom
                            colorAdapter.selectIndex(-1)
                            editorCallback?.onShadowColorChanged(textShadowColor, shadowColorPosition, shadowCustomColor)
                        } else if (styleType == TextStyleType.typeBackground()) {
                            backgroundColorItem = item
                            textStyleTransparencySeekbar.isEnabled = true
                            noStyleImage.isSelected = false
                            backgroundCustomColor = true
                            backgroundNoSelected = false
                            textLabelColor = colorCustom
                            colorAdapter.selectIndex(-1)
                            editorCallback?.onBackgroundColorChanged(textLabelColor, backgroundColorPosition, backgroundCustomColor)
                        }
                    }

                    // The popup's Cancel: sends the colour the popup opened with, with the tab's
                    // current custom flag and palette position, so the preview goes back to it.
                    // The stored colour fields are not changed here.
                    override fun onConfirm(colorful: Int) {
                        if (styleType == TextStyleType.typeText()) {
                            editorCallback?.onTextColorChanged(colorful, textColorPosition, textCustomColor)
                        } else if (styleType == TextStyleType.typeBorder()) {
                            editorCallback?.onBorderColorChanged(colorful, borderColorPosition, borderCustomColor)
                        } else if (styleType == TextStyleType.typeShadow()) {
                            editorCallback?.onShadowColorChanged(colorful, shadowColorPosition, shadowCustomColor)
                        } else if (styleType == TextStyleType.typeBackground()) {
                            editorCallback?.onBackgroundColorChanged(colorful, backgroundColorPosition, backgroundCustomColor)
                        }
                    }

                    // This is the live preview while the user drags in the popup. It always sends
                    // a custom flag of false and stores nothing, so the fields still hold the
                    // earlier colour if the popup is backed out of.
                    override fun onColorChanged(colorful: Int) {
                        if (styleType == TextStyleType.typeText()) {
                            editorCallback?.onTextColorChanged(colorful, textColorPosition, false)
                        } else if (styleType == TextStyleType.typeBorder()) {
                            editorCallback?.onBorderColorChanged(colorful, borderColorPosition, false)
                        } else if (styleType == TextStyleType.typeShadow()) {
                            editorCallback?.onShadowColorChanged(colorful, shadowColorPosition, false)
                        } else if (styleType == TextStyleType.typeBackground()) {
                            editorCallback?.onBackgroundColorChanged(colorful, backgroundColorPosition, false)
                        }
                    }
                })
                colorExtractPopup.show()
            }
            // ALIGN_NORMAL and ALIGN_OPPOSITE follow the paragraph direction, so in left-to-right
            // text they are left and right.
            R.id.bg_text_align_left -> {
                alignment = Layout.Alignment.ALIGN_NORMAL
                updateAlignButtons()
                editorCallback?.onAlignmentChanged(alignment)
            }
            R.id.bg_text_align_center -> {
                alignment = Layout.Alignment.ALIGN_CENTER
                updateAlignButtons()
                editorCallback?.onAlignmentChanged(alignment)
            }
            R.id.bg_text_align_right -> {
                alignment = Layout.Alignment.ALIGN_OPPOSITE
                updateAlignButtons()
                editorCallback?.onAlignmentChanged(alignment)
            }
            // Each tab's flag keeps repeated taps from running the reset again. On the text and
            // align tabs the tap does nothing.
            R.id.bg_text_style_no -> if (styleType == TextStyleType.typeBorder()) {
                if (!textNoSelected) {
                    textNoSelected = true
                    resetBorderStyle()
                }
            } else if (styleType == TextStyleType.typeShadow()) {
                if (!shadowNoSelected) {
                    shadowNoSelected = true
                    resetShadowStyle()
                }
            } else if (styleType == TextStyleType.typeBackground()) {
                if (!backgroundNoSelected) {
                    backgroundNoSelected = true
                    resetTextStyleNone()
                }
            }
            else -> {
            }
        }
    }

    /**
     * This keeps exactly one alignment button selected for the three known alignments and changes
     * nothing for any other value.
     */
    private fun updateAlignButtons() {
        when (alignment) {
            Layout.Alignment.ALIGN_NORMAL -> {
                alignLeftButton.isSelected = true
                alignCenterButton.isSelected = false
                alignRightButton.isSelected = false
            }
            Layout.Alignment.ALIGN_CENTER -> {
                alignLeftButton.isSelected = false
                alignCenterButton.isSelected = true
                alignRightButton.isSelected = false
            }
            Layout.Alignment.ALIGN_OPPOSITE -> {
                alignLeftButton.isSelected = false
                alignCenterButton.isSelected = false
                alignRightButton.isSelected = true
            }
            else -> { }
        }
    }

    /**
     * This also serves as the title adapter's click callback, so position must be a TextStyleType
     * index. The shared bar is re-enabled first, and a tab may then disable it again. Each branch
     * sets visibility, the bar's max and progress, the palette highlight and the scroll position
     * for its tab.
     */
    override fun onTextStyleClick(position: Int) {
        titleAdapter.setSelectedIndex(position)
        styleType = position
        textStyleTransparencySeekbar.isEnabled = true

        when (styleType) {
            TextStyleType.typeText() -> {
                tvTextStyleTranslateTitle.text = getString(R.string.text_transparency)
                shadowLayout.visibility = View.GONE
                bgRecycler.visibility = View.GONE
                textAlignLayout.visibility = View.GONE
                llTextStyleTranslate.visibility = View.VISIBLE
                centerLayout.visibility = View.GONE
                noStyleImage.visibility = View.GONE
                // Text alpha uses the full 0..255 range.
                textStyleTransparencySeekbar.max = 255
                textStyleTransparencySeekbar.progress = textAlpha
                tvStyleTransparencyValue.text = textAlpha.toString()
                setColorListVisible(true)
                setSpacingVisible(false)
                if (textCustomColor) {
                    colorAdapter.selectIndex(-1)
                } else {
                    colorAdapter.selectIndex(textColorPosition)
                }
                (textStyleColorList.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(textColorPosition, screenWidth / 2)
            }
            TextStyleType.typeBorder() -> {
                // A border colour of 0 leaves the highlight alone, -1 highlights index 0, and any
                // other colour is looked up with selectColor. A custom border colour then clears
                // the highlight with -1.
                if (textBorderColor != 0) {
                    if (textBorderColor == -1) {
                        colorAdapter.selectIndex(0)
                    } else {
                        colorAdapter.selectColor(textBorderColor)
                    }
                }
                noStyleImage.isSelected = textNoSelected
                tvTextStyleTranslateTitle.text = getString(R.string.border_size)
                shadowLayout.visibility = View.GONE
                bgRecycler.visibility = View.GONE
                textAlignLayout.visibility = View.GONE
                llTextStyleTranslate.visibility = View.VISIBLE
                centerLayout.visibility = View.GONE
                noStyleImage.visibility = View.VISIBLE
                textStyleTransparencySeekbar.max = maxBorderSize
                textStyleTransparencySeekbar.progress = borderSize
                tvStyleTransparencyValue.text = borderSize.toString()
                setColorListVisible(true)
                setSpacingVisible(false)
                if (borderCustomColor) {
                    colorAdapter.selectIndex(-1)
                }
                (textStyleColorList.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(borderColorPosition, screenWidth / 2)
                // Running the reset again puts the border back into the "none" look and sends
                // onBorderSizeChanged(0) again.
                if (textNoSelected) {
                    resetBorderStyle()
                }
            }
            TextStyleType.typeShadow() -> {
                // A shadow colour of 0 leaves the previous highlight as it was.
                if (textShadowColor != 0) {
                    colorAdapter.selectColor(textShadowColor)
                }
                noStyleImage.isSelected = shadowNoSelected
                tvTextStyleTranslateTitle.text = getString(R.string.shadow_transparent)
                shadowLayout.visibility = View.VISIBLE
                bgRecycler.visibility = View.GONE
                textAlignLayout.visibility = View.GONE
                llTextStyleTranslate.visibility = View.VISIBLE
                centerLayout.visibility = View.VISIBLE
                noStyleImage.visibility = View.VISIBLE
                // Shadow size shares the border's 0..25 range.
                textStyleTransparencySeekbar.max = 25
                textStyleTransparencySeekbar.progress = shadowSize
                tvStyleTransparencyValue.text = shadowSize.toString()
                setColorListVisible(true)
                setSpacingVisible(false)
                if (shadowCustomColor) {
                    colorAdapter.selectIndex(-1)
                }
                (textStyleColorList.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(shadowColorPosition, screenWidth / 2)
                if (shadowNoSelected) {
                    resetShadowStyle()
                }
            }
            TextStyleType.typeBackground() -> {
                noStyleImage.isSelected = backgroundNoSelected
                tvTextStyleTranslateTitle.text = getString(R.string.text_transparency)
                shadowLayout.visibility = View.GONE
                bgRecycler.visibility = View.VISIBLE
                textAlignLayout.visibility = View.GONE
                llTextStyleTranslate.visibility = View.VISIBLE
                centerLayout.visibility = View.VISIBLE
                noStyleImage.visibility = View.VISIBLE
                textStyleTransparencySeekbar.max = 255
                textStyleTransparencySeekbar.progress = labelAlpha
                tvStyleTransparencyValue.text = labelAlpha.toString()
                setColorListVisible(true)
                setSpacingVisible(false)
                if (backgroundCustomColor) {
                    colorAdapter.selectIndex(-1)
                } else {
                    colorAdapter.selectIndex(backgroundColorPosition)
                }
                // With no background shape there is no label alpha to adjust, so the bar is
                // disabled. Otherwise the shape's adapter index is the type minus one, so type 3
                // highlights index 2.
                if (backgroundType != BackgroundType.none()) {
                    textStyleTransparencySeekbar.isEnabled = true
                    bgAdapter.selectIndex(backgroundType - 1)
                } else {
                    textStyleTransparencySeekbar.isEnabled = false
                }
                (textStyleColorList.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(backgroundColorPosition, screenWidth / 2)
                if (backgroundNoSelected) {
                    resetTextStyleNone()
                }
            }
            // The align tab hides the palette and the shared bar and shows the spacing controls.
            // It loads their progress from the float fields, truncated to Int.
            TextStyleType.typeAlign() -> {
                shadowLayout.visibility = View.GONE
                bgRecycler.visibility = View.GONE
                textAlignLayout.visibility = View.VISIBLE
                llTextStyleTranslate.visibility = View.GONE
                noStyleImage.visibility = View.GONE
                setColorListVisible(false)
                setSpacingVisible(true)
                lineSpacingSeekBar.progress = lineSpacing.toInt()
                spacingSeekBar.progress = textSpacing.toInt()
            }
            else -> {}
        }
    }

    /**
     * A palette pick clears the tab's custom flag. For border, shadow and background it also
     * clears the "none" state and re-enables the controls that the matching reset disabled.
     */
    override fun onColorSelected(color: Int, position: Int, name: String) {
        if (styleType == TextStyleType.typeText()) {
            textColorPosition = position
            textColor = color
            textCustomColor = false
            editorCallback?.onTextColorChanged(color, position, false)
        } else if (styleType == TextStyleType.typeBorder()) {
            textNoSelected = false
            textStyleTransparencySeekbar.isEnabled = true
            noStyleImage.isSelected = false
            borderColorPosition = position
            textBorderColor = color
            borderCustomColor = false
            editorCallback?.onBorderColorChanged(color, position, false)
        } else if (styleType == TextStyleType.typeShadow()) {
            textShadowXSeekBar.setCanEnable(true)
            textShadowYSeekBar.setCanEnable(true)
            textStyleTransparencySeekbar.isEnabled = true
            noStyleImage.isSelected = false
            shadowNoSelected = false
            shadowColorPosition = position
            textShadowColor = color
            shadowCustomColor = false
            editorCallback?.onShadowColorChanged(color, position, false)
        } else if (styleType == TextStyleType.typeBackground()) {
            textStyleTransparencySeekbar.isEnabled = true
            noStyleImage.isSelected = false
            backgroundNoSelected = false
            backgroundColorPosition = position
            textLabelColor = color
            backgroundCustomColor = false
            editorCallback?.onBackgroundColorChanged(color, position, false)
        }
        // This runs for every tab, including a tab with no branch above.
        colorAdapter.selectIndex(position)
    }

    /**
     * The adapter position is shifted by one because 0 is reserved for no background, so position
     * 0 becomes type 1. When the background colour came from the palette, its highlight is
     * restored, because resetTextStyleNone may have cleared it.
     */
    override fun onTextBackgroundSelected(position: Int) {
        backgroundType = position + 1
        textStyleTransparencySeekbar.isEnabled = true
        editorCallback?.onBackgroundTypeChanged(backgroundType)
        bgAdapter.selectIndex(position)
        noStyleImage.isSelected = false
        backgroundNoSelected = false
        if (!backgroundCustomColor) {
            colorAdapter.selectIndex(backgroundColorPosition)
        }
    }

    /**
     * Items flagged 1 need a download, which starts only while the network is available. Any other
     * item is treated as usable and is selected only if it has a local path.
     */
    override fun onItemClick(item: FontItem, position: Int) {
        if (item.getNeedDownload() == 1) {
            if (CutoutUtils.isNetworkAvailable(activity)) {
                downloadFont(item, position)
            } else {
                Toast.makeText(activity, R.string.create_font_style_check_network_text, Toast.LENGTH_SHORT).show()
            }
        } else {
            // The row object is read from fonts by position rather than taken from the passed
            // item. This relies on the adapter showing the same list, which loadFonts ensures
            // through setItems(fonts).
            val item2 = fonts[position]
            if (!TextUtils.isEmpty(item2.localPath)) {
                fontPosition = position
                fontPath = item2.localPath
                fontSelector.setSelected(position)
                fontSelector.apply()
                editorCallback?.onFontSelected(item2.localPath, true, fontPosition)
                fontAdapter.setSelectedPosition(position)
            }
        }
    }

    /**
     * This is a public entry point for other classes to switch back to the font tab.
     */
    fun showFontPanelAgain() {
        showFontPanel()
    }

    /**
     * This shows the font grid, hides the style container and highlights the current font.
     * fontPosition may have changed while the grid was hidden.
     */
    private fun showFontPanel() {
        textFontList.visibility = View.VISIBLE
        clTextStyle.visibility = View.GONE
        fontAdapter.setSelectedPosition(fontPosition)
        textKeyboard.isSelected = false
        textFont.isSelected = true
        textStyle.isSelected = false
        textKeyboard.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.main_menu_bg))
        textFont.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.text_color_selected))
        textStyle.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.main_menu_bg))
    }

    private fun setColorListVisible(visible: Boolean) {
        if (visible) {
            ivTextStyleCustomColor.visibility = View.VISIBLE
            textStyleColorList.visibility = View.VISIBLE
        } else {
            ivTextStyleCustomColor.visibility = View.GONE
            textStyleColorList.visibility = View.GONE
        }
    }

    /**
     * setSpacingVisible also sets textAlignLayout, so its result overrides the direct
     * textAlignLayout assignment made earlier in onTextStyleClick.
     */
    private fun setSpacingVisible(visible: Boolean) {
        if (visible) {
            spacingLinear.visibility = View.VISIBLE
            lineSpaceLayout.visibility = View.VISIBLE
            textAlignLayout.visibility = View.VISIBLE
        } else {
            spacingLinear.visibility = View.GONE
            lineSpaceLayout.visibility = View.GONE
            textAlignLayout.visibility = View.GONE
        }
    }

    /**
     * textBorderColor and borderColorPosition are left as they are, so a later palette pick on
     * this tab starts from the old colour. Only the size is zeroed and sent.
     */
    private fun resetBorderStyle() {
        borderCustomColor = false
        noStyleImage.isSelected = true
        colorAdapter.selectIndex(-1)
        textStyleTransparencySeekbar.isEnabled = false
        borderSize = 0
        textStyleTransparencySeekbar.progress = 0
        tvStyleTransparencyValue.text = "0"
        editorCallback?.onBorderSizeChanged(borderSize)
    }

    /**
     * The shadow colour and position are kept. Size, X and Y go to 0, their bars and labels
     * follow, and all three values are sent to editorCallback.
     */
    private fun resetShadowStyle() {
        shadowCustomColor = false
        noStyleImage.isSelected = true
        colorAdapter.selectIndex(-1)
        textStyleTransparencySeekbar.isEnabled = false
        textShadowXSeekBar.setCanEnable(false)
        textShadowYSeekBar.setCanEnable(false)
        shadowX_ = 0
        shadowY = 0
        shadowSize = 0
        textStyleTransparencySeekbar.progress = shadowSize
        textShadowXSeekBar.setProgress(shadowX_)
        textShadowYSeekBar.setProgress(shadowY)
        tvTextStyleShadowXValue.text = "0"
        tvTextStyleShadowYValue.text = "0"
        tvStyleTransparencyValue.text = shadowSize.toString()
        editorCallback?.onShadowSizeChanged(shadowSize)
        editorCallback?.onShadowXChanged(shadowX_)
        editorCallback?.onShadowYChanged(shadowY)
    }

    /**
     * The label alpha goes back to its starting 150, and the background type becomes none with no
     * shape highlighted. The label colour and its position are kept.
     */
    private fun resetTextStyleNone() {
        backgroundCustomColor = false
        noStyleImage.isSelected = true
        colorAdapter.selectIndex(-1)
        textStyleTransparencySeekbar.isEnabled = false
        labelAlpha = 150
        textStyleTransparencySeekbar.progress = labelAlpha
        tvStyleTransparencyValue.text = "150"
        backgroundType = BackgroundType.none()
        editorCallback?.onBackgroundTypeChanged(backgroundType)
        bgAdapter.selectIndex(-1)
    }

    /**
     * This must run after setupAdapters has created fontDataViewModel and the adapters, and while
     * viewLifecycleOwner exists. localFonts is cleared first, so a second call does not add the
     * built-in fonts twice.
     */
    private fun loadFonts() {
        val defaultFontNames = intArrayOf(R.string.black, R.string.base)
        val defaultFontIcons = intArrayOf(R.drawable.icon_ps, R.drawable.icon_bold)
        val fontPaths = arrayOf("DEFAULT", "DEFAULT_BOLD")
        localFonts.clear()
        // The two built-in fonts use the paths "DEFAULT" and "DEFAULT_BOLD", the values that
        // fontPath can take without a download.
        for (i in 0 until 2) {
            val name = requireActivity().getString(defaultFontNames[i])
            val item = FontItem(0L, "font", name)
            item.setDisplayName(name)
            item.localPath = fontPaths[i]
            item.setIconRes(defaultFontIcons[i])
            localFonts.add(item)
        }

        val categoryNames = intArrayOf(R.string.font_style_random, R.string.font_style_fashion, R.string.font_style_block, R.string.font_style_calligraphy, R.string.font_style_others)
        val categoryIcons = intArrayOf(R.drawable.bg_font_style_random, R.drawable.bg_font_style_fashion, R.drawable.bg_font_style_block, R.drawable.bg_font_style_calligraphy, R.drawable.bg_font_style_others)
        // Rebuild the font list whenever the downloaded fonts change
        fontDataViewModel.observeVideos().observe(viewLifecycleOwner) { fontList ->
            launch {
                // Stale entries are fixed in place before they are copied, so the grid shows them
                // as needing a download.
                checkFontFiles(fontList)
                downloadedFonts.clear()
                downloadedFonts.addAll(fontList)
                fonts.clear()
                fonts.addAll(localFonts)
                fonts.addAll(downloadedFonts)
                fontAdapter.setItems(fonts)
                fontAdapter.setSelectedPosition(fontPosition)
            }
        }
        // Both category lists get five resource ids from the arrays above. Any exception is
        // swallowed by the handler.
        launch(coroutineScope) {
            colorIntList = categoryNames.toMutableList()
            titleAdapter.setItems(colorIntList)
            bgColorList.clear()
            bgColorList.addAll(categoryIcons.toList())
            bgAdapter.setColors(bgColorList)
        }
    }

    /**
     * The download observer uses this to find the row object currently held in fonts, which may be
     * a different object from the one the download started with.
     */
    internal fun findExistingFont(item: FontItem): FontItem {
        for (f in fonts) {
            // Fonts are matched by name, not by identity, because the list is rebuilt from database
            // emissions. The passed item is returned when no entry matches.
            if (f.getName() == item.getName()) return f
        }
        return item
    }

    /**
     * The download observer uses this to find the adapter row to refresh.
     */
    internal fun indexOfFont(item: FontItem): Int {
        for (i in fonts.indices) {
            if (fonts[i].getName() == item.getName()) return i
        }
        // Falls back to 0 when the name is not found, which is the first built-in font. Callers
        // cannot tell a miss from a real match at 0.
        return 0
    }

    // Marks downloaded fonts whose file is missing as not downloaded again
    internal fun checkFontFiles(fonts: List<FontItem>) {
        // Only entries flagged 2 are checked. An entry whose path points at a missing file is set
        // back to 1 with progress and state 0, and its path is cleared, so later passes skip it.
        for (item in fonts) {
            if (item.getNeedDownload() == 2) {
                if (!TextUtils.isEmpty(item.localPath)) {
                    val file = File(item.localPath)
                    if (!file.exists()) {
                        item.setNeedDownload(1)
                        item.setProgress(0)
                        item.setDownloadState(0)
                        if (!file.exists() || file.length() == 0L) {
                            file.delete()
                            item.localPath = ""
                        }
                        // The database write runs on a new thread, off the main thread where this
                        // method is called.
                        Thread {
                            fontDownloadManager?.updateVideo(item)
                        }.start()
                    }
                } else {
                    // A flagged entry with no path at all is reset the same way. Here deleteFile
                    // gets the empty path and does nothing.
                    item.setNeedDownload(1)
                    item.setProgress(0)
                    item.setDownloadState(0)
                    deleteFile(item.localPath)
                    Thread {
                        fontDownloadManager?.updateVideo(item)
                    }.start()
                }
            }
        }
    }

    /**
     * Empty paths are skipped. The result of delete is ignored.
     */
    private fun deleteFile(filePath: String) {
        if (!TextUtils.isEmpty(filePath)) {
            File(filePath).delete()
        }
    }

    /**
     * Only items in download state 0 start a download, so a second tap on a running download is
     * ignored. The row is marked state 1 with progress 0 and redrawn before the work is queued.
     */
    private fun downloadFont(item: FontItem?, position: Int) {
        if (item == null) return
        if (item.getDownloadState() != 0) return
        item.setDownloadState(1)
        item.setProgress(0)
        fontAdapter.updateItem(item, position)
        // If enqueue returns null, nothing is observed, and the row stays in state 1.
        val liveData = DownLoadSingleFileWork.enqueue(activity, item)
        if (liveData != null) {
            // The emitted value is not read. Each emission looks the font up again by name,
            // because fonts may have been rebuilt since the tap, and redraws that row, falling
            // back to row 0 when the name is not found.
            liveData.observe(viewLifecycleOwner) {
                val font = findExistingFont(item)
                fontAdapter.updateItem(font, indexOfFont(font))
            }
        }
    }
}
