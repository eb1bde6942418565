package ui

import android.content.Context
import app.ui.util.UiUtils

/** The height of the status bar, in pixels. */
fun Context.screenStatusBarHeight(): Int = UiUtils.getStatusBarHeight(this)
