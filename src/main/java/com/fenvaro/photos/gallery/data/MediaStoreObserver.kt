/*
 * Watches for media store changes and asks the data source to reload everything, collapsing bursts
 * of changes into one call. Each onChange restarts a one-second timer on a main-looper handler.
 * When the timer fires, onReloadAll runs unless the shared selfChange flag is set at that moment.
 */
package com.fenvaro.photos.gallery.data

import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import util.DebugLog

/**
 * @ClassName:      MediaStoreObserver
 * @Description:     主要功能：媒体库改变时，提示页面更新
 */
class MediaStoreObserver(
    private val dataSourceContract: DataSourceContract,
    handler: Handler
) : ContentObserver(handler) {

    private val handler = Handler(Looper.getMainLooper(), ::handleReloadMessage)

    companion object {
        private const val MSG_RELOAD = 0b10000110
        // Shared by all instances, and checked when the delayed message is delivered rather than
        // when it is scheduled.
        private var selfChange = false
        fun setSelfChange(change: Boolean) {
            selfChange = change
        }
    }

    private fun handleReloadMessage(msg: Message): Boolean {
        if (msg.what == MSG_RELOAD && !selfChange) {
            dataSourceContract.onReloadAll()
            DebugLog.log(
                "MediaStoreObserver",
                "onReloadAll"
            )
        }
        return true
    }

    // Debounces bursts of media store changes into a single reload
    private fun scheduleReload() {
        with(handler) {
            removeMessages(MSG_RELOAD)
            // For example, three changes 300 ms apart yield one reload about one second after the
            // last.
            sendEmptyMessageDelayed(MSG_RELOAD, 1000)
        }
    }

    override fun onChange(selfChange: Boolean, uri: Uri?) {
        super.onChange(selfChange, uri)
        DebugLog.log(
            "MediaStoreObserver",
            "onChange: selfChange = ${Companion.selfChange}, uri = $uri"
        )
        scheduleReload()
    }
}
