package app.editor.state

import brush.BrushPath

/**
 * One step of the edit history: the tool it was made with, the layers it drew and the mask
 * strokes it carries along.
 */
class EditLayer2 {
    var tool: EditHistory.EditTool? = null
    var layers: MutableList<EditLayer> = ArrayList()
    var maskPaths: ArrayList<BrushPath?> = ArrayList()
    var brushPath: BrushPath = BrushPath()

    fun addLayer(layer: EditLayer) {
        layers.add(layer)
    }
}
