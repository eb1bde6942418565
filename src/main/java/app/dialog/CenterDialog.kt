/*
 * A Dialog base that centers its window when started: on tablets the width comes from a dimension
 * resource, otherwise it fills the width, and height always wraps the content.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import com.fenvaro.photos.gallery.simple.R
import com.fenvaro.photos.gallery.simple.ext.isTablet

open class CenterDialog @JvmOverloads constructor(context: Context, themeId: Int = 0) : Dialog(context, themeId) {

    override fun onStart() {
        super.onStart()
        window?.setGravity(Gravity.CENTER)
        val layoutWidth = if (context.isTablet())
            context.resources.getDimensionPixelSize(R.dimen.center_dialog_width)
        else
            ViewGroup.LayoutParams.MATCH_PARENT
        window?.setLayout(layoutWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun show() {
        super.show()
        // Clearing the decor background leaves only the layout's own background visible.
        window?.decorView?.setBackgroundResource(0)
    }
}
