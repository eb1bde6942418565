/*
 * A ScaleGestureDetector gets touches only while a listener is set. Multi-finger events are
 * intercepted from the children, and the handled flag, cleared as each pinch begins, lets the
 * listener fire at most once per pinch. One-finger events fall through to normal scrolling.
 */
package com.fenvaro.photos.gallery.simple.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.recyclerview.widget.RecyclerView

/**
 * A media grid that turns a pinch into a column change: pinching in (fingers together) asks for
 * more columns, spreading the fingers for fewer. One pinch changes the count once.
 */
class ScaleRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    interface ScaleListener {
        fun onScaleIn()

        fun onScaleOut()
    }

    private var scaleListener: ScaleListener? = null
    private var handled = false

    private val detector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            handled = false
            // Without a listener the detector does not start a pinch.
            return scaleListener != null
        }

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Once a change was reported, later steps of the same pinch are swallowed.
            if (handled) return true
            // Returning false until a threshold is crossed makes the detector keep accumulating,
            // so the factor is measured from where the pinch began; fingers closing to 75% of
            // their span give 0.75, which calls onScaleIn.
            val factor = detector.scaleFactor
            if (factor < 0.8f) {
                handled = true
                scaleListener?.onScaleIn()
            } else if (factor > 1.25f) {
                handled = true
                scaleListener?.onScaleOut()
            }
            return handled
        }
    })

    fun setOnScaleListener(listener: ScaleListener?) {
        scaleListener = listener
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // A second finger takes the gesture from the children so the pinch reaches this view's
        // onTouchEvent.
        if (scaleListener != null && e.pointerCount > 1) {
            detector.onTouchEvent(e)
            return true
        }
        return super.onInterceptTouchEvent(e)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        if (scaleListener != null) {
            detector.onTouchEvent(e)
            // While a pinch is in progress the list does not scroll with the fingers.
            if (detector.isInProgress) return true
        }
        return super.onTouchEvent(e)
    }
}
