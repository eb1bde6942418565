package com.fenvaro.cutoutfilterlib.filter;

/**
 * Base of the cutout filter library's image filters. The library is not in the tree; a sticker
 * only records which filter class and type were applied to it.
 */
public abstract class ImageFilter {
    // The kind of a filter as a sticker records it.
    public interface Type {
    }

    // One adjustable filter of the filter panel's list, as handed to the editor.
    public static class AdjustItem {
    }
}
