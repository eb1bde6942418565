package com.fenvaro.lib.photos.download.data;

import androidx.room.RoomDatabase;

import data.viewmodel.DataDao;

/**
 * Room generates the implementation; getDao exposes its DataDao. The shop database,
 * DatabaseHolder, is this database.
 */
public abstract class DownLoadDatabase extends RoomDatabase {
    public abstract DataDao getDao();
}
