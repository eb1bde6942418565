package com.fenvaro.lib.photos.download.data;

import androidx.room.RoomDatabase;

import data.viewmodel.DataDao;

/**
 * Room generates the implementation; getDownloadDao exposes its DataDao.
 */
public abstract class DownLoadDatabase extends RoomDatabase {
    public abstract DataDao getDownloadDao();
}
