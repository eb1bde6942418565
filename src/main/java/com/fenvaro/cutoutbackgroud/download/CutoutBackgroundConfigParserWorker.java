/*
 * Parses a downloaded configuration JSON and syncs its cutout background groups and their images
 * into the local database. getUpdateChecker gives this object to the base worker as its
 * JsonFilter, and accept does the work. Each group under "cutoutBackgroundGroup" becomes an Asset
 * and each entry in its "cutoutBackground" array becomes an ImageItem2. A record is created when
 * its id is not in the database and refreshed when its versionCode differs. Changes are collected
 * into four lists and written at the end: assets and updated images in one guarded block, then new
 * images one at a time.
 */
package com.fenvaro.cutoutbackgroud.download;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import app.json.JsonFilter;

import entity.Asset;
import entity.ImageItem2;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;

import data.viewmodel.DataDao;
import data.viewmodel.DatabaseHolder;

import java.util.ArrayList;
import java.util.List;

public class CutoutBackgroundConfigParserWorker extends DownLoadConfigFileWorker implements JsonFilter {
    private final String tag = "CutoutBackgroundConfigParserWorker";
    public CutoutBackgroundConfigParserWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Returns this worker itself, so accept below serves as the filter.
     */
    @Override
    protected JsonFilter getUpdateChecker() {
        return this;
    }

    /**
     * Returns false when the JSON, the context, the DAO or the group array is missing, or when the
     * batch write fails; otherwise it returns true.
     */
    @Override
    public boolean accept(JSONObject jsonObject, Context context) {
        if (jsonObject != null && context != null) {
            DataDao dataDao = DatabaseHolder.getInstance(context).getDao();
            if (dataDao != null) {
                JSONArray cutoutBackgroundGroupArray = jsonObject.getJSONArray("cutoutBackgroundGroup");
                if (cutoutBackgroundGroupArray != null) {
                    // Records are only collected during parsing; nothing is written to the
                    // database until every group has been read.
                    List<Asset> mAssets = new ArrayList<>();
                    List<Asset> mUpdatedAssets = new ArrayList<>();
                    List<ImageItem2> mImageItems = new ArrayList<>();
                    List<ImageItem2> mUpdatedImageItems = new ArrayList<>();


                    int cutoutBackgroundGroupCount = cutoutBackgroundGroupArray.size();
                    for (int i = 0; i < cutoutBackgroundGroupCount; i++) {
                        JSONObject cutoutBackgroundGroup = cutoutBackgroundGroupArray.getJSONObject(i);
                        if (cutoutBackgroundGroup != null) {
                            // getInteger returns an Integer that is unboxed here, so a missing
                            // "id" throws NullPointerException out of accept; every other
                            // getInteger read below behaves the same way.
                            long assetId = cutoutBackgroundGroup.getInteger("id");
                            String assetName = cutoutBackgroundGroup.getString("name");
                            String assetVersionCode = cutoutBackgroundGroup.getString("versionCode");
                            Asset asset = dataDao.getAssetById(assetId);
                            // A group that is new gets the full field set, downloaded set to false
                            // and needDownload set to 1.
                            if (asset == null) {
                                int needPayValue = cutoutBackgroundGroup.getInteger("needPay");
                                // Only the value 1 means the item is paid; 0 or any other number
                                // counts as free.
                                boolean needPay = needPayValue == 1;
                                int position = cutoutBackgroundGroup.getInteger("position");
                                String thumbPath = cutoutBackgroundGroup.getString("thumbPath");
                                String storeImg = cutoutBackgroundGroup.getString("storeImg");
                                String bgColor = cutoutBackgroundGroup.getString("bgColor");
                                String enName = cutoutBackgroundGroup.getString("enName");
                                asset = new Asset(assetId, "cutout_background", assetName);
                                asset.setEnName(enName);
                                asset.setVersionCode(assetVersionCode);
                                asset.setNeedPay(needPay);
                                asset.setBgColor(bgColor);
                                asset.setThumbPath(thumbPath);
                                asset.setStoreImg(storeImg);
                                asset.setDownloaded(false);
                                asset.setNeedDownload(1);
                                asset.setPosition(position);
                                mAssets.add(asset);
                            } else {
                                // Only a changed versionCode triggers an update. The stored
                                // needPay and downloaded values are kept, while needDownload is
                                // set back to 1.
                                if (!asset.getVersionCode().equals(assetVersionCode)) {
                                    int position = cutoutBackgroundGroup.getInteger("position");
                                    String thumbPath = cutoutBackgroundGroup.getString("thumbPath");
                                    String storeImg = cutoutBackgroundGroup.getString("storeImg");
                                    String bgColor = cutoutBackgroundGroup.getString("bgColor");
                                    String enName = cutoutBackgroundGroup.getString("enName");
                                    asset.setEnName(enName);
                                    asset.setVersionCode(assetVersionCode);
                                    asset.setThumbPath(thumbPath);
                                    asset.setStoreImg(storeImg);
                                    asset.setPosition(position);
                                    asset.setNeedDownload(1);
                                    asset.setBgColor(bgColor);
                                    mUpdatedAssets.add(asset);
                                }
                            }
                            // A group's images are processed whether that group was new, updated
                            // or unchanged.
                            JSONArray cutoutBackgroundArray = cutoutBackgroundGroup.getJSONArray("cutoutBackground");
                            if (cutoutBackgroundArray != null) {
                                int cutoutBackgroundCount = cutoutBackgroundArray.size();
                                for (int j = 0; j < cutoutBackgroundCount; j++) {
                                    JSONObject cutoutBackground = cutoutBackgroundArray.getJSONObject(j);
                                    if (cutoutBackground != null) {
                                        long cutoutBackgroundId = cutoutBackground.getInteger("id");

                                        String cutoutBackgroundName = cutoutBackground.getString("name");
                                        String cutoutBackgroundVersionCode = cutoutBackground.getString("versionCode");
                                        ImageItem2 mImageItem = dataDao.getProjectById(cutoutBackgroundId);
                                        if (mImageItem == null) {
                                            int cutoutBackgroundPosition = cutoutBackground.getInteger("position");
                                            String thumbPathUrl = cutoutBackground.getString("thumbPath");
                                            String cutoutBackgroundDownloadPath = cutoutBackground.getString("downloadPath");
                                            int needPayValue = cutoutBackground.getInteger("needPay");
                                            boolean needPay = needPayValue == 1;
                                            String cutoutGroupName = cutoutBackground.getString("cutoutGroupName");
                                            int ishot = cutoutBackground.getInteger("isHot");
                                            String thumbHigh = cutoutBackground.getString("thumbHigh");
                                            int width = cutoutBackground.getInteger("width");
                                            int height = cutoutBackground.getInteger("height");
                                            mImageItem = new ImageItem2(cutoutBackgroundId, "cutout_background", cutoutBackgroundName);
                                            mImageItem.setVersionCode(cutoutBackgroundVersionCode);
                                            mImageItem.setNeedPay(needPay);
                                            // New images take the parent group's name; the update
                                            // branch below never changes it.
                                            mImageItem.setGroupName(assetName);
                                            mImageItem.setPath(cutoutBackgroundDownloadPath);
                                            mImageItem.setThumbPath(thumbPathUrl);
                                            mImageItem.setDownloaded(false);
                                            mImageItem.setNeedDownload(1);
                                            mImageItem.setCategory(cutoutGroupName);
                                            mImageItem.setPosition(cutoutBackgroundPosition);
                                            mImageItem.setPreviewPath(thumbHigh);
                                            mImageItem.setWidth(width);
                                            mImageItem.setHeight(height);
                                            // The remote isHot flag is stored as the item's
                                            // favorite flag, and only the value 1 sets it.
                                            mImageItem.setFavorite(ishot == 1);
                                            mImageItems.add(mImageItem);
                                        } else {
                                            // Unlike a new item, an updated image keeps its stored
                                            // group name, downloaded state and needDownload value.
                                            if (!mImageItem.getVersionCode().equals(cutoutBackgroundVersionCode)) {
                                                int cutoutBackgroundPosition = cutoutBackground.getInteger("position");
                                                String thumbPathUrl = cutoutBackground.getString("thumbPath");
                                                String cutoutBackgroundDownloadPath = cutoutBackground.getString("downloadPath");
                                                int needPayValue = cutoutBackground.getInteger("needPay");
                                                boolean needPay = needPayValue == 1;
                                                String cutoutGroupName = cutoutBackground.getString("cutoutGroupName");
                                                int ishot = cutoutBackground.getInteger("isHot");
                                                String thumbHigh = cutoutBackground.getString("thumbHigh");
                                                int width = cutoutBackground.getInteger("width");
                                                int height = cutoutBackground.getInteger("height");
                                                mImageItem.setVersionCode(cutoutBackgroundVersionCode);
                                                mImageItem.setThumbPath(thumbPathUrl);
                                                mImageItem.setPath(cutoutBackgroundDownloadPath);
                                                mImageItem.setPosition(cutoutBackgroundPosition);
                                                mImageItem.setNeedPay(needPay);
                                                mImageItem.setCategory(cutoutGroupName);
                                                mImageItem.setFavorite(ishot == 1);
                                                mImageItem.setPreviewPath(thumbHigh);
                                                mImageItem.setWidth(width);
                                                mImageItem.setHeight(height);
                                                mUpdatedImageItems.add(mImageItem);
                                            }

                                        }
                                    }
                                }
                            }


                        }

                    }
                    // New images are not written in this block, so if it fails the method returns
                    // false before any of them is inserted; empty lists are passed as they are.
                    try {
                        dataDao.insertAssets(mAssets);
                        dataDao.updateAssets(mUpdatedAssets);
                        dataDao.updateProjects(mUpdatedImageItems);
                    } catch (Exception e) {
                        Log.e(tag, "configFileParser e=" + e.getMessage());
                        e.printStackTrace();
                        return false;
                    }
                    // Each new image is inserted separately, so one failed insert does not stop
                    // the rest.
                    for (ImageItem2 item : mImageItems) {
                        try {
                            dataDao.insertProject(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Insert failed; fall back to updating an existing row
                            ImageItem2 itemDb = dataDao.getProjectById(item.getId());
                            // The update is made only if the row now exists; otherwise the item is
                            // dropped without any further attempt.
                            if (itemDb != null){
                                dataDao.updateProject(item);
                            }

                        }
                    }
                    // Returns true even when some individual image inserts failed above.
                    return true;
                }

            }
        }
        return false;
    }
}
