package com.fenvaro.photos.gallery;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's MediaStore for the gallery tests (Robolectric has none): photos and videos with
 * the columns the gallery reads, each photo a small coloured PNG file that its content uri and
 * its _data path both open. Media the gallery inserts land in the folder they name, a delete takes
 * the file away, renames change the display name, and the system's consent dialog is a pending
 * intent the test answers.
 */
public class FakeMediaStore extends ContentProvider {
    private static final String[] COLUMNS = {"_id", "datetaken", "date_added", "date_modified", "title",
            "_display_name", "mime_type", "width", "height", "_size", "_data", "bucket_id",
            "bucket_display_name", "latitude", "longitude", "orientation", "duration", "resolution"};

    private static final List<Object[]> images = new ArrayList<>();
    private static final List<Object[]> videos = new ArrayList<>();

    /** Registers a fresh, empty store under the "media" authority. */
    public static void install() {
        images.clear();
        videos.clear();
        Robolectric.buildContentProvider(FakeMediaStore.class).create("media");
    }

    /** A photo in album (bucket) bucket; newer ids are taken later. Returns its file. */
    public static File addPhoto(File dir, long id, long bucket, String album, int color) throws IOException {
        File file = new File(dir, "IMG_" + id + ".png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        images.add(row(id, file, "image/png", bucket, album, 0));
        return file;
    }

    public static void addVideo(File dir, long id, long bucket, String album, long duration) {
        videos.add(row(id, new File(dir, "VID_" + id + ".mp4"), "video/mp4", bucket, album, duration));
    }

    /** A picture or video already on disk, as one of the device's own. */
    public static void addFile(File file, long id, long bucket, String album, String mime, int width, int height) {
        Object[] row = row(id, file, mime, bucket, album, 0);
        row[7] = width;
        row[8] = height;
        (mime.startsWith("video/") ? videos : images).add(row);
    }

    /** The coordinates where the item was taken. */
    public static void placeAt(long id, double latitude, double longitude) {
        for (Object[] row : images) {
            if ((long) row[0] == id) {
                row[13] = latitude;
                row[14] = longitude;
            }
        }
    }

    private static Object[] row(long id, File file, String mime, long bucket, String album, long duration) {
        long taken = 1_700_000_000_000L + id * 60_000L;
        return new Object[]{id, taken, taken / 1000, taken / 1000, file.getName(), file.getName(), mime,
                64, 64, file.length(), file.getPath(), bucket, album, 0.0, 0.0, 0, duration, null};
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath();
        List<Object[]> rows = path.contains("/video/") ? videos : path.contains("/images/") ? images : null;
        if (rows == null || path.contains("/thumbnails")) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        String last = uri.getLastPathSegment();
        for (int i = rows.size() - 1; i >= 0; i--) {
            Object[] row = rows.get(i);
            if ("media".equals(last) || String.valueOf(row[0]).equals(last)) {
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    private static Object[] find(Uri uri) {
        for (Object[] row : uri.getPath().contains("/video/") ? videos : images) {
            if (String.valueOf(row[0]).equals(uri.getLastPathSegment())) return row;
        }
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Object[] row = find(uri);
        if (row == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(new File((String) row[10]), ParcelFileDescriptor.parseMode(mode));
    }

    /** The user agrees to the consent request the activity made last, which must be a new one. */
    public static void agree(Activity activity, ShadowActivity.IntentSenderRequest before) {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        if (request == null || request == before) throw new AssertionError("no consent was asked");
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null);
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPath().contains("/video/") ? "video/mp4" : "image/png";
    }

    /** A new, empty file in the folder RELATIVE_PATH names, in that folder's album. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        File dir = new File(Environment.getExternalStorageDirectory(), values.getAsString("relative_path"));
        dir.mkdirs();
        File file = new File(dir, values.getAsString("_display_name"));
        long bucket = dir.getPath().toLowerCase(java.util.Locale.ROOT).hashCode();
        long id = 0;
        for (List<Object[]> rows : List.of(images, videos)) {
            for (Object[] row : rows) {
                id = Math.max(id, (long) row[0]);
                if (dir.equals(new File((String) row[10]).getParentFile())) bucket = (long) row[11];
            }
        }
        boolean video = uri.getPath().contains("/video/");
        (video ? videos : images).add(row(id + 1, file, values.getAsString("mime_type"), bucket, dir.getName(), 0));
        return ContentUris.withAppendedId(uri, id + 1);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Object[] row = find(uri);
        if (row == null || !(images.remove(row) || videos.remove(row))) return 0;
        new File((String) row[10]).delete();
        return 1;
    }

    /** The system's consent to write, trash or delete media (MediaStore.create*Request). */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent(method),
                PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    /** Renames (the display name), as MediaStore does for the app with the user's consent. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Object[] row = find(uri);
        if (row == null || !values.containsKey("_display_name")) return 0;
        row[5] = values.getAsString("_display_name");
        return 1;
    }

    /** Colours the photos of the tests tell apart. */
    public static final int[] COLORS = {Color.rgb(229, 57, 53), Color.rgb(67, 160, 71), Color.rgb(30, 136, 229),
            Color.rgb(251, 192, 45), Color.rgb(142, 36, 170), Color.rgb(0, 172, 193)};
}
