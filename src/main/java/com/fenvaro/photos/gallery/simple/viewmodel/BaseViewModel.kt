/*
 * Base Android view model that turns data-loader callbacks into observable progress, signals
 * requests for more media permissions through a shared flow, and starts repository sync and reload
 * work. The inner listener builds a ProgressData when onProgress is called, changes it on page and
 * completion callbacks, and assigns that same object to progressData on a main-thread scope.
 * onProgress must come first, because the other callbacks use its lateinit object.
 */
package com.fenvaro.photos.gallery.simple.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.fenvaro.photos.gallery.data.DataLoadListener
import com.fenvaro.photos.gallery.simple.data.GalleryRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

import model.ProgressData

open class BaseViewModel(application: Application) : AndroidViewModel(application) {
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
    /**
     * With no replay and no buffer, a value emitted while nothing collects is dropped.
     */
    private val moreMediasFlow = MutableSharedFlow<Boolean>()
    val moreMediasPermissionFlow = moreMediasFlow.asSharedFlow()

    fun requestMoreMediasPermissions(isShowDialog: Boolean = false) {
        viewModelScope.launch {
            moreMediasFlow.emit(isShowDialog)
        }
    }

    val progressData: MutableLiveData<ProgressData> = MutableLiveData()

    inner class ProgressUpdateListener : DataLoadListener {
        private lateinit var progressData: ProgressData
        override fun onProgress(total: Int) {
            // Each onProgress call replaces the object, so a new load starts from fresh state.
            progressData = ProgressData(total)
            progressData.setLoading(true)
            notifyProgressChanged()
        }

        override fun onPageLoaded(page: Int) {
            progressData.setPageLoaded(page)
            progressData.setLoading(false)
            progressData.setCompleted(false)
            notifyProgressChanged()
        }

        override fun onComplete() {
            progressData.setCompleted(true)
            progressData.setLoading(false)
            notifyProgressChanged()
        }

        // Publishes the current progress to the view model's live data on the main-thread scope.
        private fun notifyProgressChanged() {
            scope.launch {
                this@BaseViewModel.progressData.value = progressData
            }
        }
    }

    protected val progressListener: DataLoadListener = ProgressUpdateListener()

    fun resetProgress() {
        // This sets the live data directly, so the listener's own object is unchanged, and it must
        // run on the main thread.
        progressData.value = ProgressData(0)
    }

    fun syncData() {
        viewModelScope.launch {
            // The repository is obtained on each call using the application context.
            val repository = GalleryRepository.obtain(getApplication())
            repository.syncData()
        }
    }

    open fun reloadAll() {
        viewModelScope.launch {
            val repository = GalleryRepository.obtain(getApplication())
            repository.onReloadAll()
        }
    }

}
