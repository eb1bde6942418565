package collection;

import android.util.SparseArray;

/**
 * Layouts (or their stickers) by id, in id order; valueAt(i) is the i-th.
 */
public class LayoutSparseArray<T> extends SparseArray<T> {
}
