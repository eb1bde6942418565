/*
 * Shows a video as a scrollable row of square stills. loadFrames makes one empty slot per frame,
 * then a single background thread shared by every instance decodes the frames and posts each one
 * back to the main thread, where FrameAdapter binds it between two half-width spacers. frames and
 * generation are only touched on the main thread, so a posted result can be checked against the
 * newest load.
 */
package com.fenvaro.photos.gallery.simple.widget.video.frame

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.Executors

/**
 * A horizontal strip of a video's frames for scrubbing: a spacer half the view wide
 * (mHalfScreenWidth), then itemCount frames mItemWidth wide each (square, as high as the view),
 * then the spacer again, so every frame can be scrolled under the middle of the view. The frames
 * are read from the video in the background.
 */
class VideoThumbnailView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    fun interface OnItemWidthChangeListener {
        fun onItemWidthChanged(itemWidth: Int, itemCount: Int)
    }

    var mItemWidth = (40 * resources.displayMetrics.density).toInt()
        private set
    var mHalfScreenWidth = resources.displayMetrics.widthPixels / 2
        private set

    private var itemWidthChangeListener: OnItemWidthChangeListener? = null
    private val frames = ArrayList<Bitmap?>()
    // Each load counts up, so frames of an earlier load that arrive late are dropped.
    private var generation = 0

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        adapter = FrameAdapter()
    }

    fun setMItemWidthChangeListener(listener: OnItemWidthChangeListener?) {
        itemWidthChangeListener = listener
    }

    fun loadFrames(uri: Uri, startUs: Long, endUs: Long, itemCount: Int) {
        val load = ++generation
        frames.clear()
        repeat(itemCount) { frames.add(null) }
        adapter?.notifyDataSetChanged()
        val appContext = context.applicationContext
        // Captured on the main thread: frames are scaled to the width of this moment, and
        // CENTER_CROP fits them to cells that are resized later.
        val size = mItemWidth
        // The executor has one thread, so a new load starts only after every earlier load has
        // finished decoding. The earlier load's results are dropped by the generation check.
        executor.execute {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(appContext, uri)
                for (i in 0 until itemCount) {
                    // Frames are spaced evenly from startUs, the last one short of endUs. With
                    // startUs 0, endUs 10,000,000 and itemCount 5, frame 2 is taken at 4,000,000
                    // microseconds. An itemCount of 0 skips the loop, so nothing divides by zero.
                    val timeUs = startUs + (endUs - startUs) * i / itemCount
                    // CLOSEST_SYNC returns the nearest sync frame, which can lie away from timeUs.
                    // A null result leaves the slot empty.
                    val frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
                        ?.let { Bitmap.createScaledBitmap(it, size, size, true) }
                    post {
                        if (load == generation && i < frames.size) {
                            frames[i] = frame
                            // Plus one for the leading spacer.
                            adapter?.notifyItemChanged(i + 1)
                        }
                    }
                }
            } catch (e: RuntimeException) {
                // A video the retriever cannot read keeps its empty frames.
            } finally {
                retriever.release()
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mHalfScreenWidth = w / 2
        // A height of 0 is skipped. Otherwise the height becomes the frame width, which keeps
        // frames square, and the listener hears of the change.
        if (h > 0 && h != mItemWidth) {
            mItemWidth = h
            itemWidthChangeListener?.onItemWidthChanged(mItemWidth, frames.size)
        }
        // Widths are set only in onBindViewHolder, so every item is bound again to pick up the new
        // spacer and frame widths.
        adapter?.notifyDataSetChanged()
    }

    private inner class FrameAdapter : Adapter<ViewHolder>() {
        override fun getItemCount(): Int = frames.size + 2

        override fun getItemViewType(position: Int): Int =
            if (position == 0 || position == frames.size + 1) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = if (viewType == 0) View(parent.context) else ImageView(parent.context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
            return object : ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val spacer = holder.itemViewType == 0
            holder.itemView.layoutParams = LayoutParams(
                if (spacer) mHalfScreenWidth else mItemWidth,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            if (!spacer) {
                (holder.itemView as ImageView).setImageBitmap(frames[position - 1])
            }
        }
    }

    private companion object {
        val executor = Executors.newSingleThreadExecutor()
    }
}
