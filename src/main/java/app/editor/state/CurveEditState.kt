/*
 * Holds the state for a curve edit: a brush path fixed at construction, plus a curves item, an
 * optional processor array, a channel index and a curve type that can all be reassigned.
 */
package app.editor.state

import com.fenvaro.media.matrix.proc.base.CurveProcessor
import com.fenvaro.media.matrix.proc.base.Processor
import brush.BrushPath
import layer.CurvesItem

class CurveEditState(
    gpuParameter: BrushPath = BrushPath(),
    curvesItem: CurvesItem = CurvesItem(),
    processors: Array<Processor?>? = null,
    channelIndex: Int = -1,
    curveType: CurveProcessor.CurveType = CurveProcessor.CurveType.RGB
) {
    val gpuParameter: BrushPath = gpuParameter
    var curvesItem: CurvesItem =
        curvesItem
    var processors: Array<Processor?>? = processors
    /**
     * Starts at -1 unless the caller passes a channel.
     */
    var channelIndex: Int = channelIndex
    var curveType: CurveProcessor.CurveType =
        curveType
}
