/*
 * Checks, requests and explains the runtime permissions the gallery needs. getMediaPermissions
 * picks the media permission set for the running OS version, and the check, request and
 * permanent-denial helpers all work from it. Requests use fixed codes: 18 for media, 19 for media
 * location and 20 for the settings page. The calling activity's result handling must match those
 * codes. Rationale dialogs route the user's confirmation back through a callback.
 */
package app.ui.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.dialog.ConfirmDialog
import app.prefs.HomePageState
import com.fenvaro.photos.gallery.simple.R
import listener.ConfirmListener
import util.AndroidVersion

/**
 * 权限请求帮助类
 * 统一管理权限请求逻辑
 */
object PermissionHelper {

    /**
     * Only checks the camera permission and never requests it; the action runs synchronously, and
     * the return value tells whether it ran.
     */
    fun runIfCameraGranted(context: Context, action: () -> Unit): Boolean {
        val notGrantedPermissions = mutableListOf<String>()
        val permissions = arrayOf(Manifest.permission.CAMERA)
        permissions.forEach {
            if (ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED) {
                notGrantedPermissions.add(it)
            }
        }
        return (notGrantedPermissions.size == 0)
            .also {
                if (it) {
                    action.invoke()
                }
            }
    }

    /**
     * Requests only the media permissions still missing and returns false; once all are granted it
     * moves on to the media location step and returns that step's result.
     */
    fun requestMediaPermissions(activity: Activity): Boolean {
        val notGrantedPermissions = mutableListOf<String>()

        getMediaPermissions().forEach {
            if (ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED) {
                notGrantedPermissions.add(it)
            }
        }
        return if (notGrantedPermissions.size > 0) {
            ActivityCompat.requestPermissions(
                activity,
                notGrantedPermissions.toTypedArray(),
                18
            )
            false
        } else {
            requestLocationPermission(activity)
        }
    }

    fun requestLocationPermission(activity: Activity): Boolean {
        // Android 10+ 额外请求位置权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val notGrantedPermissions = mutableListOf<String>()

            // The list is filled unconditionally, so on Android 10 and later this always issues
            // the code-19 request and returns false; earlier versions return true.
            notGrantedPermissions.add(Manifest.permission.ACCESS_MEDIA_LOCATION)

            if (notGrantedPermissions.size > 0) {
                ActivityCompat.requestPermissions(
                    activity,
                    notGrantedPermissions.toTypedArray(),
                    19
                )
                return false
            }
        }
        return true
    }

    @JvmStatic
    @JvmOverloads
    fun hasMediaPermissions(
        context: Context,
        showPartialPermission: Boolean = true,
    ): Boolean {
        val notGrantedPermissions = mutableListOf<String>()

        // 检查媒体权限
        getMediaPermissions().forEach {
            if (ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED) {
                notGrantedPermissions.add(it)
            }
        }

        // Android 14+ 有部分权限时也返回 true
        if (showPartialPermission && AndroidVersion.isAtLeastU()) {
            val hasPartialPermission = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
            ) == PackageManager.PERMISSION_GRANTED
            if (hasPartialPermission) {
                notGrantedPermissions.clear()
            }
        }

        return notGrantedPermissions.isEmpty()
    }

    @JvmStatic
    fun getMediaPermissions(): Array<String> {
        // Branches are tested newest first, so the first match wins; only the last branch adds
        // storage write access.
        return when {
            AndroidVersion.isAtLeastU() -> {
                // Android 14+ 支持部分照片访问
                arrayOf(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                )
            }
            AndroidVersion.isAtLeastTiramisu() -> {
                arrayOf(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO
                )
            }
            AndroidVersion.isAtLeastR() -> {
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            }
            else -> {
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }
        }
    }

    /**
     * 打开应用设置页面（用于手动授权）
     */
    fun openAppSettings(activity: Activity) {
        // The package URI makes settings open this app's detail page; the result comes back under
        // code 20.
        val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", activity.packageName, null)
        }
        activity.startActivityForResult(intent, 20)
    }

    // 显示权限说明对话框
    fun showRationaleDialog(
        context: Context,
        text: Int = R.string.permission_rationale,
        action: () -> Unit,
    ) {
        // Not cancelable, so the dialog stays until the user answers; only a confirmation runs
        // action, through PermissionCallback.
        ConfirmDialog(context).apply {
            setContentText(text)
            setCancelable(false)
            listener = PermissionCallback(action)
            show()
        }
    }

    /**
     * The rationale dialog for callers that answer through a DialogInterface listener: confirming
     * calls it with BUTTON_POSITIVE.
     */
    @JvmStatic
    fun showPermissionDialog(activity: Activity, listener: DialogInterface.OnClickListener) =
        showRationaleDialog(activity) { listener.onClick(null, DialogInterface.BUTTON_POSITIVE) }

    fun isPermanentlyDenied(activity: Activity): Boolean {
        // Before any request shouldShowRequestPermissionRationale is also false, so the stored
        // flag keeps a never-asked user from counting as permanently denied.
        if (HomePageState.getInstance(activity).hasRequestedPermission().not()) {
            return false
        }

        val permissions = getMediaPermissions()
        var deniedCount = 0

        for (permission in permissions) {
            if (ContextCompat.checkSelfPermission(
                    activity,
                    permission
                ) == PackageManager.PERMISSION_DENIED &&
                !ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    permission
                )
            ) {
                deniedCount++
            }
        }

        // True only when every permission in the set is denied without rationale; with three
        // permissions and one granted, deniedCount is at most 2, so the result is false.
        return deniedCount > 0 && permissions.size == deniedCount
    }

    /**
     * Adapts a Kotlin lambda to ConfirmListener, running it on confirm.
     */
    private class PermissionCallback(
        private val action: () -> Unit,
    ) : ConfirmListener {
        override fun onConfirm() = action.invoke()
    }
}
