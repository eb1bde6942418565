/*
 * Shows a grid of time or location groups for one timeLocationType, with data from the
 * activity-scoped GalleryViewModel. onViewCreated restores the type, registers for events, sets up
 * the toolbar, grid and adapter, then starts observing and requests the data. Each LiveData
 * emission replaces the backing list and refreshes the adapter, and a MemoryUpdatedEvent requests
 * the data again. A tap stores the chosen item in the view model and adds the detail fragment.
 * onDestroyView unregisters from events and destroys the banner.
 */
package com.fenvaro.photos.gallery.common.lib.ui.time

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.EventBusRegistrar
import com.fenvaro.photos.gallery.common.lib.viewmodel.GalleryViewModel
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import com.fenvaro.photos.gallery.simple.ext.addFragment
import com.fenvaro.photos.gallery.simple.ext.isPremium
import com.fenvaro.promotion.ads.helper.AdsHelper
import config.GiftConfig
import decoration.GridSpacingItemDecoration
import event.MemoryUpdatedEvent
import gift.GiftUtils
import giftres.GiftLayoutResources
import listener.ItemClickListener
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import res.DimensionResources
import res.IdResources
import res.LayoutResources
import utils.findApplication

class TimeLocationFragment2 : Fragment() {

    private val viewModel: GalleryViewModel by activityViewModels()
    private val items = mutableListOf<TimeLocationItem>()
    /**
     * The default is 0. newInstance sets it before the fragment is attached, and it is saved under
     * "key-time-location-type" so it survives recreation.
     */
    private var timeLocationType = 0
    /**
     * Assigned in onViewCreated so that onDestroyView can destroy the same banner.
     */
    private lateinit var bannerAdLayout: FrameLayout

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(LayoutResources.fragmentTimeLocation, container, false)
        rootView.setOnClickListener { this.onRootClick(it) }
        return rootView
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(event: MemoryUpdatedEvent) {
        viewModel.getTimeLocationMoreData(timeLocationType)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("key-time-location-type",timeLocationType)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // On first creation the bundle is null and the value from newInstance stays. After
        // recreation the fragment is rebuilt without newInstance, so only the bundle restores the
        // type.
        savedInstanceState?.let {
            timeLocationType = it.getInt("key-time-location-type",0)
        }

        EventBusRegistrar.register(this)

        view.findViewById<Toolbar>(IdResources.toolbar).apply {
            setNavigationOnClickListener { onNavigationClick(it) }

            val giftViewLayout =
                layoutInflater.inflate(GiftLayoutResources.toolbarGiftItem, null)
            val giftSwitchView = giftViewLayout.findViewById<GiftSwitchView>(IdResources.ivGiftCover)
            giftSwitchView.bindLifecycle(this@TimeLocationFragment2.lifecycle)

            // The gift view is visible only when gifting is enabled and nothing has been
            // purchased. In every other case it is hidden.
            if (GiftConfig.isEnabled()) {
                if (!GiftUtils.isPurchased()) {
                    giftSwitchView.visibility = View.VISIBLE
                    GiftUtils.showGift(
                        activity,
                        giftSwitchView
                    )
                } else {
                    giftSwitchView.visibility = View.GONE
                }
            } else {
                giftSwitchView.visibility = View.GONE
            }
        }



        val recyclerView = view.findViewById<RecyclerView>(IdResources.recyclerView).apply {
            // The column count is chosen only here: 6 columns in landscape, 3 in portrait.
            layoutManager = if (view.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                GridLayoutManager(view.context, 6)
            } else {
                GridLayoutManager(view.context, 3)
            }
        }

        val adapter = TimeLocationAdapter2(
            layoutInflater,
            items,
            object : ItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // Rejects the -1 position and any position past the end after the list has
                    // shrunk.
                    if (position >= 0 && position < items.size) {
                        val item = items[position]
                        // The item is published to the shared view model before the detail
                        // fragment is added.
                        viewModel.clickTimeLocationLiveData.value = item
                        launchDetailPage()
                    }
                }
            }
        )

        recyclerView.setHasFixedSize(true)
        recyclerView.addItemDecoration(
            GridSpacingItemDecoration(
                recyclerView.context, DimensionResources.itemSpacing,
                DimensionResources.horizontalPadding, DimensionResources.verticalPadding
            )
        )
        recyclerView.adapter = adapter

        observeItems(adapter)
        // Data is requested each time the view is created, including when the fragment returns
        // from the back stack.
        viewModel.getTimeLocationMoreData(timeLocationType)

        bannerAdLayout = view.findViewById(IdResources.galleryBannerAd)
        // The banner is loaded only for non-premium users. onDestroyView makes the same check
        // before destroying it.
        if (!view.context.isPremium()) {
            bannerAdLayout.context.findApplication()?.let { application ->
                AdsHelper.getInstance(application).loadBanner(bannerAdLayout.context, bannerAdLayout)
            }
        }
    }

    private fun observeItems(adapter: TimeLocationAdapter2) {
        // The observer is tied to viewLifecycleOwner, so it stops when the view is destroyed and
        // each new view adds a fresh one.
        viewModel.timeLocationMoreLiveData.observe(viewLifecycleOwner) {
            // The list is filled in place because the adapter holds this same list object.
            // notifyDataSetChanged then redraws every cell.
            items.clear()
            items.addAll(it)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusRegistrar.unregister(this)
        // If the fragment is already detached and context is null, the banner is not destroyed.
        context?.let { ctx ->
            if (!ctx.isPremium()) {
                ctx.findApplication()?.let { application ->
                    AdsHelper.getInstance(application).destroyBanner(bannerAdLayout)
                }
            }
        }
    }

    private fun onNavigationClick(view: View) {
        activity?.onBackPressed()
    }

    // Consumes clicks on the root view so they do not reach views underneath.
    private fun onRootClick(view: View) {
    }

    private fun launchDetailPage() {
        val activity = activity
        if (activity is AppCompatActivity) {
            // Passes this fragment's own arguments on to the detail fragment and tags it with the
            // class's simple name.
            activity.addFragment(
                TimeLocationDetailFragment.newInstance(arguments),
                IdResources.fragmentContainer,
                TimeLocationDetailFragment::class.simpleName
            )
        }
    }

    companion object {
        /**
         * The type is not put into arguments. It reaches the instance only through
         * setTimeLocationType and onSaveInstanceState.
         */
        fun newInstance(args: Bundle?, timeLocationType: Int): TimeLocationFragment2 {
            return TimeLocationFragment2().apply {
                arguments = args
                setTimeLocationType(timeLocationType)
            }
        }
    }

    fun setTimeLocationType(type: Int) {
        timeLocationType = type
    }
}
