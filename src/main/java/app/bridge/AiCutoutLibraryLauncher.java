/*
 * Connects a gallery picker to the AI cutout screen. launch and openGalleryForResult open a
 * gallery selection with a fixed set of options under the caller's request code. handleResult
 * takes the first picked path and starts the cutout activity with it, adding background details
 * from whichever clicked video or image item is present. openImage skips the gallery, opens the
 * cutout screen for a known path and then finishes the calling activity.
 */
package app.bridge;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import entity.ImageItem2;
import entity.VideoItem2;
import shop.ApplyHandler;

import com.fenvaro.aicutoutlib.AiCutoutLibraryActivity;
import com.fenvaro.photos.gallery.simple.SimpleGallery;

import java.util.List;

public class AiCutoutLibraryLauncher implements ApplyHandler {

    @Override
    public void launch(Activity activity, int requestCode) {
        // These arguments match the ones in openGalleryForResult, so a picker opened either way
        // returns the same kind of result to handleResult.
        SimpleGallery.launchSelectFull(activity,
                requestCode,
                2,
                1,
                1,
                false,
                true,
                null,
                true,
                false,
                true);
    }

    public void openImage(Activity activity, String imagePath, int requestCode) {
        Intent intent = new Intent(activity, AiCutoutLibraryActivity.class);
        intent.putExtra("SaveType", 3);
        intent.putExtra("isUri", false);
        intent.putExtra("imagePath", imagePath);
        intent.putExtra("key_style", true);
        activity.startActivity(intent);

        // The caller finishes right after starting the cutout screen, so that screen replaces it.
        // The guard skips finish when the caller is already finishing or destroyed.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            activity.finish();
        }
    }

    @Override
    public void handleResult(Activity activity, VideoItem2 clickVideoItem, ImageItem2 clickImageItem, Intent data, FragmentManager fragmentManager, boolean isImmediatelyBackground, boolean isResult) {
        List<String> selectedPaths = SimpleGallery.getSelectedPaths(data);
        // With no selected path nothing is started. With several selected paths, only the first is
        // used.
        if (!selectedPaths.isEmpty()) {
            Intent intent = new Intent(activity, AiCutoutLibraryActivity.class);
            intent.putExtra("SaveType", 3);
            intent.putExtra("isUri", false);
            intent.putExtra("imagePath", selectedPaths.get(0));
            intent.putExtra("key_style", true);
            intent.putExtra("isImmediatelyBackground", isImmediatelyBackground);
            intent.putExtra("key_background_hide_edge", false);
            intent.putExtra("key_background_default_set_background", true);
            intent.putExtra("isFromBackground", true);

            // The video item wins when both items are given. When neither is given, the intent
            // carries no file name, title, position or ratio extras.
            if (clickVideoItem != null) {
                // Multiplying by 1.0f makes the division floating point. For example, 1920 by 1080
                // gives about 1.78 instead of 1.
                float backgroundRadio = ((clickVideoItem.getWidth() * 1.0f) / clickVideoItem.getHeight());
                intent.putExtra("key_shop_fileName", clickVideoItem.getFileName());
                intent.putExtra("key_background_title", clickVideoItem.getTitle());
                intent.putExtra("key_stencil_background_position", clickVideoItem.getPosition());
                intent.putExtra("key_background_radio", backgroundRadio);
            } else if (clickImageItem != null) {
                // An image item gets a fixed ratio instead of one measured from the item.
                float backgroundRadio2 = 1.0f * 0.5625f;
                intent.putExtra("key_shop_fileName", clickImageItem.getFileName());
                intent.putExtra("key_background_title", clickImageItem.getTitle());
                intent.putExtra("key_stencil_background_position", clickImageItem.getPosition());
                intent.putExtra("key_background_radio", backgroundRadio2);
            }
            activity.startActivity(intent);
        }
    }

    public void openGalleryForResult(Activity activity, Fragment fragment, int requestCode, int appId) {
        // Both branches pass identical picker options and differ only in whether the activity or
        // the fragment starts the picker.
        if (fragment == null) {
            SimpleGallery.launchSelectFull(activity,
                    requestCode,
                    2,
                    1,
                    1,
                    false,
                    true,
                    null,
                    true,
                    false,
                    true);
        } else {
            SimpleGallery.launchSelectFromFragmentFull(
                    fragment,
                    requestCode,
                    2,
                    1,
                    1, false,
                    true,
                    null,
                    true,
                    false,
                    true);
        }
    }
}
