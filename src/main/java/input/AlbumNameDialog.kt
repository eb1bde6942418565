/*
 * Shows an input dialog titled for a new album and hands the entered name, trimmed, to onName.
 */
package input

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import app.dialog.InputDialog
import com.fenvaro.photos.gallery.simple.R
import listener.InputListener

/**
 * Asks for the name of a new album; a blank name is refused.
 */
object AlbumNameDialog {
    fun show(context: Context, onName: (String) -> Unit) {
        InputDialog(context).apply {
            setTitle(R.string.gallery_new_album)
            setInputListener(object : InputListener {
                override fun onConfirm(input: String) = onName(input.trim())

                // The input is trimmed before the check, so a name of only spaces fails and shows
                // a short message. onConfirm also trims, so "  Trips " reaches onName as "Trips".
                override fun onValidate(input: String): Boolean {
                    val valid = !TextUtils.isEmpty(input.trim())
                    if (!valid) {
                        Toast.makeText(context, R.string.F, Toast.LENGTH_SHORT).show()
                    }
                    return valid
                }
            })
            show()
        }
    }
}
