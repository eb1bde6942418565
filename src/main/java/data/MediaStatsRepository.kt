package data

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import sort.SortManager

/**
 * The album grid's settings (spans and order) shared by the album screens; each screen starts
 * from its own until settings are published here.
 */
object MediaStatsRepository {
    private val mediaStats = MutableLiveData<SortManager?>()

    fun getMediaStatsLiveData(): LiveData<SortManager?> = mediaStats
}
