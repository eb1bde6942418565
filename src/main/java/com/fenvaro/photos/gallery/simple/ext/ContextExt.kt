package com.fenvaro.photos.gallery.simple.ext

import android.content.Context

/** A device whose smallest width is at least 600dp. */
fun Context.isTablet(): Boolean = resources.configuration.smallestScreenWidthDp >= 600
