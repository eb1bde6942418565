/*
 * Shows two horizontal rows, one of time entries and one of location entries, loaded through an
 * activity-scoped GalleryViewModel. Each row has its own mutable list, which its LiveData observer
 * clears and refills before notifying that row's adapter. The observer hides the row title when
 * the list is empty and posts a TimeLocationEvent saying whether both lists are empty. Tapping an
 * entry stores it in clickTimeLocationLiveData and then adds TimeLocationDetailFragment. The
 * "more" buttons add TimeLocationFragment2 with 0 for time or 1 for location. The fragment is on
 * EventBus from onViewCreated to onDestroyView, and a MemoryUpdatedEvent reloads both rows.
 */
package com.fenvaro.photos.gallery.common.lib.ui.time

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.EventBusRegistrar
import event.MemoryUpdatedEvent
import event.TimeLocationEvent
import listener.ItemClickListener
import com.fenvaro.photos.gallery.common.lib.ui.search.HorizontalListHelper
import com.fenvaro.photos.gallery.common.lib.viewmodel.GalleryViewModel
import com.fenvaro.photos.gallery.data.bean.TimeLocationItem
import com.fenvaro.photos.gallery.simple.ext.addFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import res.IdResources
import res.LayoutResources

class TimeLocationFragment : Fragment(), View.OnClickListener {
    /**
     * activityViewModels gives every fragment in the same activity that asks this way the same
     * GalleryViewModel instance.
     */
    private val viewModel: GalleryViewModel by activityViewModels()
    /**
     * Both lists are handed to the adapters by reference, so the observers change them in place
     * and must never replace them.
     */
    private val timeItems: MutableList<TimeLocationItem> = mutableListOf()
    private val locationItems: MutableList<TimeLocationItem> = mutableListOf()
    private lateinit var timeTitleLayout: RelativeLayout
    private lateinit var locationTitleLayout: RelativeLayout
    /**
     * newInstance sets this field directly rather than through arguments, so onSaveInstanceState
     * and the restore in onViewCreated carry it across recreation. It defaults to true.
     */
    private var showMore = true

    companion object {
        fun newInstance(bundle: Bundle?, showMore: Boolean): TimeLocationFragment {
            val fragment = TimeLocationFragment()
            fragment.arguments = bundle
            fragment.showMore = showMore
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(LayoutResources.time_location_fragment, container, false)
        view.setOnClickListener {
            onRootClick(it)
        }
        timeTitleLayout = view.findViewById(IdResources.tv_title_time_layout)
        locationTitleLayout = view.findViewById(IdResources.tv_title_location_layout)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBusRegistrar.register(this)
        // When the system recreates the fragment it uses the no-argument constructor, which loses
        // the newInstance value, so the saved flag is read back here.
        savedInstanceState?.let {
            showMore = it.getBoolean("key-time-location-show-more-btn", true)
        }
        val moreTimeButton = view.findViewById<AppCompatTextView>(IdResources.time_more)
        val moreLocationButton = view.findViewById<AppCompatTextView>(IdResources.location_more)
        if (showMore) {
            moreTimeButton.setOnClickListener(this)
            moreLocationButton.setOnClickListener(this)
        } else {
            // With showMore false, the buttons are hidden and get no listener.
            moreTimeButton.visibility = View.GONE
            moreLocationButton.visibility = View.GONE
        }

        // Time album view
        val timeRecyclerView = view.findViewById<RecyclerView>(IdResources.rv_time)

        timeRecyclerView.layoutManager = LinearLayoutManager(
            context,
            RecyclerView.HORIZONTAL,
            false
        )
        timeRecyclerView.setHasFixedSize(true)
        timeRecyclerView.addItemDecoration(HorizontalListHelper())
        val timeLocationAdapter = TimeLocationAdapter(
            inflater = layoutInflater,
            items = timeItems, itemClickListener = object : ItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    // The range check drops stale taps, such as a position of -1 or one beyond a
                    // list that has just shrunk.
                    if (position in 0 until timeItems.size) {
                        val item = timeItems[position]
                        // The entry is stored before the detail fragment is added, so that
                        // fragment's observer gets the latest LiveData value as soon as it
                        // registers.
                        viewModel.clickTimeLocationLiveData.value = item
                        openLocationDetail()
                    }
                }
            })
        timeRecyclerView.adapter = timeLocationAdapter
        observeTimes(timeLocationAdapter)
        // The observer is attached first, and then the load is requested.
        viewModel.getTimeYearData()

        // Location album view
        val locationRecyclerView = view.findViewById<RecyclerView>(IdResources.rv_location)
        locationRecyclerView.layoutManager = LinearLayoutManager(
            context,
            RecyclerView.HORIZONTAL,
            false
        )
        locationRecyclerView.setHasFixedSize(true)
        locationRecyclerView.addItemDecoration(HorizontalListHelper())
        val locationAdapter = TimeLocationAdapter(
            inflater = layoutInflater,
            items = locationItems,
            object : ItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    if (position in 0 until locationItems.size) {
                        val item = locationItems[position]
                        viewModel.clickTimeLocationLiveData.value = item
                        openLocationDetail()
                    }
                }
            })
        locationRecyclerView.adapter = locationAdapter
        observeLocations(locationAdapter)
        viewModel.getLocalityData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This matches the registration in onViewCreated, so memory events stop arriving once the
        // view is gone.
        EventBusRegistrar.unregister(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Both "more" targets share the TimeLocationFragment2 tag, and only the second
            // argument differs: 0 here and 1 for locations.
            IdResources.time_more -> {
                (activity as? AppCompatActivity)?.let {
                    it.addFragment(
                        TimeLocationFragment2.newInstance(
                            arguments,
                            0
                        ),
                        IdResources.fragment_container,
                        TimeLocationFragment2::class.simpleName
                    )
                }
            }
            IdResources.location_more -> {
                (activity as? AppCompatActivity)?.let {
                    it.addFragment(
                        TimeLocationFragment2.newInstance(
                            arguments,
                            1
                        ),
                        IdResources.fragment_container,
                        TimeLocationFragment2::class.simpleName
                    )
                }
            }
        }
    }

    /**
     * The MAIN thread mode delivers this on the UI thread. Both reloads then reach the UI through
     * the two LiveData observers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMemoryUpdatedEvent(memoryUpdatedEvent: MemoryUpdatedEvent) {
        viewModel.getLocalityData()
        viewModel.getTimeYearData()
    }

    private fun observeLocations(locationAdapter: TimeLocationAdapter) {
        // Observing with viewLifecycleOwner stops delivery when the view is destroyed, before
        // lateinit title layouts could belong to an old view.
        viewModel.localityLiveData.observe(viewLifecycleOwner) {
            locationItems.clear()
            locationItems.addAll(it)
            EventBus.getDefault()
                .post(TimeLocationEvent((timeItems.isEmpty() && locationItems.isEmpty())))
            if (it.isEmpty()) {
                // Both branches notify the adapter; they differ only in title visibility.
                locationTitleLayout.visibility = View.GONE
                locationAdapter.notifyDataSetChanged()
            } else {
                locationTitleLayout.visibility = View.VISIBLE
                // 更新列表
                locationAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun observeTimes(timeLocationAdapter: TimeLocationAdapter) {
        viewModel.timeYearLiveData.observe(viewLifecycleOwner) {
            timeItems.clear()
            timeItems.addAll(it)
            EventBus.getDefault()
                .post(TimeLocationEvent((timeItems.isEmpty() && locationItems.isEmpty())))
            if (it.isEmpty()) {
                timeTitleLayout.visibility = View.GONE
                timeLocationAdapter.notifyDataSetChanged()
            } else {
                timeTitleLayout.visibility = View.VISIBLE
                // 更新列表
                timeLocationAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun openLocationDetail() {
        (activity as? AppCompatActivity)?.let {
            it.addFragment(
                TimeLocationDetailFragment.newInstance(arguments),
                IdResources.fragment_container,
                TimeLocationDetailFragment::class.simpleName
            )
        }
    }

    private fun onRootClick(view: View) {
        // Does nothing; having a listener makes the root consume clicks.
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This uses the same key that onViewCreated reads back.
        outState.putBoolean("key-time-location-show-more-btn", showMore)
    }
}
