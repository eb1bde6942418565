/*
 * Downloads every file of a named sticker group listed in the database, then marks the items and
 * the group as downloaded. Items not yet downloaded, or whose saved file is gone, get a fresh file
 * filled first from the base URL and then from the base path. Any failure ends the work with
 * failure at once, and the database is written only after every item has succeeded. Progress is
 * published after each item as a percentage of the group.
 */
package com.fenvaro.lib.photos.download.remote;

import android.content.Context;

import androidx.work.Data;
import androidx.work.WorkerParameters;

import entity.DownloadItem;
import entity.StickerGroup;
import entity.StickerItem;

import data.viewmodel.DataDao;
import data.viewmodel.DatabaseHolder;

import config.DownloadPaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

public class DownLoadGroupWork extends BaseDownLoadWork {

    public DownLoadGroupWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    protected Result executeWork(OkHttpClient okHttpClient, Context context) {
        // Obtain the parameters from the input data
        Data inputData = getInputData();
        String groupName = inputData.getString("groupName");
        String downloadType = inputData.getString("downloadType");
        DataDao dataDao = DatabaseHolder.getInstance(context).getDao();

        // Missing input or a missing DAO ends the work as a success with nothing done; a
        // downloadType other than "sticker" leaves the list empty, with the same result.
        if (downloadType != null && groupName != null && dataDao != null) {
            List<DownloadItem> items = new ArrayList<>();
            StickerGroup groupEntry = null;
            if (downloadType.equals("sticker")) {
                items.addAll(dataDao.getArtistsByName(groupName));
                groupEntry = dataDao.getTagByName(groupName);
            }

            // succeed starts true and any false returns at once, so items already on disk pass the
            // check below.
            boolean succeed = true;
            int size = items.size();
            Data.Builder builder = new Data.Builder();
            DownloadItem item;
            File groupFile;
            // Example: with 4 items, the progress after the first item is 1 / 4 * 100 = 25.0, and
            // after the last it is 100.
            for (int i = 0; i < size; ++i) {
                item = items.get(i);
                String requestUrl = DownloadPaths.getBaseUrl() + item.getFileName();
                if (!item.isDownloaded()) {
                    groupFile = createDownloadFile(context, item);
                    if (groupFile != null) {
                        succeed = downloadWithProgress(okHttpClient, groupFile, requestUrl);
                        if (!succeed) {
                            // The fallback reuses the same file: a first attempt that threw has
                            // already deleted it, and FileOutputStream creates it again.
                            succeed = downloadWithProgress(okHttpClient, groupFile, DownloadPaths.getBasePath() + item.getFileName());
                        }
                    } else {
                        // Fail this group
                        return Result.failure();
                    }

                    if (succeed) {
                        item.setDownloaded(true);
                        item.setLocalPath(groupFile.getPath());
                    }
                } else {
                    // A row marked as downloaded whose file is missing is fetched again the same
                    // way.
                    File itemFile = new File(item.getLocalPath());
                    if (!itemFile.exists()) {
                        groupFile = createDownloadFile(context, item);
                        if (groupFile != null) {
                            succeed = downloadWithProgress(okHttpClient, groupFile, requestUrl);
                            if (!succeed) {
                                succeed = downloadWithProgress(okHttpClient, groupFile, DownloadPaths.getBasePath() + item.getFileName());
                            }
                        } else {
                            return Result.failure();
                        }

                        if (succeed) {
                            item.setDownloaded(true);
                            item.setLocalPath(groupFile.getPath());
                        }
                    }
                }

                // Return failure if any one of them fails
                if (!succeed) {
                    return Result.failure();
                }

                // Update current progress
                setProgressAsync(
                        builder.putString("key-download-group-name", groupName)
                                .putInt("key-download-state", 2)
                                .putFloat("key-download-progress", (1f * (i + 1) / (float) size) * 100)
                                .build());

            }

            if (downloadType.equals("sticker")) {
                List<StickerItem> itemList = new ArrayList<>();
                for (DownloadItem downloadItem : items) {
                    // Only StickerItem rows are written back; other DownloadItem types are left
                    // out of the update.
                    if (downloadItem instanceof StickerItem) {
                        itemList.add((StickerItem) downloadItem);
                    }
                }
                dataDao.updateArtists(itemList);
                // The group is marked downloaded with the current time only when its tag row was
                // found.
                if (groupEntry != null) {
                    groupEntry.setDownloaded(true);
                    groupEntry.setLastUpdated(System.currentTimeMillis());
                    dataDao.updateTag(groupEntry);
                }
            }

        }

        return Result.success();
    }

}
