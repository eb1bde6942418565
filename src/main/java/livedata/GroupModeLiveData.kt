package livedata

import androidx.lifecycle.MutableLiveData

/**
 * How the photo timeline groups its media (0 by day, 1 by month, 2 by year), shared by the
 * screens of the process.
 */
object GroupModeLiveData {
    private val instance = MutableLiveData<Int>()

    fun getInstance(): MutableLiveData<Int> = instance
}
