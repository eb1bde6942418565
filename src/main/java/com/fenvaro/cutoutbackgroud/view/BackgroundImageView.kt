/*
 * Draws a rounded-rectangle background that fills the whole view, lets the image view draw its
 * content over it, and then draws an optional drawable on top. The fill colour comes from
 * setCircleBackgroundColor. The corner radius and the paints are set up once in init. Each setter
 * calls invalidate, so the change shows on the next draw.
 */
package com.fenvaro.cutoutbackgroud.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import res.ColorRes
import util.DensityUtils

class BackgroundImageView(context: Context, attrs: AttributeSet?) :
    AppCompatImageView(context, attrs) {
    private var backgroundPaint = Paint()
    private var strokePaint = Paint()
    private var drawableBounds = RectF()
    private var drawable: Drawable? = null
    private var strokeWidth: Float = 2f
    private var radius: Float = 5f

    init {
        strokeWidth = DensityUtils.dp2px(context, 2f).toFloat()
        // Replaces the 5f default with DensityUtils.dp2px(context, 8f). onDraw uses it for both
        // the x and the y corner radius.
        radius = DensityUtils.dp2px(context, 8f).toFloat()
        backgroundPaint.style = Paint.Style.FILL
        backgroundPaint.strokeWidth = 1f
        backgroundPaint.isAntiAlias = true
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = strokeWidth
        strokePaint.color = ContextCompat.getColor(
            context, ColorRes.accent
        )
        strokePaint.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas) {
        // The rounded background covers the full view bounds and is drawn before super, so the
        // image appears over it.
        canvas.drawRoundRect(
            0F, 0F,
            width.toFloat(),
            height.toFloat(),
            radius,
            radius,
            backgroundPaint
        )
        super.onDraw(canvas)
        if (drawable != null) {
            drawable!!.draw(canvas)
        }
    }

    /**
     * Sets the fill colour of the rounded-rectangle background, not of a circle.
     */
    fun setCircleBackgroundColor(color: Int) {
        backgroundPaint.color = color
        invalidate()
    }

    fun setDrawableImage(res: Int) {
        drawable = ContextCompat.getDrawable(context, res)
        // drawableBounds holds 0,0 to the drawable's intrinsic width and height, so the drawable
        // is drawn unscaled at the view's top-left corner.
        drawableBounds[0f, 0f, drawable!!.intrinsicWidth.toFloat()] =
            drawable!!.intrinsicHeight.toFloat()
        drawable!!.setBounds(
            drawableBounds.left.toInt(), drawableBounds.top.toInt(),
            drawableBounds.right.toInt(), drawableBounds.bottom.toInt()
        )
        invalidate()
    }
}
