package app.ui.util

import app.model.PlaceholderMedia
import com.fenvaro.photos.gallery.data.bean.GalleryItem
import com.fenvaro.photos.gallery.data.bean.TimeLineGroupItem

object PlaceholderInserter {

    /**
     * Returns the index to insert a placeholder at. It scans both ways from position for the
     * nearest timeline header or existing placeholder, using the list end if none follows.
     * Example: with spanCount 4, a header at 0, position 5 and the next header at 20, the result
     * is 5+4-((5-0-1)%4) = 9, the first cell of the row after position's row.
     */
    private fun findInsertPosition(
        list: List<GalleryItem>,
        spanCount: Int,
        position: Int,
    ): Int {
        val size = list.size
        var beforeTimeLine = -1
        var afterTimeLine = -1

        // 向前查找时间线
        for (i in position downTo 0) {
            val item = list[i]
            if (item is TimeLineGroupItem || item is PlaceholderMedia) {
                beforeTimeLine = i
                break
            }
        }

        // 向后查找时间线
        for (i in position until size) {
            val mediaItem = list[i]
            if (mediaItem is TimeLineGroupItem || mediaItem is PlaceholderMedia) {
                afterTimeLine = i
                break
            }
        }
        if (afterTimeLine == -1) {
            afterTimeLine = size - 1
        }

        return if ((afterTimeLine != position + 1) && ((afterTimeLine - position) >= spanCount)) {
            position + spanCount - ((position - beforeTimeLine - 1) % spanCount)
        } else {
            afterTimeLine
        }
    }

    fun insertPlaceholders(
        mediaList: List<GalleryItem>,
        insertRow: Int,
        spanCount: Int,
    ): List<GalleryItem> {
        val resultList = mutableListOf<GalleryItem>().apply {
            addAll(mediaList)
        }

        val size = resultList.size
        // A zero interval means no placeholders. It also keeps the step below from being zero,
        // which a Kotlin range rejects.
        if (insertRow == 0) return resultList

        // Lists shorter than insertRow get one placeholder appended at the end.
        if (size < insertRow) {
            resultList.add(PlaceholderMedia())
            return resultList
        }

        var insertCount = 0
        // Starts at half of insertRow and steps by 1.5 times it. For example, insertRow 4 visits
        // indexes 2, 8, 14, and so on. The bound is the original size, not the growing list.
        for (index in (insertRow / 2.0f).toInt() until size step (insertRow * 1.5f).toInt()) {
            if (index != 0) {
                // 最多插入 10 个占位项
                if (insertCount >= 10) {
                    return resultList
                }
                insertCount++
                val insertPosition = findInsertPosition(resultList, spanCount, index)
                // Checked against the original size, so a placeholder is never inserted at or past
                // that index.
                if (insertPosition in 0 until size) {
                    val placeholderMedia = PlaceholderMedia().apply {
                        setPosition(insertPosition)
                        // The placeholder takes the group key of the item now at index in the
                        // growing list.
                        setGroupKey(resultList[index].getGroupKey())
                    }
                    resultList.add(insertPosition, placeholderMedia)
                }
            }
        }
        return resultList
    }
}
