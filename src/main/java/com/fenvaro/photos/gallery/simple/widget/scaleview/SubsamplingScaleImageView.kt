package com.fenvaro.photos.gallery.simple.widget.scaleview

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView as LibraryScaleImageView

/**
 * The zoomable image of a detail page (the subsampling-scale-image-view library's view) with what
 * the pages add: a listener for double taps, a load listener that only needs the events it uses,
 * and whether the image is zoomed in, when a drag moves the image rather than the page.
 */
class SubsamplingScaleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LibraryScaleImageView(context, attrs) {

    interface OnImageEventListener : LibraryScaleImageView.OnImageEventListener {
        override fun onReady() {}

        override fun onImageLoaded() {}

        override fun onPreviewLoadError(e: Exception) {}

        override fun onImageLoadError(e: Exception) {}

        override fun onTileLoadError(e: Exception) {}

        override fun onPreviewReleased() {}
    }

    fun interface OnDoubleTapClickListener {
        fun onDoubleTapClick()
    }

    private var doubleTapListener: OnDoubleTapClickListener? = null

    private val doubleTapDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDoubleTap(e: MotionEvent): Boolean {
            doubleTapListener?.onDoubleTapClick()
            return false
        }
    })

    fun setOnDoubleTapClickListener(listener: OnDoubleTapClickListener?) {
        doubleTapListener = listener
    }

    /** True while the image is zoomed in beyond its fitted size. */
    fun isAtEdge(): Boolean = isReady && scale > minScale

    override fun onTouchEvent(event: MotionEvent): Boolean {
        doubleTapDetector.onTouchEvent(event)
        return super.onTouchEvent(event)
    }

    companion object {
        const val ORIENTATION_USE_EXIF = LibraryScaleImageView.ORIENTATION_USE_EXIF
    }
}
