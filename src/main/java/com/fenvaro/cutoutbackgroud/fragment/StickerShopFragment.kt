/*
 * Lists sticker groups in a vertical list fed by the recent-tags data and forwards a tapped group
 * to a registered StickerShopListener. After the view is created, bindViews looks up the tips text
 * and the list. Then loadShopStickers builds the adapter and observes the data for as long as the
 * view lives. The companion factory stores a request code and a position in the arguments.
 */
package com.fenvaro.cutoutbackgroud.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.FilterListAdapter
import entity.StickerGroup
import com.bumptech.glide.Glide
import res.R
import data.viewmodel.DataViewModel
import java.util.ArrayList

class StickerShopFragment : Fragment(), FilterListAdapter.FilterClickListener {

    private val TAG = "StickerShopFragment"


    private var shopStickers: MutableList<StickerGroup> = ArrayList()

    private var shopAdapter: FilterListAdapter? = null

    private lateinit var stickerShopTips: AppCompatTextView
    private lateinit var stickerShopRecycler: RecyclerView
    private var shopListener: StickerShopListener? = null

    /**
     * Callback for a tapped group; it receives the item and its list position as the adapter
     * passes them.
     */
    interface StickerShopListener {
        fun onShopStickerSelected(shopStickers: StickerGroup?, position: Int)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        return layoutInflater.inflate(R.layout.fragment_sticker_shop, viewGroup, false)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Binding runs first because loadShopStickers uses the lateinit views.
        bindViews(view)
        loadShopStickers()
    }

    fun loadShopStickers() {
        val requestManager = Glide.with(this)
        stickerShopRecycler.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        // A new adapter is built each time the view is created, so the list and its click wiring
        // always belong to the current view.
        shopAdapter = FilterListAdapter(activity, requestManager)
        stickerShopRecycler.adapter = shopAdapter
        shopAdapter!!.setOnItemClickListener(this)
        val model = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application)
            .create(DataViewModel::class.java)
        // Null emissions are ignored. An empty list shows the tips text and still clears the rows,
        // and a non-empty list hides the tips.
        model.observeRecentTags().observe(viewLifecycleOwner) { stickerGroups ->
            if (stickerGroups != null) {
                if (stickerGroups.size == 0) {
                    stickerShopTips!!.visibility = View.VISIBLE
                    shopAdapter!!.setItems(stickerGroups)
                } else {
                    stickerShopTips!!.visibility = View.GONE
                    shopAdapter!!.setItems(stickerGroups)
                }
            }
        }
    }

    fun bindViews(view: View) {
        stickerShopTips = view.findViewById(R.id.sticker_shop_tips)
        stickerShopRecycler = view.findViewById(R.id.sticker_shop_recycler)
    }

    override fun onItemClick(item: StickerGroup?, position: Int) {
        // Clicks are dropped when no listener has been set.
        shopListener?.onShopStickerSelected(item, position)
    }

    fun setShopListener(listener: StickerShopListener) {
        shopListener = listener
    }


    companion object StickerShopFactory {
        /**
         * A factory method for creating a new instance of StickerShopFragment.
         *
         * @param requestCode The request code
         * @param position The position
         * @return A new instance of StickerShopFragment
         */
        fun newInstance(requestCode: Int, position: Int): StickerShopFragment {
            val fragment = StickerShopFragment()
            // Values go into the arguments bundle, which the framework restores when it recreates
            // the fragment.
            val bundle = Bundle()
            bundle.putInt("key_shop_request_code", requestCode)
            bundle.putInt("key_shop_sticker_position", position)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
