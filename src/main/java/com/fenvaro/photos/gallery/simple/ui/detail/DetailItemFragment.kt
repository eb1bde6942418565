/*
 * Shows one gallery item in a pager page: a Glide-loaded ImageView serves as placeholder and
 * fallback, layered with either a subsampling scale view for images or a video view for videos.
 * The item arrives through the arguments bundle, setupViews binds views by item type, and
 * onViewCreated starts the Glide load and hands the URI to the scale view. Video playback runs
 * from loadVideo to onPrepared, then a delayed start, and onInfo hides the placeholder on the
 * first rendered frame. The drag callbacks, lifecycle hooks and event-bus handlers share the
 * dragging, pendingReplay and wasPlayingOnPause flags, which decide whether playback resumes
 * later.
 */
package com.fenvaro.photos.gallery.simple.ui.detail

import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.ui.util.EventBusRegistrar
import callback.DetailPageListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import com.fenvaro.photos.gallery.simple.BackgroundFragment
import com.fenvaro.photos.gallery.simple.GalleryIds
import com.fenvaro.photos.gallery.simple.GalleryLayouts
import com.fenvaro.photos.gallery.simple.widget.DismissFrameLayout
import com.fenvaro.photos.gallery.simple.widget.DismissFrameLayout.DismissListener
import com.davemorrissey.labs.subscaleview.ImageSource
import com.fenvaro.photos.gallery.simple.widget.scaleview.SubsamplingScaleImageView
import com.fenvaro.photos.gallery.simple.widget.video.GalleryVideoView
import com.fenvaro.photos.gallery.simple.widget.video.GalleryVideoView.VideoLayoutListener
import video.OnProgressListener
import event.ActivityPauseEvent
import event.ActivityRestartEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the media player and layout listener interfaces itself, so bindVideoListeners can
 * register the fragment directly on the video view.
 */
class DetailItemFragment() :
    Fragment(),
    View.OnClickListener,
    MediaPlayer.OnPreparedListener,
    MediaPlayer.OnInfoListener,
    MediaPlayer.OnCompletionListener,
    VideoLayoutListener{
    /**
     * Its runtime type (ImageItem, VideoItem or neither) picks the branch in nearly every method
     * below.
     */
    private var mediaItem: MediaItem? = null
    /**
     * Assigned only for an ImageItem in setupViews; each use here sits behind an ImageItem check
     * or is reached only from one.
     */
    private lateinit var mScaleImageView: SubsamplingScaleImageView
    private var videoView: GalleryVideoView? = null
    private var pagerCallback: DetailPageListener? = null
    private var externalDismissListener: DismissListener? = null
    /**
     * Set when a drag interrupts prepared playback or a delayed start fires mid-drag; onCancel
     * consumes it to restart the video.
     */
    private var pendingReplay: Boolean = false
    /**
     * Set by onActivityPause whenever the video is prepared at pause time; onActivityRestart reads
     * and clears it, and loadVideo resets it.
     */
    private var wasPlayingOnPause = false
    /**
     * Lets only the first onPrepared after loadVideo schedule playback; later prepare callbacks
     * skip the scheduling.
     */
    private var pendingVideoStart: Boolean = false
    private lateinit var mImageView: ImageView
    private var videoCompleted: Boolean = false
    private lateinit var mDismissFrameLayout: DismissFrameLayout
    private var dragging: Boolean = false
    /**
     * Set by the scale view's error callback; once true, showPreviewDelayed and onCancel keep the
     * Glide placeholder on screen.
     */
    private var imageLoadFailed: Boolean = false
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Installed on the root DismissFrameLayout in onViewCreated; forwards every call to
     * externalDismissListener and adds local view and zoom handling.
     */
    private val dismissCallback = object : DismissListener {
        override fun onDragEnd() {
            externalDismissListener?.onDragEnd()

            if (mediaItem is ImageItem) {
                mScaleImageView.setZoomEnabled(true)
                mScaleImageView.setQuickScaleEnabled(true)
            }
        }

        // Disables zooming as a side effect so the pinch and drag gestures don't compete;
        // onDragEnd turns zoom back on. Returns 0 when there is no external listener.
        override fun getDismissThreshold(): Float {
            if (mediaItem is ImageItem) {
                mScaleImageView.setZoomEnabled(false)
                mScaleImageView.setQuickScaleEnabled(false)
            }
            return  externalDismissListener?.getDismissThreshold() ?: 0f
        }

        override fun canDismiss(): Boolean {
            // Without an external listener the page can never be dismissed.
            return externalDismissListener?.canDismiss()?: false
        }

        override fun onDragProgress(progress: Float) {
            externalDismissListener?.onDragProgress(progress)
        }

        override fun onDragStart(offset: Float) {
            externalDismissListener?.onDragStart(offset)
            dragging = true

            // 拖拽时，优先显示imageView
            mImageView.visibility = View.VISIBLE
            // Only a prepared video is paused here, and only then is pendingReplay set, so
            // onCancel resumes just what this drag stopped.
            if (mediaItem is ImageItem) {
                mScaleImageView.visibility = View.GONE
            } else if (mediaItem is VideoItem) {
                videoView?.visibility = View.GONE
                if (videoView?.isPrepared == true) {
                    videoView?.pause()
                    pendingReplay = true
                    pagerCallback?.onVideoPause()
                }
            }
        }

        override fun canDragDown(): Boolean {
            // Both conditions must hold: the external listener allows it, and for images the scale
            // view must not report isAtEdge. For example, external true with isAtEdge true gives
            // false.
            var result = externalDismissListener?.canDragDown() == true

            if (result && mediaItem is ImageItem) {
                result = !mScaleImageView.isAtEdge()
            }
            return result
        }

        override fun canDragUp(): Boolean {
            return externalDismissListener?.canDragUp() == true
        }

        override fun onCancel() {
            externalDismissListener?.onCancel()
            dragging = false
            // If the scale view failed to decode, the placeholder stays visible instead of
            // swapping back.
            if (mediaItem is ImageItem && !imageLoadFailed) {
                mScaleImageView.visibility = View.VISIBLE
                mImageView.visibility = View.GONE
            } else if (mediaItem is VideoItem && pendingReplay) {
                pendingReplay = false
                videoView?.start()
                setVideoVisible(true)

                // 立即隐藏ImageView，显示VideoView
                mImageView.visibility = View.GONE
                pagerCallback?.onVideoStarted()
                mImageView.visibility = View.GONE
            }
        }

        override fun onDismiss() {
            externalDismissListener?.onDismiss()
        }
    }

    override fun onVideoLayoutChanged(width: Int, height: Int) {
        // Passes the video view's laid-out size to the pager, the same channel used for image and
        // video pixel sizes.
        pagerCallback?.onImageSizeChanged(width, height)
    }

    /**
     * Runs on every onResume for videos, so the listeners are set again after each pause. Progress
     * ticks are forwarded straight to the pager.
     */
    private fun bindVideoListeners() {
        videoView?.let { vid ->
            vid.setOnClickListener(this@DetailItemFragment)
            vid.setOnPreparedListener(this@DetailItemFragment)
            vid.setOnCompletionListener(this@DetailItemFragment)
            vid.setOnInfoListener(this@DetailItemFragment)
            vid.setOnProgressListener(object : OnProgressListener {
                override fun onProgress(position: Long, duration: Long) {
                    pagerCallback?.onVideoProgress(position, duration)
                }
            })
            vid.setMLayoutChangedListener(this@DetailItemFragment)
        }
    }

    private fun scheduleVideoStart() {
        // Does nothing when there is no video view; the start runs 1000 ms later on that view's
        // queue.
        videoView?.postDelayed({ startVideoDelayed() }, 1000)
    }

    private fun startVideoDelayed() {
        // The posted runnable can fire after the fragment is detached, so it exits early in that
        // case.
        if (!isAdded) return
        // A start that lands during a drag is turned into a pending replay that onCancel carries
        // out.
        if (dragging) {
            // 拖拽进行中，推迟到松手再播放
            pendingReplay = true
            return
        }
        videoView?.start()
        setVideoVisible(true)

        // 立即隐藏ImageView，显示VideoView
        mImageView.visibility = View.GONE
        pagerCallback?.onVideoStarted()
    }

    /**
     * Reports both success and failure as finished for this item. Returning false lets Glide still
     * put the resource or error drawable into the target.
     */
    private fun createImageLoadListener(mediaItem: MediaItem): RequestListener<Drawable> {
        return object : RequestListener<Drawable> {
            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                pagerCallback?.onImageLoadFinished(mediaItem)
                return false
            }

            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                pagerCallback?.onImageLoadFinished(mediaItem)
                return false
            }
        }
    }

    private fun setupViews(view: View) {
        mDismissFrameLayout = view.findViewById(GalleryIds.galleryIdUpperR)
        // Only the view matching the item type is looked up; for a video mScaleImageView stays
        // unset, and for an image videoView stays null.
        when (mediaItem) {
            is ImageItem -> {
                mScaleImageView = view.findViewById(GalleryIds.galleryIdLowerL0)
                mScaleImageView.apply {
                    setOrientation(SubsamplingScaleImageView.ORIENTATION_USE_EXIF)
                    setMinimumTileDpi(160)
                    setMinimumDpi(80)
                    setDoubleTapZoomScale(1.5f)
                    setOnImageEventListener(object : SubsamplingScaleImageView.OnImageEventListener {
                        // Fires once the scale view can draw, so the placeholder is hidden. The
                        // size reported is the Glide drawable's intrinsic size, not the decoded
                        // image's.
                        override fun onReady() {
                            mImageView.visibility = View.GONE
                            if (isAdded) {
                                mImageView.drawable?.let { drawable ->
                                    pagerCallback?.onImageSizeChanged(
                                        drawable.intrinsicWidth,
                                        drawable.intrinsicHeight
                                    )
                                }
                            }
                        }

                        override fun onImageLoadError(e: Exception) {
                            imageLoadFailed = true
                        }
                    })
                    setOnDoubleTapClickListener(object: SubsamplingScaleImageView.OnDoubleTapClickListener {
                        override fun onDoubleTapClick() {
                            // A null callback yields null rather than false, so no tap is
                            // forwarded without a pager.
                            if(pagerCallback?.isDoubleTapDisabled() == false){
                                pagerCallback?.onTap()
                            }
                        }
                    })
                    setOnClickListener(this@DetailItemFragment)
                }
            }
            is VideoItem -> {
                videoView = view.findViewById(GalleryIds.galleryIdLowerZ)
            }
            else -> {}
        }

        mImageView = view.findViewById(GalleryIds.galleryIdLowerK0)
        mImageView.setOnClickListener(this@DetailItemFragment)
        // This extra view and the placeholder both route clicks through onClick.
        view.findViewById<View>(GalleryIds.galleryIdLowerI0).setOnClickListener(this@DetailItemFragment)
        mediaItem?.let {
            view.tag = it.getMediaId()
            mImageView.transitionName = it.getMediaId().toString()
        }
    }


    /**
     * For images the scale view decodes the URI on its own, apart from Glide. For videos this only
     * makes the views visible; playback begins in loadVideo.
     */
    private fun loadImage(imageUri: Uri) {
        when (mediaItem) {
            is ImageItem -> mScaleImageView.setImage(ImageSource.uri(imageUri))
            is VideoItem -> {
                videoView?.visibility = View.VISIBLE
                mImageView.visibility = View.VISIBLE
            }
        }
    }

    private fun hideImageDelayed() {
        // Reached only by posting through mainHandler from onInfo.
        mImageView.visibility = View.GONE
    }

    private fun loadVideo() {
        // Returns without change when the item has no URI. Otherwise the placeholder shows until
        // the first frame renders, and auto-play falls back to false when no pager callback is
        // set.
        wasPlayingOnPause = false
        mediaItem?.let { item ->
            val videoUri = item.getMediaUri() ?: return
            pendingVideoStart = true

            // 显示ImageView作为预览占位图
            mImageView.visibility = View.VISIBLE

            val shouldAutoPlay = pagerCallback?.shouldAutoPlay() ?: false
            videoView?.setVideoUri(videoUri, shouldAutoPlay)
        }
    }

    private fun scheduleVideoPlay() {
        videoView?.postDelayed({ playVideoDelayed() }, 1000)
    }

    /**
     * Unlike startVideoDelayed, it leaves hiding the placeholder to onInfo and reports
     * onVideoStarted even when the start is deferred by a drag.
     */
    private fun playVideoDelayed() {
        if (!isAdded) return

        if (dragging) {
            // 拖拽进行中，推迟到松手再播放
            pendingReplay = true
        } else {
            videoView?.start()
            setVideoVisible(true)
        }
        pagerCallback?.onVideoStarted()
    }

    private fun scheduleShowScale() {
        // Reveals the scale view 500 ms later, giving it time to decode before the placeholder is
        // replaced.
        mImageView.postDelayed({ showPreviewDelayed() }, 500)
    }

    private fun showPreviewDelayed() {
        if (!imageLoadFailed) {
            mScaleImageView.visibility = View.VISIBLE
        } else {
            // The scale view could not decode the image, so keep the Glide-loaded drawable instead
            mScaleImageView.visibility = View.GONE
            // Only an animated GIF drawable is started and has its size reported; a static
            // fallback drawable keeps whatever size was reported earlier.
            mImageView.visibility = View.VISIBLE
            (mImageView.drawable as? GifDrawable)?.let { drawable ->
                drawable.start()
                mImageView.requestLayout()
                pagerCallback?.onImageSizeChanged(drawable.intrinsicWidth, drawable.intrinsicHeight)
            }
        }
    }


    val isVideoPlaying: Boolean
        get() = videoView?.isPlaying == true

    val isVideoReady: Boolean
        get() = videoView?.isPrepared == true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { args ->
            mediaItem = args.getParcelable("mediaItem")
        }
    }

    /**
     * For a video this begins loading it. For an image it schedules the scale view reveal and, if
     * Glide has already delivered a drawable, reports its size right away.
     */
    fun refreshPreview() {
        when (mediaItem) {
            is VideoItem -> loadVideo()
            is ImageItem -> {
                scheduleShowScale()
                mImageView.drawable?.let { drawable ->
                    pagerCallback?.onImageSizeChanged(drawable.intrinsicWidth, drawable.intrinsicHeight)
                }
            }

            else -> {}
        }
    }

    fun showScaleIfImage() {
        if (mediaItem is ImageItem){
            scheduleShowScale()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(GalleryLayouts.detailItem, container, false)
        setupViews(view)
        return view
    }

    fun pauseVideoIfPlaying() {
        // Pauses only a prepared video and, unlike onPause, sends no callback to the pager.
        if (videoView != null && videoView?.isPrepared == true) {
            videoView?.pause()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Balances the register call in onViewCreated. The scale view exists only for images, so
        // only then is it recycled.
        EventBusRegistrar.unregister(this)
        if (mediaItem is ImageItem) mScaleImageView.recycle()
    }

    fun resumeVideoIfPaused() {
        // A video that is not prepared is left alone, and the pager is not told it started.
        if (videoView?.isPrepared == true) {
            videoView?.start()
            setVideoVisible(true)

            // 恢复播放时隐藏ImageView
            mImageView.visibility = View.GONE
            pagerCallback?.onVideoStarted()
        }
    }


    fun seekVideoLayout(progress: Float) {
        // Hides the placeholder so the frame at the sought position shows; progress is passed
        // through unchanged.
        mImageView.visibility =View.GONE
        videoView?.seekTo(progress)
    }

    fun setVideoLoop(enabled: Boolean)  {
        if (mediaItem is VideoItem) videoView?.setLoop(enabled)
    }

    fun setVideoVisible(visible: Boolean)  {
        videoView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityPause(pauseEvent: ActivityPauseEvent) {
        // Delivered on the main thread by EventBus. Only a prepared video is paused and swapped
        // for the placeholder, and the flag records that it should restart.
        if (mediaItem !is VideoItem) return

        videoView?.let { vid ->
            if (vid.isPrepared) {
                wasPlayingOnPause = true
                vid.pause()
                pagerCallback?.onVideoPause()
                setVideoVisible(false)
                mImageView.visibility = View.VISIBLE
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onActivityRestart(restartEvent: ActivityRestartEvent) {
        if (mediaItem !is VideoItem) return
        // A video that was prepared at pause restarts 1000 ms later; otherwise only the
        // placeholder is shown.
        if (wasPlayingOnPause) {
            wasPlayingOnPause = false
            scheduleVideoStart()
        } else {
            mImageView.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View) {
        // A click while the frame is dragged snaps it back instead of counting as a tap.
        if (!mDismissFrameLayout.isDragged()) {
            pagerCallback?.onTap()
        }else{
            mDismissFrameLayout.resetPosition()
        }
    }


    // MediaPlayer.OnCompletionListener implementation
    override fun onCompletion(mp: MediaPlayer?) {
        pagerCallback?.onVideoCompleted()
        videoCompleted = true
        // Rewinds to the start after completion. The screen-on flag is cleared only when the pager
        // answers false, so a null callback leaves it unchanged.
        videoView?.seekTo(0f)
        if(pagerCallback?.shouldKeepScreenOn() == false)
            videoView?.setKeepScreenOn(false)
    }

    // MediaPlayer.OnInfoListener implementation
    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        // Claims only the first-rendered-frame event, so the placeholder disappears exactly when
        // video pixels appear; other info codes return false.
        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            mainHandler.post { hideImageDelayed() }
            return true
        }
        return false
    }

    // MediaPlayer.OnPreparedListener implementation
    override fun onPrepared(mp: MediaPlayer?) {
        if (pendingVideoStart) {
            pendingVideoStart = false
            scheduleVideoPlay()
        }
        if (isAdded) {
            pagerCallback?.onVideoPrepared()
            // 更新宽高比以适应视频尺寸
            try {
                mp?.let {
                    // Reports the video's pixel dimensions so the pager can fit the aspect ratio;
                    // any exception from reading them is only logged.
                    pagerCallback?.onImageSizeChanged(it.videoWidth, it.videoHeight)
                }
            } catch (e: Exception) {
                Log.e("DetailItemFragment", "onPrepared: $e")
            }

        }
    }

    override fun onPause() {
        super.onPause()
        // Runs on every fragment pause for video items, whether or not the video was playing, and
        // leaves the placeholder showing.
        if (mediaItem is VideoItem) {
            videoView?.pause()
            mImageView.visibility = View.VISIBLE
            pagerCallback?.onVideoPause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (mediaItem is VideoItem) {
            bindVideoListeners()
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The inflated root must be a DismissFrameLayout, or this cast throws.
        val container = view as DismissFrameLayout
        container.setDismissListener(dismissCallback)
        mediaItem?.getMediaUri()?.let { imageUri ->
            val currentItem = mediaItem!!

            val requestListener = createImageLoadListener(currentItem)
            val defaultDrawable = ContextCompat.getDrawable(container.context, BackgroundFragment.defaultImage)


            // Loads frame 0 so video URIs also give a still placeholder, keys the cache by the
            // item's cache key, and falls back to the default drawable on error. Preview mode
            // scales the size: 0 gives 0.5, 1 gives 0.8, 2 gives full size, and any other value or
            // a null callback gives 0.8.
            val builder = Glide.with(this)
                .load(imageUri)
                .frame(0).error(defaultDrawable).signature(currentItem.getCacheKey()).listener(requestListener)
                .sizeMultiplier(
                    when (pagerCallback?.getPreviewMode()){
                        0 -> 0.5f
                        1 -> 0.8f
                        2 -> 1f
                        else -> 0.8f
                    }
                )
            builder.into(mImageView)
            loadImage(imageUri)
        }
        // Registered only after the view is built, because the event handlers touch mImageView.
        EventBusRegistrar.register(this)
    }

    companion object Factory {
        /**
         * The item goes into the arguments bundle, but both listeners are plain fields, so only an
         * instance built here has them; every use of them goes through a safe call.
         */
        fun create(mediaItem: MediaItem, pagerCallback: DetailPageListener, onDismissListener: DismissListener): DetailItemFragment {
            val fragment = DetailItemFragment()
            fragment.pagerCallback = pagerCallback
            val bundle = Bundle()
            bundle.putParcelable("mediaItem", mediaItem)
            fragment.arguments = bundle
            fragment.externalDismissListener = onDismissListener
            return fragment
        }
    }
}
