package com.fenvaro.lib.photos.download.remote;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import app.json.JsonFilter;

import data.viewmodel.DataDao;
import data.viewmodel.DatabaseHolder;

import entity.Category;
import entity.DownloadItem;
import entity.Folder;
import entity.Genre;
import entity.Label;
import entity.StickerGroup;
import entity.Template;
import entity.VideoItem2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.LongFunction;

/**
 * Syncs the shop catalogue config into the database, one table per array: "poster" (Genre rows),
 * "splicing" (Template), "freeBackground" (Category), "stickerGroup" (StickerGroup),
 * "cutoutStencilGroup" (Folder, the stencil groups), "cutoutStencil" (VideoItem2) and "mosaic"
 * (Label, the editor's mosaic styles). Each entry carries the row's fields under their property
 * names.
 * Unknown ids are inserted as not downloaded; rows with another versionCode are rewritten but
 * keep their download state; rows with the same versionCode are left as they are.
 */
public class ShopConfigParserWorker extends DownLoadConfigFileWorker implements JsonFilter {

    public ShopConfigParserWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    protected JsonFilter getUpdateChecker() {
        return this;
    }

    @Override
    public boolean accept(JSONObject jsonObject, Context context) {
        DataDao dao = DatabaseHolder.getInstance(context).getDao();
        dao.insertGenres(parse(jsonObject.getJSONArray("poster"), Genre.class, "poster_cover", dao::getGenreById));
        dao.insertTemplates(parse(jsonObject.getJSONArray("splicing"), Template.class, "splicing_cover", dao::getTemplateById));
        for (Category category : parse(jsonObject.getJSONArray("freeBackground"), Category.class, "free_background", dao::getCategoryById)) {
            dao.insertCategory(category);
        }
        dao.insertTags(parse(jsonObject.getJSONArray("stickerGroup"), StickerGroup.class, "sticker", dao::getTagById));
        JSONArray stencilGroups = jsonObject.getJSONArray("cutoutStencilGroup");
        if (stencilGroups != null) {
            dao.insertFolders(stencilGroups.toJavaList(Folder.class));
        }
        dao.insertPlaylists(parse(jsonObject.getJSONArray("cutoutStencil"), VideoItem2.class, "cutout_stencil", dao::getPlaylistById));
        dao.insertLabels(parse(jsonObject.getJSONArray("mosaic"), Label.class, "mosaic", dao::getLabelById));
        return true;
    }

    /**
     * The new and changed rows of one array (none when the array is missing), typed with the
     * download type the download workers look them up by.
     */
    private static <T extends DownloadItem> List<T> parse(JSONArray array, Class<T> rowClass, String type, LongFunction<T> stored) {
        List<T> rows = new ArrayList<>();
        if (array == null) {
            return rows;
        }
        for (T row : array.toJavaList(rowClass)) {
            T old = stored.apply(row.getId());
            if (old == null) {
                row.setNeedDownload(1);
            } else if (!Objects.equals(old.getVersionCode(), row.getVersionCode())) {
                row.setDownloaded(old.isDownloaded());
                row.setLocalPath(old.getLocalPath());
                row.setDownloadState(old.getDownloadState());
                row.setNeedDownload(old.getNeedDownload());
                row.setProgress(old.getProgress());
            } else {
                continue;
            }
            row.setType(type);
            rows.add(row);
        }
        return rows;
    }
}
