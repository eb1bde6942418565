package com.fenvaro.photos.gallery.simple.ext

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.print.PrintHelper
import app.dialog.MediaInfoFragment
import app.gallery.callback.MediaListListener
import com.fenvaro.lib.photos.editor.EditorConfig
import com.fenvaro.photos.gallery.common.lib.viewmodel.GalleryViewModel
import com.fenvaro.photos.gallery.data.bean.MediaItem
import lock.PinLockHelper

// What the detail screens do with the item on screen: share it, open it elsewhere, print it,
// show its details, edit it, move it to the private album.

/** Offers one media item to other apps. */
fun Fragment.shareMedia(uri: Uri?, mimeType: String?) {
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = mimeType ?: "*/*"
        putExtra(Intent.EXTRA_STREAM, uri)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    startActivity(Intent.createChooser(intent, null))
}

/** Opens the media in another app of the user's choice. */
fun Activity.openMediaWith(item: MediaItem) {
    val intent = Intent(Intent.ACTION_VIEW).apply {
        setDataAndType(item.uri(), item.mimeType)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    startActivity(Intent.createChooser(intent, null))
}

/** Uses the photo elsewhere (wallpaper, contact photo) through the system's "set as" choice. */
fun setMediaAs(fragment: Fragment, item: MediaItem) {
    val intent = Intent(Intent.ACTION_ATTACH_DATA).apply {
        setDataAndType(item.uri(), item.mimeType)
        putExtra("mimeType", item.mimeType)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    fragment.startActivity(Intent.createChooser(intent, null))
}

fun Fragment.printMedia(item: MediaItem) {
    PrintHelper(requireContext()).printBitmap(item.displayName ?: "", item.uri())
}

/** Shows the media's details: name, size, time, place, camera. */
fun Fragment.showDetailsDialog(item: MediaItem) {
    MediaInfoFragment.newInstance(item).show(parentFragmentManager, MediaInfoFragment::class.simpleName)
}

/** Opens the photo in the editor; the editor's result comes back with editorCode (none if < 0). */
fun editImageItem(fragment: Fragment, item: MediaItem, editorCode: Int) {
    val activity = fragment.activity ?: return
    EditorConfig.EditorBuilder(activity).apply {
        setImageUris(arrayListOf(item.uri()))
        setRequestCode(editorCode)
    }.build().launch()
}

/** Moves the item into the private album, once the PIN lock may be used. */
fun Fragment.moveToPrivateAlbum(item: MediaItem) {
    val activity = activity ?: return
    PinLockHelper.checkPinLock(activity) {
        ViewModelProvider(activity)[GalleryViewModel::class.java].move2Private(listOf(item), object : MediaListListener {})
    }
}
