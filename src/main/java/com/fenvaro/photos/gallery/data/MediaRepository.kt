/*
 * Queries the image or video collection of MediaStore's external volume, newest date taken first,
 * and turns each cursor row into an ImageItem or VideoItem. Both readers go through read, which
 * builds the item with the kind-specific columns, then fills the columns common to all media, then
 * derives the date keys. The cursor stays owned by the caller, since read neither closes it nor
 * rewinds it.
 */
package com.fenvaro.photos.gallery.data

import android.content.Context
import android.database.Cursor
import android.provider.MediaStore
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import util.TimeFormatter

/**
 * Reads photos and videos from MediaStore into beans, with the date keys the timeline groups by.
 */
internal object MediaRepository {

    /** Null when MediaStore cannot be read. */
    fun queryImageCursor(context: Context): Cursor? = context.contentResolver.query(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "datetaken DESC"
    )

    /**
     * Same query on the video collection; null when it cannot be read.
     */
    fun queryVideoCursor(context: Context): Cursor? = context.contentResolver.query(
        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, "datetaken DESC"
    )

    /**
     * read calls the lambda once per row after moving the cursor, so orientation comes from the
     * current row.
     */
    fun readImageItems(cursor: Cursor): ArrayList<ImageItem> = read(cursor) {
        ImageItem().apply { orientation = cursor.intOf("orientation") }
    }

    /**
     * Duration and resolution come from the current row in the same way.
     */
    fun readVideoItems(cursor: Cursor): ArrayList<VideoItem> = read(cursor) {
        VideoItem().apply {
            duration = cursor.longOf("duration")
            resolution = cursor.stringOf("resolution")
        }
    }

    /**
     * All four keys derive from getTimestamp, so an item without a date taken is grouped by its
     * date added. Stored rows that lack keys get them here too.
     */
    fun fillDateKeys(item: MediaItem) {
        val time = item.getTimestamp()
        item.mediaYear = TimeFormatter.yearKey(time)
        item.mediaMonth = TimeFormatter.monthKey(time)
        item.mediaDay = TimeFormatter.dayKey(time)
        item.mediaTimelineMonth = TimeFormatter.monthTitle(time)
    }

    /**
     * Reads from the cursor's current position to its end. A cursor already past its last row
     * yields an empty list.
     */
    private fun <T : MediaItem> read(cursor: Cursor, create: () -> T): ArrayList<T> {
        val items = ArrayList<T>()
        while (cursor.moveToNext()) {
            items.add(create().apply {
                id = cursor.longOf("_id")
                dateTaken = cursor.longOf("datetaken")
                dateAdded = cursor.longOf("date_added")
                dateModified = cursor.longOf("date_modified")
                title = cursor.stringOf("title")
                displayName = cursor.stringOf("_display_name")
                mimeType = cursor.stringOf("mime_type")
                width = cursor.intOf("width")
                height = cursor.intOf("height")
                size = cursor.longOf("_size")
                path = cursor.stringOf("_data")
                bucketId = cursor.longOf("bucket_id")
                bucketName = cursor.stringOf("bucket_display_name")
                latitude = cursor.doubleOf("latitude")
                longitude = cursor.doubleOf("longitude")
                // Must come after the date columns are set, because getTimestamp reads them.
                fillDateKeys(this)
            })
        }
        return items
    }

    // Columns a MediaStore version does not have read as 0 or null.
    private fun Cursor.longOf(column: String): Long =
        getColumnIndex(column).let { if (it < 0 || isNull(it)) 0 else getLong(it) }

    private fun Cursor.intOf(column: String): Int =
        getColumnIndex(column).let { if (it < 0 || isNull(it)) 0 else getInt(it) }

    private fun Cursor.doubleOf(column: String): Double =
        getColumnIndex(column).let { if (it < 0 || isNull(it)) 0.0 else getDouble(it) }

    /**
     * Unlike the number readers, there is no isNull check; a missing column gives null.
     */
    private fun Cursor.stringOf(column: String): String? =
        getColumnIndex(column).let { if (it < 0) null else getString(it) }
}
