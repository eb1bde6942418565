package grid

import androidx.recyclerview.widget.RecyclerView

/** A grid adapter whose view types tell full-width rows (type 1) from cells. */
typealias GridAdapter = RecyclerView.Adapter<*>
