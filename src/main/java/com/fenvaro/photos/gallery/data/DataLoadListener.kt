/*
 * Listener for image and video loading; only onComplete must be implemented.
 */
package com.fenvaro.photos.gallery.data

/**
 * @ClassName:      DataLoadListener
 * @Description:    图片，视频加载监听
 */
interface DataLoadListener {
    fun onProgress(progress: Int) {}
    fun onPageLoaded(position: Int) {}
    fun onComplete()
}
