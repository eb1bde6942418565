/*
 * Reads and writes AlbumItem lists in a Bundle as parcelable ArrayLists. A missing key reads as a
 * new empty list, and any List can be written because it is copied into an ArrayList first.
 */
package com.fenvaro.photos.gallery.simple.ext

import android.os.Bundle
import com.fenvaro.photos.gallery.data.bean.AlbumItem

fun Bundle.getAlbumItems(key: String): ArrayList<AlbumItem> {
    val result = arrayListOf<AlbumItem>()
    getParcelableArrayList<AlbumItem>(key)?.let {
        result.addAll(it)
    }
    return result
}

fun Bundle.putAlbumItems(key: String, list: List<AlbumItem>) {
    val result = arrayListOf<AlbumItem>()
    result.addAll(list)
    putParcelableArrayList(key, result)
}
