/*
 * Merges a downloaded font configuration into the local database. The JSON's "fontGroup" array
 * lists groups, and each group has a nested "font" array. Every group and font is looked up by id
 * through the DAO, and entries that are new or whose versionCode differs are collected into four
 * lists. The lists are written only after the whole array has been walked, so lookups during the
 * walk see the database as it was before this call. getUpdateChecker hands this object to the base
 * worker as its JsonFilter.
 */
package com.fenvaro.cutoutbackgroud.download;

import android.content.Context;

import androidx.work.WorkerParameters;

import app.json.JsonFilter;
import entity.FontItem;
import entity.Photo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;
import data.viewmodel.DataDao;
import data.viewmodel.DatabaseHolder;

import java.util.ArrayList;
import java.util.List;

public class FontConfigParserWorker extends DownLoadConfigFileWorker implements JsonFilter {

    private final String tag = "FontConfigParserWorker";

    public FontConfigParserWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Returns true once the lists have been written. Returns false when the object, the context or
     * the DAO is null, when "fontGroup" is missing, or when a batch write throws. An empty
     * "fontGroup" array still returns true, after writing empty lists.
     */
    @Override
    public boolean accept(JSONObject jsonObject, Context mContext) {
        if (jsonObject != null && mContext != null) {
            DataDao dataDao = DatabaseHolder.getInstance(mContext).getDao();
            if (dataDao != null) {
                JSONArray jsonArray = jsonObject.getJSONArray("fontGroup");
                if (jsonArray != null) {
                    List<Photo> insertPhotos = new ArrayList<>();
                    List<Photo> changedPhotos = new ArrayList<>();
                    List<FontItem> insertFonts = new ArrayList<>();
                    List<FontItem> updateFonts = new ArrayList<>();
                    int size = jsonArray.size();
                    for (int i = 0; i < size; i++) {
                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                        if (jsonObject1 != null) {
                            // The id here, and needPay and position below, are unboxed into int,
                            // so those keys must be present. A null Integer would throw out of
                            // accept from this loop, which sits outside the try blocks further
                            // down.
                            int groupId = jsonObject1.getInteger("id");
                            String groupName = jsonObject1.getString("name");
                            String groupVersionCode = jsonObject1.getString("versionCode");
                            // A group id repeated in the array is judged twice against the same
                            // stored row, because nothing is written until the loop ends.
                            Photo lastGroup = dataDao.getPhotoById(groupId);
                            // A group that is not yet stored starts as not downloaded, with
                            // needDownload set to 1. needPay arrives as an int, and only 1 maps to
                            // true, so 0 and 2 both give false.
                            if (lastGroup == null) {
                                int needPay = jsonObject1.getInteger("needPay");
                                int position = jsonObject1.getInteger("position");
                                String thumbPath = jsonObject1.getString("thumbPath");
                                String storeImg = jsonObject1.getString("storeImg");
                                String bgColor = jsonObject1.getString("bgColor");
                                String enName = jsonObject1.getString("enName");
                                Photo group = new Photo(groupId, "font", groupName);
                                group.setEnName(enName);
                                group.setVersionCode(groupVersionCode);
                                group.setNeedPay(needPay == 1);
                                group.setBgColor(bgColor);
                                group.setThumbPath(thumbPath);
                                group.setStoreImg(storeImg);
                                group.setDownloaded(false);
                                group.setNeedDownload(1);
                                group.setPosition(position);
                                insertPhotos.add(group);
                            } else if (!lastGroup.getVersionCode().equals(groupVersionCode)) {
                                int cPosition = jsonObject1.getInteger("position");
                                String cThumbPath = jsonObject1.getString("thumbPath");
                                String cStoreImg = jsonObject1.getString("storeImg");
                                String cBgColor = jsonObject1.getString("bgColor");
                                String cEnName = jsonObject1.getString("enName");
                                // An outdated group keeps its stored name and needPay. The other
                                // fields listed here are overwritten, and needDownload is set to 1
                                // again.
                                lastGroup.setEnName(cEnName);
                                lastGroup.setVersionCode(groupVersionCode);
                                lastGroup.setThumbPath(cThumbPath);
                                lastGroup.setStoreImg(cStoreImg);
                                lastGroup.setPosition(cPosition);
                                lastGroup.setNeedDownload(1);
                                lastGroup.setBgColor(cBgColor);
                                changedPhotos.add(lastGroup);
                            }
                            // Fonts are read whether the group was new, outdated or unchanged, so
                            // a font can be updated even when its group's version is the same.
                            JSONArray videosArray = jsonObject1.getJSONArray("font");
                            if (videosArray != null) {
                                int videoArraySize = videosArray.size();
                                for (int j = 0; j < videoArraySize; j++) {
                                    JSONObject videoObject = videosArray.getJSONObject(j);
                                    if (videoObject != null) {
                                        int videoId = videoObject.getInteger("id");
                                        String videoName = videoObject.getString("name");
                                        String versionCode = videoObject.getString("versionCode");
                                        // Fonts are matched by their own id alone; the group only
                                        // supplies groupName to new entries.
                                        FontItem lastVideo = dataDao.getVideoById(videoId);
                                        if (lastVideo == null) {
                                            int vPosition = videoObject.getInteger("position");
                                            String vThumbPath = videoObject.getString("thumbPath");
                                            String vDownloadPath = videoObject.getString("downloadPath");
                                            int needPay = videoObject.getInteger("needPay");
                                            int isHot = videoObject.getInteger("isHot");
                                            String fontName = videoObject.getString("fontName");
                                            int shopPosition = videoObject.getInteger("shopPosition");
                                            // isHot maps onto the favorite flag and fontName onto
                                            // the display name. groupName ties the font to the
                                            // group being walked.
                                            FontItem fontItem = new FontItem(videoId, "font", videoName);
                                            fontItem.setVersionCode(versionCode);
                                            fontItem.setNeedPay(needPay == 1);
                                            fontItem.setGroupName(groupName);
                                            fontItem.setPath(vDownloadPath);
                                            fontItem.setThumbPath(vThumbPath);
                                            fontItem.setDownloaded(false);
                                            fontItem.setNeedDownload(1);
                                            fontItem.setPosition(vPosition);
                                            fontItem.setFavorite(isHot == 1);
                                            fontItem.setDisplayName(fontName);
                                            fontItem.setShopPosition(shopPosition);
                                            insertFonts.add(fontItem);
                                        } else if (!lastVideo.getVersionCode().equals(versionCode)) {
                                            int v1Position = videoObject.getInteger("position");
                                            String v1ThumbPath = videoObject.getString("thumbPath");
                                            String v1DownloadPath = videoObject.getString("downloadPath");
                                            int v1NeedPay = videoObject.getInteger("needPay");
                                            int v1IsHot = videoObject.getInteger("isHot");
                                            String v1FontName = videoObject.getString("fontName");
                                            int v1ShopPosition = videoObject.getInteger("shopPosition");
                                            lastVideo.setVersionCode(versionCode);
                                            lastVideo.setThumbPath(v1ThumbPath);
                                            lastVideo.setPath(v1DownloadPath);
                                            lastVideo.setPosition(v1Position);
                                            lastVideo.setNeedPay(v1NeedPay == 1);
                                            lastVideo.setFavorite(v1IsHot == 1);
                                            lastVideo.setDisplayName(v1FontName);
                                            lastVideo.setShopPosition(v1ShopPosition);
                                            updateFonts.add(lastVideo);
                                        }
                                    }
                                }
                            }

                        }
                    }

                    // Batch order is group inserts, then changed groups, then changed fonts. If any
                    // call throws, the method returns false before new fonts are written. Calls
                    // that already ran are not undone here.
                    try {
                        // Outdated groups go through the same insertPhotos call as new ones, and
                        // outdated fonts go through insertVideos. The edits therefore rely on
                        // those calls accepting ids that are already stored.
                        dataDao.insertPhotos(insertPhotos);
                        dataDao.insertPhotos(changedPhotos);
                        dataDao.insertVideos(updateFonts);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                    // New fonts are inserted one by one; a failed insert falls back to the stored entry.
                    for (FontItem font : insertFonts) {
                        try {
                            dataDao.insertVideo(font);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The lookup uses the id the font was built with; when no row has that
                            // id, the font is skipped.
                            FontItem item = dataDao.getVideoById(font.getId());
                            if (item != null) {
                                dataDao.updateVideo(item);
                            }
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns this object, so the base worker's JsonFilter is the accept method above.
     */
    @Override
    protected JsonFilter getUpdateChecker() {
        return this;
    }
}
