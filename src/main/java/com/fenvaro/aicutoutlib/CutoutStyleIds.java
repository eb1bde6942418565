package com.fenvaro.aicutoutlib;

public final class CutoutStyleIds {

    /**
     * Final, and set only once in the static block below.
     */
    public static final int cutoutThemeStyleId;

    // Assigned at class init, so the id is not inlined as a compile-time constant.
    static {
        cutoutThemeStyleId = 2131886434;
    }

}
