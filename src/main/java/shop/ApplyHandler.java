package shop;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentManager;

import entity.ImageItem2;
import entity.VideoItem2;

/**
 * Applies a downloaded cutout background: launch lets the user pick the photo (the result comes
 * back to the activity under requestCode), handleResult takes that result on to the cutout
 * screen with the chosen stencil or background.
 */
public interface ApplyHandler {
    void launch(Activity activity, int requestCode);

    void handleResult(Activity activity, VideoItem2 multipleFile, ImageItem2 singleFile, Intent data,
                      FragmentManager fragmentManager, boolean immediatelyBackground, boolean fromResult);
}
