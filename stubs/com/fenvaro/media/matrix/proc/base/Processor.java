package com.fenvaro.media.matrix.proc.base;

import android.graphics.Bitmap;

/**
 * STAND-IN for a processor of the native GPU image-processing library (GpuImageProc, native
 * "fenvaro_image_proc"), which cannot load here. A processor turns a picture into its processed
 * copy; the stand-ins do it on the CPU with plain Bitmap pixels.
 */
public interface Processor {
    Bitmap process(Bitmap source);
}
