/*
 * Robolectric test of the media permission dialog in its settings-only form. It shows the dialog
 * on a set-up activity and waits until it is showing. It then checks that the first option is
 * hidden and the second one opens the app's details page in the system settings, and that tapping
 * that option closes the dialog.
 */
package app.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import photoeditor.plus.nuts.R;
import photoeditor.plus.nuts.Screens;

/** The media permission dialog, once the user denied the permission for good: to the settings. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionDialogsTest {

    @Test
    public void onThePermissionPageTheDialogOnlyOffersTheSettings() {
        // setup() takes the activity through create, start, resume and visible.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.GalleryTheme_Day);
        PermissionDialogsKt.showPermissionDialog(activity, true);
        // The dialog may appear only after posted work runs, so the test polls until the latest
        // dialog exists and is showing.
        assertTrue(Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.option1).getVisibility());
        RadioButton settings = dialog.findViewById(R.id.option2);
        assertEquals(activity.getString(R.string.open_settings), settings.getText().toString());

        settings.performClick();
        // The settings page is started for a result, so it is found among the activities started
        // for result.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.getAction());
        assertTrue(!dialog.isShowing());
    }
}
