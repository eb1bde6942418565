/*
 * Tests the editor output settings screen and the folder picker it opens. Clicking an option in
 * the quality, format, resolution or hidden style list writes to the default SharedPreferences at
 * once, the folder row opens StorageActivity and stores the folder it returns, and back finishes
 * with the current values as the result. The helper selected judges which option is chosen from
 * its background colour, which is what the user sees, not from adapter state. Some tests change
 * Build.VERSION.SDK_INT, a static field, and restoreSdkInt puts the captured value back after
 * every test so later tests see the real level.
 */
package com.fenvaro.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.fenvaro.lib.photos.editor.EditorConfig;
import com.fenvaro.lib.photos.editor.activity.StorageActivity;
import com.fenvaro.lib.photos.editor.view.TipDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import photoeditor.plus.nuts.R;
import photoeditor.plus.nuts.Screens;

/** The editor-output settings screen and the folder picker it opens. */
@RunWith(RobolectricTestRunner.class)
public class EditorSettingActivityTest {

    private Application app;
    private SharedPreferences prefs;
    /**
     * Captured before any test changes the static SDK level, so it can be restored.
     */
    private int realSdkInt;

    @Before
    public void setUp() {
        app = ApplicationProvider.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        realSdkInt = Build.VERSION.SDK_INT;
        // The static editor style starts as white in every test; the picker intent and the result
        // are expected to carry white.
        EditorConfig.setStyle("white");
    }

    @After
    public void restoreSdkInt() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", realSdkInt);
    }

    private ActivityController<EditorSettingActivity> start() {
        ActivityController<EditorSettingActivity> controller = Robolectric.buildActivity(EditorSettingActivity.class).setup();
        // Idling the main looper runs posted work, such as list binding, so view holders exist
        // before tests click them.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static void clickItem(RecyclerView list, int position) {
        // The position must be laid out: findViewHolderForAdapterPosition returns null for a
        // position with no bound holder.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Positions shown as selected, read from the item colours the user sees. */
    private int selected(RecyclerView list) {
        // Returns the one position drawn in the selected colour, or -1 if there is none.
        int selectedColor = ContextCompat.getColor(app, R.color.setting_option_selected);
        int found = -1;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView name = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_setting_option);
            // The option's background must be a ColorDrawable; any other drawable makes the cast
            // throw.
            if (((ColorDrawable) name.getBackground()).getColor() == selectedColor) {
                // A second coloured option fails here. For example, if positions 0 and 2 were both
                // coloured, found would already be 0 when 2 is reached.
                assertEquals("only one option may look selected", -1, found);
                found = i;
            }
        }
        return found;
    }

    // Quality, format and resolution are saved at once and shown selected on the next visit.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void picksAreSavedAtOnceAndShownSelectedOnReturn() throws Exception {
        EditorSettingActivity activity = start().get();
        assertEquals(0, selected(list(activity, R.id.editor_setting_quality)));
        assertEquals(0, selected(list(activity, R.id.editor_setting_format)));
        // By default the first quality, the first format and the second resolution are chosen.
        assertEquals(1, selected(list(activity, R.id.editor_setting_resolution)));
        Screens.save(activity.getWindow().getDecorView(), "editor_setting_white");

        // Quality index 2 stores 30, format index 1 stores PNG, and resolution index 3 stores
        // 1080, following the tables in the next test.
        clickItem(list(activity, R.id.editor_setting_quality), 2);
        clickItem(list(activity, R.id.editor_setting_format), 1);
        clickItem(list(activity, R.id.editor_setting_resolution), 3);

        assertEquals(30, prefs.getInt("save_image_quality", 0));
        assertEquals("PNG", prefs.getString("save_image_format", null));
        assertEquals(1080, prefs.getInt("save_image_size", 0));
        // Picking a resolution writes both the general size and the single-image size.
        assertEquals(1080, prefs.getInt("save_single_image_size", 0));

        // A fresh activity must read the stored values back and colour those options.
        EditorSettingActivity again = start().get();
        assertEquals(2, selected(list(again, R.id.editor_setting_quality)));
        assertEquals(1, selected(list(again, R.id.editor_setting_format)));
        assertEquals(3, selected(list(again, R.id.editor_setting_resolution)));
    }

    @Test
    public void eachQualityNameStandsForItsValueAndEachResolutionForItsPixels() {
        EditorSettingActivity activity = start().get();
        RecyclerView quality = list(activity, R.id.editor_setting_quality);
        RecyclerView format = list(activity, R.id.editor_setting_format);
        RecyclerView resolution = list(activity, R.id.editor_setting_resolution);

        // The index of each table matches the option's list position; for example, position 1 of
        // quality stores 60.
        int[] qualities = {100, 60, 30};
        for (int i = 0; i < qualities.length; i++) {
            clickItem(quality, i);
            assertEquals(qualities[i], prefs.getInt("save_image_quality", 0));
        }
        String[] formats = {"JPEG", "PNG", "WEBP"};
        for (int i = 0; i < formats.length; i++) {
            clickItem(format, i);
            assertEquals(formats[i], prefs.getString("save_image_format", null));
        }
        // Six resolutions are listed, and each option's label is exactly the pixel count it
        // stores.
        int[] sizes = {2048, 1920, 1660, 1080, 1024, 720};
        assertEquals(sizes.length, resolution.getAdapter().getItemCount());
        for (int i = 0; i < sizes.length; i++) {
            clickItem(resolution, i);
            assertEquals(sizes[i], prefs.getInt("save_image_size", 0));
            assertEquals(String.valueOf(sizes[i]),
                    ((TextView) resolution.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_setting_option)).getText().toString());
        }
    }

    @Test
    public void storedValuesOutsideTheListsSelectNothing() {
        // None of 85, GIF or 4096 appears in its list. commit writes synchronously, so the screen
        // reads these values when it starts.
        prefs.edit().putInt("save_image_quality", 85).putString("save_image_format", "GIF").putInt("save_image_size", 4096).commit();

        EditorSettingActivity activity = start().get();

        assertEquals(-1, selected(list(activity, R.id.editor_setting_quality)));
        assertEquals(-1, selected(list(activity, R.id.editor_setting_format)));
        assertEquals(-1, selected(list(activity, R.id.editor_setting_resolution)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void darkStyleKeepsTheDarkLook() throws Exception {
        // With the style pref set to default, the page uses a black background and white text.
        prefs.edit().putString("key_editor_style", "default").commit();

        EditorSettingActivity activity = start().get();

        assertEquals(0xFF000000, ((ColorDrawable) activity.findViewById(R.id.ll_setting).getBackground()).getColor());
        assertEquals(0xFFFFFFFF, ((TextView) activity.findViewById(R.id.tv_setting_quality)).getCurrentTextColor());
        Screens.save(activity.getWindow().getDecorView(), "editor_setting_dark");
    }

    // The save folder, chosen with StorageActivity up to API 29.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void folderChosenInStorageIsSavedAndShown() throws Exception {
        // Setting SDK_INT to Q, which is API 29, makes the folder row visible. It must be set
        // before start.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        EditorSettingActivity activity = start().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_setting_path).getVisibility());
        // Before any pick, the shown path is the default one, ending in /DCIM/Camera.
        assertTrue(((TextView) activity.findViewById(R.id.tv_setting_save_path)).getText().toString().endsWith("/DCIM/Camera"));

        activity.findViewById(R.id.iv_setting_select_path).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(StorageActivity.class.getName(), pick.getComponent().getClassName());
        // The current editor style is passed on to the picker.
        assertEquals("white", pick.getStringExtra("key_style_type"));

        File root = Environment.getExternalStorageDirectory();
        File photos = new File(root, "Photos");
        // Photos, with Edited inside it, and the dot-named .hidden are created under the storage
        // root. The picker lists exactly one folder, so .hidden is left out.
        new File(photos, "Edited").mkdirs();
        new File(root, ".hidden").mkdirs();
        StorageActivity storage = Robolectric.buildActivity(StorageActivity.class, pick).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView dirs = storage.findViewById(R.id.lv_storage_dirs);
        assertEquals(1, dirs.getAdapter().getCount());
        Screens.save(storage.getWindow().getDecorView(), "storage");
        // Clicking the only entry opens Photos, and the path label follows it.
        dirs.performItemClick(dirs.getChildAt(0), 0, 0);
        assertEquals(photos.getAbsolutePath(), ((TextView) storage.findViewById(R.id.tv_storage_path)).getText().toString());
        // Selecting finishes the picker with RESULT_OK and a result intent holding the chosen
        // folder.
        storage.findViewById(R.id.btn_storage_select).performClick();
        assertTrue(storage.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(storage).getResultCode());
        Intent result = shadowOf(storage).getResultIntent();

        // Passes the picker's result back to the settings screen under the request that started
        // it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);

        assertEquals(photos.getAbsolutePath(), prefs.getString("save_path", null));
        assertEquals(photos.getAbsolutePath(), ((TextView) activity.findViewById(R.id.tv_setting_save_path)).getText().toString());
    }

    @Test
    public void storageUpStopsAtTheRootOfTheSharedStorage() {
        File root = Environment.getExternalStorageDirectory();
        new File(root, "Pictures/Trips").mkdirs();
        // Started without an intent, the picker opens at the storage root, where Pictures is the
        // only folder.
        StorageActivity storage = Robolectric.buildActivity(StorageActivity.class).setup().get();
        TextView path = storage.findViewById(R.id.tv_storage_path);
        ListView dirs = storage.findViewById(R.id.lv_storage_dirs);

        // A null view is accepted here; position 0 enters Pictures.
        dirs.performItemClick(null, 0, 0);
        assertEquals(new File(root, "Pictures").getAbsolutePath(), path.getText().toString());
        storage.findViewById(R.id.btn_storage_up).performClick();
        // The first up returns to the root, and the second up leaves the path unchanged.
        storage.findViewById(R.id.btn_storage_up).performClick();

        assertEquals(root.getAbsolutePath(), path.getText().toString());
    }

    @Test
    public void cancelledFolderPickChangesNothing() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        EditorSettingActivity activity = start().get();
        activity.findViewById(R.id.iv_setting_select_path).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;

        // A cancelled result carries a storagePath that should be ignored.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, new Intent().putExtra("storagePath", "/elsewhere"));

        // Not even the default path is stored when the pick is cancelled.
        assertFalse(prefs.contains("save_path"));
    }

    @Test
    public void aboveApi29TheFolderRowIsHidden() {
        // Without an override, the runner's own SDK level applies, and these assertions expect it
        // to hide both folder views.
        EditorSettingActivity activity = start().get();

        assertEquals(View.GONE, activity.findViewById(R.id.ll_setting_path).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_setting_path).getVisibility());
    }

    // The (hidden) editor-style list asks through TipDialog before it saves.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editorStyleIsSavedOnlyWhenTheTipIsConfirmed() throws Exception {
        EditorSettingActivity activity = start().get();
        RecyclerView style = list(activity, R.id.editor_setting_style);
        assertEquals(View.GONE, style.getVisibility());
        // The list is made visible so its holders get laid out and selected can read their
        // colours.
        style.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 of the style list is the current white style.
        assertEquals(1, selected(style));

        // Choosing position 0, the default style, only opens the TipDialog. Nothing is saved until
        // the dialog is answered.
        clickItem(style, 0);
        TipDialog tip = (TipDialog) ShadowDialog.getLatestDialog();
        Screens.saveAllWindows("editor_style_tip");
        tip.findViewById(R.id.tv_tip_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tip.isShowing());
        assertFalse(prefs.contains("key_editor_style"));
        assertEquals(1, selected(style));
        // Cancelling also leaves the static style in EditorConfig unchanged.
        assertEquals("white", EditorConfig.getStyle());

        clickItem(style, 0);
        tip = (TipDialog) ShadowDialog.getLatestDialog();
        // Confirming writes the pref and the static style together.
        tip.findViewById(R.id.tv_tip_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tip.isShowing());
        assertEquals("default", prefs.getString("key_editor_style", null));
        assertEquals("default", EditorConfig.getStyle());
    }

    // Back hands the current values to the caller.
    @Test
    public void backReturnsTheValuesAsResult() {
        EditorSettingActivity activity = start().get();
        // Quality position 1 is 60 and format position 2 is WEBP.
        clickItem(list(activity, R.id.editor_setting_quality), 1);
        clickItem(list(activity, R.id.editor_setting_format), 2);

        activity.findViewById(R.id.iv_global_back).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // isChange is true because options were clicked before back.
        assertTrue(result.getBooleanExtra("isChange", false));
        assertEquals(60, result.getIntExtra("save_image_quality", 0));
        assertEquals("WEBP", result.getStringExtra("save_image_format"));
        // The resolution was never clicked, so its default, position 1 or 1920, is returned.
        assertEquals(1920, result.getIntExtra("save_image_size", 0));
        assertEquals("white", result.getStringExtra("key_style_type"));
        assertTrue(result.getStringExtra("save_path").endsWith("/DCIM/Camera"));
        // Back also writes the single-image size, even though the resolution list was never
        // touched.
        assertEquals(1920, prefs.getInt("save_single_image_size", 0));
    }

    @Test
    public void backWithoutChangesSaysSo() {
        EditorSettingActivity activity = start().get();

        // onBackPressed takes the same path as the back icon, but with no clicks it reports
        // isChange as false.
        activity.onBackPressed();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("isChange", true));
        // Leaving without changes writes no save_path.
        assertNull(prefs.getString("save_path", null));
    }
}
