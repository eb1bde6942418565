/*
 * Base for WorkManager download tasks: each doWork run builds a new OkHttpClient and passes it
 * with the application context to the subclass's executeWork, whose Result becomes the task's
 * result. Subclasses first build a target file under the download root as folder, optional
 * subfolder and file name, creating missing directories and deleting any old file there. They then
 * stream a URL into that file; downloadWithProgress also reports progress after each chunk through
 * setProgressAsync, while downloadFile only copies.
 */
package com.fenvaro.lib.photos.download.remote;

import android.content.Context;
import android.util.Log;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import entity.DownloadItem;

import config.DownloadPaths;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class BaseDownLoadWork extends Worker {

    private final String logTag = "BaseDownLoadWork";

    public BaseDownLoadWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        // A new client per run means each run has its own connection pool.
        final OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        Context context = getApplicationContext();
        return executeWork(okHttpClient, context);
    }

    protected abstract Result executeWork(OkHttpClient okHttpClient, Context context);

    protected File createDownloadFile(Context context, DownloadItem item) {
        File file = null;

        try {
            // A null root gives a null result without touching the disk.
            String downloadPath = DownloadPaths.getRootDir(context);
            if (downloadPath != null) {
                File downloadDir = new File(downloadPath + File.separator + item.getFolderName());
                if (!downloadDir.exists()) {
                    // mkdir creates a single level, so this relies on the root directory already
                    // existing.
                    downloadDir.mkdir();
                }
                if (item.getSubFolderName() != null) {
                    // The leading separator in the child does not escape the parent: File joins it
                    // beneath, giving root/folder/sub, and the same holds for the file names
                    // below.
                    File subDownloadDir = new File(downloadDir, File.separator + item.getSubFolderName());
                    if (!subDownloadDir.exists()) {
                        subDownloadDir.mkdir();
                    }
                    file = new File(subDownloadDir, File.separator + item.getFileName());
                } else {
                    file = new File(downloadDir, File.separator + item.getFileName());
                }

                if (file.exists()) {
                    // FileUtils.delete throws IOException when the file cannot be removed, which
                    // lands in the catch and makes the result null.
                    FileUtils.delete(file);
                }
                // The built file is returned whether or not this call returns true; only a null
                // root or an IOException gives null.
                if (downloadDir.createNewFile()) {
                    return file;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    /**
     * Works like createDownloadFile, except that the caller chooses the file name instead of using
     * the item's own name.
     */
    protected File createNamedDownloadFile(Context context, DownloadItem item, String fileName) {
        File file = null;

        try {
            String downloadPath = DownloadPaths.getRootDir(context);
            if (downloadPath != null) {
                File downloadDir = new File(downloadPath + File.separator + item.getFolderName());
                if (!downloadDir.exists()) {
                    downloadDir.mkdir();
                }
                if (item.getSubFolderName() != null) {
                    File subDownloadDir = new File(downloadDir, File.separator + item.getSubFolderName());
                    if (!subDownloadDir.exists()) {
                        subDownloadDir.mkdir();
                    }
                    file = new File(subDownloadDir, File.separator + fileName);
                } else {
                    file = new File(downloadDir, File.separator + fileName);
                }

                if (file.exists()) {
                    FileUtils.delete(file);
                }
                if (downloadDir.createNewFile()) {
                    return file;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    /**
     * Streams the URL into file and publishes progress after each read, always with state 2.
     * Returns true at end of stream. Returns false on an error answer, when the body is null, or
     * on IOException, which also deletes the partial file.
     */
    protected boolean downloadWithProgress(OkHttpClient okHttpClient, File file, String requestUrl) {
        Data.Builder builder = new Data.Builder();
        Request request = new Request.Builder().url(requestUrl).build();
        // Total data size
        long total = 0;
        // The length of each read。
        int len = 0;
        // Get the current acquired length
        long currentLen = 0;
        // Current progress
        int progress;
        // Download data source stream.
        InputStream is = null;
        // Output source stream.
        FileOutputStream fos = null;
        try {
            // execute blocks the worker thread until the response arrives, and network failures
            // surface as IOException, which is handled below.
            Response response = okHttpClient.newCall(request).execute();
            // An error answer (a missing file) is not the file.
            if (!response.isSuccessful()) {
                response.close();
                return false;
            }
            ResponseBody body = response.body();
            if (body != null) {
                // contentLength is -1 when the server sends no length, and the total > 0 test
                // below turns that into progress 0.
                total = body.contentLength();
                is = body.byteStream();

                fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    currentLen += len;

                    // Multiplying as a long before dividing avoids int overflow on large files;
                    // for example, 1024 of 2048 bytes gives 50.
                    progress = total > 0 ? (int) ((currentLen * 100) / total) : 0;// Percentage so multiply by 100.
                    // The builder is reused, so each chunk overwrites the same three keys before
                    // publishing.
                    builder.putString("key-download-group-name", file.getName());
                    builder.putInt("key-download-state", 2);
                    builder.putInt("key-download-progress", progress);
                    setProgressAsync(builder.build());
                }
                return true;
            }
        } catch (IOException e) {
            Log.e(logTag, "downloadFile e=" + e.getMessage());
            file.delete();
            return false;
        } finally {
            // The streams are closed whether the copy finished or failed, and an error while
            // closing is only printed.
            try {
                if (is != null)
                    is.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached when a successful response had no body.
        return false;
    }

    /**
     * Performs the same transfer as downloadWithProgress but sends no progress reports: it returns
     * true at end of stream, and false on an error answer, a null body or an IOException, which
     * also deletes the partial file.
     */
    protected boolean downloadFile(OkHttpClient okHttpClient, File file, String requestUrl) {
        Request request = new Request.Builder().url(requestUrl).build();
        // 下载数据源流。
        InputStream is = null;
        // 输出源流。
        FileOutputStream fos = null;
        try {
            Response response = okHttpClient.newCall(request).execute();
            // An error answer (a missing file) is not the file.
            if (!response.isSuccessful()) {
                response.close();
                return false;
            }
            ResponseBody body = response.body();
            if (body != null) {
                is = body.byteStream();

                fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }

                return true;
            }
        } catch (IOException e) {
            Log.e(logTag, "downloadFile e=" + e.getMessage());
            file.delete();
            return false;
        } finally {
            try {
                if (is != null)
                    is.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached when a successful response had no body.
        return false;
    }
}
