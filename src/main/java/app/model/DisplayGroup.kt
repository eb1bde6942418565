package app.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An album pinned to the top of the album list (table TopAlbum): its bucket id, folder path and
 * when it was pinned.
 */
@Entity(tableName = "TopAlbum")
class DisplayGroup(
    @PrimaryKey
    @ColumnInfo(name = "bucket_id")
    var bucketId: Long = 0,
    @ColumnInfo(name = "_data")
    var path: String? = null,
    @ColumnInfo(name = "add_time")
    var addTime: Long = 0
)
