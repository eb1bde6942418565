/*
 * Declares the Room database over seven entity tables and exposes its single data access object,
 * whose implementation Room generates.
 */
package com.fenvaro.photos.gallery.data.db

import androidx.room.Database
import androidx.room.RoomDatabase
import app.data.GalleryDataSource
import app.model.DisplayGroup
import com.fenvaro.photos.gallery.data.bean.CacheImageItem
import com.fenvaro.photos.gallery.data.bean.CacheVideoItem
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.VideoItem

/**
 * Changing any listed entity needs this version raised; exportSchema false stops Room from writing
 * schema files.
 */
@Database(
    entities = [ImageItem::class, VideoItem::class, FeaturedImageItem::class, FeaturedVideoItem::class,
        CacheImageItem::class, CacheVideoItem::class, DisplayGroup::class],
    version = 6,
    exportSchema = false
)
abstract class AppMediaDatabase : RoomDatabase() {
    abstract val mediaDao: GalleryDataSource
}
