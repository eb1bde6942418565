/*
 * Holds two attribute ID arrays, plus the index constants used to read positions within them.
 */
package com.fenvaro.photos.gallery.simple;

/**
 * The helper class to access the declare-styleable resource IDs of gallery module.
 */
public final class GalleryStyleables {
    /**
     * The four optionIndex values cover every position of galleryAttrIdsA, which has four entries.
     */
    public static final int optionIndex0 = 0;
    public static final int optionIndex1 = 1;
    public static final int optionIndex2 = 2;
    public static final int optionIndex3 = 3;
    /**
     * The six valueIndex values cover every position of galleryAttrIdsB, which has six entries.
     */
    public static final int valueIndex0 = 0;
    public static final int valueIndex1 = 1;
    public static final int valueIndex2 = 2;
    public static final int valueIndex3 = 3;
    public static final int valueIndex4 = 4;
    public static final int valueIndex5 = 5;
    /**
     * Both arrays list their IDs in ascending order.
     */
    public static final int[] galleryAttrIdsA = {2130968986, 2130969670, 2130969748, 2130969807};
    public static final int[] galleryAttrIdsB = {2130968652, 2130969696, 2130969764, 2130969886, 2130970063, 2130970167};
}
