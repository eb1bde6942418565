/*
 * The list starts a drag by calling setSelecting after a long press; from then on, every touch
 * goes to onTouchEvent. Each time the finger reaches a new row, selectRange sets a range through
 * SelectTouchCallback. originalStates records every row the drag has changed, so rows dropped from
 * the range can be set back. Lifting or cancelling calls finish, which keeps the new states and
 * calls onFinished.
 */
package select

import android.content.Context
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Drag selection: after a long press (setSelecting(true, position)), moving the finger over the
 * grid gives every media row between the pressed one and the one under the finger the pressed
 * row's selection state; rows left behind get their old state back. Lifting the finger ends it.
 */
class SelectTouchListener private constructor(
    private val callback: SelectTouchCallback,
    private val onFinished: (() -> Unit)?
) : RecyclerView.OnItemTouchListener {
    /**
     * selecting is the only gate for interception; it stays false until setSelecting(true, …) is
     * called.
     */
    private var selecting = false
    private var startPosition = RecyclerView.NO_POSITION
    private var lastPosition = RecyclerView.NO_POSITION
    private var selectState = true
    /**
     * Maps each row the current drag has touched to its state before the drag, so the rows can be
     * restored; it is empty outside a drag.
     */
    private val originalStates = HashMap<Int, Boolean>()
    /**
     * Starts at Int.MAX_VALUE, so until setItems is called the range is not limited by the row
     * count.
     */
    private var itemCount = Int.MAX_VALUE

    /** The list's rows: the range never goes past them. */
    fun setItems(items: List<*>) {
        itemCount = items.size
    }

    /**
     * Resets the start and last rows and clears the history. selectState is the pressed row's
     * state as read now, so whatever state the press left it in is the state the drag spreads.
     * With NO_POSITION, nothing is recorded.
     */
    fun setSelecting(selecting: Boolean, position: Int) {
        this.selecting = selecting
        startPosition = position
        lastPosition = position
        originalStates.clear()
        if (selecting && position != RecyclerView.NO_POSITION) {
            selectState = callback.isSelected(position)
            originalStates[position] = selectState
        }
    }

    /**
     * While selecting, claims every event so that moves reach onTouchEvent. Up and cancel end the
     * drag here and are passed on.
     */
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (!selecting) return false
        if (e.actionMasked == MotionEvent.ACTION_UP || e.actionMasked == MotionEvent.ACTION_CANCEL) {
            finish()
            return false
        }
        return true
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                val child = rv.findChildViewUnder(e.x, e.y) ?: return
                val position = rv.getChildAdapterPosition(child)
                // Moves within the same row do nothing, so the callback is only called when the
                // row changes.
                if (position != RecyclerView.NO_POSITION && position != lastPosition) {
                    selectRange(position)
                    lastPosition = position
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> finish()
        }
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    private fun selectRange(position: Int) {
        // For example, start 5 and finger on 2 gives 2..5; start 5, finger on 9 and 8 items gives
        // 5..7. If itemCount-1 is below the start, the range is empty and every recorded row is
        // restored.
        val range = minOf(startPosition, position)..minOf(maxOf(startPosition, position), itemCount - 1)
        // Iterates over a copy of the keys because entries are removed inside the loop.
        for (i in originalStates.keys.toList()) {
            if (i !in range) {
                callback.setSelected(i, originalStates.getValue(i))
                originalStates.remove(i)
            }
        }
        for (i in range) {
            // Non-media rows are skipped and never recorded, so they are never restored either.
            if (!callback.isMediaItem(i)) continue
            // Records only the first state seen, so a row that leaves and re-enters the range
            // keeps its state from before the drag.
            if (i !in originalStates) originalStates[i] = callback.isSelected(i)
            callback.setSelected(i, selectState)
        }
    }

    /**
     * Clearing the history commits the drag's states; after this, nothing can be restored.
     */
    private fun finish() {
        selecting = false
        originalStates.clear()
        onFinished?.invoke()
    }

    companion object {
        fun create(context: Context, callback: SelectTouchCallback, onFinished: (() -> Unit)?): SelectTouchListener =
            SelectTouchListener(callback, onFinished)
    }
}
