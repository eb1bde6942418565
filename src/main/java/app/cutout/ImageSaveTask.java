/*
 * Writes a request's bitmap to shared image storage on its own HandlerThread and reports the
 * content Uri, or a failure, to the request's callback on the thread that built the task.
 * startSave posts message 3 to the save thread, where SaveHandler calls save. On SDK above Q, save
 * writes through a pending MediaStore entry; otherwise it writes the file directly and then
 * inserts a MediaStore row. When save runs, the save thread is quit, so an instance saves at most
 * once. onProgress mirrors progress onto the request.
 */
package app.cutout;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.fenvaro.cutoutbackgroud.ProcessingService;

import app.editor.style.Naming;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import y4.Callback;
import y4.Job;
import y4.Stage;

public class ImageSaveTask extends y4.Processor implements y4.ProgressListener {
    private ImageRequest source;
    private ProcessingService service;
    private final HandlerThread saveThread;
    /**
     * SaveHandler holds this task weakly, so a queued message does nothing once the task has been
     * collected.
     */
    private final Handler saveHandler;
    /**
     * Built with the constructing thread's looper; every result and failure callback runs on that
     * thread.
     */
    private final Handler mainHandler = new Handler();

    public ImageSaveTask(ImageRequest request, ProcessingService service) {
        super(Stage.Final);
        this.source = request;
        this.service = service;
        saveThread = new HandlerThread("FinalProcessor");
        saveThread.start();
        saveHandler = new SaveHandler(saveThread.getLooper(), this);
    }

    /**
     * Only code 3, sent by startSave, triggers a save. Any other code, such as the 2 posted at
     * full progress, returns before the try, so the save thread keeps running.
     */
    protected void save(int what) {
        if (what != 3) {
            return;
        }
        try {
            Bitmap bitmap = source.getBitmap();
            // A missing or recycled bitmap ends silently: no callback.
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            Naming naming = source.getNaming();
            long date = System.currentTimeMillis();
            // One timestamp feeds both the path from Naming and DATE_TAKEN, so the two agree.
            final String path = naming.pathFor(date);
            final File file = new File(path);
            int width = naming.width();
            int height = naming.height();

            // Newer SDKs (above Q) write into a pending MediaStore entry placed by relative path.
            // Q and older write the file at path first, then register it.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                FileDescriptor fd;
                android.os.ParcelFileDescriptor pfd = null;
                OutputStream outputStream = null;
                Uri uriSavedImage = null;
                try {

                    String title = FilenameUtils.getBaseName(path);
                    String ext = naming.extension();

                    ContentValues v = buildPendingValues(title, date, path, width, height, ext);
                    // IS_PENDING 1 keeps the entry hidden until the update after encoding clears
                    // it.
                    v.put(MediaStore.Images.Media.IS_PENDING, 1);
                    uriSavedImage = service.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
                    final Uri savedUri = uriSavedImage;

                    pfd = service.getContentResolver().openFileDescriptor(uriSavedImage, "w", null);
                    fd = pfd.getFileDescriptor();

                    outputStream = new FileOutputStream(fd);
                    // Zero from Naming means use the bitmap's own dimension.
                    if (width == 0) {
                        width = bitmap.getWidth();
                    }
                    if (height == 0) {
                        height = bitmap.getHeight();
                    }
                    // Encodes with Naming's format and quality straight into the entry's file
                    // descriptor.
                    bitmap.compress(naming.format(), naming.quality(), outputStream);
                    v = new ContentValues();
                    v.put(MediaStore.Images.Media.IS_PENDING, 0);
                    // Clearing IS_PENDING publishes the finished image.
                    service.getContentResolver().update(uriSavedImage, v, null, null);

                    // Delivery happens on mainHandler's thread. If the Uri is null, the file at
                    // path is deleted and failure is reported, but only when that file exists.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Callback<Uri> callback = source.getCallback();
                            if (callback != null) {
                                if (savedUri != null) {
                                    callback.onResult(savedUri);
                                } else {
                                    if (file.exists()) {
                                        FileUtils.deleteQuietly(file);
                                        callback.onFailure();
                                    }
                                }
                            }
                        }
                    });
                } catch (SecurityException e) {
                    Log.e("FinalProcessor", "securityException 1= " + e.getMessage());
                    postFailure();
                } catch (Exception e) {
                    Log.e("FinalProcessor", "securityException 2= " + e.getMessage());
                    postFailure();
                    // Any other failure also deletes the pending entry, if insert got that far.
                    if (uriSavedImage != null) {
                        service.getContentResolver().delete(uriSavedImage, null, null);
                    }
                } finally {
                    // The stream and descriptor are closed whether or not the write succeeded;
                    // errors on close are only logged.
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (pfd != null) {
                            pfd.close();
                        }
                    } catch (IOException e) {
                        Log.e("FinalProcessor", "IOException 3= " + e.getMessage());
                    }
                }

            } else {
                try (FileOutputStream stream = new FileOutputStream(file)) {
                    // Here the fallback runs before the values are built, so the row records the
                    // real size. For example, Naming 0x0 on a 1080x1920 bitmap stores 1080 and
                    // 1920.
                    if (width == 0) {
                        width = bitmap.getWidth();
                    }
                    if (height == 0) {
                        height = bitmap.getHeight();
                    }
                    bitmap.compress(naming.format(), naming.quality(), stream);
                    String title = FilenameUtils.getBaseName(path);
                    long size = file.length();

                    ContentValues v = null;
                    try {
                        String ext = naming.extension();
                        v = buildImageValues(title, date, size, path, width, height, ext);
                        // insert may return null; the posted callback then deletes the written
                        // file and reports failure.
                        final Uri savedUri = service.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Callback<Uri> callback = source.getCallback();
                                if (callback != null) {
                                    if (savedUri != null) {
                                        callback.onResult(savedUri);
                                    } else {
                                        if (file.exists()) {
                                            FileUtils.deleteQuietly(file);
                                            callback.onFailure();
                                        }
                                    }
                                }
                            }
                        });
                    } catch (IllegalArgumentException ignored) {
                        Log.e("FinalProcessor", " EXTERNAL_CONTENT_URI error");
                        FileUtils.deleteQuietly(file);
                        postFailure();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    postFailure();
                }
            }

            // Recycled after either branch, including failures caught inside them, so the
            // request's bitmap cannot be used again.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (OutOfMemoryError e) {
            Log.e("FinalProcessor", " e=" + e.getMessage());
            postFailure();
        } finally {
            // The thread is stopped once save ends, so one instance saves once.
            saveThread.quitSafely();
        }

    }

    /**
     * Failures, like results, reach the callback on mainHandler's thread; nothing happens when the
     * request has no callback.
     */
    private void postFailure() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Callback<Uri> callback = source.getCallback();
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Builds the row for a file already on disk, with DATA as its path and SIZE as its byte
     * length. The DISPLAY_NAME suffix follows ext, which may be a bare extension or a MIME type,
     * and anything other than png or webp gets .jpg. For example, ext "image/png" with title "a"
     * gives "a.png". MIME_TYPE stores ext unchanged.
     */
    public static ContentValues buildImageValues(
            String title, long now, long size,
            String pathName,
            int width,
            int height, String ext) {
        ContentValues values = new ContentValues(9);
        values.put(MediaStore.Images.Media.TITLE, title);
        if (ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("image/png")) {
            values.put(MediaStore.Images.Media.DISPLAY_NAME, title + ".png");
        } else if (ext.equalsIgnoreCase("webp") || ext.equalsIgnoreCase("image/webp")) {
            values.put(MediaStore.Images.Media.DISPLAY_NAME, title + ".webp");
        } else {
            values.put(MediaStore.Images.Media.DISPLAY_NAME, title + ".jpg");
        }
        values.put(MediaStore.Images.Media.DATE_TAKEN, now);
        values.put(MediaStore.Images.Media.MIME_TYPE, ext);
        values.put(MediaStore.Images.Media.ORIENTATION, 0);
        String path = pathName;
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        values.put(MediaStore.Images.Media.SIZE, size);

        putSize(values, width, height);
        return values;
    }

    /**
     * Same naming rules as buildImageValues, but without DATA or SIZE. RELATIVE_PATH places the
     * entry under the DCIM directory in a Cutout folder.
     */
    public static ContentValues buildPendingValues(
            String title, long now,
            String pathName,
            int width,
            int height, String ext) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        if (ext.equalsIgnoreCase("png") || ext.equalsIgnoreCase("image/png")) {
            values.put(MediaStore.Images.Media.DISPLAY_NAME, title + ".png");
        } else if (ext.equalsIgnoreCase("webp") || ext.equalsIgnoreCase("image/webp")) {
            values.put(MediaStore.Images.Media.DISPLAY_NAME, title + ".webp");
        } else {
            values.put(MediaStore.Images.Media.DISPLAY_NAME, title + ".jpg");
        }
        values.put(MediaStore.Images.Media.DATE_TAKEN, now);
        values.put(MediaStore.Images.Media.MIME_TYPE, ext);
        values.put(MediaStore.Images.Media.ORIENTATION, 0);

        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/Cutout");

        putSize(values, width, height);
        return values;
    }


    /**
     * Stores width and height as passed, zero included.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static void putSize(ContentValues values, int width, int height) {

        values.put(MediaStore.Images.Media.WIDTH, width);
        values.put(MediaStore.Images.Media.HEIGHT, height);
    }

    /**
     * Runs on the save thread's looper and passes each message's what code to save.
     */
    private static class SaveHandler extends Handler {
        private WeakReference<ImageSaveTask> target;

        SaveHandler(Looper looper, ImageSaveTask saveTask) {
            super(looper);
            target = new WeakReference<>(saveTask);
        }

        @Override
        public void handleMessage(Message msg) {
            ImageSaveTask task = target.get();
            if (task != null) {
                task.save(msg.what);
            }
        }

    }

    /**
     * Every progress value is copied to the request. At 100, message 2 also goes to the save
     * thread, which save ignores because it acts only on 3.
     */
    @Override
    public void onProgress(Job task, int progress) {
        if (progress == 100) {
            source.setProgress(100);
            saveHandler.obtainMessage(2).sendToTarget();
        } else {
            source.setProgress(progress);
        }
    }

    /**
     * Once a save has finished the save thread's looper has quit, so a later call delivers
     * nothing.
     */
    public void startSave() {
        saveHandler.obtainMessage(3).sendToTarget();
    }
}
