/*
 * Two Context extension helpers show the delete and rename dialogs for gallery items and report
 * the user's choice through callbacks. The delete helper either calls back at once or asks through
 * a CheckConfirmDialog, passing along the checkbox state. The rename helper fills in the current
 * base name and keeps a MediaItem's extension. It accepts input only when the input is not blank
 * and no file with the resulting name exists beside the original, then hands over the new name and
 * full path.
 */
package com.fenvaro.photos.gallery.simple.ui

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import app.dialog.CheckConfirmDialog
import app.dialog.InputDialog
import listener.ConfirmListener
import listener.InputListener
import com.fenvaro.photos.gallery.data.bean.AlbumItem
import com.fenvaro.photos.gallery.data.bean.GalleryItem
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.photos.gallery.simple.R
import java.io.File
import org.apache.commons.io.FilenameUtils
import util.AndroidVersion

fun Context.showDeleteDialog(
    dataChecked: Boolean,
    deleteAction: (Boolean) -> Unit
) {
    val context = this
    // When AndroidVersion.isAtLeastQ() is true and dataChecked is false, no dialog is shown and
    // deleteAction receives true straight away.
    if (AndroidVersion.isAtLeastQ() && !dataChecked) {
        deleteAction(true)
    } else {
        CheckConfirmDialog(dataChecked, context).apply {
            setConfirmText(R.string.p)
            listener = object : ConfirmListener {
                override fun onConfirm() {
                    deleteAction(true)
                }

                // Only this path forwards the checkbox state; plain onConfirm always passes true.
                override fun onConfirmChecked(checked: Boolean) {
                    deleteAction(checked)
                }
            }
            show()
        }
    }
}

fun Context.showRenameDialog(
    mediaObject: GalleryItem,
    renameAction: (String, String) -> Unit
) {
    val context = this
    var oldTitle: String? = null
    var extension: String? = null
    var path: String? = null
    val dialog = InputDialog(context).apply {
        // For a GalleryItem that is neither a MediaItem nor an AlbumItem, all three values stay
        // null. Nothing is prefilled, onValidate always returns false and renameAction is never
        // called.
        when (mediaObject) {
            is MediaItem -> {
                mediaObject.displayName?.let {
                    oldTitle = FilenameUtils.getBaseName(it)
                    // takeIf turns an empty extension into null, so "photo" gives oldTitle "photo"
                    // and no extension, and no trailing dot is appended later; "photo.jpg" gives
                    // "photo" and "jpg".
                    extension = FilenameUtils.getExtension(it).takeIf { ext -> ext.isNotEmpty() }
                }
                path = mediaObject.path
            }
            is AlbumItem -> {
                oldTitle = mediaObject.title
                path = mediaObject.path
            }
            else -> {}
        }
        oldTitle?.let { setInputText(it) }
        setTitle(R.string.s)
        setInputListener(object : InputListener {
            override fun onConfirm(input: String) {
                var newTitle = input
                // The user edits only the base name, so input "trip" with extension "jpg" becomes
                // "trip.jpg".
                extension?.let { newTitle = "$input.$it" }
                // With a null path the dialog confirms without calling renameAction.
                path?.let {
                    // The result of getFullPath is joined directly to the new title, with no
                    // separator added.
                    val newPath = StringBuilder()
                        .append(FilenameUtils.getFullPath(it))
                        .append(newTitle)
                        .toString()
                    renameAction(
                        newTitle,
                        newPath
                    )
                }
            }

            override fun onValidate(input: String): Boolean {
                var pass = false
                // matches() needs the whole string to fit, so this rejects input made only of
                // whitespace, while " a" still passes this test.
                if (TextUtils.isEmpty(input) || input.matches(Regex("^\\s{1,}"))) {
                    Toast.makeText(
                        context,
                        R.string.F,
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    var newTitle = input
                    extension?.let { newTitle = "$input.$it" }
                    path?.let {
                        val parentPath = FilenameUtils.getFullPath(it)
                        // This builds the same parentPath plus newTitle as onConfirm. Keeping the
                        // unchanged name is therefore rejected too, because the original file
                        // itself exists.
                        if (File("$parentPath$newTitle").exists()) {
                            Toast.makeText(
                                context,
                                R.string.z,
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            pass = true
                        }
                    }
                }
                return pass
            }
        })
    }
    dialog.show()
}
