/*
 * Hosts the editor's layout picker: a top icon row switches between poster, collage, free and
 * splicing modes, a centre list holds either free-mode stickers or splicing items, and a child
 * container shows category or multi-sticker panels. onViewCreated reads arguments, binds views,
 * builds adapters and then registers view-model observers, so the views and adapters exist before
 * any data arrives. Splicing data comes in two stages: the layouts observer stores a sparse array,
 * then loadSplicing pairs it with the template list on an IO coroutine and publishes the result on
 * the main thread. Choices go back to the editor through the EditorCallback taken from the host
 * activity. The panel state and the show/hide animation are driven from outside through
 * fragmentState and toggleMainLayout.
 */
package com.fenvaro.lib.photos.editor.view

import adapter.BottomIconsAdapter
import adapter.CenterStickerAdapter
import adapter.SplicingAdapter
import adapter.TopIconsAdapter
import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callback.EditorCallback
import app.editor.callback.EditorController
import collection.LayoutSparseArray
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fenvaro.lib.photos.editor.EditorConfig
import com.fenvaro.lib.photos.stickershop.activity.SplicingShopActivity
import data.viewmodel.DataViewModel
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import entity.Template
import res.EditorAnims
import app.res.EditorIds
import app.res.EditorLayouts
import app.res.ResourceIds
import k6.ShopPrefs
import splicing.SplicingItem
import splicing.SplicingLayout
import entity.StickerItem
import viewmodel.SplicingViewModel

/**
 * Acts as the listener for all four adapters and for clicks, and is its own CoroutineScope, so a
 * bare launch here runs in the fragment's MainScope.
 */
class LayoutsFragment : Fragment(), TopIconsAdapter.Listener, BottomIconsAdapter.Listener,
    View.OnClickListener, CenterStickerAdapter.Listener,
    SplicingAdapter.Listener, CoroutineScope {
    /**
     * Set in onCreate only when the activity is an EditorController; otherwise it stays null and
     * every callback?. call below does nothing.
     */
    private var callback: EditorCallback? = null
    private var editorHost: EditorController? = null
    /**
     * One animator is shared by show and hide; each starts by cancelling the one before, so only
     * one slide runs at a time.
     */
    private var animator: ValueAnimator? = null
    /**
     * Overwritten by each method that starts a transaction; it is not kept across calls.
     */
    private var fragmentTransaction: FragmentTransaction? = null

    // 参数
    private var imageSize = 0
    /**
     * Passed through to CategoryPosterCoverFragment as "isNewMultiple".
     */
    private var isNewMultiple = false
    /**
     * Start path from the "key_select_path" argument; poster mode resets it when the user picks
     * that mode, and loadSplicing uses it as the fallback for selectedPath.
     */
    private var selectPath: String? = null
    /**
     * Poster selection handed to the poster fragment; reset to 0 with selectPath.
     */
    private var layoutSelectPosition = 0
    /**
     * Set by loadSplicing to "splicingCollage" plus imageSize (3 gives "splicingCollage3") and
     * sent to the shop as "groupName".
     */
    private var groupName: String? = null
    /**
     * Path of the current splicing sticker; set by showSplicingItem and by the shop result, and
     * matched against localPath to find its index.
     */
    private var selectedPath: String? = null
    /**
     * Index into splicingItems, or -1 when findSplicingIndex found no match; each use checks it
     * against the list bounds first.
     */
    private var splicingPosition = 0
    private var isImmersiveStatusBar = false
    /**
     * Selection index for the centre sticker adapter, given to setData and setSelectPosition.
     */
    private var freePosition = 0
    private var isDomestic = false
    /**
     * True only until the first poster content fragment has been created; it reaches that fragment
     * as "layoutInitLoad".
     */
    private var isInitLoad = true

    // views
    private var categoryFxFragment: CategoryFxFragment? = null
    private var categoryFragment: CategoryFragment? = null
    private lateinit var layoutTop: androidx.recyclerview.widget.RecyclerView
    private lateinit var layoutBottom: androidx.recyclerview.widget.RecyclerView
    private lateinit var layoutCenter: androidx.recyclerview.widget.RecyclerView
    private lateinit var llLayoutShop: LinearLayoutCompat
    private lateinit var llLayoutBackground: LinearLayoutCompat
    private lateinit var llLayoutsMain: LinearLayoutCompat
    private lateinit var layoutContent: FrameLayout
    private lateinit var llLayoutCenterLayout: LinearLayoutCompat
    private lateinit var layoutFragment: FrameLayout

    // adapters
    private var topAdapter: TopIconsAdapter? = null
    private var bottomAdapter: BottomIconsAdapter? = null
    private var centerAdapter: CenterStickerAdapter? = null
    private var splicingAdapter: SplicingAdapter? = null

    // data
    private val scope = MainScope()
    /**
     * Kept so the next loadSplicing can detach the previous LiveData before observing a new one,
     * leaving only one templates observer active.
     */
    private var templatesLiveData: LiveData<*>? = null
    private val topIcons: MutableList<Int> = ArrayList()
    /**
     * Copied into topIcons in this order by initLayouts.
     */
    private val topIconIds = intArrayOf(
        ResourceIds.posterIcon,
        ResourceIds.collageIcon,
        ResourceIds.freeIcon,
        ResourceIds.splicingIcon
    )
    private val bottomIcons: MutableList<Int> = ArrayList()
    private val bottomIconIds = intArrayOf(
        ResourceIds.bottomFirstIcon,
        ResourceIds.bottomSecondIcon,
        ResourceIds.bottomThirdIcon,
        ResourceIds.bottomFourthIcon
    )
    /**
     * Holds one of the LayoutType values; onCreate sets it from the host, and onLayoutModeSelected
     * changes it.
     */
    private var layoutMode = LayoutType.types.posterType

    // 底部主菜单状态
    private var currentState = FragmentState.states.noneState

    // 上一次状态
    private var lastState = FragmentState.states.noneState
    /**
     * Flipped by the show and hide methods; not read anywhere else in this class.
     */
    private var isMainHidden = true

    // 版式布局记录
    private var collageLayoutPosition = 3
    /**
     * Cleared and refilled in place by loadSplicing rather than reassigned; the same instance is
     * passed to the SplicingAdapter constructor and to setData.
     */
    private var splicingStickers: MutableList<Template> = ArrayList()
    /**
     * Indexed by valueAt(i) with the template list's index i, so the code takes layout i and
     * template i to belong together.
     */
    private var splicingLayouts = LayoutSparseArray<SplicingLayout>()
    /**
     * Parallel to splicingStickers: entry j here wraps splicingStickers[j].
     */
    private val splicingItems: MutableList<SplicingItem> = ArrayList()

    // 应用商店的request code
    private val shopRequestCode = 33
    /**
     * Logs the message of any exception thrown in a coroutine launched with it, so a failure in
     * loadSplicing's work ends that job instead of reaching the thread.
     */
    private val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e(tag, "error  =" + exception.message)
        }
    }

    /**
     * Delegates to scope, so onDestroyView's cancelChildren also stops coroutines launched on the
     * fragment itself.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * Highlights splicingPosition even when path is empty, but calls the host only with a
     * non-empty path and an in-range index, passing false as the last argument where
     * showSplicingItem passes true.
     */
    private fun updateSplicingLayout(path: String?) {
        if (splicingPosition != -1) {
            splicingAdapter?.setSelectPosition(splicingPosition)
            if (splicingPosition < splicingItems.size) {
                val layout = splicingItems[splicingPosition].getSplicingLayout()
                if (!TextUtils.isEmpty(path)) {
                    callback?.setSplicingLayout(layout, path, splicingPosition, false)
                }
            }
        }
    }

    /**
     * Linear search that returns the first item whose sticker localPath equals s; a null or empty
     * s never matches and gives -1, e.g. s = "b" over paths ["a","b","b"] gives 1.
     */
    private fun findSplicingIndex(s: String?): Int {
        val size = splicingItems.size
        for (i in 0 until size) {
            val a = splicingItems[i].getSplicingSticker()
            if (!TextUtils.isEmpty(s) && s == a.localPath) {
                return i
            }
        }
        return -1
    }

    /**
     * Clean-up for the state being left: only the category-fx and collage states act, and each
     * does nothing when its fragment was never created.
     */
    private fun leaveState(i: Int) {
        if (i == FragmentState.states.noneState) {
        } else if (i == FragmentState.states.categoryFxState) {
            if (categoryFxFragment != null) {
                categoryFxFragment!!.setRestoreEnabled(true)
            }
        } else if (i == FragmentState.states.collageState) {
            if (categoryFragment != null) {
                categoryFragment!!.onLeaveState()
            }
        } else if (i == FragmentState.states.multipleStickerState) {
        }
    }

    // 隐藏模块布局
    private fun hideMainLayout(duration: Int, unused: Boolean) {
        // Slides the block down from 0 to its own height; a 400 px tall block ends at translationY
        // 400, just out of view.
        animator?.cancel()
        animator = ValueAnimator.ofFloat(0.0f, llLayoutsMain!!.height * 1.0f)
        animator!!.duration = duration.toLong()
        animator!!.addUpdateListener { valueAnimator ->
            onHideAnimationUpdate(
                valueAnimator
            )
        }
        // The host hears setMainVisible(false) only when the slide ends normally; if a show
        // cancels it midway, the cancelled flag stops that call.
        animator!!.addListener(object : Animator.AnimatorListener {
            private var cancelled = false
            override fun onAnimationStart(animator: Animator) {}
            override fun onAnimationEnd(animator: Animator) {
                if (!cancelled) {
                    callback?.setMainVisible(false)
                }
            }

            override fun onAnimationCancel(animator: Animator) {
                cancelled = true
            }
            override fun onAnimationRepeat(animator: Animator) {}
        })
        animator!!.start()
        isMainHidden = false
    }

    /**
     * Applies each animated value straight to translationY.
     */
    private fun onHideAnimationUpdate(valueAnimator: ValueAnimator) {
        val floatValue = valueAnimator.animatedValue as Float
        llLayoutsMain!!.translationY = floatValue
    }

    // 显示模块布局
    private fun showMainLayout(duration: Int) {
        // Height is read before cancelling; a zero duration jumps to 0 without an animator,
        // otherwise it slides from the full height back to 0.
        val height = llLayoutsMain!!.height
        animator?.cancel()
        if (duration == 0) {
            llLayoutsMain!!.translationY = 0.0f
        } else {
            animator = ValueAnimator.ofFloat(height * 1.0f, 0.0f)
            animator!!.duration = duration.toLong()
            animator!!.addUpdateListener { valueAnimator ->
                onShowAnimationUpdate(
                    valueAnimator
                )
            }
            animator!!.start()
            isMainHidden = true
        }
    }

    /**
     * Same update as the hide path, used by the show animation.
     */
    private fun onShowAnimationUpdate(valueAnimator: ValueAnimator) {
        val floatValue = valueAnimator.animatedValue as Float
        llLayoutsMain!!.translationY = floatValue
    }

    /**
     * The view model is scoped to this fragment, and the observer is tied to the view lifecycle,
     * so updates stop when the view is destroyed.
     */
    private fun observeStickers() {
        val viewModel: SplicingViewModel = ViewModelProvider(this).get(SplicingViewModel::class.java)
        viewModel.observeStickers(imageSize).observe(viewLifecycleOwner,
            { layouts -> applyCenterStickers(layouts) })
    }

    /**
     * A null emission is ignored and the adapter keeps its current data.
     */
    private fun applyCenterStickers(layouts: LayoutSparseArray<SplicingLayout>?) {
        if (layouts != null) {
            centerAdapter?.setData(layouts, freePosition)
        }
    }

    /**
     * Builds the splicing list for the current imageSize by pairing each downloaded template with
     * the layout at the same index.
     */
    private fun loadSplicing() {
        val name = "splicingCollage$imageSize"
        groupName = name
        // Calling the factory's create directly gives a new DataViewModel on every call instead of
        // one held by a ViewModelStore.
        val application = requireActivity().application
        val liveData = ViewModelProvider.AndroidViewModelFactory.getInstance(application)
            .create(DataViewModel::class.java).observeTemplatesByName(name)
        // Without this, a second call would leave the old observer running and both would rebuild
        // the lists.
        templatesLiveData?.removeObservers(viewLifecycleOwner)
        templatesLiveData = liveData
        liveData.observe(viewLifecycleOwner, { list ->
            if (list != null) {
                val coroutineExceptionHandler: CoroutineExceptionHandler = exceptionHandler
                // Launched on scope so onDestroyView can cancel it; the list is built on IO, and
                // the shared lists and adapter are touched only on Main.
                scope.launch(coroutineExceptionHandler) {
                    withContext(Dispatchers.IO) {
                        val stickers: MutableList<Template> = ArrayList()
                        val items: MutableList<SplicingItem> = ArrayList()
                        val size: Int = list.size
                        var i = 0
                        while (i < size) {
                            val template = list[i]
                            // Only templates with needDownload 0 or 2 become splicing items.
                            // item.position keeps the index in the full list, so positions can skip
                            // numbers when other templates are dropped.
                            if (template.needDownload == 0 || template.needDownload == 2) {
                                val layout: SplicingLayout = splicingLayouts.valueAt(i)!!
                                val item = SplicingItem()
                                item.position = i
                                item.assetUri = layout.assetUri
                                item.splicingLayout = layout
                                item.splicingSticker = template
                                template.assetUri = layout.assetUri
                                stickers.add(template)
                                items.add(item)
                            }
                            ++i
                        }
                        // Swapping lists on Main means the adapter never sees a half-built list.
                        withContext(Dispatchers.Main) {
                            splicingStickers.clear()
                            splicingStickers.addAll(stickers)
                            splicingItems.clear()
                            splicingItems.addAll(items)
                            splicingAdapter?.setData(splicingStickers)
                            // Only in splicing mode is a selection pushed to the host; the index
                            // of selectedPath is used, else 0. Example: selectedPath null,
                            // selectPath "a", sticker paths ["x","a"] gives index 1.
                            if (layoutMode == LayoutType.types.splicingType) {
                                var indexSelect = 0
                                for (j in splicingStickers.indices) {
                                    // The fallback to selectPath is only taken inside the loop, so
                                    // with no stickers selectedPath stays null.
                                    if (selectedPath == null) {
                                        selectedPath = selectPath
                                    }
                                    if (selectedPath == splicingStickers[j].localPath) {
                                        indexSelect = j
                                        break
                                    }
                                }
                                showSplicingItem(indexSelect)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * First step of the splicing chain: each emission stores the layouts and reruns loadSplicing.
     */
    private fun observeSplicingLayouts() {
        val viewModel: SplicingViewModel = ViewModelProvider(this).get(SplicingViewModel::class.java)
        viewModel.observeSplicingLayouts(imageSize).observe(
            viewLifecycleOwner
        ) { layouts -> onSplicingLayoutsLoaded(layouts) }
    }

    /**
     * A null emission leaves the stored layouts and the list untouched.
     */
    private fun onSplicingLayoutsLoaded(layouts: LayoutSparseArray<SplicingLayout>?) {
        if (layouts != null) {
            splicingLayouts = layouts
            loadSplicing()
        }
    }

    // 动画分类fragment
    private fun showCategoryFx() {
        // Hides the top row, centre list and content area so that only the child container shows
        // the category-fx fragment; a new instance replaces whatever was there.
        currentState = FragmentState.states.categoryFxState
        layoutFragment!!.visibility = View.VISIBLE
        layoutTop!!.visibility = View.GONE
        llLayoutCenterLayout!!.visibility = View.GONE
        layoutContent!!.visibility = View.GONE
        fragmentTransaction = childFragmentManager.beginTransaction()
        categoryFxFragment = CategoryFxFragment()
        val bundle = Bundle()
        categoryFxFragment!!.arguments = bundle
        fragmentTransaction!!.replace(EditorIds.editor_layout_fragment, categoryFxFragment!!, "CategoryFxFragment")
        fragmentTransaction!!.commit()
    }

    // 显示菜单布局
    private fun updateLayoutVisibility() {
        // Goes back to noneState and reapplies the per-mode visibility without replacing any
        // content fragment or adapter, which showLayoutContent does.
        currentState = FragmentState.states.noneState
        layoutFragment!!.visibility = View.GONE
        // Shown first and then hidden again for a single-image poster, which gets no mode row.
        layoutTop!!.visibility = View.VISIBLE
        if (layoutMode == LayoutType.types.posterType) {
            if (imageSize == 1) {
                layoutTop!!.visibility = View.GONE
            }
            llLayoutShop!!.visibility = View.GONE
            llLayoutBackground!!.visibility = View.GONE
            layoutContent!!.visibility = View.VISIBLE
            llLayoutCenterLayout!!.visibility = View.GONE
        } else if (layoutMode == LayoutType.types.collageType) {
            llLayoutShop!!.visibility = View.GONE
            llLayoutBackground!!.visibility = View.GONE
            layoutContent!!.visibility = View.VISIBLE
            llLayoutCenterLayout!!.visibility = View.GONE
        } else if (layoutMode == LayoutType.types.freeType) {
            llLayoutShop!!.visibility = View.GONE
            llLayoutBackground!!.visibility = View.VISIBLE
            layoutContent!!.visibility = View.GONE
            llLayoutCenterLayout!!.visibility = View.VISIBLE
        } else if (layoutMode == LayoutType.types.splicingType) {
            llLayoutShop!!.visibility = View.VISIBLE
            llLayoutBackground!!.visibility = View.GONE
            layoutContent!!.visibility = View.GONE
            llLayoutCenterLayout!!.visibility = View.VISIBLE
        }
    }

    //显示多图贴纸
    private fun showMultipleSticker() {
        // Same switch as showCategoryFx but for the multi-sticker panel; only this one catches an
        // IllegalStateException from the transaction, and logs it.
        currentState = FragmentState.states.multipleStickerState
        layoutFragment!!.visibility = View.VISIBLE
        layoutTop!!.visibility = View.GONE
        llLayoutCenterLayout!!.visibility = View.GONE
        layoutContent!!.visibility = View.GONE
        try {
            fragmentTransaction = childFragmentManager.beginTransaction()
            val fxFragment = MultipleStickerFragment()
            val bundle = Bundle()
            fxFragment.setArguments(bundle)
            fragmentTransaction!!.replace(EditorIds.editor_layout_fragment, fxFragment, "MultipleStickerFragment")
            fragmentTransaction!!.commit()
        } catch (e: java.lang.IllegalStateException) {
            Log.e("LayoutsFragment", "error  =" + e.message)
        }
    }

    // 动画效果类别切换
    private fun showCategoryFxPanel() {
        // Enters collageState with a new CategoryFragment in the child container.
        currentState = FragmentState.states.collageState
        layoutFragment!!.visibility = View.VISIBLE
        layoutTop!!.visibility = View.GONE
        llLayoutCenterLayout!!.visibility = View.GONE
        layoutContent!!.visibility = View.GONE
        fragmentTransaction = childFragmentManager.beginTransaction()
        categoryFragment = CategoryFragment()
        val bundle = Bundle()
        categoryFragment!!.arguments = bundle
        fragmentTransaction!!.replace(EditorIds.editor_layout_fragment, categoryFragment!!, "CategoryFxFragment")
        fragmentTransaction!!.commit()
    }

    /**
     * When initialLoad is true, the content is being restored or loaded first, so the host is not
     * told of a type change and the poster selection is kept. When initialLoad is false, the
     * choice came from the user.
     */
    private fun showLayoutContent(initialLoad: Boolean) {
        // Poster and collage modes replace the content fragment; free and splicing modes instead
        // swap which adapter the shared centre RecyclerView shows.
        fragmentTransaction = childFragmentManager.beginTransaction()
        if (layoutMode == LayoutType.types.posterType) {
            if (imageSize == 1) {
                layoutTop!!.visibility = View.GONE
            }
            llLayoutShop!!.visibility = View.GONE
            llLayoutBackground!!.visibility = View.GONE
            layoutContent!!.visibility = View.VISIBLE
            llLayoutCenterLayout!!.visibility = View.GONE
            if (!initialLoad) {
                callback?.onTypeSelected("poster")
                // Resets to the first splicing image for this size; imageSize 3 gives a path
                // ending in splicingCollage3/highRes/splicing_3_1.webp.
                selectPath =
                    "file:///android_asset/editor_splicings/splicingCollage$imageSize/highRes/splicing_" + imageSize + "_1.webp"
                layoutSelectPosition = 0
            }
            val fragment = CategoryPosterCoverFragment()
            val bundle = Bundle()
            bundle.putInt("posterImageSize", imageSize)
            bundle.putBoolean("isNewMultiple", isNewMultiple)
            bundle.putString("key_select_path", selectPath)
            bundle.putInt("layoutSelectPosition", layoutSelectPosition)
            bundle.putBoolean("key_is_domestic", isDomestic)
            bundle.putBoolean("layoutInitLoad", isInitLoad)
            fragment.arguments = bundle
            fragmentTransaction!!.replace(EditorIds.editor_layout_content, fragment, "CategoryPosterCoverFragment")
            fragmentTransaction!!.commit()
            // Cleared after the first poster fragment is built, so later ones receive false.
            if (isInitLoad) {
                isInitLoad = false
            }
        } else if (layoutMode == LayoutType.types.collageType) {
            llLayoutShop!!.visibility = View.GONE
            llLayoutBackground!!.visibility = View.GONE
            layoutContent!!.visibility = View.VISIBLE
            llLayoutCenterLayout!!.visibility = View.GONE
            if (!initialLoad) {
                callback?.onTypeSelected("collage")
            }
            val fragment = MultipleCollageFragment()
            val bundle = Bundle()
            bundle.putInt("imageSize", imageSize)
            // Collage fragments get collageLayoutPosition as their start selection.
            bundle.putInt("layoutSelectPosition", collageLayoutPosition)
            fragment.arguments = bundle
            fragmentTransaction!!.replace(EditorIds.editor_layout_content, fragment, "MultipleCollageFragment")
            fragmentTransaction!!.commit()
        } else if (layoutMode == LayoutType.types.freeType) {
            llLayoutShop!!.visibility = View.GONE
            llLayoutBackground!!.visibility = View.VISIBLE
            layoutContent!!.visibility = View.GONE
            llLayoutCenterLayout!!.visibility = View.VISIBLE
            if (!initialLoad) {
                callback?.onTypeSelected("free")
            }
            // The centre list is re-pointed at the sticker adapter, since the splicing branch may
            // have replaced it.
            layoutCenter!!.adapter = centerAdapter
            centerAdapter?.setListener(this)
            centerAdapter?.setSelectPosition(freePosition)
        } else if (layoutMode == LayoutType.types.splicingType) {
            llLayoutShop!!.visibility = View.VISIBLE
            llLayoutBackground!!.visibility = View.GONE
            layoutContent!!.visibility = View.GONE
            llLayoutCenterLayout!!.visibility = View.VISIBLE
            if (!initialLoad) {
                callback?.onTypeSelected("splicing")
            }
            // The same RecyclerView now shows splicing items; the adapter was built in
            // initAdapters but first attached here.
            layoutCenter!!.adapter = splicingAdapter
            splicingAdapter?.setListener(this)
        }
        // Keeps the top row's highlight in step with layoutMode on every path, including the
        // initial load.
        topAdapter?.setSelectedMode(layoutMode)
    }

    /**
     * Out-of-range positions, -1 included, are ignored; otherwise the item is stored as current,
     * sent to the host with true, highlighted and scrolled into view.
     */
    private fun showSplicingItem(position: Int) {
        if (position >= 0 && position < splicingItems.size) {
            splicingPosition = position
            val path = splicingItems[splicingPosition].getSplicingSticker().localPath
            val layout: SplicingLayout = splicingItems[splicingPosition].getSplicingLayout()
            selectedPath = path
            callback?.setSplicingLayout(layout, path, splicingPosition, true)
            splicingAdapter?.setSelectPosition(splicingPosition)
            if (splicingPosition != -1 && splicingPosition < splicingItems.size) {
                layoutCenter!!.scrollToPosition(splicingPosition)
            }
        }
    }

    /**
     * A choice from the top row counts as a user action, so the host gets onTypeSelected and
     * poster mode resets its selection.
     */
    override fun onLayoutModeSelected(i: Int) {
        layoutMode = i
        showLayoutContent(false)
        topAdapter?.setSelectedMode(layoutMode)
    }

    /**
     * The boolean is not used; every selection goes through showSplicingItem.
     */
    override fun onSplicingItemSelected(i: Int, z: Boolean) {
        showSplicingItem(i)
    }

    /**
     * A null sticker is ignored and the highlight is left where it was.
     */
    override fun onCenterStickerSelected(sticker: StickerItem?, position: Int) {
        if (sticker != null) {
            centerAdapter?.setSelectPosition(position)
            // The sticker is applied to whichever slot the editor reports as current, not to
            // position. position only marks the list selection.
            val layoutIndex = callback!!.layoutIndex
            callback?.setCenterSticker(sticker, layoutIndex)
        }
    }

    // 菜单切换
    var fragmentState: Int
        get() = currentState
        set(i) {
            // The state being left is cleaned up before the new one is shown, then recorded; a
            // value outside the four states is only recorded.
            leaveState(lastState)
            if (i == FragmentState.states.noneState) {
                updateLayoutVisibility()
            } else if (i == FragmentState.states.categoryFxState) {
                showCategoryFx()
            } else if (i == FragmentState.states.collageState) {
                showCategoryFxPanel()
            } else if (i == FragmentState.states.multipleStickerState) {
                showMultipleSticker()
            }
            lastState = i
        }

    /**
     * With no arguments the fields keep their defaults; a missing key reads as 0, false or null.
     */
    fun readArguments() {
        val bundle = arguments
        if (bundle != null) {
            imageSize = bundle.getInt("imageSize")
            isNewMultiple = bundle.getBoolean("isNewMultiple")
            selectPath = bundle.getString("key_select_path")
            layoutSelectPosition = bundle.getInt("layoutSelectPosition")
            isImmersiveStatusBar = bundle.getBoolean("isImmersiveStatusBar")
            isDomestic = bundle.getBoolean("key_is_domestic")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from the shop opened in onClick are handled here.
        if (resultCode == Activity.RESULT_OK && requestCode == shopRequestCode) {
            // splicingPath is what updateSplicingLayout receives below. The "splicingPath" extra
            // wins over "selectPath" when both are present.
            val splicingPath = data!!.getStringExtra("splicingPath")
            val extraSelectPath = data.getStringExtra("selectPath")
            if (!TextUtils.isEmpty(splicingPath)) {
                selectedPath = splicingPath
            }
            if (TextUtils.isEmpty(splicingPath) && !TextUtils.isEmpty(extraSelectPath)) {
                selectedPath = extraSelectPath
            }
            // Nothing happens when the shop returns the path already selected, because the index
            // equals splicingPosition; a path not in the list sets splicingPosition to -1, and the
            // calls after that do nothing.
            val index = findSplicingIndex(selectedPath)
            if (index != splicingPosition) {
                splicingPosition = index
                updateSplicingLayout(splicingPath)
                if (splicingPosition != -1 && splicingPosition < splicingItems.size) {
                    layoutCenter!!.scrollToPosition(splicingPosition)
                }
            }
        }
    }

    /**
     * Must run after bindViews; the splicing adapter is only created here and attached later by
     * showLayoutContent.
     */
    fun initAdapters() {
        val requestBuilder = Glide.with(this).asDrawable().apply(RequestOptions.noTransformation())
        var layoutManager: RecyclerView.LayoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        layoutTop!!.layoutManager = layoutManager
        // False only for a poster with one image, the same case where the top row is hidden.
        val isContainLayouts = layoutMode != LayoutType.types.posterType || imageSize != 1
        topAdapter = TopIconsAdapter(requireContext(), isContainLayouts)
        layoutTop!!.adapter = topAdapter
        topAdapter?.setListener(this)
        layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        layoutBottom!!.layoutManager = layoutManager
        bottomAdapter = BottomIconsAdapter(requireContext())
        layoutBottom!!.adapter = bottomAdapter
        bottomAdapter?.setListener(this)

        //设置中心空白贴纸列表界面
        layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        layoutCenter!!.layoutManager = layoutManager
        centerAdapter = CenterStickerAdapter(requireContext(), requestBuilder)
        layoutCenter!!.adapter = centerAdapter
        centerAdapter?.setListener(this)
        splicingAdapter = SplicingAdapter(
            requireContext(),
            splicingStickers
        )
    }

    /**
     * Every lateinit view is bound here, so this must run before any method that reads them.
     */
    fun bindViews(view: View) {
        layoutTop = view.findViewById(EditorIds.editor_layout_top)
        layoutBottom = view.findViewById(EditorIds.editor_layout_bottom)
        layoutCenter = view.findViewById(EditorIds.editor_layout_center)
        llLayoutShop = view.findViewById(EditorIds.ll_layout_shop)
        llLayoutBackground = view.findViewById(EditorIds.ll_layout_background)
        llLayoutsMain = view.findViewById(EditorIds.editor_layouts_main)
        layoutContent = view.findViewById(EditorIds.editor_layout_content)
        llLayoutCenterLayout = view.findViewById(EditorIds.ll_layout_center_layout)
        layoutFragment = view.findViewById(EditorIds.editor_layout_fragment)
        // Only the shop and background blocks answer clicks, both through onClick.
        llLayoutShop!!.setOnClickListener(this)
        llLayoutBackground!!.setOnClickListener(this)
    }

    /**
     * layoutMode is taken from the host's layout type here; without an EditorController host it
     * stays posterType and callback stays null.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        val hostActivity = activity
        if (hostActivity is EditorController) {
            editorHost = hostActivity
        }
        val controller = editorHost
        if (controller != null) {
            callback = controller.adjustmentController
            when (controller.layoutTypeController){
                EditorController.LayoutType.Poster->{
                    layoutMode = LayoutType.types.posterType
                }
                 EditorController.LayoutType.Collage->{
                     layoutMode = LayoutType.types.collageType
                }
                 EditorController.LayoutType.Free->{
                     layoutMode = LayoutType.types.freeType
                }
                 EditorController.LayoutType.Splicing->{
                     layoutMode = LayoutType.types.splicingType
                }
                else -> {}
            }
        }
    }

    /**
     * Showing tells the host at once; hiding tells it only when the slide finishes.
     */
    fun toggleMainLayout(duration: Int, show: Boolean) {
        if (show) {
            callback?.onMainLayoutShowing()
            showMainLayout(duration)
        } else {
            hideMainLayout(duration, false)
        }
    }

    /**
     * Only inflates; all setup waits for onViewCreated.
     */
    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        return layoutInflater.inflate(EditorLayouts.layoutsFragment, viewGroup, false)
    }

    /**
     * Fills the icon rows, registers observers (they need viewLifecycleOwner), then shows content
     * with initialLoad true so the host gets no type change at start-up.
     */
    fun initLayouts() {
        topIcons.clear()
        for (id in topIconIds) {
            topIcons.add(id)
        }
        topAdapter?.setData(topIcons)
        bottomIcons.clear()
        for (id in bottomIconIds) {
            bottomIcons.add(id)
        }
        bottomAdapter?.setData(bottomIcons)
        observeStickers()
        observeSplicingLayouts()
        showLayoutContent(true)
    }

    /**
     * The shop block acts only in splicing mode and the background block only in free mode; other
     * modes ignore the click.
     */
    override fun onClick(view: View) {
        val id = view.id
        if (id == EditorIds.ll_layout_shop) {
            if (layoutMode == LayoutType.types.posterType) {
            } else if (layoutMode == LayoutType.types.collageType) {
            } else if (layoutMode == LayoutType.types.freeType) {
            } else if (layoutMode == LayoutType.types.splicingType) {
                if (activity != null) {
                    val intent = Intent(activity, SplicingShopActivity::class.java)
                    intent.putExtra("selectPosition", splicingPosition)
                    intent.putExtra("groupName", groupName)
                    intent.putExtra("selectPath", selectedPath)
                    intent.putExtra(ShopPrefs.KEY_IMMERSIVE, isImmersiveStatusBar)
                    intent.putExtra("key_shop_style_type", EditorConfig.style)
                    // The result returns to onActivityResult under shopRequestCode.
                    startActivityForResult(intent, shopRequestCode)
                    requireActivity().overridePendingTransition(
                        EditorAnims.shopEnter,
                        EditorAnims.shopExit
                    )
                }
            }
        } else if (id == EditorIds.ll_layout_background) {
            if (layoutMode == LayoutType.types.posterType) {
            } else if (layoutMode == LayoutType.types.collageType) {
            } else if (layoutMode == LayoutType.types.freeType) {
                callback?.onBackgroundSelected()
            } else if (layoutMode == LayoutType.types.splicingType) {
            }
        }
    }

    /**
     * Sends the current splicing item to the host again; with splicingPosition -1 it does nothing.
     */
    fun reselectSplicing() {
        showSplicingItem(splicingPosition)
    }

    /**
     * Only the children are cancelled, so the scope itself stays usable when the view is
     * recreated; pending loadSplicing work stops before it touches views.
     */
    override fun onDestroyView() {
        scope.coroutineContext.cancelChildren()
        super.onDestroyView()
    }

    /**
     * Only moves the highlight; nothing else reacts to a bottom icon choice.
     */
    override fun onBottomIconSelected(i: Int) {
        bottomAdapter?.setSelectPosition(i)
    }

    /**
     * The order matters: arguments give imageSize before the adapters and observers use it, and
     * views must be bound before the adapters attach.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        readArguments()
        bindViews(view)
        initAdapters()
        initLayouts()
    }

    /**
     * Int constants for layoutMode, compared by value here and also passed to TopIconsAdapter.
     */
    internal object LayoutType {
        val types = LayoutTypeValues
        internal object LayoutTypeValues{
            val posterType = 0
            val collageType = 1
            val freeType = 2
            val splicingType = 3
        }
    }

    /**
     * Int constants for currentState and lastState, set through fragmentState.
     */
    internal object FragmentState {
        val states = FragmentStateValues
        internal object FragmentStateValues{
            val noneState = 0
            val categoryFxState = 1
            val collageState = 2
            val multipleStickerState = 3
        }
    }
}
