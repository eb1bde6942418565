/*
 * Holds a photo or video's MediaStore columns plus the gallery's own state, as a base whose
 * subclasses name the table and the MediaStore collection. An item's identity is its id together
 * with its concrete class. The uri, the Glide load model and the cache key all derive from
 * collectionUri and id; subclasses holding plain files override uri. Parcelling writes every field
 * in a fixed order that readFrom mirrors, and creator lets each subclass rebuild itself from an
 * empty instance.
 */
package com.fenvaro.photos.gallery.data.bean

import android.content.ContentUris
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.PrimaryKey
import com.bumptech.glide.load.Key
import com.bumptech.glide.signature.ObjectKey

/**
 * A photo or video as MediaStore lists it, with the gallery's own state (favorite, private album,
 * recycle bin, place, label, click count and the date keys the timeline groups by). The columns
 * are those of the media tables of the database "cgallery-db".
 */
abstract class MediaItem : GalleryItem(), Parcelable {
    /**
     * The uri appends this id, so rows read from MediaStore keep MediaStore's id. A value of 0
     * lets Room number the row on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    var id: Long = 0

    /**
     * Milliseconds; 0 when unknown, which makes getTimestamp fall back to dateAdded.
     */
    @ColumnInfo(name = "datetaken")
    var dateTaken: Long = 0

    /**
     * Seconds, which is why getTimestamp multiplies it by 1000.
     */
    @ColumnInfo(name = "date_added")
    var dateAdded: Long = 0

    /**
     * Part of getCacheKey, so an edited file gets a new thumbnail key.
     */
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

    /**
     * The plain-file subclasses build their uri from this path.
     */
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

    /**
     * The key that MediaKeyProcessor checks by default to find rows needing date keys;
     * fillDateKeys sets it along with the three fields beside it.
     */
    var mediaDay: String? = null

    var mediaTimelineMonth: String? = null

    /** The MediaStore collection this kind of item lives in. */
    abstract fun collectionUri(): Uri

    /**
     * Example: an image with id 42 gets the images collection uri followed by /42.
     */
    open fun uri(): Uri = ContentUris.withAppendedId(collectionUri(), id)

    fun getMediaId(): Long = id

    /** Tags a grid cell and names its shared element, so the detail page can find it again. */
    val mediaKey: Long
        get() = id

    /** What Glide loads for the thumbnail. */
    fun getLoadModel(): Any = uri()

    fun getMediaUri(): Uri? = uri()

    /** Changes when the file changes, so Glide does not show a stale thumbnail. */
    fun getCacheKey(): Key = ObjectKey("${uri()}:$dateModified:$size")

    /**
     * Same as equals: same class and id, with every other column ignored; false for null.
     */
    fun isSameItem(other: MediaItem?): Boolean = this == other

    /** When the item was taken, or added when the date taken is unknown. */
    fun getTimestamp(): Long = if (dateTaken > 0) dateTaken else dateAdded * 1000

    /**
     * Example: dateTaken 0 and dateAdded 5 give 5000.
     */
    override val date: Long
        get() = getTimestamp()

    fun getDayKey(): String? = mediaDay

    fun getMonthKey(): String? = mediaMonth

    fun getYearKey(): String? = mediaYear

    /**
     * Any mode other than 0 or 1, such as 2 or -1, falls to the year key.
     */
    override fun getGroupKey(mode: Int): String? = when (mode) {
        0 -> getDayKey()
        1 -> getMonthKey()
        else -> getYearKey()
    }

    /** Copies every column except the id. */
    fun copyFrom(other: MediaItem) {
        // A column added to the class must be added here too, or copies keep their old value.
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

    override fun describeContents(): Int = 0

    /**
     * Booleans go as 1 or 0. A parcel carries no field names, so this order must match readFrom
     * exactly. Subclasses call super first and then append their own fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeLong(dateTaken)
        dest.writeLong(dateAdded)
        dest.writeLong(dateModified)
        dest.writeString(title)
        dest.writeString(displayName)
        dest.writeString(mimeType)
        dest.writeInt(width)
        dest.writeInt(height)
        dest.writeLong(size)
        dest.writeString(path)
        dest.writeLong(bucketId)
        dest.writeString(bucketName)
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
        dest.writeInt(if (favorite) 1 else 0)
        dest.writeInt(if (isPrivate) 1 else 0)
        dest.writeString(privatePath)
        dest.writeInt(if (recycled) 1 else 0)
        dest.writeLong(recycledDate)
        dest.writeString(recycleBinPath)
        dest.writeString(address)
        dest.writeString(admin)
        dest.writeString(locality)
        dest.writeString(thoroughfare)
        dest.writeString(countryName)
        dest.writeInt(clickTimes)
        dest.writeString(label)
        dest.writeString(mediaYear)
        dest.writeString(mediaMonth)
        dest.writeString(mediaDay)
        dest.writeString(mediaTimelineMonth)
    }

    /** Reads what writeToParcel wrote, in the same order. */
    open fun readFrom(source: Parcel) {
        id = source.readLong()
        dateTaken = source.readLong()
        dateAdded = source.readLong()
        dateModified = source.readLong()
        title = source.readString()
        displayName = source.readString()
        mimeType = source.readString()
        width = source.readInt()
        height = source.readInt()
        size = source.readLong()
        path = source.readString()
        bucketId = source.readLong()
        bucketName = source.readString()
        latitude = source.readDouble()
        longitude = source.readDouble()
        // Any value other than 1 reads as false, here and for the other booleans.
        favorite = source.readInt() == 1
        isPrivate = source.readInt() == 1
        privatePath = source.readString()
        recycled = source.readInt() == 1
        recycledDate = source.readLong()
        recycleBinPath = source.readString()
        address = source.readString()
        admin = source.readString()
        locality = source.readString()
        thoroughfare = source.readString()
        countryName = source.readString()
        clickTimes = source.readInt()
        label = source.readString()
        mediaYear = source.readString()
        mediaMonth = source.readString()
        mediaDay = source.readString()
        mediaTimelineMonth = source.readString()
    }

    /**
     * The class must match exactly. For example, an ImageItem and a CacheImageItem with id 7 are
     * not equal.
     */
    override fun equals(other: Any?): Boolean =
        other is MediaItem && other.javaClass == javaClass && other.id == id

    /**
     * Uses only the id, which stays consistent with equals: equal items share a hash, and items of
     * different classes with the same id merely collide.
     */
    override fun hashCode(): Int = id.hashCode()

    companion object {
        /** The Parcelable.Creator of one kind of item: a new item reads itself from the parcel. */
        inline fun <reified T : MediaItem> creator(crossinline create: () -> T) = object : Parcelable.Creator<T> {
            // create gives an empty item and the subclass's readFrom fills it, so the parcel must
            // come from that same class's writeToParcel.
            override fun createFromParcel(source: Parcel): T = create().also { it.readFrom(source) }

            override fun newArray(size: Int): Array<T?> = arrayOfNulls(size)
        }

        /** Newest first; items taken at the same time by id, newest first. */
        fun getTimeComparator(): Comparator<MediaItem> =
            compareByDescending<MediaItem> { it.getTimestamp() }.thenByDescending { it.id }
    }
}
