package utils

import android.app.Application
import android.content.Context

/** The application this context belongs to, or null for a context outside one. */
fun Context.findApplication(): Application? = applicationContext as? Application
