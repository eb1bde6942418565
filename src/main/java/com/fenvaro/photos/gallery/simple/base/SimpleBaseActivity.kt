/*
 * Base activity for the gallery screens that handles media permissions, window flags and screen
 * orientation. onCreate reads the full-screen extra, warms the repository when media access is
 * already granted, and while resumed collects the view model's moreMediasPermissionFlow to show a
 * dialog or ask for access. Results arrive in onRequestPermissionsResult and onActivityResult, and
 * every path that ends with access in place calls onPermissionsReady, which by default reloads the
 * shared view model. onStart then sets the window's full-screen flag from the current orientation
 * and from fullScreen, so that field has to be read in onCreate first.
 */
package com.fenvaro.photos.gallery.simple.base

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.TypedArray
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import util.AndroidVersion
import app.prefs.HomePageState
import app.ui.util.PermissionHelper
import app.ui.util.UiUtils
import app.ui.util.showPermissionDialog
import com.fenvaro.photos.gallery.data.GalleryOptions
import com.fenvaro.photos.gallery.simple.SimpleGallery
import com.fenvaro.photos.gallery.simple.data.GalleryRepository
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailActivity
import com.fenvaro.photos.gallery.simple.viewmodel.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class SimpleBaseActivity : AppCompatActivity() {

    /** 全面屏模式 */
    private var fullScreen = false
    /**
     * Portrait until the first onStart calls updateOrientation.
     */
    private var orientation = Configuration.ORIENTATION_PORTRAIT

    /** 子类共用的 ViewModel */
    private val viewModel by viewModels<BaseViewModel>()

    /**
     * 通过反射将 mActivityInfo 的方向重置为未指定
     **/
    @SuppressLint("DiscouragedPrivateApi")
    private fun fixActivityOrientation() {
        // Called only on Android 8.0 for translucent or floating windows, before super.onCreate.
        // Android 8.0 throws when such an activity has a fixed orientation, so the private
        // ActivityInfo is set to unspecified. If reflection fails, the error is printed and the
        // declared orientation stays.
        try {
            val field = Activity::class.java.getDeclaredField("mActivityInfo")
            field.isAccessible = true
            val o = field.get(this) as ActivityInfo
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            field.isAccessible = false
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun updateOrientation(): Int {
        // Read from the live configuration on every onStart, so a rotation since the last start is
        // picked up.
        orientation = resources.configuration.orientation
        return orientation
    }


    @SuppressLint("PrivateApi")
    private fun isTranslucentOrFloating(): Boolean {
        var isTranslucentOrFloating = false
        var ta: TypedArray? = null
        // Reads the hidden Window styleable array, obtains the theme's values for it and passes
        // them to the hidden static ActivityInfo.isTranslucentOrFloating. If any of these steps
        // fails, the result stays false and onCreate skips the orientation reset.
        try {
            val styleableRes =
                Class.forName("com.android.internal.R\$styleable").getField("Window")[null] as IntArray
            ta = obtainStyledAttributes(styleableRes)
            val m = ActivityInfo::class.java.getMethod(
                "isTranslucentOrFloating",
                TypedArray::class.java
            )
            m.isAccessible = true
            isTranslucentOrFloating = m.invoke(null, ta) as Boolean
            m.isAccessible = false
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Recycling in finally returns the TypedArray even when the invoke throws. ta is still
            // null if obtaining it never ran.
            ta?.recycle()
        }
        return isTranslucentOrFloating
    }


    /** 0 固定竖屏，2 跟随用户方向，其它值保持当前方向 */
    fun setOrientationMode(orientationMode: Int) {
        // Android 8.0 is skipped, in step with the translucent-window handling in onCreate. For
        // example, mode 0 gives portrait and 2 gives user rotation, while 1 assigns the current
        // requestedOrientation back, so nothing changes.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = when (orientationMode) {
                0 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                2 -> ActivityInfo.SCREEN_ORIENTATION_USER
                else -> {
                    requestedOrientation
                }
            }
        }
    }


    /**
     * 检查媒体权限，33+ 未授权时发起申请。
     * @return true=已就绪
     */
    protected fun checkAndRequestPermissions(): Boolean {
        // From 33 on this only checks the grant. Below 33 the Boolean returned by
        // PermissionHelper.requestMediaPermissions becomes the ready flag.
        val hasMedia = if (AndroidVersion.isAtLeastTiramisu()) {
            PermissionHelper.hasMediaPermissions(this)
        } else {
            PermissionHelper.requestMediaPermissions(this);
        }
        if (hasMedia) {
            onPermissionsReady()
        } else {
            // Only 33+ asks from here, with request code 21, whose result is handled in
            // onRequestPermissionsResult. Below 33 a false flag leads to nothing further in this
            // method.
            if (AndroidVersion.isAtLeastTiramisu()) {
                requestPermissions(PermissionHelper.getMediaPermissions(), 21)
            }
        }
        // onActivityResult relies on this being true only when access is in place.
        return hasMedia
    }

    protected val isFullScreenMode: Boolean get() = fullScreen

    /** Prepares the screen's media: checks media access and asks for it where it is missing. */
    protected fun doInit() {
        checkAndRequestPermissions()
    }

    /** The window as the screen's options ask: full screen hides the status bar. */
    protected fun applyWindowSettings() {
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    /** Before Android 11 the screen is laid out under a translucent status bar. */
    fun applyLegacyWindowStyle() {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }

    /** Asks for access to more media (showing the permission dialog when it helps). */
    fun permissionRequester(): BaseViewModel = viewModel

    /**
     * Hook for subclasses. Every grant path in this class ends here, so an override that skips
     * super also skips the reload.
     */
    open fun onPermissionsReady() {
        viewModel.reloadAll()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For request code 20, a true check already ran onPermissionsReady inside
        // checkAndRequestPermissions. The hook therefore runs twice here: once before the gallery
        // launch and once after it.
        when (requestCode) {
            20 -> {
                if (checkAndRequestPermissions()) {
                    if (GalleryOptions.isEnabled()) {
                        SimpleGallery.getInstance().launchGallery(this)
                    }
                    onPermissionsReady()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The orientation reset has to come before super.onCreate, because Android 8.0 checks a
        // translucent activity's orientation there.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating())
            fixActivityOrientation()
        super.onCreate(savedInstanceState)
        // 已获权限则预热仓库
        if (PermissionHelper.hasMediaPermissions(this)) {
            // Launched in lifecycleScope, so the call is cancelled if the activity is destroyed
            // first.
            lifecycleScope.launch(Dispatchers.Main) {
                GalleryRepository.obtain(applicationContext)
            }
        }

        intent?.extras?.let {
            // A missing key reads as false, and an intent without extras leaves fullScreen at
            // false.
            fullScreen = it.getBoolean("key-full-screen")
        }

        // 在 RESUMED 状态下监听权限事件，按需弹窗或申请权限
        lifecycleScope.launch {
            // Collection is cancelled each time the activity leaves RESUMED and starts again on
            // the next resume.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // A dialog is shown when blocked is true and the rationale is unavailable for
                // either images or video. For example, blocked with a rationale for images but not
                // for video gives the dialog. Otherwise a permanent denial gives the dialog with
                // true, and anything else asks again with code 21.
                viewModel.moreMediasPermissionFlow.collect { blocked ->
                    if (blocked && (!ActivityCompat.shouldShowRequestPermissionRationale(
                            this@SimpleBaseActivity,
                            Manifest.permission.READ_MEDIA_IMAGES
                        ) || !ActivityCompat.shouldShowRequestPermissionRationale(
                            this@SimpleBaseActivity,
                            Manifest.permission.READ_MEDIA_VIDEO
                        ))
                    ) {
                        showPermissionDialog(PermissionHelper.isPermanentlyDenied(this@SimpleBaseActivity))
                    } else {
                        if (PermissionHelper.isPermanentlyDenied(this@SimpleBaseActivity)) {
                            showPermissionDialog(true)
                        } else {
                            requestPermissions(
                                PermissionHelper.getMediaPermissions(),
                                21
                            )
                        }
                    }
                }
            }
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // For request code 18, a denial still allowing a rationale goes to denied and any
            // other denial goes to deniedStatus. One deniedStatus entry is enough to send the user
            // to app settings. An empty grantResults fills neither list and falls through to the
            // all-granted branch.
            18 -> {
                // 区分可再次说明的权限与不再询问的权限
                val denied = java.util.ArrayList<String>()
                val deniedStatus = java.util.ArrayList<String>()
                for (i in grantResults.indices) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            denied.add(permissions[i])
                        } else {
                            deniedStatus.add(permissions[i])
                        }
                    }
                }
                if (deniedStatus.size > 0) {
                    PermissionHelper.showRationaleDialog(this) {
                        PermissionHelper.openAppSettings(this)
                    }
                } else if (denied.size > 0) {
                    PermissionHelper.showRationaleDialog(this) {
                        checkAndRequestPermissions()
                    }
                } else {
                    // When no permission was denied, the request still goes on only if
                    // PermissionHelper.requestLocationPermission returns true. Then the gallery is
                    // launched when enabled, and onPermissionsReady runs.
                    if (PermissionHelper.requestLocationPermission(this)) {
                        if (GalleryOptions.isEnabled()) {
                            SimpleGallery.getInstance().launchGallery(this)
                        }
                        onPermissionsReady()
                    }
                }
            }
            // The grant results are not read here: it launches the gallery when enabled and runs
            // onPermissionsReady.
            19 -> {
                if (GalleryOptions.isEnabled()) {
                    SimpleGallery.getInstance().launchGallery(this)
                }
                onPermissionsReady()
            }
            21 -> {
                // This branch is entered only when images and video are both denied. If either one
                // is granted, the else branch runs onPermissionsReady.
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.READ_MEDIA_IMAGES
                    ) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.READ_MEDIA_VIDEO
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // 在 API 34+ 上检查部分授予状态
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE &&
                        ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                        ) == PackageManager.PERMISSION_GRANTED
                    ) {
                        // On 34+ a partial grant to user-selected media counts as ready.
                        onPermissionsReady()
                    } else {
                        // Counts the denied entries that can still show a rationale. For example,
                        // two results both denied with a rationale give 2 == size, so the flag is
                        // recorded. If one was denied permanently the count is 1, which is not 2,
                        // so nothing is recorded. An empty array gives 0, which also records
                        // nothing.
                        var countBlock = 0
                        grantResults.forEachIndexed { it, _ ->
                            if (grantResults[it] != PackageManager.PERMISSION_GRANTED) {
                                val shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(
                                    this,
                                    permissions[it]
                                )
                                if (shouldShow) countBlock++
                            }
                        }
                        // 所有权限都被拒绝且仍可再次说明时记录状态
                        if (countBlock>0 && countBlock == grantResults.size) {
                            HomePageState.getInstance(this@SimpleBaseActivity).setPermissionDenied(true)
                        }
                    }
                } else {
                    onPermissionsReady()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        val updateOrientation = updateOrientation()
        // Landscape always gets the full-screen flag, while portrait clears it before the
        // fullScreen check below can add it back.
        if (Configuration.ORIENTATION_LANDSCAPE== updateOrientation)
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        else
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            // Screens other than BaseDetailActivity are padded at the top by the status bar
            // height. setPadding replaces the old values, so repeated onStart calls don't add up.
            if (this !is BaseDetailActivity) {
                UiUtils.getStatusBarHeight(this).let {
                    window?.decorView?.setPadding(0, it, 0, 0)
                }
            }
        }
    }
}
