package com.fenvaro.cutoutfilterlib.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The settings of the filters that panels adjust, one shared instance each; the edge panel finds
 * the edge filter's by its name "ImageEdge".
 */
public class FilterRegistry {
    private static final List<ImageFilter.Settings> SETTINGS = new ArrayList<>(
            Collections.singletonList(new ImageEdge.EdgeSettings()));

    public static List<ImageFilter.Settings> getSettingsList() {
        return SETTINGS;
    }
}
