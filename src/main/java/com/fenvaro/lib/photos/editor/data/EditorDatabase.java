package com.fenvaro.lib.photos.editor.data;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import app.background.BackgroundDao;
import app.background.BackgroundDaoImpl;
import app.editor.background.BackgroundGroup;
import app.editor.background.BackgroundItem;

/**
 * The photo editor's Room database (file "photo-editor-db", opened by BackgroundDatabase): the
 * background groups and their backgrounds. Version 3 is the one BackgroundDatabase's migrations
 * lead to. Its DAO is the hand-written BackgroundDaoImpl.
 */
@Database(entities = {BackgroundItem.class, BackgroundGroup.class}, version = 3, exportSchema = false)
public abstract class EditorDatabase extends RoomDatabase {
    private BackgroundDao backgroundDao;

    public synchronized BackgroundDao getBackgroundDao() {
        if (backgroundDao == null) {
            backgroundDao = new BackgroundDaoImpl(this);
        }
        return backgroundDao;
    }
}
