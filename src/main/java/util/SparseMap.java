package util;

import android.util.SparseArray;

/**
 * Items of one kind by their int id (SplicingLayout keeps one per item class).
 */
public class SparseMap extends SparseArray<Object> {
}
