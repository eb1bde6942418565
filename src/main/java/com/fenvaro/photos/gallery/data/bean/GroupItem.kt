package com.fenvaro.photos.gallery.data.bean

/**
 * A list row that heads a group of media; its id shares the id space of the media ids.
 */
interface GroupItem {
    fun getGroupId(): Long
}
