/*
 * Draws a circular colour swatch behind the image and, when selected, a ring around it. onDraw
 * first fills a circle with circlePaint; in the selected state it also strokes a ring in the
 * ColorRes.accent colour at the edge and shrinks the fill inside it. The image view then draws its
 * own content, and finally an optional drawable is painted on top. Each setter stores its value
 * and calls invalidate, so the change shows on the next draw.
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

class BackgroundCircleImageView(context: Context, attrs: AttributeSet?) :
    AppCompatImageView(context, attrs) {
    private var circlePaint = Paint()
    private var selectPaint = Paint()
    private var selected = false
    private var drawableBounds = RectF()
    private var drawable: Drawable? = null
    /**
     * Replaced in init by DensityUtils.dp2px(context, 2f); the same value is the ring's stroke
     * width and the unit for the inset in onDraw.
     */
    private var strokeWidth = 2f

    init {
        strokeWidth = DensityUtils.dp2px(context, 2f).toFloat()
        circlePaint.style = Paint.Style.FILL
        circlePaint.strokeWidth = 1f
        circlePaint.isAntiAlias = true
        selectPaint.style = Paint.Style.STROKE
        selectPaint.strokeWidth = strokeWidth
        selectPaint.color = ContextCompat.getColor(
            context,
            ColorRes.accent
        )
        selectPaint.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas) {
        // Selected: stroke ring at the edge with the filled circle inset inside it
        if (selected) {
            // With width 100 and strokeWidth 4, the ring radius is 46 and the fill radius is 50 -
            // 14 = 36, which leaves a gap between them. The radius comes from width only, so the
            // circle fits a square view.
            canvas.drawCircle(
                width / 2f, height / 2f, width / 2f - strokeWidth,
                selectPaint
            )
            canvas.drawCircle(
                width / 2f, height / 2f,
                width / 2f - strokeWidth * 3.5f, circlePaint
            )
        } else {
            canvas.drawCircle(
                width / 2f, height / 2f, width / 2f,
                circlePaint
            )
        }
        // The circles are drawn before super, so the image sits above the swatch; the extra
        // drawable comes after super, so it sits above the image.
        super.onDraw(canvas)
        if (drawable != null) {
            drawable!!.draw(canvas)
        }
    }

    fun setCircleBackgroundColor(color: Int) {
        circlePaint.color = color
        invalidate()
    }

    fun setDrawableImage(res: Int) {
        drawable = ContextCompat.getDrawable(context, res)
        drawableBounds[0f, 0f, drawable!!.intrinsicWidth.toFloat()] =
            drawable!!.intrinsicHeight.toFloat()
        // Bounds start at 0,0 with the intrinsic size, so the drawable is drawn unscaled at the
        // view's top-left corner.
        drawable!!.setBounds(0, 0, drawable!!.intrinsicWidth, drawable!!.intrinsicHeight)
        invalidate()
    }

    fun setSelect(select: Boolean) {
        selected = select
        invalidate()
    }

    fun setSelectColor(color: Int) {
        selectPaint.color = color
        invalidate()
    }
}
