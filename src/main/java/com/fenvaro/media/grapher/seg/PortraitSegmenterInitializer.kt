/*
 * Registers an App Startup initializer that copies the bundled segmentation model from assets into
 * the app's files directory on the IO dispatcher, unless a DataStore flag marks it as already
 * done. The flag stores whether the copy succeeded, so a failed copy is tried again on a later
 * start.
 */
package com.fenvaro.media.grapher.seg

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.startup.Initializer
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

// 自定义 Startup 初始化器    
class PortraitSegmenterInitializer : Initializer<Unit> {

    // Copies the segmentation model from assets into the files directory once, recording the outcome.
    override fun create(context: Context) {
        // create returns before the copy finishes, so code that opens the model file cannot assume
        // it exists yet.
        CoroutineScope(Dispatchers.IO).launch {
            val isInit = context.portraitSegDataStore.data.map { it[PortraitSegmenter.initKey] ?: false }.first()
            if (!isInit) {
                val result = runCatching {
                    context.assets.open("human_seg_modnet_hrnet_w18_opt_int8.nb").use { istream ->
                        FileOutputStream(context.filesDir.absolutePath + "/human_seg_modnet_hrnet_w18_opt_int8.nb").use { ostream ->
                            val buffer = ByteArray(1024)
                            // Reads in 1 KB chunks until read returns -1 at the end of the asset,
                            // and writes only the bytes actually read.
                            while (true) {
                                val read = istream.read(buffer)
                                if (read == -1) break
                                ostream.write(buffer, 0, read)
                            }
                            ostream.flush()
                        }
                    }
                }
                context.portraitSegDataStore.edit { it[PortraitSegmenter.initKey] = result.isSuccess }
            }
        }
    }


    /**
     * No other initializer needs to run before this one.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }

    companion object
}
