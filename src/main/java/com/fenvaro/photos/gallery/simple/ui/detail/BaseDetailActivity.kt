/*
 * Shows a media detail fragment in a full-screen activity and tells the caller how it closed.
 * onCreate sets the theme before the superclass runs and attaches the player. It then builds the
 * fragment from the launch extras; on recreation it uses the fragment the fragment manager
 * restored instead. Back press may show an interstitial ad, and the flag recording that is kept in
 * saved state so onResume can close the screen once the user returns. Lifecycle callbacks post
 * pause, restart and finish events on the default EventBus.
 */
package com.fenvaro.photos.gallery.simple.ui.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.ui.util.NightModeManager
import com.fenvaro.photos.gallery.data.GalleryOptions
import com.fenvaro.photos.gallery.simple.GalleryIds
import com.fenvaro.photos.gallery.simple.GalleryLayouts
import com.fenvaro.photos.gallery.simple.base.SimpleBaseActivity
import com.fenvaro.photos.gallery.simple.ext.setImmersiveMode
import com.fenvaro.photos.gallery.simple.widget.video.PlayerController
import com.fenvaro.promotion.ads.helper.AdsHelper
import event.ActivityPauseEvent
import event.ActivityRestartEvent
import event.DetailFinishEvent
import org.greenrobot.eventbus.EventBus

abstract class BaseDetailActivity : SimpleBaseActivity() {

    /**
     * Read from the launch extra "args-from-fragment"; while null, closing always reports
     * RESULT_CANCELED and skips the shared-element return.
     */
    private var fromFragment: String? = null

    /**
     * True when onCreate got a saved state; a recreated activity closes with a plain finish and no
     * animation.
     */
    private var recreated = false
    /**
     * True from onSaveInstanceState until the next onResume; sent along with DetailFinishEvent.
     */
    private var stateSaved = false

    private var showInterstitialAd: Boolean = false

    open val isDarkTheme: Boolean
        get() = NightModeManager.getInstance(this).isNightMode()

    abstract fun createDetailFragment(bundle: Bundle?): DetailBaseFragment

    abstract fun applyTheme(isDark: Boolean)

    protected lateinit var mDetailFragment: DetailBaseFragment

    /**
     * RESULT_OK with the current item and source tag only when both are non-null; for example, an
     * item shown with no "args-from-fragment" extra gives RESULT_CANCELED and an unanimated
     * finish.
     */
    override fun finishAfterTransition() {
        val mediaItem = mDetailFragment.currentItem2
        val intent = Intent()
        if (mediaItem != null && fromFragment != null) {
            intent.putExtra("key-result-shared", mediaItem)
            intent.putExtra("args-from-fragment", fromFragment)
            setResult(Activity.RESULT_OK, intent)
        } else {
            setResult(Activity.RESULT_CANCELED, intent)
        }
        if (fromFragment != null && !recreated) {
            super.finishAfterTransition()
        } else {
            finish()
            overridePendingTransition(0, 0)
        }
    }

    fun showDetailFragment() {
        supportFragmentManager.beginTransaction().apply {
            replace(GalleryIds.detailContainer, mDetailFragment)
            commit()
        }
    }

    /**
     * When the helper reports that an ad was shown, default back handling is skipped; the screen
     * then closes from onAdClosed or from onResume.
     */
    override fun onBackPressed() {
        // 关闭多媒体界面时可显示插屏广告
        showInterstitialAd = AdsHelper.getInstance(application)
            .showInterstitialAd(this, "", true, object :
                ads.AdDisplayCallback {
                override fun onAdShown() {
                }

                override fun onAdClosed() {
                    finishAfterTransition()
                }

            })
        if (!showInterstitialAd) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be applied before super.onCreate so the views inflate with it.
        val isDark = isDarkTheme
        applyTheme(isDark)
        super.onCreate(savedInstanceState)

        PlayerController.getInstance(applicationContext).attach(this)
        setContentView(GalleryLayouts.activityDetail)
        val extras = intent.extras
        extras?.let {
            fromFragment = it.getString("args-from-fragment")
        }
        mDetailFragment = createDetailFragment(extras)
        mDetailFragment.setupArguments(intent.extras)
        // After recreation, the fragment manager already holds the restored fragment, so it
        // replaces the new instance; the last DetailBaseFragment in the list wins.
        savedInstanceState?.let {
            supportFragmentManager.fragments.forEach { f ->
                if (f is DetailBaseFragment) {
                    mDetailFragment = f
                }
            }
        }
        // Styles 4 and 5 pass 0 as the second argument; every other style passes Int.MAX_VALUE.
        setImmersiveMode(
            isDark,
            if (GalleryOptions.getStyle() != 5 && GalleryOptions.getStyle() != 4) Int.MAX_VALUE else 0,
            systemUiVisibilityLight = !isLightNavigationBar()
        )

        recreated = savedInstanceState != null
    }

    /** A light navigation bar (dark buttons) goes with the light theme. */
    open fun isLightNavigationBar(): Boolean = !isDarkTheme

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Restores the ad flag so onResume can still close the screen after the process or
        // activity was recreated.
        showInterstitialAd = savedInstanceState.getBoolean("key-show-interstitial-ad")
    }

    override fun onResume() {
        super.onResume()
        stateSaved = false
        // Returning from the interstitial ad shown on back press closes the screen
        if (showInterstitialAd) {
            finishAfterTransition()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("key-show-interstitial-ad", showInterstitialAd)
        stateSaved = true
    }

    override fun onRestart() {
        super.onRestart()
        EventBus.getDefault().post(ActivityRestartEvent())
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().post(ActivityPauseEvent())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reports the source tag, which may be null, and whether state was saved before
        // destruction.
        EventBus.getDefault().post(DetailFinishEvent(fromFragment, stateSaved))
    }
}
