package com.fenvaro.photos.gallery.simple.ext

import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import com.fenvaro.photos.gallery.data.bean.MediaItem

// From Android 11 an app changes other apps' media only with the user's consent, which the
// system asks for in its own dialog. These start that dialog for the given media; its answer
// comes back to the fragment's onActivityResult with requestCode.

private fun Fragment.startConsent(request: PendingIntent, requestCode: Int) {
    startIntentSenderForResult(request.intentSender, requestCode, null, 0, 0, 0, null)
}

private fun uris(items: List<MediaItem>): List<Uri> = items.map { it.uri() }

/** Asks to let the app write (move, rename, copy from) the media. */
fun Fragment.requestWritePermission(items: List<MediaItem>, requestCode: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        startConsent(MediaStore.createWriteRequest(requireContext().contentResolver, uris(items)), requestCode)
    }
}

@JvmName("requestWritePermissionFor")
fun requestWritePermission(fragment: Fragment, items: List<MediaItem>, requestCode: Int) =
    fragment.requestWritePermission(items, requestCode)

/** Asks to write the media that are about to move to another album. */
fun requestModifyPermission(fragment: Fragment, items: List<MediaItem>, requestCode: Int) =
    fragment.requestWritePermission(items, requestCode)

/** Asks to write the media that are about to change (made favourites, moved to private). */
fun requestMediaPermission(fragment: Fragment, items: List<MediaItem>, requestCode: Int) =
    fragment.requestWritePermission(items, requestCode)

/** Asks to write the media of albums that are renamed (moved into a folder of the new name). */
fun continueMediaPick(fragment: Fragment, items: List<MediaItem>, requestCode: Int) =
    fragment.requestWritePermission(items, requestCode)

/** Asks the system to move the media to its trash. */
fun requestTrashPermission(fragment: Fragment, items: List<MediaItem>, requestCode: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val resolver = fragment.requireContext().contentResolver
        fragment.startConsent(MediaStore.createTrashRequest(resolver, uris(items), true), requestCode)
    }
}

/** The media of deleted albums go to the system's trash. */
fun copyMediaToAlbum(fragment: Fragment, items: List<MediaItem>, requestCode: Int) =
    requestTrashPermission(fragment, items, requestCode)

/** Asks to delete the media for good. */
fun requestDeleteAccess(fragment: Fragment, items: List<MediaItem>, requestCode: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val resolver = fragment.requireContext().contentResolver
        fragment.startConsent(MediaStore.createDeleteRequest(resolver, uris(items)), requestCode)
    }
}

/** Offers the media to other apps. */
fun Fragment.shareMedias(uris: ArrayList<Uri>, mimeType: String) {
    if (uris.isEmpty()) return
    val intent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
        type = mimeType
        putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    startActivity(Intent.createChooser(intent, null))
}
