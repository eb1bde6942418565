/*
 * Fragment helpers that add or replace a fragment in a container through the activity's transact
 * extension, and a helper that lays the window out behind the system bars. setImmersiveMode builds
 * its systemUiVisibility flags from the current value, sets status and navigation bar icon shades,
 * and colours both bars from arguments or the theme. On API 28 and up, it also extends content
 * into short-edge display cutouts.
 */
package com.fenvaro.photos.gallery.simple.ext

import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.fenvaro.photos.gallery.simple.GalleryAttrs
import app.ui.util.UiUtils

fun AppCompatActivity.addFragment(
    fragment: Fragment,
    layoutId: Int,
    fragmentTag: String?,
    addToBackStack: Boolean = true,
    isExecPendingActions: Boolean = true
) {
    supportFragmentManager.transact(isExecPendingActions) {
        add(layoutId, fragment, fragmentTag)
        // The this. prefix makes the call go to the transaction's method rather than to the
        // Boolean parameter of the same name; null means the back stack entry has no name.
        if (addToBackStack) this.addToBackStack(null)
    }
}

fun AppCompatActivity.replaceFragment(
    fragment: Fragment,
    layoutId: Int,
    fragmentTag: String?,
    addToBackStack: Boolean = true,
    isExecPendingActions: Boolean = true
) {
    supportFragmentManager.transact(isExecPendingActions) {
        replace(layoutId, fragment, fragmentTag)
        if (addToBackStack) this.addToBackStack(null)
    }
}


@Suppress("DEPRECATION")
fun AppCompatActivity.setImmersiveMode(
    systemUiVisibilityDark: Boolean,
    statusBarBg: Int = Int.MAX_VALUE,
    isLayoutHide: Boolean = false,
    systemUiVisibilityLight: Boolean = systemUiVisibilityDark,
    naviBarBg: Int = Int.MAX_VALUE
) {
    window.apply {
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        // Starts from the current flags, so bits this function does not touch are kept.
        var option = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        // false adds LAYOUT_HIDE_NAVIGATION so content lays out behind the navigation bar; true
        // clears that bit.
        if (!isLayoutHide) {
            option = option or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        } else {
            option = option and View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION.inv()
        }
        option = option or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // Dark true clears LIGHT_STATUS_BAR, giving light status icons; false sets it, giving dark
        // icons.
        option =
            if (systemUiVisibilityDark) option and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv() else option or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // LIGHT_NAVIGATION_BAR exists only from API 26; systemUiVisibilityLight follows the same
        // rule as the dark flag does for the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            option =
                if (systemUiVisibilityLight) option and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv() else option or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        }
        decorView.systemUiVisibility = option
        // Without this flag the window does not draw the bar backgrounds, and the two colours set
        // below would not show.
        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Int.MAX_VALUE selects the theme's bar color
        val color = UiUtils.getAttrColor(this@setImmersiveMode, GalleryAttrs.systemBarColor)
        navigationBarColor = if (naviBarBg == Int.MAX_VALUE) color else naviBarBg
        statusBarColor = if (statusBarBg == Int.MAX_VALUE) color else statusBarBg
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            with(attributes) {
                layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                // Assigning the attributes back is what applies the changed cutout mode to the
                // window.
                attributes = this
            }
    }
}
