package app.data

import com.fenvaro.photos.gallery.data.bean.CacheImageItem
import com.fenvaro.photos.gallery.data.bean.CacheVideoItem
import com.fenvaro.photos.gallery.data.bean.FeaturedImageItem
import com.fenvaro.photos.gallery.data.bean.FeaturedVideoItem
import com.fenvaro.photos.gallery.data.bean.ImageItem
import com.fenvaro.photos.gallery.data.bean.VideoItem
import app.model.DisplayGroup

/**
 * Videos, images, their featured and cached variants, and display groups are each read and changed
 * only through the methods below.
 */
interface GalleryDataSource {
    // 基础媒体相关
    fun getAllVideos(): MutableList<VideoItem>
    fun getLocalVideos(): MutableList<VideoItem>
    fun getCloudVideos(): MutableList<VideoItem>
    /**
     * The result is nullable, so callers must handle a position that has no video.
     */
    fun getVideo(pos: Int): VideoItem?
    fun replaceVideos(list: MutableList<out VideoItem>)
    /**
     * The `out` projection lets a list of any VideoItem subtype be passed; implementations can
     * only read from it.
     */
    fun appendVideos(list: MutableList<out VideoItem>)
    fun addVideo(video: VideoItem)
    /**
     * The `out` projection accepts lists of VideoItem subtypes; the argument can only be read.
     */
    fun removeVideos(list: MutableList<out VideoItem>)
    fun removeVideo(video: VideoItem)
    fun getVideosInAlbum(bucketID: Long): MutableList<VideoItem>
    fun getVideosByDate(date: Long): MutableList<VideoItem>
    fun getHiddenVideos(): MutableList<VideoItem>
    fun getFavoriteVideos(): MutableList<VideoItem>
    fun getRecentVideos(): MutableList<VideoItem>
    fun updateVideo(videoItem: VideoItem)
    fun getVideoById(id: Long): VideoItem?

    fun getFeaturedVideoCount(): Int
    fun getFeaturedVideo(pos: Int): FeaturedVideoItem?
    fun setFeaturedVideos(list: MutableList<FeaturedVideoItem>)
    fun appendFeaturedVideos(list: MutableList<FeaturedVideoItem>)
    fun addFeaturedVideo(video: FeaturedVideoItem)
    fun replaceFeaturedVideos(list: MutableList<FeaturedVideoItem>)
    fun replaceFeaturedVideo(video: FeaturedVideoItem)
    fun removeFeaturedVideo(video: FeaturedVideoItem)

    fun setCachedVideos(list: MutableList<CacheVideoItem>)
    fun getCachedVideos(pos: Int): MutableList<CacheVideoItem>

    fun getImages(): MutableList<ImageItem>
    fun getLocalImages(): MutableList<ImageItem>
    fun getCloudImages(): MutableList<ImageItem>
    fun getImageCount(): Int
    /**
     * The result is nullable, so callers must handle a position that has no image.
     */
    fun getImage(pos: Int): ImageItem?
    fun replaceImages(list: MutableList<out ImageItem>)
    /**
     * The `out` projection lets a list of any ImageItem subtype be passed; implementations can
     * only read from it.
     */
    fun addImages(list: MutableList<out ImageItem>)
    fun addImage(image: ImageItem)
    fun removeImages(list: MutableList<out ImageItem>)
    fun removeImage(image: ImageItem)
    fun getImagesInAlbum(bucketID: Long): MutableList<ImageItem>
    fun getImagesByDate(date: Long): MutableList<ImageItem>
    fun getHiddenImages(): MutableList<ImageItem>
    fun getFavoriteImages(): MutableList<ImageItem>
    fun updateImage(imageItem: ImageItem)
    fun getImageById(id: Long): ImageItem?
    fun getRecentImages(): MutableList<ImageItem>

    fun getFeaturedImage(pos: Int): FeaturedImageItem?
    fun setFeaturedImages(list: MutableList<FeaturedImageItem>)
    fun appendFeaturedImages(list: MutableList<FeaturedImageItem>)
    fun addFeaturedImage(image: FeaturedImageItem)
    fun replaceFeaturedImages(list: MutableList<FeaturedImageItem>)
    fun updateFeaturedImage(image: FeaturedImageItem)
    fun removeFeaturedImage(image: FeaturedImageItem)

    fun setCachedImages(list: MutableList<CacheImageItem>)
    fun getCachedImages(pos: Int): MutableList<CacheImageItem>

    fun getGroups(): MutableList<DisplayGroup>
    /**
     * The result is nullable, so callers must handle a position that has no group.
     */
    fun getGroup(pos: Int): DisplayGroup?
    fun setGroups(list: MutableList<DisplayGroup>)
    fun addGroup(group: DisplayGroup)
    fun insertGroup(group: DisplayGroup)
    fun getImageIndexById(id: Long): Int
    fun getVideoIndexById(id: Long): Int

}
