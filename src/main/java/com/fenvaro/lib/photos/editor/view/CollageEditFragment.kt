/*
 * Runs a collage editing panel with three categories: border sliders, a background sub-fragment
 * and an aspect-ratio list. onCreate takes the host activity's controllers, if the activity
 * implements EditorController, and picks tint colors from its background mode. onViewCreated then
 * binds the views, tints them and fills both recyclers from the current border state. The views
 * and colors must exist before that last step. Category taps from the edit adapter change which
 * panel is visible. Ratio taps and user slider moves are sent to the collage controller, and the
 * optional state listener hears about ratio changes and the end of each slider drag.
 */
package com.fenvaro.lib.photos.editor.view

import adapter.EditItemAdapter
import adapter.RatioAdapter
import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.editor.callback.CollageEditController
import app.editor.callback.EditorController
import app.editor.callback.EditorController.BackgroundMode
import app.editor.callback.MultipleCollageStateListener
import app.layer2.BackgroundLayer
import app.layer2.BorderParams
import ratio.AspectRatio
import app.res.ColorRes
import app.res.EditorIds
import app.res.EditorLayouts
import app.res.ResourceIds

class CollageEditFragment : Fragment(), View.OnClickListener, EditItemAdapter.EditItemListener,
    SeekBar.OnSeekBarChangeListener, RatioAdapter.RatioListener {
    private lateinit var ibClose: AppCompatImageButton
    private lateinit var editRecycler: RecyclerView
    private lateinit var ibOk: AppCompatImageButton
    private lateinit var editContent: FrameLayout
    private lateinit var llBorder: LinearLayoutCompat
    private lateinit var borderOuterSeekBar: SeekBar
    private lateinit var mBorderInnerSeekBar: SeekBar
    private lateinit var mBorderFilletSeekBar: SeekBar
    private lateinit var mBorderOuterValue: TextView
    private lateinit var mBorderInnerValue: TextView
    private lateinit var mBorderFilletValue: TextView
    private lateinit var llBorderFillet: LinearLayout
    private lateinit var llBorderInner: LinearLayout
    private lateinit var borderInnerGroup: Group
    private lateinit var mBorderOuter: AppCompatImageView
    private lateinit var mBorderInner: AppCompatImageView
    private lateinit var mBorderFillet: AppCompatImageView
    private lateinit var radioRecycler: RecyclerView
    /**
     * Stays null when the activity does not implement EditorController. The controller fields
     * below then stay null too, and every safe call on them does nothing.
     */
    private var host: EditorController? = null
    private var editAdapter: EditItemAdapter? = null
    private var editController: CollageEditController? = null
    private var borderParams: BorderParams? = null
    private var backgroundState: BackgroundLayer? = null
    private var ratioAdapter: RatioAdapter? = null
    private var backgroundFragment: BackgroundFragment? = null
    private var stateListener: MultipleCollageStateListener? = null
    /**
     * These three ids become the edit adapter's items. Positions 0, 1 and 2 in onCategorySelected
     * select the border, background and ratio panels.
     */
    private var colors = intArrayOf(
        ResourceIds.editor_collage_border,
        ResourceIds.editor_collage_background,
        ResourceIds.editor_collage_ratio
    )
    private var colorList: MutableList<Int> = ArrayList()
    /**
     * The same array is given to RatioAdapter, so a position reported by onRatioSelected indexes
     * it directly. Positions run from 0 to 8.
     */
    private val ratios = arrayOf(
        AspectRatio.OneToOne,
        AspectRatio.TwoToThree,
        AspectRatio.ThreeToTwo,
        AspectRatio.ThreeToFour,
        AspectRatio.FourToThree,
        AspectRatio.FourToFive,
        AspectRatio.FiveToFour,
        AspectRatio.NineToSixteen,
        AspectRatio.SixteenToNine
    )
    /**
     * Set from the host in onCreate. Any mode other than DEFAULT turns on the custom tinting in
     * applyBorderColors.
     */
    private var typeStyle = BackgroundMode.DEFAULT
    private var borderColor = Color.BLACK
    private var secondaryColor = Color.WHITE
    //---------------------------------------------------------

    private fun setupRecyclers() {
        // Without border params the sliders keep the progress set in the layout. Setting progress
        // here reports fromUser as false, so onProgressChanged does not send these values back to
        // the controller.
        if (this.borderParams != null) {
            val outerWidth: Int = borderParams!!.getOuterWidth()
            val innerWidth: Int = borderParams!!.getInnerWidth()
            val filletRadius: Int = borderParams!!.getFilletRadius()
            val borderVisible: Boolean = borderParams!!.isBorderVisible()
            borderOuterSeekBar.setProgress(outerWidth)
            mBorderOuterValue.setText("" + outerWidth)
            mBorderInnerSeekBar.setProgress(innerWidth)
            // The inner slider shows a scaled value using integer division. A width of 37 shows
            // 100, and a width of 10 shows 1000 / 37 = 27. onProgressChanged uses the same
            // formula.
            mBorderInnerValue.setText((innerWidth * 100 / 37).toString() + "")
            mBorderFilletSeekBar.setProgress(filletRadius)
            mBorderFilletValue.setText("" + filletRadius)
            // When the border is hidden, the fillet and inner rows are removed and only the
            // outer-width row is left.
            val visibility = if (borderVisible) View.VISIBLE else View.GONE
            llBorderFillet.visibility = visibility
            llBorderInner.visibility = visibility
        }
        val editLayoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        editRecycler.layoutManager = editLayoutManager
        editAdapter = EditItemAdapter(requireContext())
        editRecycler.adapter = editAdapter
        editAdapter?.setListener(this)

        val layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        radioRecycler.layoutManager = layoutManager
        ratioAdapter = RatioAdapter(requireContext(), ratios, false)
        radioRecycler.adapter = ratioAdapter
        ratioAdapter?.setListener(this)
        // The list is cleared before it is refilled, so a second call does not duplicate the three
        // category items.
        colorList.clear()
        for (color in colors) {
            colorList.add(color)
        }
        editAdapter?.setItems(colorList)
    }

    private fun bindViews(view: View) {
        ibClose = view.findViewById(EditorIds.editor_collage_edit_close)
        editRecycler = view.findViewById(EditorIds.editor_collage_edit_recycler)
        ibOk = view.findViewById(EditorIds.editor_collage_edit_ok)
        editContent = view.findViewById(EditorIds.editor_collage_edit_content)
        borderOuterSeekBar = view.findViewById(EditorIds.editor_borderOuterSeekBar)
        mBorderInnerSeekBar = view.findViewById(EditorIds.editor_borderInnerSeekBar)
        mBorderFilletSeekBar = view.findViewById(EditorIds.editor_borderFilletSeekBar)
        borderInnerGroup = view.findViewById(EditorIds.editor_borderInnerGroup)
        mBorderOuterValue = view.findViewById(EditorIds.editor_borderOuterValue)
        mBorderInnerValue = view.findViewById(EditorIds.editor_borderInnerValue)
        mBorderFilletValue = view.findViewById(EditorIds.editor_borderFilletValue)
        llBorderFillet = view.findViewById(EditorIds.ll_border_fillet)
        llBorderInner = view.findViewById(EditorIds.ll_border_inner)
        mBorderOuter = view.findViewById(EditorIds.editor_borderOuter)
        mBorderInner = view.findViewById(EditorIds.editor_borderInner)
        this.mBorderFillet = view.findViewById(EditorIds.editor_borderFillet)
        llBorder = view.findViewById(EditorIds.ll_collage_edit_border)
        radioRecycler = view.findViewById(EditorIds.editor_collage_edit_radio_recycler)
        ibClose.setOnClickListener(this)
        ibOk.setOnClickListener(this)
        borderOuterSeekBar.setOnSeekBarChangeListener(this)
        mBorderInnerSeekBar.setOnSeekBarChangeListener(this)
        mBorderFilletSeekBar.setOnSeekBarChangeListener(this)
        // This runs after all views are found because it tints them. It relies on borderColor,
        // which onCreate has already set.
        applyBorderColors()
    }

    /**
     * 设置Border颜色
     */
    private fun tintSeekBar(seekBar: SeekBar) {
        //设置滑动块和进度条颜色
        if (seekBar.thumb != null) seekBar.thumb.setColorFilter(
            borderColor,
            PorterDuff.Mode.SRC_ATOP
        )
        // Both the thumb and the progress drawable are tinted with SRC_ATOP, so borderColor
        // replaces their color and keeps their shape. Each is skipped when the seekbar has no such
        // drawable.
        if (seekBar.progressDrawable != null) seekBar.progressDrawable.setColorFilter(
            borderColor,
            PorterDuff.Mode.SRC_ATOP
        )
    }

    private fun applyBorderColors() {
        // In DEFAULT mode the icons, labels and seekbars keep their layout colors. In other modes
        // they use borderColor, which stays black unless the mode is WHITE.
        if (typeStyle != BackgroundMode.DEFAULT) {
            mBorderOuter.setColorFilter(borderColor)
            mBorderOuterValue.setTextColor(borderColor)
            mBorderInner.setColorFilter(borderColor)
            mBorderInnerValue.setTextColor(borderColor)
            mBorderFillet.setColorFilter(borderColor)
            mBorderFilletValue.setTextColor(borderColor)
            tintSeekBar(mBorderFilletSeekBar)
            tintSeekBar(mBorderInnerSeekBar)
            tintSeekBar(borderOuterSeekBar)
        }
    }
    //----------------------------------------------------------------------------------------------

    /**
     * RatioAdapter.RatioListener中方法
     */
    override fun onRatioSelected(position: Int) {
        // The position is stored in the background state through setOpacity. onCategorySelected
        // reads it back through getOpacity to restore the highlighted ratio.
        val ratio = ratios[position]
        editController?.setRatio(position, ratio)
        host?.getSharpenController()?.onFilterApplied(position, ratio)
        ratioAdapter?.setSelected(position)
        backgroundState?.setOpacity(position)
        if (stateListener != null) stateListener!!.onRatioChanged(ratio)
    }

    fun setMultipleCollageStateListener(iMultipleCollageStateChangeListener: MultipleCollageStateListener) {
        this.stateListener = iMultipleCollageStateChangeListener
    }

    override fun onCategorySelected(position: Int) {
        editAdapter?.setSelected(position)
        // The transaction is committed only in the branch that first creates the background
        // fragment.
        @SuppressLint("CommitTransaction") val transaction: FragmentTransaction =
            requireFragmentManager().beginTransaction()
        if (position == ValueSet.valueZero) {
            editContent.visibility = View.GONE
            llBorder.visibility = View.VISIBLE
            radioRecycler.visibility = View.GONE
        } else if (position == ValueSet.valueOne) {
            editContent.visibility = View.VISIBLE
            llBorder.visibility = View.GONE
            radioRecycler.visibility = View.GONE
            // The background fragment is created and attached only once. Later visits to position
            // 1 just show editContent again, and the existing child fragment is still inside it.
            if (backgroundFragment == null) {
                backgroundFragment = BackgroundFragment()
                editController?.setBackgroundFragment(backgroundFragment!!)
                // The current background state goes into the new fragment's arguments under these
                // keys. If the state is null, the fragment gets no arguments.
                backgroundState?.let {
                    val bundle = Bundle()
                    bundle.putInt("blurRadius", it.getBlurRadius())
                    bundle.putBoolean("isCustomImage", it.isCustomImage())
                    bundle.putInt("selectPosition", it.getTileIndex())
                    bundle.putBoolean("isShowColor", it.isShowColor())
                    bundle.putInt("pageSelectPosition", it.getMaskIndex())
                    bundle.putInt("colorPosition", it.getBlendMode())
                    bundle.putInt("selectColor", it.getColor())
                    bundle.putBoolean("isCustomColor", it.isFitInside())
                    // The move offsets and hue are added only when the background state has a
                    // callback object.
                    if (it.callback != null) {
                        val colorItem = it.callback
                        bundle.putFloat("moveX", colorItem.getMoveX())
                        bundle.putFloat("moveY", colorItem.getMoveY())
                        bundle.putFloat("hue", colorItem.getHue())
                    }
                    backgroundFragment?.arguments = bundle
                }
                transaction.replace(
                    EditorIds.editor_collage_edit_content,
                    backgroundFragment!!,
                    "CategoryBackgroundFragment"
                )
                transaction.commit()
            }
        } else if (position == ValueSet.valueTwo) {
            editContent.visibility = View.GONE
            llBorder.visibility = View.GONE
            radioRecycler.visibility = View.VISIBLE
            // The list re-highlights the ratio last stored by onRatioSelected and scrolls to it.
            backgroundState?.let {
                ratioAdapter?.setSelected(it.getOpacity())
                radioRecycler.smoothScrollToPosition(it.getOpacity())
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Programmatic changes and moves made before the host controller exists are ignored. Each
        // seekbar updates its own label and sends the raw progress to its own setter.
        if (fromUser && editController != null) {
            if (seekBar === borderOuterSeekBar) {
                mBorderOuterValue.text = progress.toString() + ""
                editController?.setOuterBorder(progress)
            } else if (seekBar === mBorderInnerSeekBar) {
                mBorderInnerValue.text = (progress * 100 / 37).toString() + ""
                editController?.setInnerBorder(progress)
            } else if (seekBar === mBorderFilletSeekBar) {
                mBorderFilletValue.text = progress.toString() + ""
                editController?.setFilletBorder(progress)
            }
        }
    }

    //----------------------------------------------------------------------------------------------

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(EditorLayouts.editor_fragment_collage_edit, container, false)
    }

    /**
     * Controllers are pulled from the host here, before any view exists, so bindViews and
     * setupRecyclers can read borderColor and borderParams.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val activity = this.activity
        if (activity is EditorController) {
            host = activity
        }
        this.host?.let {
            typeStyle = it.backgroundMode
            editController = it.getFilterController()
            borderParams = it.getBorderController()
            backgroundState = it.getBrushController()
        }

        // Only WHITE mode replaces the default black and white with the color resources.
        if (typeStyle == BackgroundMode.WHITE) {
            borderColor = ContextCompat.getColor(requireContext(), ColorRes.editor_white_mode_color)
            secondaryColor = ContextCompat.getColor(requireContext(), ColorRes.editor_white_mode_second_color)
        }
    }

    /**
     * Close and OK take the same path: both close the collage controller with true and ask the
     * host to show this fragment.
     */
    override fun onClick(view: View?) {
        val viewId = view!!.id
        if (viewId == EditorIds.editor_collage_edit_close) {
            editController?.close(true)
            host?.showFragment(this)
        } else if (viewId == EditorIds.editor_collage_edit_ok) {
            editController?.close(true)
            host?.showFragment(this)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {}
    /**
     * The listener is told once per drag, when the touch ends, not on every progress step.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        if (stateListener != null) {
            stateListener!!.onBorderChangeFinished()
        }
    }

    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        // bindViews must come first because setupRecyclers writes to the lateinit views it
        // assigns.
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        setupRecyclers()
    }

    /**
     * A runtime-retained annotation that is used only for its companion. The companion holds the
     * category positions 0, 1 and 2 that onCategorySelected compares against.
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class ValueSet {
        companion object {
            var valueZero = 0
            var valueOne = 1
            var valueTwo = 2
        }
    }
}
