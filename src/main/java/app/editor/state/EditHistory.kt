package app.editor.state

import android.graphics.Bitmap
import android.graphics.RectF
import android.net.Uri
import android.util.Log
import edit.EditParameter
import brush.BrushPath
import app.layer.InitialRequest
import task.ResultTask

/**
 * Execution record of the image editor that supports undo and redo.
 */
class EditHistory : ResultTask<InitialRequest<*>?> {
    private val logTag = "HistorySteps"

    /**
     * The current position in the step list.
     */
    var currentPosition = 0
        /**
         * Stays within 0..stepList.size. historyList always holds exactly the first
         * currentPosition entries of stepList.
         */
        private set

    /**
     * Source file URI.
     */
    private var sourceUri: Uri? = null

    /**
     * Copy of the source bitmap.
     */
    private var sourceBitmap: Bitmap? = null

    /**
     * Steps up to the current position.
     */
    private val historyList: MutableList<EditLayer2> = java.util.ArrayList()

    /**
     * All recorded steps, including undone ones.
     */
    private val stepList: MutableList<EditLayer2> = java.util.ArrayList()

    /**
     * Bounds of the source bitmap.
     */
    private val bounds: RectF = RectF()

    /**
     * Maximum resolution.
     */
    var maxSize: Int = 1080

    /**
     * Editing parameters.
     */
    val parameters: EditParameter =
        EditParameter()

    /**
     * GPU processing parameters.
     */
    var gpuParameters: MutableList<BrushPath> = java.util.ArrayList()

    /**
     * Check whether a tool is a boundary type (CUTOUT or ORIGIN).
     */
    private fun isBoundaryTool(tool: EditTool): Boolean {
        return tool == EditTool.CUTOUT || tool == EditTool.ORIGIN
    }

    /**
     * Check whether a tool is one of the masked tools.
     */
    fun isMaskedTool(id: EditTool): Boolean {
        return id == EditTool.SMOOTH_HAND ||
            id == EditTool.BLUR_HAND ||
            id == EditTool.DOUBLE_EXPOSURE ||
            id == EditTool.CROP ||
            id == EditTool.MOSAIC
    }

    /**
     * Undo.
     */
    fun undo() {
        // Clamps at 0, so undo with nothing left changes nothing. For example, with 3 steps at
        // position 3, undo leaves position 2 and historyList holds steps 0 and 1.
        currentPosition--
        if (currentPosition < 0) {
            currentPosition = 0
        }
        historyList.clear()
        for (editPosition in 0..<currentPosition) {
            historyList.add(stepList.get(editPosition))
        }
    }

    /**
     * Redo.
     */
    fun redo() {
        // Clamps at stepList.size, so redo past the newest step keeps every step.
        currentPosition++
        if (currentPosition >= stepList.size) {
            currentPosition = stepList.size
        }
        historyList.clear()
        for (editPosition in 0..<currentPosition) {
            historyList.add(stepList.get(editPosition))
        }
    }

    /**
     * Clear the history record and Bitmap to prevent memory leaks.
     */
    fun clear() {
        historyList.clear()
        stepList.clear()
        currentPosition = 0
        // sourceBitmap() hands out this same instance, which is recycled here. Bitmaps from
        // bitmapCopy() are separate objects and stay usable.
        if (sourceBitmap != null) {
            if (!sourceBitmap!!.isRecycled) {
                sourceBitmap!!.recycle()
            }
        }
        sourceBitmap = null
    }

    /**
     * Set the source Bitmap, calling this method will make a copy of the Bitmap.
     * Only the first call takes effect.
     */
    fun setSourceBitmap(bitmap: Bitmap) {
        try {
            // Only the first call stores a bitmap. Later calls are ignored until clear() resets it
            // to null. On OutOfMemoryError nothing is stored, so a later call retries.
            if (sourceBitmap == null) {
                sourceBitmap = bitmap.copy(bitmap.getConfig(), true)
                bounds.set(0f, 0f, bitmap.getWidth().toFloat(), bitmap.getHeight().toFloat())
            }
        } catch (e: OutOfMemoryError) {
            Log.e(logTag, "OutOfMemoryError =" + e.message)
        }
    }

    /**
     * Set the source file Uri.
     */
    fun setSourceUri(uri: Uri) {
        sourceUri = uri
    }

    /**
     * Apply editing parameters.
     */
    fun applyParameter(parameter: EditParameter) {
        // Copies the two values into the existing parameters object rather than replacing it, so
        // holders of parameters see the update.
        parameters.update(
            parameter.primaryValue(),
            parameter.secondaryValue()
        )
    }

    /**
     * Add operation logs.
     */
    fun addStep(layer: EditLayer2) {
        // Copying historyList over stepList drops every undone step. For example, with 5 steps,
        // two undos and one add, stepList ends with 4 steps and redo has nothing to restore.
        historyList.add(layer)
        stepList.clear()
        stepList.addAll(historyList)
        currentPosition = stepList.size
    }

    /**
     * Get a copy of the source bitmap, or null if none is set.
     */
    fun bitmapCopy(): Bitmap? {
        var result: Bitmap? = null
        if (sourceBitmap != null) {
            result = sourceBitmap!!.copy(sourceBitmap!!.getConfig(), true)
        }
        return result
    }

    fun sourceBitmap(): Bitmap? {
        return sourceBitmap
    }

    /**
     * Get the operation step corresponding to the current position.
     */
    fun currentStep(): EditLayer2 {
        // Returns a fresh default EditLayer2 rather than null when nothing has been applied.
        if (currentPosition <= historyList.size && currentPosition > 0) {
            return historyList.get(currentPosition - 1)
        }
        return EditLayer2()
    }

    /**
     * Find the latest step with the given tool up to the current position.
     */
    fun findStepByTool(id: EditTool): EditLayer2 {
        // Searches backwards from currentPosition, so the newest match wins and undone steps are
        // skipped. Never returns null.
        if (historyList.size > 0) {
            var position = currentPosition
            while (position >= 1) {
                val step = historyList.get(position - 1)
                if (id == step.tool) {
                    return step
                }
                --position
            }
        }
        return EditLayer2()
    }

    /**
     * Number of recorded steps, including undone ones.
     */
    fun stepCount(): Int {
        // Includes undone steps, so a value above currentPosition means redo can advance.
        return stepList.size
    }

    /**
     * Find the latest step with either of the two tools up to the current position.
     */
    fun findStepByTools(id: EditTool, id2: EditTool): EditLayer2 {
        if (historyList.size > 0) {
            var position = currentPosition
            while (position >= 1) {
                val step = historyList.get(position - 1)
                if (id == step.tool || id2 == step.tool) {
                    return step
                }
                --position
            }
        }
        return EditLayer2()
    }

    /**
     * Collect all operations after the last boundary tool (CUTOUT or ORIGIN) up to the current position.
     */
    fun stepsSinceBoundary(): MutableList<EditLayer2> {
        val steps: MutableList<EditLayer2> = java.util.ArrayList()
        var position = currentPosition
        while (position >= 1) {
            val step = historyList.get(position - 1)
            // Stops at a step with a null tool as well as at a boundary. The result is reversed
            // into oldest-first order.
            if (step.tool == null || isBoundaryTool(step.tool!!)) break
            steps.add(step)
            --position
        }
        steps.reverse()
        return steps
    }

    /**
     * Find the most recent boundary step (CUTOUT or ORIGIN) in history.
     */
    fun findBoundaryStep(): EditLayer2? {
        // Unlike findStepByTool, returns null when no boundary step exists.
        var position = currentPosition
        while (position >= 1) {
            val step = historyList.get(position - 1)
            if (step.tool != null && isBoundaryTool(step.tool!!)) {
                return step
            }
            --position
        }
        return null
    }

    /**
     * Check if the history contains a step with the given tool ID.
     */
    fun containsTool(historyId: EditTool): Boolean {
        // Scans only historyList, so a tool that appears only in undone steps is not found.
        var position = historyList.size
        while (position >= 1) {
            if (historyId == historyList.get(position - 1).tool) {
                return true
            }
            --position
        }
        return false
    }

    /**
     * Check if any masked tool exists after the last boundary tool
     * (CUTOUT/ORIGIN) in the given steps list.
     */
    fun hasMaskedTool(steps: List<EditLayer2>): Boolean {
        var i = steps.size
        while (i >= 1) {
            val tool = steps[i - 1].tool
            // Stop at boundary — don't look further back
            if (tool != null && isBoundaryTool(tool)) {
                break
            }
            // Repeats the tool set in isMaskedTool. Both must change together.
            if (tool == EditTool.SMOOTH_HAND ||
                tool == EditTool.BLUR_HAND ||
                tool == EditTool.DOUBLE_EXPOSURE ||
                tool == EditTool.CROP ||
                tool == EditTool.MOSAIC
            ) {
                return true
            }
            i--
        }
        return false
    }

    /**
     * The id is set separately from the ordinal, and 10 to 15 are not used, so id and ordinal
     * differ from SMOOTH_HAND onward.
     */
    enum class EditTool(id: Long) {
        ORIGIN(0),
        TUNE(1),
        FILTERS(2),
        CROP(3),
        STICKER(4),
        DRAW(5),
        TEXT(6),
        CUTOUT(7),
        BEAUTY(8),
        SMOOTH(9),
        SMOOTH_HAND(16),
        DOUBLE_EXPOSURE(17),
        BLUR(18),
        BLUR_HAND(19),
        VIGNETTE(20),
        CURVES(21),
        WB(22),
        MOSAIC(23),
        ;

        val id: Long

        init {
            this.id = id
        }
    }

    companion object {
        private val toolOrder = arrayOf(
            EditHistory.EditTool.TUNE,
            EditHistory.EditTool.FILTERS,
            EditHistory.EditTool.CROP,
            EditHistory.EditTool.STICKER,
            EditHistory.EditTool.TUNE,
            EditHistory.EditTool.DRAW,
            EditHistory.EditTool.TEXT,
            EditHistory.EditTool.CUTOUT,
            EditHistory.EditTool.BEAUTY,
            EditHistory.EditTool.DOUBLE_EXPOSURE,
            EditHistory.EditTool.BLUR,
            EditHistory.EditTool.VIGNETTE,
            EditHistory.EditTool.CURVES,
            EditHistory.EditTool.WB
        )
    }
}
