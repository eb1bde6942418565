/*
 * Shows the stickers of one named group in a four-column grid and offers a button to download the
 * group. onCreate reads the group name from the arguments and creates a Glide request manager.
 * onViewCreated then binds the views, builds the adapter and observes two DataViewModel streams.
 * One stream carries the group, which sets the background colour and the button; the other carries
 * the items, which fill the grid. downloadState is shared by updateDownloadButton and the
 * connectivity receiver, which is registered in onViewCreated and unregistered in onDestroyView.
 * The download button opens ShopStickerActivity for a result.
 */
package com.fenvaro.cutoutbackgroud.fragment

import app.adapter.ImageGridAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.fenvaro.cutoutbackgroud.activity.ShopStickerActivity
import androidx.work.WorkManager
import entity.StickerGroup
import entity.StickerItem
import app.ui.listener.ItemListener
import resource.R
import app.image2.CutoutUtils
import data.viewmodel.DataViewModel

class StickerDetailFragment : androidx.fragment.app.Fragment(), ItemListener, View.OnClickListener {

    companion object Factory {
        /**
         *fragment param 使用 fragment arguments 传递
         */
        @JvmStatic
        fun newInstance(groupName: String): androidx.fragment.app.Fragment {
            // The group name goes into the arguments Bundle rather than a constructor, so the
            // framework can restore it when it recreates the fragment.
            val fragment = StickerDetailFragment()
            val bundle = android.os.Bundle()
            bundle.putString(ARG_GROUP_NAME, groupName)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * The same key is used to write the name here and to read it in onCreate.
         */
        private val ARG_GROUP_NAME = "groupName"
    }

    private lateinit var stickerDetailRecycler: RecyclerView
    private lateinit var tvStickerDownload: AppCompatTextView
    private lateinit var stickerDetailMain: ConstraintLayout
    private var adapter: ImageGridAdapter? = null
    private var requestManager: RequestManager? = null
    private lateinit var stickerManager: WorkManager
    private var currentGroup: StickerGroup? = null

    /**
     * updateDownloadButton sets this to 4 for a downloaded group and hands it to the adapter as
     * its mode; ConnectivityReceiver sets it to 3.
     */
    private var downloadState: Int = 0
    private var stickers: List<StickerItem>? = null
    private var progress: Int = 0
    private var connectivityReceiver: ConnectivityReceiver? = null
    /**
     * The receiver only ever turns this from true to false, so once it has marked a failure, later
     * network drops no longer change downloadState.
     */
    private var networkAvailable: Boolean = true
    /**
     * The request goes through the activity, so the result arrives in the activity's
     * onActivityResult, not in this fragment.
     */
    private val requestCode = 22
    private var groupName = ""

    private fun registerConnectivityReceiver() {
        // When the fragment has no activity, nothing is registered and connectivityReceiver stays
        // null.
        if (activity != null) {
            networkAvailable = CutoutUtils.isNetworkAvailable(context)
            connectivityReceiver = ConnectivityReceiver()
            val filter = IntentFilter()
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            requireActivity().registerReceiver(connectivityReceiver, filter)
        }
    }

    inner class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                ConnectivityManager.CONNECTIVITY_ACTION -> {
                    val available = CutoutUtils.isNetworkAvailable(context)
                    // a running download (state 2 or 1) is marked as failed (3) when the network drops
                    if (!available && networkAvailable && (downloadState == 2 || downloadState == 1)) {
                        downloadState = 3
                        networkAvailable = false
                    }
                }
            }
        }
    }


    /**
     * This is called from the group observer, which runs after onViewCreated has assigned the
     * adapter, so the !! below has a value.
     */
    private fun updateDownloadButton(group: StickerGroup) {
        if (group.isDownloaded()) {
            downloadState = 4
            tvStickerDownload.visibility = View.GONE
            progress = 100
            adapter!!.setMode(downloadState)
        } else {
            tvStickerDownload.visibility = View.VISIBLE
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        stickerManager = WorkManager.getInstance(context)
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        // If the argument is missing, toString() on the null String? gives the text "null" instead
        // of failing.
        groupName = requireArguments().getString(ARG_GROUP_NAME).toString()

        requestManager = Glide.with(this)
    }

    override fun onCreateView(
        inflater: android.view.LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: android.os.Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_sticker_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tvStickerDownload = view.findViewById(R.id.tv_sticker_download)
        stickerDetailRecycler = view.findViewById(R.id.sticker_detail_recycler)
        stickerDetailMain = view.findViewById(R.id.sticker_detail_main)
        tvStickerDownload.setOnClickListener(this)
        // The grid has four columns.
        val gridLayoutManager = GridLayoutManager(context, 4)
        stickerDetailRecycler.layoutManager = gridLayoutManager
        val itemAnimator = stickerDetailRecycler.itemAnimator
        // With change animations off and no change duration, updated items redraw in place instead
        // of cross-fading.
        if (itemAnimator != null) {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            itemAnimator.changeDuration = 0
        }

        adapter = ImageGridAdapter(requireActivity(), requestManager, false)
        adapter!!.setGridMode(true)
        stickerDetailRecycler.adapter = adapter

        //注册点击回调事件
        if (requireContext() is ItemListener) {
            adapter!!.setOnImageClickListener(requireContext() as ItemListener)
        }

        // Calling create on the factory builds a new DataViewModel each time, so the two observers
        // each use their own instance.
        ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application).create(DataViewModel::class.java)
            .observeTagByName(groupName).observe(viewLifecycleOwner) {
                if (it != null) {
                    currentGroup = it

                    // Color.parseColor throws IllegalArgumentException if the stored colour string
                    // cannot be parsed.
                    if (it.getBackgroundColor() != null) {
                        stickerDetailMain.setBackgroundColor(
                            Color.parseColor(
                                it.getBackgroundColor()
                            )
                        )
                    }
                    updateDownloadButton(it)
                }
            }

        ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application).create(DataViewModel::class.java)
            .observeArtistsByName(groupName).observe(viewLifecycleOwner) { itemList: List<StickerItem>? ->
                if (itemList != null) {
                    val width = stickerDetailRecycler.width
                    if (adapter != null) {
                        // The grid is filled only when the list is non-empty and its first item is
                        // downloaded; otherwise the grid is left as it was. The image size is a
                        // fifth of the recycler width, so a width of 1000 px gives 200 px.
                        if (itemList.isNotEmpty() && itemList[0].isDownloaded()) {
                            adapter!!.setImageSize(width / 5)
                            // List equality compares contents, so an equal list sent again does
                            // not reset the adapter.
                            if (stickers != itemList) {
                                stickers = itemList
                                adapter!!.setItems(itemList)
                            }
                        }
                    }
                }
            }

        registerConnectivityReceiver()

    }

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun onItemClick(stickerItem: StickerItem?) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This undoes the registration made at the end of onViewCreated.
        requireActivity().unregisterReceiver(connectivityReceiver);
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    override fun onClick(v: View?) {
        // A null view throws here.
        val id = v!!.id
        if (id == R.id.tv_sticker_download) {
            // The context check skips the launch when the fragment is no longer attached.
            if (context != null) {
                val shopIntent = Intent(requireActivity(), ShopStickerActivity::class.java)
                shopIntent.putExtra("key_group_name", groupName)
                requireActivity().startActivityForResult(shopIntent, requestCode)
            }
        }
    }
}
