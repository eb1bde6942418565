package com.fenvaro.cutoutbackgroud.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.fenvaro.aicutoutlib.AiCutoutLibraryActivity;
import com.fenvaro.cutout.model.CutoutParameter;
import com.fenvaro.cutoutbackgroud.ProcessingService;
import com.fenvaro.cutoutbackgroud.R;
import com.fenvaro.cutoutbackgroud.view.CutoutCanvasView;
import com.fenvaro.photoeditor.activity.AiCutoutBackgroundActivity;
import com.fenvaro.photoeditor.activity.HomeActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.bridge.CutoutLauncher;
import app.cutout.listener.CutoutListener;
import app.sticker.StickerElement;
import app.ui.util.PermissionHelper;

/** Starts the cutout background editor the way CutoutLauncher does, on a cutout made here. */
final class CutoutEditorTestSupport {
    // The editor's tool row, in its order.
    static final int TOOL_ADD = 0;
    static final int TOOL_BACKGROUND = 1;
    static final int TOOL_SIZE = 2;
    static final int TOOL_STROKE = 3;
    static final int TOOL_EDGE = 4;
    static final int TOOL_FILTER = 5;
    static final int TOOL_OPACITY = 6;
    static final int TOOL_TEXT = 7;
    static final int TOOL_STICKER = 8;
    static final int TOOL_LAYERS = 9;

    private CutoutEditorTestSupport() {
    }

    /** A cutout: a red square on a transparent ground, as the AI cutout screen saves it. */
    static File writeCutout(String name, int color) throws IOException {
        Application app = ApplicationProvider.getApplicationContext();
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(color);
        new Canvas(bitmap).drawRect(40, 40, 160, 160, paint);
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A photo: a red square on white, which the AI cutout cuts out. */
    static File writePhoto(String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        new Canvas(bitmap).drawRect(40, 40, 160, 160, paint);
        File file = new File(ApplicationProvider.getApplicationContext().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Home's Cutouts with the photo picked in the gallery: the AI cutout screen it opens. */
    static AiCutoutLibraryActivity cutoutScreenFromHome(File photo) {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(PermissionHelper.getMediaPermissions());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_cutouts).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                "key-select-paths", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        return openCutoutScreen(shadowOf(home).getNextStartedActivity());
    }

    /** The AI cutout screen started with the intent, once its cutout shows and Save is enabled. */
    static AiCutoutLibraryActivity openCutoutScreen(Intent intent) {
        AiCutoutLibraryActivity screen = Robolectric.buildActivity(AiCutoutLibraryActivity.class, intent).setup().get();
        View save = screen.findViewById(R.id.ai_cutout_save);
        if (!idleUntil(save::isEnabled)) {
            throw new AssertionError("the cutout never showed");
        }
        return screen;
    }

    /** Save on the AI cutout screen: the cutout editor it starts, on the saved cutout. */
    static AiCutoutBackgroundActivity saveToEditor(AiCutoutLibraryActivity screen) {
        // Started activities are recorded for the whole application: the ones before are dropped.
        while (shadowOf(screen).getNextStartedActivity() != null) {
            idle();
        }
        screen.findViewById(R.id.ai_cutout_save).performClick();
        if (!idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null)) {
            throw new AssertionError("Save started no editor");
        }
        return start(shadowOf(screen).getNextStartedActivity());
    }

    /** ProcessingService answers the editor's binding, as it would on a device. */
    static void bindProcessingService() {
        Application app = ApplicationProvider.getApplicationContext();
        ProcessingService service = Robolectric.setupService(ProcessingService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ProcessingService.class), service.onBind(new Intent()));
    }

    /** The intent CutoutLauncher starts the editor with after a saved cutout. */
    static Intent launcherIntent(File cutout, boolean showBackground) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CutoutParameter parameter = new CutoutParameter();
        parameter.setTitle(cutout.getAbsolutePath());
        new CutoutLauncher().saveCutout(caller, null, cutout.getAbsolutePath(), parameter, new CutoutListener() {
            @Override
            public boolean isHideEdge() {
                return false;
            }

            @Override
            public String getShopFileName() {
                return null;
            }

            @Override
            public String getBackgroundTitle() {
                return null;
            }

            @Override
            public boolean isShowBackgroundFragment() {
                return showBackground;
            }

            @Override
            public int getStencilPosition() {
                return 0;
            }

            @Override
            public boolean isDefaultSetBackground() {
                return false;
            }

            @Override
            public float getBackgroundRadio() {
                return 9f / 16;
            }

            @Override
            public boolean isStartForResult() {
                return false;
            }
        });
        return shadowOf(caller).getNextStartedActivity();
    }

    static AiCutoutBackgroundActivity start(Intent intent) {
        // Click guards remember the last allowed tap in a static; each test's clock starts anew.
        org.robolectric.util.ReflectionHelpers.setStaticField(util.DensityUtils.class, "lastClickTime", -1L);
        AiCutoutBackgroundActivity activity = Robolectric.buildActivity(AiCutoutBackgroundActivity.class, intent)
                .setup().get();
        idle();
        return activity;
    }

    static CutoutCanvasView canvas(Activity activity) {
        return activity.findViewById(R.id.cutout_editor_canvas);
    }

    static StickerElement selectedSticker(Activity activity) {
        return (StickerElement) canvas(activity).getSelected();
    }

    static void clickTool(Activity activity, int tool) {
        RecyclerView tools = activity.findViewById(R.id.cutout_editor_tools);
        clickItem(tools, tool);
    }

    /** Clicks a row of a list, scrolling it into view first when it is off screen. */
    static void clickItem(RecyclerView list, int position) {
        clickItem(list, position, View.NO_ID);
    }

    /** Clicks the view with the given id in a row (the row itself for NO_ID). */
    static void clickItem(RecyclerView list, int position, int childId) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            list.scrollToPosition(position);
            int width = list.getWidth() > 0 ? list.getWidth() : 1080;
            int height = list.getHeight() > 0 ? list.getHeight() : 200;
            list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getLeft() + width, list.getTop() + height);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        (childId == View.NO_ID ? holder.itemView : holder.itemView.findViewById(childId)).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, letting its clock and the background threads move on, until the condition holds. */
    static boolean idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }

    static int pixelAt(StickerElement sticker, int x, int y) {
        Bitmap bitmap = sticker.getBitmap();
        return bitmap.getPixel(x * bitmap.getWidth() / 200, y * bitmap.getHeight() / 200);
    }

    static boolean isRed(int color) {
        return Color.red(color) > 200 && Color.green(color) < 60 && Color.blue(color) < 60;
    }
}
