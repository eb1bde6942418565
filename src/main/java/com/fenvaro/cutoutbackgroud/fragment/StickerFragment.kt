/*
 * Shows sticker groups for the editor as a pager of category pages, with a horizontal tab strip
 * that mirrors the current page. Once the view exists, bindViews looks up the widgets and
 * setupViewPager wires the pager and the strip, then observes the recent-tags data. The first
 * non-empty list selects the group named in the arguments, or else the one at currentPosition.
 * Tapping a tab moves the pager, and paging moves the tab highlight. A group returned from the
 * shop activity is selected through selectGroup. When the host activity is an EditorHost, it
 * supplies the sticker controller that is released in onDestroy.
 */
package com.fenvaro.cutoutbackgroud.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewpager.widget.ViewPager
import app.adapter.CategoryPagerAdapter
import app.adapter.SelectableAdapter
import app.ui.listener.EditorHost
import controller.IStickerDetailListener
import app.ui.listener.StickerController
import entity.StickerGroup
import com.bumptech.glide.Glide
import com.fenvaro.cutoutbackgroud.activity.ShopStickerActivity
import androidx.work.WorkManager
import res.R
import data.viewmodel.DataViewModel
import java.util.ArrayList

class StickerFragment : Fragment(), View.OnClickListener, SelectableAdapter.SelectListener {

    private val TAG = "StickerFragment"

    /**
     * Last non-empty group list from the data observer; it stays null until one arrives, and while
     * it is null selectGroup does nothing.
     */
    private var stickers: List<StickerGroup>? = null
    private var pagerAdapter: CategoryPagerAdapter? = null
    private var stickerAdapter: SelectableAdapter? = null

    private lateinit var stickerViewPager: ViewPager
    private lateinit var ibStickerShop: AppCompatImageButton
    private lateinit var ivStickerSure: AppCompatImageView
    private lateinit var tvStickerNull: AppCompatTextView
    private lateinit var stickerRecycler: RecyclerView
    /**
     * Index of the page shown, kept in step by both tab taps and page swipes; it is read once on
     * first load to choose the default group.
     */
    private var currentPosition = 0
    /**
     * Makes sure the default group is picked only on the first non-empty emission, so later
     * updates keep the user's position.
     */
    private var firstLoad = true
    private var initialGroupName: String? = null
    private var pendingSelect = true
    private var pendingStickers: MutableList<StickerGroup> = ArrayList()
    private var selectedGroupName: String? = null
    /**
     * Request code for the shop activity; onActivityResult ignores results that carry any other
     * code.
     */
    private val shopRequestCode = 1

    private var detailListener: IStickerDetailListener? = null
    private var activityListener: EditorHost? = null
    private var stickerController: StickerController? = null
    private var stickerRepository: WorkManager? = null

    override fun onClick(view: View?) {
        val viewId = view!!.id
        when (viewId) {
            // The shop reports its chosen group back through onActivityResult.
            R.id.ib_sticker_shop -> startActivityForResult(
                Intent(requireActivity(), ShopStickerActivity::class.java),
                shopRequestCode
            )

            // Hands this fragment back to the host; nothing happens when the activity is not an
            // EditorHost.
            R.id.iv_sticker_sure -> activityListener?.showFragment(this@StickerFragment)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        stickerRepository = WorkManager.getInstance(context)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // The host activity provides the sticker controller
        val host = activity
        // The controller is available only when the host activity implements EditorHost; otherwise
        // stickerController stays null and onDestroy has nothing to release.
        if (host is EditorHost) {
            activityListener = host
        }
        activityListener?.let { listener ->
            stickerController = listener.getStickerController()
        }

        val args = arguments
        if (args != null) {
            // Name of the group to open on first load; null falls back to the group at
            // currentPosition.
            initialGroupName = args.getString("key_group_name")
        }
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        return layoutInflater.inflate(R.layout.fragment_sticker, viewGroup, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the detail listener together with the view, since setupViewPager sets it again for
        // each new view.
        detailListener = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // The controller comes from the host in onCreate, so it is released at the matching end of
        // the fragment's life rather than with the view.
        stickerController?.release()
    }

    override fun onSelected(position: Int) {
        currentPosition = position
        stickerViewPager.setCurrentItem(position, true)
    }

    /**
     * Finds the first group whose name equals groupName, then shows it without animation and
     * highlights the same tab. With groups A, B, C and the name B, the index is 1. An unmatched
     * name selects index 0, and a null name or a missing list leaves the pager unchanged.
     */
    fun selectGroup(groupName: String?) {
        val stickers = stickers
        var index = 0
        if (stickers != null && groupName != null) {
            for (i in stickers.indices) {
                if (groupName == stickers[i].groupName) {
                    index = i
                    break
                }
            }
            stickerViewPager!!.setCurrentItem(index, false)
            stickerAdapter!!.setSelectedPosition(index)
        }
    }

    fun setupViewPager() {
        // Change animations are turned off so that rebinding a tab when its selection changes does
        // not cross-fade.
        stickerRecycler.itemAnimator?.let {
            (it as SimpleItemAnimator).supportsChangeAnimations = false
        }
        stickerRecycler.layoutManager = LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false)
        pagerAdapter = CategoryPagerAdapter(childFragmentManager)
        stickerViewPager.setAdapter(pagerAdapter)
        // Keeps up to five pages on each side of the current one alive, so their fragments are not
        // rebuilt on short swipes.
        stickerViewPager.setOffscreenPageLimit(5)

        stickerViewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // Keeps the tab strip in step with swipes and scrolls the selected tab into view.
            override fun onPageSelected(position: Int) {
                currentPosition = position
                stickerAdapter!!.setSelectedPosition(position)
                stickerRecycler!!.scrollToPosition(position)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // The context becomes the detail listener when it implements the interface;
        // setDetailListener can also set it.
        if (requireContext() is IStickerDetailListener) {
            detailListener =  requireContext() as IStickerDetailListener
        }

        // AndroidViewModelFactory.create builds a new DataViewModel here. The LiveData is observed
        // with the view lifecycle, so updates stop when the view is destroyed.
        with(
            ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
                .create(DataViewModel::class.java).observeRecentTags()
        ) {
            observe(viewLifecycleOwner) { list ->
                if (list == null || list.isEmpty()) {
                    tvStickerNull.visibility = View.VISIBLE
                    return@observe
                }
                tvStickerNull.visibility = View.GONE
                stickers = list
                pagerAdapter!!.setTabs(list)

                val context = getContext()
                // The adapter is created once and wired to this fragment; later emissions replace
                // its items and attach it to a recreated recycler.
                if (stickerAdapter == null) {
                    stickerAdapter = SelectableAdapter(
                        context, Glide.with(this@StickerFragment), list
                    )
                    stickerRecycler?.adapter = stickerAdapter

                    stickerAdapter!!.setOnSelectListener(this@StickerFragment)
                } else {
                    stickerAdapter!!.setItems(list)
                    if (stickerRecycler.adapter !== stickerAdapter) {
                        stickerRecycler.adapter = stickerAdapter
                    }
                }

                if (firstLoad) {
                    firstLoad = false
                    // Without a requested group, the group at currentPosition becomes the default,
                    // for example the first group while currentPosition is 0.
                    selectedGroupName = initialGroupName ?: list[currentPosition].groupName
                    selectGroup(selectedGroupName)
                }
            }
        }
    }

    /**
     * Assigns the lateinit views that setupViewPager and its observer use, so it must run first.
     */
    fun bindViews(view: View) {
        ibStickerShop = view.findViewById<AppCompatImageButton>(R.id.ib_sticker_shop)
        stickerRecycler = view.findViewById<RecyclerView>(R.id.sticker_recycler)
        ivStickerSure = view.findViewById<AppCompatImageView>(R.id.iv_sticker_sure)
        stickerViewPager = view.findViewById<ViewPager>(R.id.sticker_view_pager)
        tvStickerNull = view.findViewById<AppCompatTextView>(R.id.tv_sticker_null)
        ibStickerShop?.setOnClickListener(this)
        ivStickerSure?.setOnClickListener(this)
    }

    fun setDetailListener(listener: IStickerDetailListener) {
        detailListener = listener
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on RESULT_OK from the shop request with data; the chosen group is passed back
        // under "key_group_name".
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == shopRequestCode) {
            // A null extra leaves the pager where it is, because selectGroup ignores a null name.
            selectGroup(data.getStringExtra("key_group_name"))
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        bindViews(view)
        setupViewPager()
    }
}
