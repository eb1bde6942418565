/*
 * Carries a ratio kind, width, height and optional brush path as mutable properties whose
 * accessors only store and return the backing field, so assignments have no side effects.
 */
package app.editor.state

import brush.BrushPath
import tool.ToolType

/**
 * With no arguments, width is 0 and height is -1.
 */
class SizeParams(
    ratio: ToolType.ToolKind? = null,
    width: Int = 0,
    height: Int = -1,
    parameter: BrushPath? = null
) {
    var ratio: ToolType.ToolKind? = ratio
        set(value) {
            field = value
        }
        get() = field

    var width: Int = width
        set(value) {
            field = value
        }
        get() = field

    var height: Int = height
        set(value) {
            field = value
        }
        get() = field

    var parameter: BrushPath? = parameter
        set(value) {
            field = value
        }
        get() = field
}
