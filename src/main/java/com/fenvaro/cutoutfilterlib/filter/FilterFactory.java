/*
 * Creates each filter class once through its no-argument constructor and caches it in a map, so
 * later calls for the same class return the same object.
 */
package com.fenvaro.cutoutfilterlib.filter;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one instance of each filter class.
 */
public class FilterFactory {
    private final Map<Class<? extends ImageFilter>, ImageFilter> filters = new HashMap<>();

    public ImageFilter getEdgeFilter() {
        return getFilter(ImageEdge.class);
    }

    public ImageFilter getFilter(Class<? extends ImageFilter> filterClass) {
        ImageFilter filter = filters.get(filterClass);
        if (filter == null) {
            try {
                filter = filterClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // A class lacking a usable no-argument constructor, or whose constructor throws,
                // surfaces here as IllegalArgumentException.
                throw new IllegalArgumentException("No filter " + filterClass, e);
            }
            filters.put(filterClass, filter);
        }
        return filter;
    }
}
