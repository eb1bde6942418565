/*
 * Drives a gallery RecyclerView. It picks a layout and view holder for each row and feeds Glide
 * preloading one item per position. New lists arrive through submitList. On Android 10 they
 * replace a plain list and the whole adapter is notified. Elsewhere an AsyncListDiffer compares
 * them with ItemDiffCallback, and each commit after the first invalidates decorations on the
 * attached RecyclerView. Holders come from an optional custom factory first, then from
 * createHolder, which shares its view-type mapping with getLayoutResId and
 * createViewHolderFromView. The first entry of a copied selection list is bound into placeholder
 * rows.
 */
package app.adapter2

import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import listener.HolderListener
import com.bumptech.glide.ListPreloader
import com.bumptech.glide.Priority
import com.bumptech.glide.RequestBuilder
import com.fenvaro.photos.gallery.data.bean.GalleryItem
import com.fenvaro.photos.gallery.data.bean.GroupItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.GalleryLayouts
import com.fenvaro.photos.gallery.simple.ui.RecyclerViewItemFactory
import app.model.AdItem
import app.model.EmptyItem
import app.model.ImageItem2
import app.model.PlaceholderMedia
import app.model.SectionItem
import app.holder.BaseMediaHolder
import app.holder.GridMediaHolder
import app.holder.MediaHolder
import app.holder.SectionHolder
import app.selection.SelectionItem

/**
 * Subclasses can override createGridHolder to change the holder used for both video view types.
 * holderListener supplies the Glide request builder and the checkable mode, and it is handed to
 * every media holder.
 */
abstract class MediaAdapter(
    private val inflater: LayoutInflater,
    private val diffCallback: AsyncListDiffer.ListListener<GalleryItem>,
    private val holderListener: HolderListener,
) : RecyclerView.Adapter<ViewHolder>(),
    ListPreloader.PreloadModelProvider<GalleryItem>,
    RecyclerViewItemFactory.ViewHolderProvider {

    /**
     * Starts true so that onCommitted skips the differ's first commit. On Android 10 the differ is
     * never used, so this flag is never cleared there.
     */
    private var skipNextUpdate: Boolean = true
    /**
     * Read once at construction, and every preload request is built from it.
     */
    private val requestBuilder = holderListener.getRequestBuilder()
    /**
     * The differ is bound to this adapter, so its computed insert, remove, move and change updates
     * arrive here as notify calls.
     */
    private val differ = createDiffer()
    private val selectedItems = mutableListOf<SelectionItem>()
    private var attachedRecyclerView: RecyclerView? = null
    private var thumbnailSize = 0
    private var customViewHolderFactory: RecyclerViewItemFactory? = null
    /**
     * Filled only on Android 10, where submitList replaces its contents wholesale.
     */
    private val legacyItems = mutableListOf<GalleryItem>()

    init {
        // On other versions the differ reports each committed list to diffCallback. On Android 10
        // submitList calls diffCallback itself, so the listener sees every list on both paths.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.Q) {
            differ.addListListener(diffCallback)
        }
    }

    private fun createDiffer() = AsyncListDiffer(this, createDiffCallback())

    /**
     * Null when nothing is selected, and in that case placeholder rows are bound with null.
     */
    private val firstSelectedItem: SelectionItem?
        get() = selectedItems.getOrNull(0)

    private fun createDiffCallback(): DiffUtil.ItemCallback<GalleryItem> = ItemDiffCallback()

    private fun createMediaHolder(itemView: View): BaseMediaHolder = MediaHolder(itemView, holderListener)

    // On Android 10 the list is kept directly instead of going through the AsyncListDiffer.
    val items: MutableList<GalleryItem>
        get() = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) legacyItems else differ.currentList

    /**
     * Linear scan that compares media ids and skips non-media rows. It returns the first match, or
     * -1 if there is none. For example, [section, photo id 9, photo id 4] searched for id 4
     * returns 2.
     */
    fun indexOfMedia(mediaItem: MediaItem): Int {
        for (i in 0 until items.size) {
            val item = items[i]
            if (item is MediaItem && mediaItem.getMediaId() == item.getMediaId()) {
                return i
            }
        }
        return -1
    }

    fun refreshAll() {
        // Rebinds every current row without any structural change, so positions and animations
        // stay as they are.
        notifyItemRangeChanged(0, itemCount)
    }

    fun getItem(position: Int): GalleryItem? {
        // Out-of-range positions give null rather than throwing, and callers such as
        // onBindViewHolder and the span lookup rely on that.
        return if (position in 0 until items.size) items[position] else null
    }

    fun setHolderFactory(factory: RecyclerViewItemFactory?) {
        customViewHolderFactory = factory
    }

    /**
     * Media, empty, ImageItem2 and ad rows take one column, and every other row spans the full
     * width. With spanCount 4, a section header fills a row by itself while photos sit four to a
     * row.
     */
    fun createSpanSizeLookup(layoutManager: GridLayoutManager): GridLayoutManager.SpanSizeLookup {
        return object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (getItem(position)) {
                    is MediaItem, is EmptyItem, is ImageItem2, is AdItem -> 1
                    else -> layoutManager.spanCount
                }
            }
        }
    }

    open fun createGridHolder(itemView: View): BaseMediaHolder = GridMediaHolder(itemView, holderListener)

    fun setThumbnailSize(size: Int) {
        this.thumbnailSize = size
    }

    /**
     * Only media items are preloaded, at normal priority and at the size last passed to
     * setThumbnailSize, which is 0 until it is set.
     */
    override fun getPreloadRequestBuilder(item: GalleryItem): RequestBuilder<*>? {
        return if (item is MediaItem) requestBuilder.load(item.getLoadModel())
            .priority(Priority.NORMAL)
            .override(thumbnailSize)
        else null
    }

    /**
     * Copies the entries, so later changes to the caller's list do not reach the adapter until
     * this is called again.
     */
    fun setSelectedItems(selected: List<SelectionItem>) {
        selectedItems.clear()
        selectedItems.addAll(selected)
    }

    override fun getViewTypeOf(position: Int): Int = getItemViewType(position)

    /**
     * The old contents are snapshotted with toList before legacyItems is cleared. Otherwise the
     * listener would receive the same, already-replaced list as both old and new. A null list
     * empties the adapter.
     */
    fun submitList(list: List<GalleryItem>?) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            val old = items.toList()
            legacyItems.clear()
            list?.let { legacyItems.addAll(it) }
            notifyDataSetChanged()
            diffCallback.onCurrentListChanged(old, list ?: emptyList())
        } else {
            // The commit callback runs after the differ has swapped in the new list and dispatched
            // its updates.
            differ.submitList(list) { onCommitted(this) }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Held only while attached, so onCommitted has somewhere to post its refresh.
        attachedRecyclerView = recyclerView
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Positions outside the current list bind nothing.
        val item = getItem(position) ?: return
        if (holder is BaseMediaHolder && item is MediaItem) {
            holder.bind(item)
        } else if (holder is SectionHolder && item is PlaceholderMedia) {
            // Placeholder rows show the first selected item, not the item at their own position.
            holder.bind(firstSelectedItem)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // A custom factory wins whenever it returns a holder. A null result falls back to the
        // built-in mapping.
        return customViewHolderFactory?.obtainViewHolder(parent, viewType)
            ?: createHolder(parent, viewType)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        attachedRecyclerView = null
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Media rows use their media id and group rows their group id. Other rows fall back to the
     * adapter's default id.
     */
    override fun getItemId(position: Int): Long {
        val item = getItem(position)
        return when (item) {
            is MediaItem -> item.getMediaId()
            is GroupItem -> item.getGroupId()
            else -> super.getItemId(position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // When holderListener reports checkable mode, images and videos switch to the grid view
        // types. Every other item gets the base type 0, which only a custom factory can build,
        // because createHolder throws for it.
        return when(getItem(position)) {
            is ImageItem -> if (holderListener.isCheckable()) GridType.IMAGE else Type.IMAGE
            is VideoItem -> if (holderListener.isCheckable()) GridType.VIDEO else Type.VIDEO
            is PlaceholderMedia -> Type.PLACEHOLDER
            else -> super.getItemViewType(position)
        }
    }

    /**
     * Returns a list holding the item at this position, or an empty list when the position is out
     * of range.
     */
    override fun getPreloadItems(position: Int): List<GalleryItem> {
        return mutableListOf<GalleryItem>().apply { getItem(position)?.let(::add) }
    }

    /**
     * Both video types get the grid holder and both image types get the media holder, each
     * inflated from its own layout without attaching to the parent.
     */
    override fun createHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            Type.VIDEO -> createGridHolder(inflater.inflate(GalleryLayouts.item_video, parent, false))
            Type.IMAGE -> createMediaHolder(inflater.inflate(GalleryLayouts.item_image, parent, false))
            Type.PLACEHOLDER -> SectionHolder(inflater.inflate(GalleryLayouts.item_placeholder, parent, false))
            GridType.VIDEO -> createGridHolder(inflater.inflate(GalleryLayouts.item_video_grid, parent, false))
            GridType.IMAGE -> createMediaHolder(inflater.inflate(GalleryLayouts.item_image_grid, parent, false))
            else -> throw IllegalArgumentException("No holder for view type $viewType")
        }
    }

    /**
     * Keep this mapping in step with createHolder and createViewHolderFromView. Unknown types give
     * -1.
     */
    override fun getLayoutResId(viewType: Int): Int {
        return when (viewType) {
            Type.VIDEO -> GalleryLayouts.item_video
            Type.IMAGE -> GalleryLayouts.item_image
            Type.PLACEHOLDER -> GalleryLayouts.item_placeholder
            GridType.VIDEO -> GalleryLayouts.item_video_grid
            GridType.IMAGE -> GalleryLayouts.item_image_grid
            else -> -1
        }
    }

    /**
     * Same type-to-holder mapping as createHolder, but for a view that is already inflated.
     * Unknown types give null instead of throwing.
     */
    override fun createViewHolderFromView(itemView: View, viewType: Int): ViewHolder? {
        return when (viewType) {
            Type.VIDEO -> createGridHolder(itemView)
            Type.IMAGE -> createMediaHolder(itemView)
            Type.PLACEHOLDER -> SectionHolder(itemView)
            GridType.VIDEO -> createGridHolder(itemView)
            GridType.IMAGE -> createMediaHolder(itemView)
            else -> null
        }
    }

    /**
     * The values must stay distinct from each other, from GridType and from the base type 0,
     * because they select layouts in three places.
     */
    private object Type {
        const val PLACEHOLDER = 4
        const val VIDEO = 5
        const val IMAGE = 6
    }

    private object GridType {
        const val IMAGE = 7
        const val VIDEO = 8
    }

    /**
     * DiffUtil checks contents only for pairs this callback reports as the same item. Mixed-type
     * pairs are always different.
     */
    private class ItemDiffCallback : DiffUtil.ItemCallback<GalleryItem>() {
        override fun areItemsTheSame(main: GalleryItem, other: GalleryItem): Boolean {
            // Media items are matched by equals, then compared for contents by media id alone.
            if (main is MediaItem && other is MediaItem) return main == other
            // Timeline groups count as the same row only if both key and count match, so a count
            // change becomes a remove plus an insert.
            if (main is TimeLineGroupItem && other is TimeLineGroupItem) {
                return main.getKey() == other.getKey() && main.getCount() == other.getCount()
            }
            // Any section matches any section, and any empty row matches any empty row. Their
            // contents decide whether they are rebound. Placeholder, ImageItem2 and ad pairs never
            // match here, so they are replaced rather than updated.
            if (main is SectionItem && other is SectionItem) return true
            if (main is EmptyItem && other is EmptyItem) return true
            return false
        }

        override fun areContentsTheSame(main: GalleryItem, other: GalleryItem): Boolean {
            if (main is MediaItem && other is MediaItem) return main.getMediaId() == other.getMediaId()
            if (main is TimeLineGroupItem && other is TimeLineGroupItem) return main.isContentSame(other)
            if (main is SectionItem && other is SectionItem) {
                return main.getIndex() == other.getIndex() && main.getCount() == other.getCount()
            }
            if (main is PlaceholderMedia && other is PlaceholderMedia) return main.getId() == other.getId()
            if (main is EmptyItem && other is EmptyItem) return true
            if (main is ImageItem2 && other is ImageItem2) return true
            if (main is AdItem && other is AdItem) return true
            return false
        }
    }

    companion object {

        // The first committed list is ignored; later commits refresh the attached RecyclerView.
        private fun onCommitted(adapter: MediaAdapter) {
            if (adapter.skipNextUpdate) {
                adapter.skipNextUpdate = false
            } else {
                val recyclerView = adapter.attachedRecyclerView
                // The refresh is posted and runs only while a RecyclerView is attached.
                // RecyclerView refuses to invalidate decorations during layout or scrolling, which
                // a commit can fall inside.
                recyclerView?.post { refreshLayout(recyclerView) }
            }
        }

        private fun refreshLayout(recyclerView: RecyclerView) {
            // Makes every item's offsets and decorations be recomputed on the next layout, after
            // rows have shifted.
            recyclerView.invalidateItemDecorations()
        }
    }

}
