package com.fenvaro.photos.gallery;

import com.fenvaro.photos.gallery.simple.data.GalleryDataManager;
import com.fenvaro.photos.gallery.simple.data.GalleryRepository;

import org.robolectric.util.ReflectionHelpers;

/**
 * Starts each gallery test as a new process would: no media repository yet, so it is built over
 * the test's own database and MediaStore.
 */
public final class GalleryTestState {
    private GalleryTestState() {}

    public static void reset() {
        ReflectionHelpers.setStaticField(GalleryRepository.class, "instance", null);
        ReflectionHelpers.setStaticField(GalleryDataManager.class, "INSTANCE", null);
    }
}
