/*
 * Static helpers for Android window and system-bar styling, sp and pixel conversion,
 * single-character text measuring with a Paint, media and network queries, and mapping a quality
 * level to output sizes. Two static fields hold process-wide state, an item list and a
 * CutoutParameter, read and replaced through their getters and setters. Nothing resets them, so
 * values persist until the next set call. Apart from isSupportedDevice reading the model through
 * getDeviceModel, the methods do not call each other.
 */
package app.image2;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenvaro.cutout.model.CutoutParameter;

import app.editor.style.ItemModel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import layers.CutoutEntry;
import cutout.ImageCutoutItem;
import cutout.TextCutoutItem;

import res.ColorRes;

import entity.DownloadItem;

public class CutoutUtils {
    /**
     * Shared list returned by getItems. setItems refills this same instance instead of replacing
     * it, so a reference taken earlier sees the current contents.
     */
    private static List<ItemModel> items = new ArrayList<>();
    /**
     * Null until setParameter is first called.
     */
    private static CutoutParameter parameter;

    /**
     * Counts only the line-feed character, so a CR LF pair counts once and empty text gives 0. A
     * null text throws.
     */
    public static int countNewlines(CharSequence text) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') count++;
        }
        return count;
    }

    /**
     * Full-screen and translucent-navigation are cleared first, since either would keep the bars
     * from showing the colours set at the end.
     */
    public static void applyStatusAndNavBarColors(Activity activity, int navBarColor, int statusBarColor) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // The colours passed below take effect only while the window draws the system bar
        // backgrounds itself, which this flag enables.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // This sets the visibility value outright rather than adding to it, so afterwards only the
        // two light-bar flags are set, asking for dark icons on both bars.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        window.setNavigationBarColor(navBarColor);
        window.setStatusBarColor(statusBarColor);
    }

    // Returns false for device models that are excluded.
    public static boolean isSupportedDevice() {
        // Build.MODEL is compared by exact, case-sensitive equality, so any other spelling of a
        // listed model is reported as supported.
        String model = getDeviceModel();
        return !"HUAWEI MT7-TL00".equals(model)
                && !"2014501".equals(model)
                && !"Redmi 3S".equals(model)
                && !"G621-TL00".equals(model);
    }

    public static String toHexColor(int color) {
        // Masking each of the four bytes and OR-ing them back gives the colour unchanged, so this
        // is the unpadded hex of the int: 0xFF00FF00 gives #ff00ff00, and 0x000000FF gives #ff.
        String hex = Integer.toHexString(color & 255 | color & -16777216 | color & 16711680 | color & '\uff00');
        return "#" + hex;
    }

    public static void setSystemBarsColor(Activity activity, int color) {
        Window window = activity.getWindow();
        window.setStatusBarColor(color);
        window.setNavigationBarColor(color);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Returns the MediaStore data column of the first row, or null when there is no cursor, no
     * row, no such column, or reading throws. The cursor is closed before returning.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) return null;

        String path = null;
        if (cursor.moveToFirst()) {
            try {
                int columnIndex = cursor.getColumnIndex(Media.DATA);
                if (columnIndex >= 0) {
                    path = cursor.getString(columnIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return path;
    }

    public static boolean isValidImage(String path) {
        if (TextUtils.isEmpty(path)) return false;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, so no pixel memory is allocated and decodeFile fills just the
        // out fields.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // BitmapFactory leaves outWidth at -1 when the file cannot be decoded, so any readable
        // image header counts as valid.
        return options.outWidth != -1;
    }

    public static CutoutParameter getParameter() {
        return parameter;
    }

    public static void setParameter(CutoutParameter value) {
        parameter = value;
    }

    public static int spToPx(Context context, float spValue) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the int cast rounds positive values to the nearest integer. For
        // example, 14 sp at a scaled density of 2.75 is 38.5, plus 0.5 gives 39 px.
        return (int) (spValue * scale + 0.5f);
    }

    public static int pxToSp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // The same rounding in reverse: 40 px at a scaled density of 3 is 13.33, plus 0.5
        // truncates to 13 sp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Always yields a 720 by 720 ARGB bitmap, whatever the drawable's size. The drawable paints
     * within the bounds it already has, which this method does not set.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Finds a row by id. The lists are reloaded from the database between a download's updates,
     * so they may hold another copy of the row than the one the caller kept.
     */
    public static int indexOfId(List<? extends DownloadItem> items, DownloadItem item) {
        // A null item fails the loop condition at once, giving -1 without scanning. If ids repeat,
        // the first match wins.
        for (int i = 0; item != null && i < items.size(); i++) {
            if (items.get(i).getId() == item.getId()) {
                return i;
            }
        }
        return -1;
    }

    public static List<ItemModel> getItems() {
        return items;
    }

    public static void setItems(List<ItemModel> newItems) {
        // Passing the shared list itself must be skipped, because clearing it first would also
        // empty the source and leave the list empty.
        if (newItems == items) return;
        items.clear();
        items.addAll(newItems);
    }

    /**
     * Returns the number of spaces times the largest half-width of any character, not only spaces.
     * For "a b" with widths 10, 4 and 10, the halves are 5, 2 and 5, so one space gives 5.
     */
    public static int measureSpacesWidth(CharSequence text, Paint paint) {
        int spaceCount = 0;
        int maxWidth = 0;

        for (int i = 0; i < text.length(); i++) {
            CharSequence c = text.subSequence(i, i + 1);
            if (text.charAt(i) == ' ') {
                spaceCount++;
            }
            // Each character is measured alone through TextMeasurer.measureWidth and halved by
            // integer division, so a width of 7 counts as 3.
            maxWidth = Math.max(TextMeasurer.measureWidth(c.toString(), paint) / 2, maxWidth);
        }
        return spaceCount * maxWidth;
    }

    public static int measureMaxCharWidth(CharSequence text, Paint paint) {
        int maxWidth = 0;

        for (int i = 0; i < text.length(); i++) {
            CharSequence c = text.subSequence(i, i + 1);
            // This is the same scan, keeping a third of the widest character: widths 9 and 10 both
            // give 3.
            maxWidth = Math.max(TextMeasurer.measureWidth(c.toString(), paint) / 3, maxWidth);
        }
        return maxWidth;
    }

    /**
     * Returns false for a null context, a missing connectivity service or no active network.
     * Otherwise it reports whether that network is available.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;

        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;

        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    public static String removeWhitespace1(String input) {
        // The first alternative, whitespace repeated zero or more times, already matches every run
        // of spaces, tabs, CR and LF, so all whitespace is stripped. Empty matches change nothing.
        // Null input gives an empty string.
        return input != null ? Pattern.compile("\\s*|\t|\r|\n").matcher(input).replaceAll("") : "";
    }

    public static void applyFullscreenStyle(Activity activity, boolean coloredStatusBar, boolean lightStatusBar) {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        if (coloredStatusBar) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(ColorRes.statusBar));
        } else {
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        if (lightStatusBar) {
            // This replaces the flags set above instead of adding to them, so with lightStatusBar
            // true the layout-stable flag is no longer set. Full-screen layout stays, and the
            // status bar icons turn dark.
            int lightFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            activity.getWindow().getDecorView().setSystemUiVisibility(lightFlags);
        }
    }

    /**
     * Content is laid out behind both the status and navigation bars. Clearing translucent
     * navigation lets the transparent navigation colour apply.
     */
    public static void setImmersiveMode(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    /**
     * Counts only ImageCutoutItem and TextCutoutItem entries and skips other CutoutEntry types, so
     * an empty list gives 0.
     */
    public static int countCutoutItems(List<CutoutEntry> cutouts) {
        int count = 0;
        for (CutoutEntry cutout : cutouts) {
            if (cutout instanceof ImageCutoutItem || cutout instanceof TextCutoutItem) {
                count++;
            }
        }
        return count;
    }

    // Quality 2 and 1 use fixed sizes; otherwise the size is clamped to [720, 1080].
    public static int resolveImageSize(int quality, int size) {
        // Any quality other than 1 and 2 clamps the size: 500 gives 720, 1200 gives 1080, and 900
        // stays 900.
        if (quality == 2) return 1920;
        if (quality == 1) return 1440;
        if (size > 1080) size = 1080;
        return size >= 720 ? size : 720;
    }

    public static int resolveMaxSize(int quality) {
        if (quality == 2) return 3000;
        if (quality == 1) return 2560;
        return 1920;
    }

    /**
     * Upscaling needs both quality and a size above 200. Quality 2 with size 300 gives 2, with
     * size 150 or exactly 200 gives 1.
     */
    public static float resolveScale(int quality, int size) {
        if (quality == 2 && size > 200) return 2f;
        if (quality == 1 && size > 200) return 1.5f;
        return 1f;
    }
}
