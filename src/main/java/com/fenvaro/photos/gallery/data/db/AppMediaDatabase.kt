package com.fenvaro.photos.gallery.data.db

import androidx.room.RoomDatabase
import app.data.GalleryDataSource

/**
 * Room database whose only exposed accessor is the media data source.
 */
abstract class AppMediaDatabase : RoomDatabase() {
    abstract val mediaDao: GalleryDataSource
}
