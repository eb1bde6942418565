/*
 * Interception watches a one-finger vertical move and takes over the gesture once it passes the
 * touch slop in a direction the listener permits. onTouchEvent then drives translation and scale
 * from the distance since the down event until the finger lifts or the gesture is cancelled. The
 * down coordinates are shared by both methods, and dragging marks that this view, not a child,
 * owns the current gesture.
 */
package com.fenvaro.photos.gallery.simple.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * The root of a detail page: dragging it up or down (when the listener allows) moves and shrinks
 * the page and reports the progress; let go past the listener's threshold (a share of the height,
 * a quarter when it gives 0) it is dismissed, otherwise it springs back.
 */
class DismissFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    interface DismissListener {
        fun onDragStart(offset: Float)

        fun onDragProgress(progress: Float)

        fun onDragEnd() {}

        /** The share of the height (0 to 1) a drag must pass to dismiss; 0 for the default. */
        fun getDismissThreshold(): Float

        fun canDismiss(): Boolean

        fun canDragDown(): Boolean

        fun canDragUp(): Boolean = false

        fun onCancel()

        fun onDismiss()

        fun onDismissProgress(progress: Float) {}

        fun isVideoPlaying(): Boolean = false
    }

    private var listener: DismissListener? = null
    /**
     * The smallest move in pixels that counts as a drag, so taps and small jitters still reach the
     * children.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downY = 0f
    private var downX = 0f
    private var dragging = false

    fun setDismissListener(listener: DismissListener?) {
        this.listener = listener
    }

    fun isDragged(): Boolean = translationY != 0f

    fun resetPosition() {
        animate().translationY(0f).scaleX(1f).scaleY(1f).setDuration(200).start()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Without a listener the children get every event.
        val l = listener ?: return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.rawX
                downY = ev.rawY
                // Cleared on each down so a new gesture never carries on the previous drag.
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                // A second finger, as in a pinch zoom, or a listener that refuses, leaves the
                // gesture to the children.
                if (ev.pointerCount > 1 || !l.canDismiss()) return false
                val dy = ev.rawY - downY
                // The move must pass the slop and be more vertical than horizontal, so a sideways
                // swipe between pages is not taken; e.g. dy 40 and dx 10 with a slop of 24 starts
                // a downward drag if canDragDown allows it.
                if (abs(dy) > touchSlop && abs(dy) > abs(ev.rawX - downX) &&
                    ((dy > 0 && l.canDragDown()) || (dy < 0 && l.canDragUp()))
                ) {
                    dragging = true
                    l.onDragStart(dy)
                    return true
                }
            }
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val l = listener ?: return super.onTouchEvent(event)
        // Events that reach here without an intercepted drag keep the frame's default handling.
        if (!dragging) return super.onTouchEvent(event)
        val dy = event.rawY - downY
        // Progress is signed: dragging 300 px down on a 1200 px page gives 0.25, dragging up gives
        // a negative value, and a zero height gives 0 to avoid dividing by zero.
        val progress = if (height > 0) dy / height else 0f
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                translationY = dy
                // The page shrinks by half the progress, so 0.25 gives a scale of 0.875 and a
                // full-height drag halves it.
                val scale = 1f - abs(progress) * 0.5f
                scaleX = scale
                scaleY = scale
                l.onDragProgress(progress)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                l.onDragEnd()
                val threshold = l.getDismissThreshold().takeIf { it > 0f } ?: 0.25f
                // A cancelled gesture always springs back, however far it went; only a real lift
                // can dismiss.
                if (event.actionMasked == MotionEvent.ACTION_UP && abs(progress) > threshold) {
                    l.onDismiss()
                } else {
                    resetPosition()
                    l.onCancel()
                }
            }
        }
        return true
    }
}
