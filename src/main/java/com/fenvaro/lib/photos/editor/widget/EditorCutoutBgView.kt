/*
 * Fills the view with a bitmap tiled in both directions, loaded from a resource when the view is
 * built and replaceable later through setCutoutBackgroundBitmap. Each replacement builds a new
 * tiled drawable, and every draw pass stretches its bounds over the whole view.
 */
package com.fenvaro.lib.photos.editor.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.View
import app.res.DrawableIds

class EditorCutoutBgView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {
    private val tag: String = "EditorCutoutBgView"

    private var cutoutBackground: BitmapDrawable? = null

    init {
        var bitmap = BitmapFactory.decodeResource(context.resources, DrawableIds.cutoutBackgroundTile)
        // REPEAT on both axes repeats the bitmap at its own pixel size rather than scaling one
        // copy to fit the bounds.
        cutoutBackground = BitmapDrawable(context.resources, bitmap).also {
            it.setTileModeXY(
                Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT
            )
        }
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // Painted after super.draw, so the tiles sit on top of anything the base view drew.
        cutoutBackground?.let {
            // Bounds are reset on every pass so the tiling follows the current size after a
            // resize.
            it.setBounds(0, 0, width, height)
            it.draw(canvas)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

    }

    fun setCutoutBackgroundBitmap(bitmap: Bitmap?) {
        cutoutBackground = BitmapDrawable(context.resources, bitmap).also {
            it.setTileModeXY(
                Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT
            )
        }
        // Forces a redraw so the new tile shows without waiting for another layout change.
        invalidate()
    }
}
