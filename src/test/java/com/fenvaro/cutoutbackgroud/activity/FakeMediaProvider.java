/*
 * Serves MediaStore calls in tests by keeping each inserted row in a static map that tests read
 * directly. Each row's file lives under cache/media and is named by its display name. Insert
 * stores the values and creates the directory. openFile hands the caller that file to write,
 * update merges later values such as IS_PENDING, and query and getType report a row's path and
 * MIME type.
 */
package com.fenvaro.cutoutbackgroud.activity;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

/**
 * The device's MediaStore for the tests: an inserted image gets a file (named by its display name)
 * that openFile writes and query reports as its data path.
 */
public class FakeMediaProvider extends ContentProvider {
    /**
     * Static, so tests can inspect rows without holding the provider; onCreate clears it each time
     * a new provider is set up.
     */
    static final Map<Long, ContentValues> rows = new HashMap<>();
    /**
     * Ids start at 1 for each provider instance, so a test's first insert is row 1.
     */
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        rows.clear();
        return true;
    }

    private File file(long id) {
        // The file name comes from the row's DISPLAY_NAME, so two inserts with the same name share
        // one file.
        return new File(getContext().getCacheDir(), "media/" + rows.get(id).getAsString(MediaStore.Images.Media.DISPLAY_NAME));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        // Copies the values so that later changes by the caller do not alter the stored row.
        rows.put(id, new ContentValues(values));
        // Creates only the media directory; the file itself appears when the caller writes through
        // openFile.
        file(id).getParentFile().mkdirs();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(ContentUris.parseId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Merges into the existing row, keeping the earlier insert's keys while new values such as
        // IS_PENDING overwrite.
        rows.get(ContentUris.parseId(uri)).putAll(values);
        return 1;
    }

    // The row an image uri names; -1 for other uris (thumbnails and the like).
    private static long idOf(Uri uri) {
        try {
            // parseId throws on a uri whose last segment is not a number, so such uris map to -1,
            // which matches no row.
            return ContentUris.parseId(uri);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        long id = idOf(uri);
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE});
        // Unknown ids give an empty cursor that still has the DATA and MIME_TYPE columns.
        if (rows.containsKey(id)) {
            cursor.addRow(new Object[]{file(id).getAbsolutePath(), rows.get(id).getAsString(MediaStore.Images.Media.MIME_TYPE)});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No row means a null type.
        ContentValues row = rows.get(idOf(uri));
        return row == null ? null : row.getAsString(MediaStore.Images.Media.MIME_TYPE);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return rows.remove(ContentUris.parseId(uri)) != null ? 1 : 0;
    }
}
