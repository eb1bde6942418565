package com.fenvaro.cutoutfilterlib.filter;

import android.graphics.Bitmap;

import config.FilterConfig;

/**
 * Base of the cutout filter library's image filters: a filter turns a bitmap into a new one by
 * its config. A sticker records which filter class and type were applied to it.
 */
public abstract class ImageFilter {
    public abstract Bitmap apply(Bitmap bitmap, FilterConfig config);

    // The kind of a filter as a sticker records it.
    public interface Type {
    }

    // One filter of the filter panel's list, as handed to the editor: its name, class and config.
    public static class Item {
        private final String name;
        private final Class<? extends ImageFilter> filterClass;
        private final FilterConfig config;

        public Item(String name, Class<? extends ImageFilter> filterClass, FilterConfig config) {
            this.name = name;
            this.filterClass = filterClass;
            this.config = config;
        }

        public String getName() {
            return name;
        }

        public Class<? extends ImageFilter> getFilterClass() {
            return filterClass;
        }

        public FilterConfig getConfig() {
            return config;
        }
    }

    // The settings of a filter that a panel changes, known by the filter's name.
    public static class Settings {
        private final String name;

        public Settings(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
