/*
 * Declares the calls a cutout flow is driven through: startCutout and saveCutout report through a
 * CutoutListener, previewCutout takes none, and cancelCutout takes no arguments; CutoutLauncher is
 * the implementation handed out here.
 */
package app.cutout.callback;

import android.app.Activity;
import android.graphics.Bitmap;

import com.fenvaro.cutout.model.CutoutParameter;

import app.cutout.listener.CutoutListener;

public interface CutoutCallback {
    void startCutout(Activity activity, Bitmap previewBitmap, Bitmap resultBitmap, String fileName, CutoutParameter parameter, CutoutListener listener);

    void saveCutout(Activity activity, Bitmap resultBitmap, String fileName, CutoutParameter parameter, CutoutListener listener);

    void previewCutout(Activity activity, Bitmap previewBitmap, String fileName, CutoutParameter parameter);

    void cancelCutout();
}
