/*
 * Both methods write the message to Logcat at debug level under the given tag.
 */
package util

import android.util.Log

/**
 * The gallery's debug log.
 */
object DebugLog {
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
