/*
 * Downloads the main, cover and thumbnail files of a "cutout_stencil" record as one WorkManager
 * job. enqueue builds region-dependent storage and CDN URLs and packs them with the file name and
 * type into input data under fixed keys. It schedules the work to run only while a network
 * connection is available, and executeWork must read back exactly those keys. executeWork looks up
 * the record as a VideoItem2 by file name and deletes any previously stored local copies. It then
 * downloads each file from the CDN with a fallback to storage, publishes progress after each file,
 * and writes the record back as either complete or reset.
 */
package com.fenvaro.lib.photos.download.remote;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import model.DownloadEntry;
import entity.DownloadItem;
import entity.VideoItem2;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import config.RegionConfig;

import data.viewmodel.DataDao;
import data.viewmodel.DatabaseHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * 多文件下载
 */
public class DownLoadMultipleFileWork extends BaseDownLoadWork {

    private final String tag = "DownLoadMultipleFileWork";

    public DownLoadMultipleFileWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }


    public static LiveData<WorkInfo> enqueue(Context context, DownloadItem item) {
        String downloadUrl;
        String cdnUrl;
        // In the domestic branch both URLs are the same string, so a CDN failure in executeWork is
        // retried against the same address.
        if (RegionConfig.isDomestic) {
            downloadUrl = "https://storage-cn.example/photolib/" + item.getFileName();
            cdnUrl = "https://storage-cn.example/photolib/" + item.getFileName();
        } else {
            downloadUrl = "https://storage-intl.example/photolib/" + item.getFileName();
            cdnUrl = "https://cdn.example/photolib/" + item.getFileName();
        }
        Context appContext = context.getApplicationContext();

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED).build();

        Data data = new Data.Builder()
                .putString("key-uri", downloadUrl)
                .putString("downloadPathCdn", cdnUrl)
                .putString("downloadPath", item.getFileName())
                .putString("downloadType", item.getType())
                .build();


        // Tagging with the file name lets the work be queried or cancelled by tag through
        // WorkManager. The returned LiveData also carries the progress data that executeWork
        // publishes.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DownLoadMultipleFileWork.class)
                .setConstraints(constraints)
                .setInputData(data)
                .addTag(item.getFileName())
                .build();

        WorkManager workManager = WorkManager.getInstance(appContext);
        workManager.enqueue(request);
        return workManager.getWorkInfoByIdLiveData(request.getId());
    }


    @Override
    protected Result executeWork(OkHttpClient okHttpClient, Context context) {
        Data data = getInputData();
        String downloadUrl = data.getString("key-uri");
        String downloadFileName = data.getString("downloadPath");
        String downloadFileType = data.getString("downloadType");
        String cdnUrl = data.getString("downloadPathCdn");

        // 校验变量是否为空
        if (downloadUrl == null || downloadFileName == null || downloadFileType == null) {
            return Result.failure();
        }

        // The stored URLs end with the file name. Stripping it leaves a base to which each entry's
        // own URL path is appended, so all three files are fetched relative to the same folder.
        String storageBase = baseOf(downloadUrl, downloadFileName);
        // If the CDN URL is missing, the storage URL is used in its place, and the CDN attempt
        // then also hits storage.
        String cdnBase = baseOf(cdnUrl != null ? cdnUrl : downloadUrl, downloadFileName);

        // 获取数据库
        DatabaseHolder databaseHolder = DatabaseHolder.getInstance(context);
        DataDao dao = databaseHolder.getDao();

        if (dao == null) {
            return Result.failure();
        }

        // Only "cutout_stencil" is handled here and every other type fails at once. A name with no
        // matching record falls through to the final failure.
        if (downloadFileType.equals("cutout_stencil")) {
            VideoItem2 item2 = dao.getPlaylistByName(downloadFileName);
            List<DownloadEntry> downloadEntries = new ArrayList<>();
            if (item2 != null) {
                // 首先删除之前可能存在的主文件，然后加入下载列表
                File file = createNamedDownloadFile(context, item2, item2.getMainFileName());
                // Type codes 0, 1 and 2 mark main, cover and thumbnail. The download loop uses
                // them to pick which local path to record on the item.
                DownloadEntry entry = new DownloadEntry(file, item2.getMainUrl(), 0);
                // The main file is queued only when it has a URL. When a local path is already
                // stored, that file is deleted first, so the old path points at nothing until a
                // new download sets it.
                if (!TextUtils.isEmpty(item2.getMainUrl())) {
                    if (TextUtils.isEmpty(item2.getMainLocalPath())) {
                        downloadEntries.add(entry);
                    } else {
                        File existFile = new File(item2.getMainLocalPath());
                        if (existFile.exists()) {
                            existFile.delete();
                        }
                        downloadEntries.add(entry);
                    }
                }
                // 删除以前存在的封面文件并加入下载列表
                File coverFile = createNamedDownloadFile(context, item2, item2.getCoverFileName());
                DownloadEntry cayEntry = new DownloadEntry(coverFile, item2.getCoverUrl(), 1);
                if (!TextUtils.isEmpty(item2.getCoverUrl())) {
                    if (TextUtils.isEmpty(item2.getCoverLocalPath())) {
                        downloadEntries.add(cayEntry);
                    } else {
                        // 删除以前存在的封面文件
                        File existCoverFile = new File(item2.getCoverLocalPath());
                        if (existCoverFile.exists()) {
                            existCoverFile.delete();
                        }
                        downloadEntries.add(cayEntry);
                    }
                }

                // 删除以前存在的缩略图文件并加入下载列表
                File thumbFile = createNamedDownloadFile(context, item2, item2.getThumbFileName());
                DownloadEntry thumbEntry = new DownloadEntry(thumbFile, item2.getThumbUrl(), 2);
                // Unlike main and cover, the thumbnail is queued without checking its URL. An
                // empty URL path is skipped in the loop but still counts toward the list size used
                // in the completion check.
                if (TextUtils.isEmpty(item2.getThumbLocalPath())) {
                    downloadEntries.add(thumbEntry);
                } else {
                    // 删除以前存在的缩略图文件
                    File existThumbFile = new File(item2.getThumbLocalPath());
                    if (existThumbFile.exists()) {
                        existThumbFile.delete();
                    }
                    downloadEntries.add(thumbEntry);
                }

                Data.Builder progressBuilder = new Data.Builder();
                int percent = 0;
                int successCount = 0;
                // Each entry is tried on its own. A failed entry does not stop the loop; it only
                // leaves successCount short.
                for (int i = 0; i < downloadEntries.size(); i++) {
                    DownloadEntry downloadEntry = downloadEntries.get(i);
                    File downloadFile = downloadEntry.getFile();
                    String fileName = downloadEntry.getUrlPath();
                    // An entry with no file or an empty URL path makes no request and is not
                    // counted as a success.
                    if (downloadFile != null && !TextUtils.isEmpty(fileName)) {
                        // 首先尝试使用cdn下载文件
                        boolean r1 = downloadFile(okHttpClient, downloadFile, cdnBase + fileName);
                        // The storage base is tried only after the CDN attempt fails, and it
                        // writes to the same target file.
                        if (!r1) {// CDN下载文件失败
                            // 再次尝试使用OSS下载文件
                            boolean r2 = downloadFile(okHttpClient, downloadFile, storageBase + fileName);
                            if (r2) {// OSS下载文件成功
                                // 保存本地文件路径
                                if (downloadEntry.getType() == 0) {
                                    item2.setMainLocalPath(downloadFile.getPath());
                                } else if (downloadEntry.getType() == 1) {
                                    item2.setCoverLocalPath(downloadFile.getPath());
                                } else if (downloadEntry.getType() == 2) {
                                    item2.setThumbLocalPath(downloadFile.getPath());
                                }
                                successCount++;
                            }
                        } else {
                            // 保存本地文件路径
                            if (downloadEntry.getType() == 0) {
                                item2.setMainLocalPath(downloadFile.getPath());
                            } else if (downloadEntry.getType() == 1) {
                                item2.setCoverLocalPath(downloadFile.getPath());
                            } else if (downloadEntry.getType() == 2) {
                                item2.setThumbLocalPath(downloadFile.getPath());
                            }
                            successCount++;
                        }
                    }
                    // Progress is computed from the index before this entry is counted. With three
                    // entries it reports 0, 33 and 66, and it never reaches 100 inside the loop.
                    percent = (int) (1.0f * i / (float) downloadEntries.size() * 100);
                    progressBuilder.putString("key-download-multiple-name", item2.getTitle());
                    progressBuilder.putInt("key-download-state", 2);
                    progressBuilder.putInt("key-download-multiple-progress", percent);
                    setProgressAsync(progressBuilder.build());
                }

                // Success requires every queued entry, including the always-queued thumbnail, to
                // have downloaded.
                boolean isComplete = successCount == downloadEntries.size();
                if (isComplete) {
                    // needDownload 2, progress 100 and downloadState 2 are the completed values,
                    // and the failure branch uses 1, 0 and 0. Both branches save the item, so
                    // paths set by partial successes are kept either way.
                    item2.setNeedDownload(2);
                    item2.setProgress(100);
                    item2.setDownloadState(2);
                    dao.updatePlaylist(item2);
                    return Result.success();
                } else {
                    item2.setNeedDownload(1);
                    item2.setProgress(0);
                    item2.setDownloadState(0);
                    dao.updatePlaylist(item2);
                    // This reuses the loop's builder, so the failure update also carries the title
                    // and the last percentage.
                    progressBuilder.putInt("key-download-state", 3);// 下载状态 : 失败
                    setProgressAsync(progressBuilder.build());
                    return Result.failure();
                }
            }
        }
        else {
            return Result.failure();
        }
        // This is reached only when no VideoItem2 matches the file name.
        return Result.failure();
    }

    /**
     * Removes a trailing file name, for example "x/photolib/a.zip" with "a.zip" gives
     * "x/photolib/". A URL that does not end with the name is returned unchanged.
     */
    private static String baseOf(String url, String fileName) {
        return url.endsWith(fileName) ? url.substring(0, url.length() - fileName.length()) : url;
    }
}
