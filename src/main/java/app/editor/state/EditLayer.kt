/*
 * Describes one editor layer as a BaseLayer whose tool, intensity, rotation, size, crop values,
 * feather, path and points are all mutable and defaulted in the constructor.
 */
package app.editor.state

import android.graphics.RectF
import android.util.JsonWriter
import edit.ImageLayer
import layer.BaseLayer

class EditLayer(
    var tool: EditHistory.EditTool = EditHistory.EditTool.ORIGIN,
    var intensity: Float = 0f,
    var enabled: Boolean = true,
    var rotation: Int = 0,
    var points: MutableList<ImageLayer>? = java.util.ArrayList(),
    var width: Float = 10f,
    var height: Float = 720f,
    var scale: Float = 1080f,
    var cropLeft: Float = 1f,
    var cropTop: Float = 1f,
    var cropRight: Float = 1f,
    var cropBottom: Float = 1f,
    var feather: Float = 1f,
    var layer: Int = 0,
    var path: String = "",
    var cropRect: RectF = RectF()
) : BaseLayer() {
    // This layer writes no JSON.
    override fun writeJson(js: JsonWriter?) {
    }

    /**
     * Refills the existing points list in place instead of assigning a new one, so anyone holding
     * that list sees the change; throws if points has been set to null.
     */
    fun replacePoints(sources: List<ImageLayer>) {
        points!!.clear()
        points!!.addAll(sources)
    }
}
