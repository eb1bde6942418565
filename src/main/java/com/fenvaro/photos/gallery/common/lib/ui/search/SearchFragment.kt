/*
 * Searches the gallery's media as the user types. Each text change clears the media grid. For
 * non-empty trimmed text, it asks the activity-scoped GalleryViewModel for matching keywords and
 * for all matching media, whose LiveData results fill a keyword list and a four-column image grid.
 * Tapping a keyword asks the view model for that keyword's media, which then replace the grid. All
 * three observers drop results while the input is blank, so a cleared field stays empty.
 */
package com.fenvaro.photos.gallery.common.lib.ui.search

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.fenvaro.photos.gallery.common.lib.R
import com.fenvaro.photos.gallery.common.lib.viewmodel.GalleryViewModel
import com.fenvaro.photos.gallery.data.bean.MediaItem
import f7.SearchResultItem

/**
 * Searches the gallery's media: as the user types, the matching titles, labels, places and album
 * names are listed with how many media each has, above all the media they match; a tap on one
 * shows only its media. Back closes it.
 */
class SearchFragment : Fragment() {
    /**
     * Scoped to the activity, so its LiveData outlives this fragment and is shared with other
     * fragments of the same activity that use activityViewModels.
     */
    private val viewModel: GalleryViewModel by activityViewModels()
    private val keywords = KeywordAdapter()
    private val media = MediaAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back removes the top entry of the parent's back stack.
        view.findViewById<View>(R.id.search_back).setOnClickListener { parentFragmentManager.popBackStack() }
        view.findViewById<RecyclerView>(R.id.search_keywords).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = keywords
        }
        view.findViewById<RecyclerView>(R.id.search_media).apply {
            layoutManager = GridLayoutManager(context, 4)
            adapter = media
        }
        view.findViewById<EditText>(R.id.search_input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Trimming makes input of only spaces, e.g. "  ", count as empty: it clears the
            // keyword list instead of searching. The grid is emptied on every change, so old
            // matches never sit beside a new query.
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString()?.trim().orEmpty()
                media.setItems(emptyList())
                if (text.isEmpty()) {
                    keywords.setItems(emptyList())
                } else {
                    // These are two separate requests, one for the keyword list and one for all
                    // matching media. Each answers through its own LiveData observed below.
                    viewModel.search(text)
                    viewModel.getSearchResultAllItem(text)
                }
            }
        })
        val input = view.findViewById<EditText>(R.id.search_input)
        // A result can arrive after the user has cleared the field. The blank check then keeps the
        // list empty instead of showing matches for the old text.
        viewModel.searchLiveData.observe(viewLifecycleOwner) { if (input.text.isNotBlank()) keywords.setItems(it) }
        viewModel.searchAllLiveData.observe(viewLifecycleOwner) { if (input.text.isNotBlank()) media.setItems(it.mediaItems) }
        // A tapped keyword's media replace the grid under the same blank check.
        viewModel.clickSearchItemLiveData.observe(viewLifecycleOwner) { if (input.text.isNotBlank()) media.setItems(it.mediaItems) }
    }

    private inner class KeywordAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val items = ArrayList<SearchResultItem>()

        /**
         * The list's elements are copied into the adapter's own list, so later changes to the
         * caller's list do not reach it. Every row is then rebound.
         */
        fun setItems(list: List<SearchResultItem>) {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.item_search_keyword, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            holder.itemView.findViewById<TextView>(R.id.tv_title).text = item.keyword
            // The count is the size of that keyword's media list.
            holder.itemView.findViewById<TextView>(R.id.tv_count).text = item.mediaItems.size.toString()
            // The tapped keyword's media come back through clickSearchItemLiveData.
            holder.itemView.setOnClickListener { viewModel.getClickSearchResultItem(item) }
        }
    }

    private inner class MediaAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val items = ArrayList<MediaItem>()

        fun setItems(list: List<MediaItem>) {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.item_image_grid, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val image = holder.itemView.findViewById<ImageView>(R.id.iv_image)
            // Each cell is filled center-cropped. Glide.with(image) ties the load to that view's
            // lifecycle.
            Glide.with(image).load(items[position].getLoadModel()).centerCrop().into(image)
        }
    }

    companion object {
        fun newInstance(): SearchFragment = SearchFragment()

        /**
         * Same as newInstance(), but also sets the given arguments.
         */
        fun newInstance(args: Bundle?): SearchFragment = SearchFragment().apply { arguments = args }
    }
}
