/*
 * Keeps one process-wide manager that wraps a DataSourceSync built from a context, content
 * resolver, data source and optional change listener, and hands it out through getRepository. Only
 * the first getOrCreate call builds anything. Every later call returns that same manager and
 * ignores its own arguments, so the first caller decides which data source and listener the shared
 * repository uses.
 */
package com.fenvaro.photos.gallery.simple.data

import android.content.ContentResolver
import android.content.Context
import com.fenvaro.photos.gallery.data.DataSourceContract
import com.fenvaro.photos.gallery.data.DataSourceSync
import com.fenvaro.photos.gallery.data.MediaChangeListener
import app.data.GalleryDataSource

class GalleryDataManager private constructor(
    applicationContext: Context,
    contentResolver: ContentResolver,
    appMediaDao: GalleryDataSource,
    mediaChangeListener: MediaChangeListener?
) {

    private val repository: DataSourceContract = DataSourceSync(
        applicationContext,
        contentResolver,
        appMediaDao,
        mediaChangeListener
    )


    fun getRepository(): DataSourceContract {
        return repository
    }

    companion object {
        private var INSTANCE: GalleryDataManager? = null

        @Synchronized
        fun getOrCreate(
            mApplicationContext: Context,
            mContentResolver: ContentResolver,
            mAppMediaDao: GalleryDataSource,
            mediaChangeListener: MediaChangeListener?
        ): GalleryDataManager {
            if (INSTANCE == null) {
                INSTANCE = GalleryDataManager(
                    mApplicationContext,
                    mContentResolver,
                    mAppMediaDao,
                    mediaChangeListener
                )
            }
            return INSTANCE!!
        }
    }

}
