package com.fenvaro.photos.gallery.simple.ext

import android.content.Context
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/** Fades the view from one alpha to another in 300 ms. */
fun View.animateAlpha(from: Float, to: Float) {
    alpha = from
    animate().alpha(to).setDuration(300).start()
}

/** True when the system navigates by gestures rather than with a navigation bar. */
fun Context.isGestureNavigation(): Boolean =
    Settings.Secure.getInt(contentResolver, "navigation_mode", 0) == 2

/** A screen close to square (a tablet or an unfolded phone), where grids step columns differently. */
fun isSquare(context: Context): Boolean {
    val metrics = context.resources.displayMetrics
    val longSide = maxOf(metrics.widthPixels, metrics.heightPixels)
    val shortSide = minOf(metrics.widthPixels, metrics.heightPixels).coerceAtLeast(1)
    return longSide.toFloat() / shortSide < 1.4f
}

/** A media grid: rebinding a cell (a selection change) does not cross-fade it unless animate. */
fun configureRecyclerView(recyclerView: RecyclerView, animate: Boolean) {
    (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = animate
}

/** Whether the list takes part in its parent's nested scrolling. */
fun RecyclerView.configureScroll(nestedScrolling: Boolean) {
    isNestedScrollingEnabled = nestedScrolling
}

/** Hides the system bars while the detail screen shows media alone (fullScreen), shows them else. */
fun Fragment.updateBarsVisibility(fullScreen: Boolean) {
    val window = activity?.window ?: return
    val controller = WindowCompat.getInsetsController(window, window.decorView) ?: return
    if (fullScreen) {
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        controller.hide(WindowInsetsCompat.Type.systemBars())
    } else {
        controller.show(WindowInsetsCompat.Type.systemBars())
    }
}

/** Shows (or hides) the status bar of the fragment's screen. */
fun Fragment.updateStatusBarState(show: Boolean) {
    val window = activity?.window ?: return
    if (show) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    } else {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
}

/** Back from another screen: the status bar that a full-screen detail screen hid shows again. */
fun refreshAfterResult(fragment: Fragment, showStatusBar: Boolean) = fragment.updateStatusBarState(showStatusBar)
