/*
 * Downloads every sticker of a named group, plus the group's cover, as one WorkManager job;
 * enqueueGroup schedules it with only the group name as input. executeWork loads the group and its
 * stickers from the DAO. If no stickers are stored, loadStickerList first fetches the group's
 * sticker.json and writes the parsed rows, and the list is then reloaded. executeWork then
 * downloads the cover and each missing sticker file, tries the base path before the base URL, and
 * publishes progress after each sticker. Entity objects are changed in memory throughout and are
 * saved in one step at the end, only after every sticker has succeeded.
 */
package com.fenvaro.lib.photos.download.remote;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import entity.DownloadItem;
import entity.StickerItem;
import entity.StickerGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import config.DownloadPaths;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import data.viewmodel.DataDao;
import data.viewmodel.DatabaseHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * 贴纸下载
 */
public class DownLoadStickerWork extends BaseDownLoadWork {

    public DownLoadStickerWork(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Cover path is <download root>/sticker/<group name>/<cover file name>. Failures are only
     * logged and do not affect the work result. The local path is set on the group object in
     * memory only; executeWork saves it later through updateTag.
     */
    private void downloadGroupCover(OkHttpClient okHttpClient, Context context, StickerGroup group) {
        // 下载分组封面
        String stickerCoverDir = DownloadPaths.getRootDir(context);
        // A null download root skips the cover entirely, and the job still goes on to the
        // stickers.
        if (stickerCoverDir != null) {
            File dirFile = new File(stickerCoverDir + File.separator + "sticker");
            if (!dirFile.exists()) {
                // mkdir creates only the last directory level, so the download root itself must
                // already exist.
                dirFile.mkdir();
            }
            String groupName = group.getName();
            if (groupName != null) {
                File groupCoverFile = new File(dirFile, File.separator + groupName);
                if (!groupCoverFile.exists()) {
                    groupCoverFile.mkdir();
                }
                // Only the last segment of the cover path is used as the local name, so
                // "g/covers/c.png" becomes "c.png" inside the group folder.
                String coverName = FilenameUtils.getName(group.getCoverPath());
                File coverFile = new File(groupCoverFile, coverName);
                try {
                    // An existing cover is deleted first because createNewFile returns false for
                    // an existing file, and that would skip the download.
                    if (coverFile.exists()) {
                        FileUtils.delete(coverFile);
                    }
                    if (coverFile.createNewFile()) {
                        // getBasePath is tried first and getBaseUrl second, the same order used
                        // for sticker files and for sticker.json.
                        boolean r1 = downloadWithProgress(okHttpClient, coverFile, DownloadPaths.getBasePath() + group.getCoverPath());
                        if (!r1) {
                            boolean r2 = downloadWithProgress(okHttpClient, coverFile, DownloadPaths.getBaseUrl() + group.getCoverPath());
                            r1 = r2;
                        }

                        if (r1) {
                            group.setLocalPath(coverFile.getPath());
                        }
                    }
                } catch (IOException e) {
                    Log.i("downLoadStickerGroup", "IOException " + e.getMessage());
                }
            }
        }
    }


    /**
     * Unlike the other jobs' enqueue methods, this returns nothing, so observers must look the
     * work up by the group-name tag.
     */
    public static void enqueueGroup(Context context, String groupName) {

        Context appContext = context.getApplicationContext();

        Constraints constraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();

        Data data = new Data.Builder().putString("groupName", groupName).build();

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DownLoadStickerWork.class)
                .setConstraints(constraints)
                .addTag(groupName)
                .setInputData(data)
                .build();

        WorkManager.getInstance(appContext).enqueue(request);

    }

    /**
     * Rows are inserted only when every entry of a fetched "sticker" array parses.
     */
    private boolean loadStickerList(String groupName, DataDao dao) {
        boolean r = false;
        // This uses its own default client, not the one passed to executeWork.
        OkHttpClient client = new OkHttpClient.Builder().build();
        // 组唯一路径
        String cdnUrl = DownloadPaths.getBasePath() + "STICKER/" + groupName + "/sticker.json";
        String backUpUrl = DownloadPaths.getBaseUrl() + "STICKER/" + groupName + "/sticker.json";
        boolean isFirst = true;
        int loopTime = 0;
        // The loop runs exactly twice with no early exit: the CDN JSON first, then the backup
        // JSON, whether or not the first succeeded. loopTime is incremented before any continue,
        // so failures cannot make the loop repeat.
        while (loopTime <= 1) {
            Request request;
            if (isFirst) {
                request = new Request.Builder().url(cdnUrl).build();
            } else {
                request = new Request.Builder().url(backUpUrl).build();
            }
            isFirst = false;
            loopTime++;
            JSONObject content;
            try {
                // The call is synchronous. A null body or any exception while fetching or parsing
                // moves on to the next URL.
                ResponseBody body = client.newCall(request).execute().body();
                if (body == null) {
                    continue;
                }
                content = JSON.parseObject(body.string());
            } catch (Exception e) {
                // 可能网络中断
                continue;
            }
            try {
                // The versionCode string is copied onto each sticker built from this response.
                String uuid = content.getString("versionCode");
                JSONArray artists = content.getJSONArray("sticker");
                if (artists != null) {
                    int artistCount = artists.size();
                    List<StickerItem> newArtists = new ArrayList<>();
                    for (int k = 0; k < artistCount; k++) {
                        try {
                            JSONObject artistJson = artists.getJSONObject(k);
                            long id = artistJson.getLongValue("id");
                            String title = artistJson.getString("name");
                            // getInteger returns a boxed value, so a missing position throws on
                            // unboxing. That breaks the loop and leaves the count short, so
                            // nothing is inserted.
                            int position = artistJson.getInteger("position");
                            String previewPath = artistJson.getString("thumbPath");
                            String detailPath = artistJson.getString("downloadPath");
                            // The isSvg value is stored through setSvg.
                            boolean vip = artistJson.getBoolean("isSvg");
                            StickerItem item = new StickerItem(id, "sticker", title);
                            item.setVersionCode(uuid);
                            item.setGroupName(groupName);
                            item.setPath(detailPath);
                            item.setThumbPath(previewPath);
                            item.setDownloaded(false);
                            // New rows start as not downloaded, with downloadState 1.
                            item.setDownloadState(1);
                            item.setSvg(vip);
                            item.setPosition(position);
                            newArtists.add(item);
                        } catch (Exception e) {
                            break;
                        }
                    }
                    // 只有全部贴纸解析成功才写入数据库
                    if (newArtists.size() == artistCount) {
                        dao.insertArtists(newArtists);
                    }
                }
            } catch (Exception e) {
                // 解析存在错误, 可能Server出现故障
                continue;
            }
            // Set whenever a body parsed as JSON and its fields were read, even if the "sticker"
            // array was missing or rejected. A true result therefore does not guarantee that any
            // rows were written.
            r = true;
        }
        return r;
    }

    @Override
    protected Result executeWork(OkHttpClient okHttpClient, Context context) {
        Data data = getInputData();
        String groupName = data.getString("groupName");

        DatabaseHolder databaseHolder = DatabaseHolder.getInstance(context);
        DataDao dao = databaseHolder.getDao();

        // A missing name or DAO ends as success, so WorkManager neither retries the work nor
        // reports a failure.
        if (groupName == null || dao == null) {
            return Result.success();
        }

        List<StickerItem> artists = dao.getArtistsByName(groupName);
        StickerGroup tag = dao.getTagByName(groupName);

        if (tag == null) {
            return Result.success();
        }
        // Only an empty sticker list triggers the network fetch. Stored stickers are reused as
        // they are.
        if (artists.isEmpty()) {
            // 从服务器拉取分组下的所有贴纸
            boolean r = loadStickerList(groupName, dao);
            if (!r) {
                return Result.failure();
            } else {
                artists = dao.getArtistsByName(groupName);
            }
        }

        // 首先下载分组封面
        downloadGroupCover(okHttpClient, context, tag);

        // The cover's outcome has no effect on the result. Any cover path it set is saved with the
        // group at the end.
        int stickerTime = artists.size();
        Data.Builder progressBuilder = new Data.Builder();
        float artistPercent = 0;
        int successTime = 0;
        for (int k = 0; k < stickerTime; k++) {
            DownloadItem item = artists.get(k);
            String itemFileName = item.getFileName();
            String url = DownloadPaths.getBasePath() + itemFileName;
            // 本地已下载
            if (item.isDownloaded()) {
                // A sticker already marked downloaded is fetched again only when its local file is
                // gone. Otherwise it counts as a success with no request.
                if (!new File(item.getLocalPath()).exists()) {
                    File downloadFile = createDownloadFile(context, item);
                    if (downloadFile == null) {
                        // Any failure returns at once. Stickers fetched earlier in this run keep
                        // their files on disk, but their new paths are not saved, because
                        // updateArtists runs only after the loop.
                        return Result.failure();
                    }
                    boolean r = downloadWithProgress(okHttpClient, downloadFile, url);
                    if (!r) {
                        r = downloadWithProgress(okHttpClient, downloadFile, DownloadPaths.getBaseUrl() + item.getFileName());
                    }
                    if (r) {
                        item.setDownloaded(true);
                        item.setLocalPath(downloadFile.getPath());
                    } else {
                        return Result.failure();
                    }
                }
            } else {
                File downloadFile = createDownloadFile(context, item);
                if (downloadFile == null) {
                    return Result.failure();
                }
                boolean r = downloadWithProgress(okHttpClient, downloadFile, url);
                if (!r) {
                    r = downloadWithProgress(okHttpClient, downloadFile, DownloadPaths.getBaseUrl() + item.getFileName());
                }
                if (r) {
                    item.setDownloaded(true);
                    item.setLocalPath(downloadFile.getPath());
                } else {
                    return Result.failure();
                }
            }
            successTime++;
            // This is the percent of stickers finished so far; 4 stickers report 25, 50, 75 and
            // 100.
            artistPercent = 1.0f * (float) successTime / stickerTime * 100;

            progressBuilder.putString("key-download-group-name", groupName);
            progressBuilder.putInt("key-download-state", 2);
            progressBuilder.putFloat("key-download-progress", artistPercent);
            setProgressAsync(progressBuilder.build());
        }

        // 全部下载完成后，更新贴纸与分组的状态
        dao.updateArtists(artists);
        // The group is marked downloaded with the current time and then saved, which also persists
        // any cover path set earlier.
        tag.setDownloaded(true);
        tag.setLastUpdated(System.currentTimeMillis());
        dao.updateTag(tag);

        return Result.success();
    }
}
