package com.fenvaro.aicutoutlib;

public final class CutoutDimenIds {

    /**
     * Final, and set only once in the static block below.
     */
    public static final int cutoutPreviewWidthId;

    public static final int cutoutPreviewHeightId;

    // Assigned at class init, so the ids are not inlined as compile-time constants.
    static {
        cutoutPreviewWidthId = 2131165336;
        cutoutPreviewHeightId = 2131165339;
    }

}
