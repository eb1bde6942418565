/*
 * setShapes replaces the whole shape list, and each row's ShapeView is bound to the path of its
 * item. A tap reads the item at the holder's current position and passes it to the listener, which
 * in the cutout screen applies it to the canvas.
 */
package com.fenvaro.aicutoutlib

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import model.CutoutShapeItem

/**
 * All shapes of the AI cutout screen, each drawn from its path; a tap tells the listener.
 */
class CutoutShapeAdapter(private val listener: (CutoutShapeItem) -> Unit) : RecyclerView.Adapter<CutoutShapeAdapter.ShapeHolder>() {
    private val shapes = ArrayList<CutoutShapeItem>()

    fun setShapes(list: List<CutoutShapeItem>) {
        // Copies the given list, so later changes to the caller's list do not show until the next
        // call; every row is rebound.
        shapes.clear()
        shapes.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShapeHolder {
        return ShapeHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ai_cutout_shape, parent, false))
    }

    override fun onBindViewHolder(holder: ShapeHolder, position: Int) {
        holder.shape.path = shapes[position].path
    }

    override fun getItemCount(): Int = shapes.size

    inner class ShapeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val shape: ShapeView = itemView.findViewById(R.id.ai_cutout_shape)

        init {
            itemView.setOnClickListener {
                val position = adapterPosition
                // The position is NO_POSITION while an item is being removed or the data was just
                // reset; such taps are dropped.
                if (position != RecyclerView.NO_POSITION) {
                    listener(shapes[position])
                }
            }
        }
    }

    /**
     * Draws a shape's path (24 x 24 box) filled, scaled to the view.
     */
    class ShapeView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
        private val matrix = Matrix()
        private val scaled = Path()
        /**
         * Setting a path redraws the view; a null path draws nothing.
         */
        var path: Path? = null
            set(value) {
                field = value
                invalidate()
            }

        override fun onDraw(canvas: Canvas) {
            val shape = path ?: return
            // The scale comes from the shorter side, with no offset: a 48 x 60 view gets scale 2
            // and the shape fills the top-left 48 x 48.
            val scale = minOf(width, height) / 24f
            matrix.setScale(scale, scale)
            shape.transform(matrix, scaled)
            // Uses the same fill rule as the cut the screen applies, so the preview matches it.
            scaled.fillType = Path.FillType.EVEN_ODD
            canvas.drawPath(scaled, paint)
        }
    }
}
