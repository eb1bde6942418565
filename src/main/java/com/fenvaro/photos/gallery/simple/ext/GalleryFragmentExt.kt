package com.fenvaro.photos.gallery.simple.ext

import android.app.Activity
import android.content.Context
import android.net.Uri
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.ui.util.NightModeManager
import com.fenvaro.lib.photos.editor.EditorConfig
import com.fenvaro.photos.gallery.common.lib.ui.picker.GalleryPickerActivity
import com.fenvaro.photos.gallery.data.bean.MediaItem
import com.fenvaro.promotion.billing.BillingHelper

/** Opens the selected media in the editor's collage. */
fun Fragment.startCollage(items: List<MediaItem>) {
    val activity = activity ?: return
    EditorConfig.EditorBuilder(activity).apply {
        setImageUris(ArrayList<Uri>(items.map { it.uri() }))
        setEditorType("poster")
        setUseCutoutLib(true)
        setShowSetting(false)
    }.build().launch()
}

/** The context the gallery's popup menus use: the activity in the day or night popup theme. */
fun Activity.themedContext(): Context = ContextThemeWrapper(
    this,
    if (NightModeManager.getInstance(this).isNightMode()) {
        com.google.android.material.R.style.ThemeOverlay_MaterialComponents_Dark
    } else {
        com.google.android.material.R.style.ThemeOverlay_MaterialComponents_Light
    }
)

/** True for a fragment of the album picker, where albums are picked rather than opened. */
fun Fragment.isInPickerMode(): Boolean = activity is GalleryPickerActivity

/** Whether the list shows its scroll bar while scrolling. */
fun setFastScrollEnabled(recyclerView: RecyclerView, enabled: Boolean) {
    recyclerView.isVerticalScrollBarEnabled = enabled
}

/** Whether the user bought the app (no ads). */
fun Context.isPremium(): Boolean = BillingHelper.isPremium(this)
