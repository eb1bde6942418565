/*
 * Groups an optional tool with value, strength and opacity floats, all mutable and zero by
 * default.
 */
package app.editor.state

class ToolValue(
    tool: EditHistory.EditTool? = null,
    value: Float = 0f,
    strength: Float = 0f,
    opacity: Float = 0f
) {
    var tool: EditHistory.EditTool? = tool
    var value: Float = value
    var strength: Float = strength
    var opacity: Float = opacity
}
