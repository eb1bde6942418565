/*
 * Declares Room queries and writes over the video, image, featured, cached and display-group
 * tables, and Room generates the implementation. None of these methods is suspend or returns an
 * observable type, so each runs synchronously on the caller's thread. Positional getters share
 * their ORDER BY with the list queries, and the index-by-id counts give the position that getImage
 * and getVideo accept. Inserts are split between REPLACE, which overwrites a row with the same
 * key, and IGNORE, which keeps the existing row and skips the new one.
 */
package app.data

import com.fenvaro.photos.gallery.data.bean.CacheImageItem
import com.fenvaro.photos.gallery.data.bean.CacheVideoItem
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import app.model.DisplayGroup
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

/**
 * Videos, images, their featured and cached variants, and display groups are each read and changed
 * only through the methods below. "Local" media are those neither in the private album nor in
 * the recycle bin, "hidden" ones are in the private album, "cloud" ones in the recycle bin; a
 * position counts from the newest item.
 */
@Dao
interface GalleryDataSource {
    // 基础媒体相关
    @Query("SELECT * FROM VideoItem ORDER BY datetaken DESC, _id DESC")
    fun getAllVideos(): MutableList<VideoItem>
    /**
     * Rows with equal datetaken are ordered by _id, which keeps positions stable between calls.
     */
    @Query("SELECT * FROM VideoItem WHERE private = 0 AND recycled = 0 ORDER BY datetaken DESC, _id DESC")
    fun getLocalVideos(): MutableList<VideoItem>
    /**
     * Ordered only by recycledDate, so rows with equal dates have no fixed order.
     */
    @Query("SELECT * FROM VideoItem WHERE recycled = 1 ORDER BY recycledDate DESC")
    fun getCloudVideos(): MutableList<VideoItem>
    /**
     * Uses the same order as getAllVideos. Position 0 is the newest video, and any position at or
     * past the row count returns null. For example, with 10 videos, pos 10 gives null.
     */
    @Query("SELECT * FROM VideoItem ORDER BY datetaken DESC, _id DESC LIMIT 1 OFFSET :pos")
    fun getVideo(pos: Int): VideoItem?
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun replaceVideos(list: MutableList<out VideoItem>)
    /**
     * Rows whose key already exists keep their stored values, whereas replaceVideos overwrites
     * them.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun appendVideos(list: MutableList<out VideoItem>)
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun addVideo(video: VideoItem)
    /**
     * Rows are matched by primary key, and items that are not stored are skipped.
     */
    @Delete
    fun removeVideos(list: MutableList<out VideoItem>)
    @Delete
    fun removeVideo(video: VideoItem)
    @Query("SELECT * FROM VideoItem WHERE bucket_id = :bucketID ORDER BY datetaken DESC, _id DESC")
    fun getVideosInAlbum(bucketID: Long): MutableList<VideoItem>
    /**
     * The bound is inclusive and uses the same units as the datetaken column.
     */
    @Query("SELECT * FROM VideoItem WHERE datetaken >= :date ORDER BY datetaken DESC, _id DESC")
    fun getVideosByDate(date: Long): MutableList<VideoItem>
    @Query("SELECT * FROM VideoItem WHERE private = 1 ORDER BY datetaken DESC, _id DESC")
    fun getHiddenVideos(): MutableList<VideoItem>
    @Query("SELECT * FROM VideoItem WHERE favorite = 1 ORDER BY datetaken DESC, _id DESC")
    fun getFavoriteVideos(): MutableList<VideoItem>
    /**
     * Ordered by date_added, not by date taken, and capped at the 100 newest additions that are
     * neither private nor recycled.
     */
    @Query("SELECT * FROM VideoItem WHERE private = 0 AND recycled = 0 ORDER BY date_added DESC, _id DESC LIMIT 100")
    fun getRecentVideos(): MutableList<VideoItem>
    /**
     * Matches by primary key, so an item that is not stored changes nothing.
     */
    @Update
    fun updateVideo(videoItem: VideoItem)
    @Query("SELECT * FROM VideoItem WHERE _id = :id")
    fun getVideoById(id: Long): VideoItem?

    @Query("SELECT COUNT(*) FROM FeaturedVideoItem")
    fun getFeaturedVideoCount(): Int
    /**
     * Position 0 is the newest featured video, and a position past the end returns null.
     */
    @Query("SELECT * FROM FeaturedVideoItem ORDER BY datetaken DESC, _id DESC LIMIT 1 OFFSET :pos")
    fun getFeaturedVideo(pos: Int): FeaturedVideoItem?
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun setFeaturedVideos(list: MutableList<FeaturedVideoItem>)
    /**
     * Existing featured rows are kept unchanged.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun appendFeaturedVideos(list: MutableList<FeaturedVideoItem>)
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun addFeaturedVideo(video: FeaturedVideoItem)
    /**
     * Same REPLACE behaviour as setFeaturedVideos.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun replaceFeaturedVideos(list: MutableList<FeaturedVideoItem>)
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun replaceFeaturedVideo(video: FeaturedVideoItem)
    @Delete
    fun removeFeaturedVideo(video: FeaturedVideoItem)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun setCachedVideos(list: MutableList<CacheVideoItem>)
    /**
     * The argument is compared with bucket_id. With no ORDER BY, the row order is left to SQLite.
     */
    @Query("SELECT * FROM CacheVideoItem WHERE bucket_id = :pos")
    fun getCachedVideos(pos: Int): MutableList<CacheVideoItem>
    @Delete
    fun removeCachedVideos(list: MutableList<CacheVideoItem>)

    /**
     * Includes private and recycled images, unlike getLocalImages.
     */
    @Query("SELECT * FROM ImageItem ORDER BY datetaken DESC, _id DESC")
    fun getImages(): MutableList<ImageItem>
    @Query("SELECT * FROM ImageItem WHERE private = 0 AND recycled = 0 ORDER BY datetaken DESC, _id DESC")
    fun getLocalImages(): MutableList<ImageItem>
    @Query("SELECT * FROM ImageItem WHERE recycled = 1 ORDER BY recycledDate DESC")
    fun getCloudImages(): MutableList<ImageItem>
    /**
     * Counts every image row, including private and recycled ones.
     */
    @Query("SELECT COUNT(*) FROM ImageItem")
    fun getImageCount(): Int
    /**
     * Same order as getImages, so a position from getImageIndexById selects that image here.
     */
    @Query("SELECT * FROM ImageItem ORDER BY datetaken DESC, _id DESC LIMIT 1 OFFSET :pos")
    fun getImage(pos: Int): ImageItem?
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun replaceImages(list: MutableList<out ImageItem>)
    /**
     * Images that are already stored are not overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun addImages(list: MutableList<out ImageItem>)
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun addImage(image: ImageItem)
    @Delete
    fun removeImages(list: MutableList<out ImageItem>)
    @Delete
    fun removeImage(image: ImageItem)
    @Query("SELECT * FROM ImageItem WHERE bucket_id = :bucketID ORDER BY datetaken DESC, _id DESC")
    fun getImagesInAlbum(bucketID: Long): MutableList<ImageItem>
    /**
     * The lower bound is inclusive.
     */
    @Query("SELECT * FROM ImageItem WHERE datetaken >= :date ORDER BY datetaken DESC, _id DESC")
    fun getImagesByDate(date: Long): MutableList<ImageItem>
    @Query("SELECT * FROM ImageItem WHERE private = 1 ORDER BY datetaken DESC, _id DESC")
    fun getHiddenImages(): MutableList<ImageItem>
    @Query("SELECT * FROM ImageItem WHERE favorite = 1 ORDER BY datetaken DESC, _id DESC")
    fun getFavoriteImages(): MutableList<ImageItem>
    @Update
    fun updateImage(imageItem: ImageItem)
    @Query("SELECT * FROM ImageItem WHERE _id = :id")
    fun getImageById(id: Long): ImageItem?
    @Query("SELECT * FROM ImageItem WHERE private = 0 AND recycled = 0 ORDER BY date_added DESC, _id DESC LIMIT 100")
    fun getRecentImages(): MutableList<ImageItem>

    /**
     * A position past the end of the featured table returns null.
     */
    @Query("SELECT * FROM FeaturedImageItem ORDER BY datetaken DESC, _id DESC LIMIT 1 OFFSET :pos")
    fun getFeaturedImage(pos: Int): FeaturedImageItem?
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun setFeaturedImages(list: MutableList<FeaturedImageItem>)
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun appendFeaturedImages(list: MutableList<FeaturedImageItem>)
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun addFeaturedImage(image: FeaturedImageItem)
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun replaceFeaturedImages(list: MutableList<FeaturedImageItem>)
    /**
     * Matches by primary key.
     */
    @Update
    fun updateFeaturedImage(image: FeaturedImageItem)
    @Delete
    fun removeFeaturedImage(image: FeaturedImageItem)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun setCachedImages(list: MutableList<CacheImageItem>)
    /**
     * The argument is matched against bucket_id, and rows come back in no fixed order.
     */
    @Query("SELECT * FROM CacheImageItem WHERE bucket_id = :pos")
    fun getCachedImages(pos: Int): MutableList<CacheImageItem>
    @Delete
    fun removeCachedImages(list: MutableList<CacheImageItem>)

    /**
     * Groups are listed with the most recently added first.
     */
    @Query("SELECT * FROM TopAlbum ORDER BY add_time DESC")
    fun getGroups(): MutableList<DisplayGroup>
    @Query("SELECT * FROM TopAlbum ORDER BY add_time DESC LIMIT 1 OFFSET :pos")
    fun getGroup(pos: Int): DisplayGroup?
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun setGroups(list: MutableList<DisplayGroup>)
    /**
     * Overwrites a stored group with the same key, while insertGroup leaves it untouched.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addGroup(group: DisplayGroup)
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertGroup(group: DisplayGroup)
    /**
     * Counts the images that come before this id in getImages order, meaning a later datetaken, or
     * the same datetaken with a larger _id. For example, rows (t9,id1), (t5,id7), (t5,id3) give id
     * 3 the index 2. An id that is not stored makes the subqueries NULL, so the count is 0.
     */
    @Query("SELECT COUNT(*) FROM ImageItem WHERE datetaken > (SELECT datetaken FROM ImageItem WHERE _id = :id) OR (datetaken = (SELECT datetaken FROM ImageItem WHERE _id = :id) AND _id > :id)")
    fun getImageIndexById(id: Long): Int
    /**
     * Same counting as getImageIndexById, applied to videos. The result is a position that
     * getVideo accepts.
     */
    @Query("SELECT COUNT(*) FROM VideoItem WHERE datetaken > (SELECT datetaken FROM VideoItem WHERE _id = :id) OR (datetaken = (SELECT datetaken FROM VideoItem WHERE _id = :id) AND _id > :id)")
    fun getVideoIndexById(id: Long): Int

}
