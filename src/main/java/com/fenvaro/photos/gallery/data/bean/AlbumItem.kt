package com.fenvaro.photos.gallery.data.bean

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

/**
 * A folder of media (a MediaStore bucket): its name, path, newest item as cover and item count,
 * whether it is pinned on top, and its type (0 a folder; the special albums are 3 all media,
 * 4 the recycle bin, 5 more albums, 8 the private album).
 */
class AlbumItem(
    val bucketId: Long,
    var title: String?,
    var path: String?
) : GalleryItem(), Parcelable {
    var cover: MediaItem? = null
    var count: Int = 0
    var isTop: Boolean = false
    var category: Int = 0
    var type: Int = 0

    fun albumType(): Int = type

    /** Only folders can be selected; the special albums cannot. */
    fun isSelectable(): Boolean = type == 0

    /** The name the lists show: the folder's name. */
    fun getDisplayName(context: Context): String = title ?: path?.substringAfterLast('/') ?: ""

    override fun equals(other: Any?): Boolean =
        other is AlbumItem && other.bucketId == bucketId && other.type == type

    override fun hashCode(): Int = bucketId.hashCode() * 31 + type

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(bucketId)
        dest.writeString(title)
        dest.writeString(path)
        dest.writeParcelable(cover, flags)
        dest.writeInt(count)
        dest.writeInt(if (isTop) 1 else 0)
        dest.writeInt(category)
        dest.writeInt(type)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AlbumItem> {
            override fun createFromParcel(source: Parcel): AlbumItem =
                AlbumItem(source.readLong(), source.readString(), source.readString()).apply {
                    cover = source.readParcelable(MediaItem::class.java.classLoader)
                    count = source.readInt()
                    isTop = source.readInt() == 1
                    category = source.readInt()
                    type = source.readInt()
                }

            override fun newArray(size: Int): Array<AlbumItem?> = arrayOfNulls(size)
        }
    }
}
