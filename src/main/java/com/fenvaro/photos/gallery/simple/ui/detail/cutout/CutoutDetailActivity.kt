/*
 * Hosts the cutout detail fragment under its own light or dark theme. It builds that fragment from
 * any saved state and passes activity results on to it.
 */
package com.fenvaro.photos.gallery.simple.ui.detail.cutout

import android.content.Intent
import android.os.Bundle
import com.fenvaro.photos.gallery.simple.ThemeRes
import com.fenvaro.photos.gallery.simple.ui.detail.BaseDetailActivity
import com.fenvaro.photos.gallery.simple.ui.detail.DetailBaseFragment

class CutoutDetailActivity : BaseDetailActivity() {

    override fun createDetailFragment(savedInstanceState: Bundle?): DetailBaseFragment {
        return CutoutDetailFragment.newInstance(savedInstanceState)
    }

    override fun applyTheme(isDarkMode: Boolean) {
        if (isDarkMode) {
            setTheme(ThemeRes.CUTOUT_DARK)
        } else {
            setTheme(ThemeRes.CUTOUT_LIGHT)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each result reaches the fragment after the base class has handled it.
        mDetailFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a fresh launch calls showDetailFragment. A recreated activity has non-null saved
        // state and skips that call.
        if (savedInstanceState == null) {
            showDetailFragment()
        }
    }
}
