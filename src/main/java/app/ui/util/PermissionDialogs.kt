/*
 * Shows a non-cancelable media-permission dialog whose layout is inflated asynchronously, so the
 * dialog is built in the inflate callback. Picking a radio option either asks for the media
 * permissions or opens the app settings page, and every pick closes the dialog. On permission
 * pages the request option is hidden and the other option is relabelled.
 */
package app.ui.util

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.annotation.IdRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import com.fenvaro.photos.gallery.simple.R
import androidx.asynclayoutinflater.view.AsyncLayoutInflater

fun AppCompatActivity.showPermissionDialog(
    isPermissionPage: Boolean,
) {
    AsyncLayoutInflater(this).inflate(
        R.layout.dialog_permission,
        null
    ) { view, layoutResId, parent ->
        buildPermissionDialog(isPermissionPage, view, layoutResId, parent)
    }
}

private fun AppCompatActivity.buildPermissionDialog(
    isPermissionPage: Boolean,
    view: View,
    layoutResId: Int,
    parent: ViewGroup?,
) {
    // Below Android 14 the inflated view is discarded and no dialog appears.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) return
    AlertDialog.Builder(this).let {
        it.setView(view)
    }.setCancelable(false).let {
        // Created before the listener is attached so the listener can dismiss it.
        val alertDialog = it.create()
        if (isPermissionPage) {
            view.findViewById<View>(R.id.option1).visibility = View.GONE
            view.findViewById<RadioButton>(R.id.option2)
                .setText(R.string.open_settings)
        }
        // The message is HTML, with the app's label formatted into it.
        view.findViewById<AppCompatTextView>(R.id.permission_message)
            .text = HtmlCompat.fromHtml(
                this@buildPermissionDialog.getString(
                    R.string.permission_dialog_message,
                    this@buildPermissionDialog.getString(applicationInfo.labelRes)
                ),
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        view.findViewById<RadioGroup>(R.id.radio_group)
            .setOnCheckedChangeListener { _, checkedId: Int ->
                onOptionChecked(checkedId, alertDialog)
            }
        // A transparent window background lets the layout's own background show.
        alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        alertDialog.show()
    }
}

private fun AppCompatActivity.onOptionChecked(
    @IdRes checkedId: Int,
    dialog: AlertDialog,
) {
    when (checkedId) {
        R.id.option1 -> {
            // The result arrives under request code 21, defined below.
            requestPermissions(PermissionHelper.getMediaPermissions(), REQUEST_CODE_PERMISSION)
        }
        R.id.option2 -> {
            PermissionHelper.openAppSettings(this)
        }
    }
    dialog.dismiss()
}

private const val REQUEST_CODE_PERMISSION = 21
