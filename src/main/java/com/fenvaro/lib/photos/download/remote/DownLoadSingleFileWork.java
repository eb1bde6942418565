/*
 * Downloads one file for a record of one of seven resource types as a WorkManager job. enqueue
 * builds the same region-dependent URLs and input keys as the multi-file job, and executeWork
 * reads them back. executeWork picks the DAO lookup from the type string and downloads to a file
 * created for that record, trying the CDN first and storage second. It then saves the record with
 * either completed or reset download state. The type string drives both the lookup and the later
 * cast, so each branch in the save and reset chains must match the entity type its lookup returns.
 */
package com.fenvaro.lib.photos.download.remote;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.work.Data;
import androidx.work.WorkerParameters;

import entity.DownloadItem;
import entity.FontItem;
import entity.Category;
import entity.Genre;
import entity.Template;
import entity.ImageItem2;
import entity.Label;
import entity.StickerItem;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import config.RegionConfig;

import data.viewmodel.DataDao;
import data.viewmodel.DatabaseHolder;

import java.io.File;

import okhttp3.OkHttpClient;

/**
 * 单文件下载
 */
public class DownLoadSingleFileWork extends BaseDownLoadWork {

    public DownLoadSingleFileWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }


    public static LiveData<WorkInfo> enqueue(Context context, DownloadItem item) {
        String downloadUrl;
        String cdnUrl;
        // In domestic builds the CDN and storage URLs are identical, so the fallback download
        // repeats the same request.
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


        // The file-name tag lets the work be found or cancelled by tag. The returned LiveData
        // reports the work state and any progress data set while the work runs.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DownLoadSingleFileWork.class)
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

        // 获取数据库
        DatabaseHolder databaseHolder = DatabaseHolder.getInstance(context);
        DataDao dao = databaseHolder.getDao();

        if (dao == null) {
            return Result.failure();
        }

        // Each type string maps to its DAO lookup by file name. An unknown type, or a name with no
        // stored record, leaves item null and the job fails just below.
        DownloadItem item = null;
        if (downloadFileType.equals("sticker")) {
            item = dao.getArtistByName(downloadFileName);
        } else if (downloadFileType.equals("free_background")) {
            item = dao.getCategoryByName(downloadFileName);
        } else if (downloadFileType.equals("poster_cover")) {
            item = dao.getGenreByName(downloadFileName);
        } else if (downloadFileType.equals("splicing_cover")) {
            item = dao.getTemplateByName(downloadFileName);
        } else if (downloadFileType.equals("cutout_background")) {
            item = dao.getProjectByName(downloadFileName);
        } else if (downloadFileType.equals("mosaic")) {
            item = dao.getLabelByName(downloadFileName);
        } else if (downloadFileType.equals("font")) {
            item = dao.getVideoByName(downloadFileName);
        }

        if (item == null) {
            return Result.failure();
        }

        // The target file comes from the record, not from the URL. If it is null, the job fails
        // before any request is made.
        File downloadFile = createDownloadFile(context, item);

        if (downloadFile == null) {
            return Result.failure();
        }

        // 先使用CDN下载
        boolean r1 = downloadWithProgress(okHttpClient, downloadFile, cdnUrl);
        // The storage URL is tried only after the CDN URL fails. r1 ends true if either attempt
        // succeeded.
        if (!r1) {
            boolean r2 = downloadWithProgress(okHttpClient, downloadFile, downloadUrl);
            if (r2) {
                r1 = true;
            }
        }

        if (r1) {

            // The downloaded flag and local path are set for every type before the type-specific
            // save.
            item.setDownloaded(true);
            item.setLocalPath(downloadFile.getPath());

            // Stickers are saved with insertArtist and get no need, progress or state values.
            // "cutout_background" and "mosaic" records are also saved through insert methods,
            // while the other types use update methods.
            if (downloadFileType.equals("sticker")) {
                dao.insertArtist((StickerItem) item);
            } else if (downloadFileType.equals("free_background")) {
                Category category = (Category) item;
                // 2, 100 and 2 are the completed values for needDownload, progress and
                // downloadState, the same values the multi-file job uses.
                category.setNeedDownload(2);
                category.setProgress(100);
                category.setDownloadState(2);
                dao.updateCategory(category);
            } else if (downloadFileType.equals("poster_cover")) {
                Genre genre = (Genre) item;
                genre.setNeedDownload(2);
                genre.setProgress(100);
                genre.setDownloadState(2);
                dao.updateGenre(genre);
            } else if (downloadFileType.equals("splicing_cover")) {
                Template template = (Template) item;
                template.setNeedDownload(2);
                template.setProgress(100);
                template.setDownloadState(2);
                dao.updateTemplate(template);
            } else if (downloadFileType.equals("cutout_background")) {
                ImageItem2 imageItem2 = (ImageItem2) item;
                imageItem2.setNeedDownload(2);
                imageItem2.setProgress(100);
                imageItem2.setDownloadState(2);
                dao.insertProject(imageItem2);
            } else if (downloadFileType.equals("mosaic")) {
                Label label = (Label) item;
                label.setNeedDownload(2);
                label.setProgress(100);
                label.setDownloadState(2);
                dao.insertLabel(label);
            } else if (downloadFileType.equals("font")) {
                FontItem fontItem = (FontItem) item;
                fontItem.setNeedDownload(2);
                fontItem.setProgress(100);
                fontItem.setDownloadState(2);
                dao.updateVideo(fontItem);
            }

            // Success returns without publishing a final progress state, so observers learn of it
            // through the WorkInfo state.
            return Result.success();

        } else {
            // 下载失败，重置下载状态
            if (downloadFileType.equals("sticker")) {
                // 贴纸无需重置下载状态
            } else if (downloadFileType.equals("free_background")) {
                Category category = (Category) item;
                // 1, 0 and 0 reset the record so it shows as needing download again. The
                // downloaded flag and local path are left alone, because they are set only on
                // success.
                category.setNeedDownload(1);
                category.setProgress(0);
                category.setDownloadState(0);
                dao.updateCategory(category);
            } else if (downloadFileType.equals("poster_cover")) {
                Genre genre = (Genre) item;
                genre.setNeedDownload(1);
                genre.setProgress(0);
                genre.setDownloadState(0);
                dao.updateGenre(genre);
            } else if (downloadFileType.equals("splicing_cover")) {
                Template template = (Template) item;
                template.setNeedDownload(1);
                template.setProgress(0);
                template.setDownloadState(0);
                dao.updateTemplate(template);
            } else if (downloadFileType.equals("cutout_background")) {
                ImageItem2 imageItem2 = (ImageItem2) item;
                imageItem2.setNeedDownload(1);
                imageItem2.setProgress(0);
                imageItem2.setDownloadState(0);
                dao.insertProject(imageItem2);
            } else if (downloadFileType.equals("mosaic")) {
                Label label = (Label) item;
                label.setNeedDownload(1);
                label.setProgress(0);
                label.setDownloadState(0);
                dao.insertLabel(label);
            } else if (downloadFileType.equals("font")) {
                FontItem fontItem = (FontItem) item;
                fontItem.setNeedDownload(1);
                fontItem.setProgress(0);
                fontItem.setDownloadState(0);
                dao.updateVideo(fontItem);
            }

            // A fresh builder carries only state 3, so observers receive the failure with no name
            // or percentage.
            Data.Builder progressBuilder = new Data.Builder();
            progressBuilder.putInt("key-download-state", 3);// 下载状态 : 失败
            setProgressAsync(progressBuilder.build());
            return Result.failure();
        }
    }
}
