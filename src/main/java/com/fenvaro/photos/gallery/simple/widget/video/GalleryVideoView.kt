package com.fenvaro.photos.gallery.simple.widget.video

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.VideoView
import video.OnProgressListener

/**
 * The video of a detail page: plays a uri (starting at once when asked), loops on request,
 * seeks to a share of its length, reports its position every 200 ms while playing and its size
 * once known, and gives its player to the PlayerController for the sound setting.
 */
class GalleryVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : VideoView(context, attrs) {

    fun interface VideoLayoutListener {
        fun onVideoLayoutChanged(width: Int, height: Int)
    }

    var isPrepared = false
        private set
    private var loop = false
    private var autoPlay = false
    private var preparedListener: MediaPlayer.OnPreparedListener? = null
    private var progressListener: OnProgressListener? = null
    private var layoutListener: VideoLayoutListener? = null
    private val handler = Handler(Looper.getMainLooper())
    private val progressTask = object : Runnable {
        override fun run() {
            if (isPlaying) {
                progressListener?.onProgress(currentPosition.toLong(), duration.toLong())
            }
            handler.postDelayed(this, 200)
        }
    }

    init {
        super.setOnPreparedListener { mp ->
            isPrepared = true
            mp.isLooping = loop
            PlayerController.getInstance(context).bind(mp)
            layoutListener?.onVideoLayoutChanged(mp.videoWidth, mp.videoHeight)
            preparedListener?.onPrepared(mp)
            if (autoPlay) start()
        }
    }

    override fun setOnPreparedListener(l: MediaPlayer.OnPreparedListener?) {
        preparedListener = l
    }

    fun setOnProgressListener(listener: OnProgressListener?) {
        progressListener = listener
    }

    fun setMLayoutChangedListener(listener: VideoLayoutListener?) {
        layoutListener = listener
    }

    fun setLoop(loop: Boolean) {
        this.loop = loop
    }

    fun setVideoUri(uri: Uri, autoPlay: Boolean) {
        isPrepared = false
        this.autoPlay = autoPlay
        setVideoURI(uri)
    }

    /** progress is a share of the length, 0 to 1. */
    fun seekTo(progress: Float) {
        if (isPrepared) seekTo((duration * progress).toInt())
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        handler.post(progressTask)
    }

    override fun onDetachedFromWindow() {
        handler.removeCallbacks(progressTask)
        super.onDetachedFromWindow()
    }
}
