package com.fenvaro.photos.gallery.simple.widget.video

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer

/**
 * The detail screens' video sound, one per process: whether videos play with sound, applied to
 * the player of the video on screen; the attached activity's volume keys set the media volume.
 */
class PlayerController private constructor() {
    private var soundEnabled = true
    private var player: MediaPlayer? = null

    fun attach(activity: Activity) {
        activity.volumeControlStream = AudioManager.STREAM_MUSIC
    }

    /** The player of the video now on screen. */
    fun bind(player: MediaPlayer?) {
        this.player = player
        applyVolume()
    }

    fun setSoundEnabled(enabled: Boolean) {
        soundEnabled = enabled
        applyVolume()
    }

    fun setMuted(muted: Boolean) = setSoundEnabled(!muted)

    fun isPlaying(): Boolean = try {
        player?.isPlaying == true
    } catch (e: IllegalStateException) {
        false
    }

    private fun applyVolume() {
        val volume = if (soundEnabled) 1f else 0f
        try {
            player?.setVolume(volume, volume)
        } catch (e: IllegalStateException) {
            player = null
        }
    }

    companion object {
        private val instance = PlayerController()

        fun getInstance(context: Context): PlayerController = instance
    }
}
