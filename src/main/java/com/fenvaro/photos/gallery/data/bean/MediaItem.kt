package com.fenvaro.photos.gallery.data.bean

import android.content.ContentUris
import android.net.Uri
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey

/**
 * A photo or video as MediaStore lists it, with the gallery's own state (favorite, private album,
 * recycle bin, place, label, click count and the date keys the timeline groups by). The columns
 * are those of the media tables of the database "cgallery-db".
 */
abstract class MediaItem : GalleryItem() {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    var id: Long = 0

    @ColumnInfo(name = "datetaken")
    var dateTaken: Long = 0

    @ColumnInfo(name = "date_added")
    var dateAdded: Long = 0

    @ColumnInfo(name = "date_modified")
    var dateModified: Long = 0

    var title: String? = null

    @ColumnInfo(name = "_display_name")
    var displayName: String? = null

    @ColumnInfo(name = "mime_type")
    var mimeType: String? = null

    var width: Int = 0

    var height: Int = 0

    @ColumnInfo(name = "_size")
    var size: Long = 0

    @ColumnInfo(name = "_data")
    var path: String? = null

    @ColumnInfo(name = "bucket_id")
    var bucketId: Long = 0

    @ColumnInfo(name = "bucket_display_name")
    var bucketName: String? = null

    var latitude: Double = 0.0

    var longitude: Double = 0.0

    var favorite: Boolean = false

    @ColumnInfo(name = "private")
    var isPrivate: Boolean = false

    var privatePath: String? = null

    var recycled: Boolean = false

    var recycledDate: Long = 0

    var recycleBinPath: String? = null

    var address: String? = null

    var admin: String? = null

    var locality: String? = null

    var thoroughfare: String? = null

    var countryName: String? = null

    var clickTimes: Int = 0

    var label: String? = null

    var mediaYear: String? = null

    var mediaMonth: String? = null

    var mediaDay: String? = null

    var mediaTimelineMonth: String? = null

    /** The MediaStore collection this kind of item lives in. */
    abstract fun collectionUri(): Uri

    fun uri(): Uri = ContentUris.withAppendedId(collectionUri(), id)

    /** When the item was taken, or added when the date taken is unknown. */
    fun getTimestamp(): Long = if (dateTaken > 0) dateTaken else dateAdded * 1000

    fun getDayKey(): String? = mediaDay

    fun getMonthKey(): String? = mediaMonth

    fun getYearKey(): String? = mediaYear

    /** Copies every column except the id. */
    fun copyFrom(other: MediaItem) {
        dateTaken = other.dateTaken
        dateAdded = other.dateAdded
        dateModified = other.dateModified
        title = other.title
        displayName = other.displayName
        mimeType = other.mimeType
        width = other.width
        height = other.height
        size = other.size
        path = other.path
        bucketId = other.bucketId
        bucketName = other.bucketName
        latitude = other.latitude
        longitude = other.longitude
        favorite = other.favorite
        isPrivate = other.isPrivate
        privatePath = other.privatePath
        recycled = other.recycled
        recycledDate = other.recycledDate
        recycleBinPath = other.recycleBinPath
        address = other.address
        admin = other.admin
        locality = other.locality
        thoroughfare = other.thoroughfare
        countryName = other.countryName
        clickTimes = other.clickTimes
        label = other.label
        mediaYear = other.mediaYear
        mediaMonth = other.mediaMonth
        mediaDay = other.mediaDay
        mediaTimelineMonth = other.mediaTimelineMonth
    }

    override fun equals(other: Any?): Boolean =
        other is MediaItem && other.javaClass == javaClass && other.id == id

    override fun hashCode(): Int = id.hashCode()

    companion object {
        /** Newest first; items taken at the same time by id, newest first. */
        fun getTimeComparator(): Comparator<MediaItem> =
            compareByDescending<MediaItem> { it.getTimestamp() }.thenByDescending { it.id }
    }
}
