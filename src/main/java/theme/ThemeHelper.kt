package theme

import android.content.Context
import app.ui.util.UiUtils
import com.fenvaro.photos.gallery.simple.GalleryAttrs

/**
 * The colour of the current gallery theme: its system bar colour.
 */
object ThemeHelper {
    fun getAttrColor(context: Context): Int = UiUtils.getAttrColor(context, GalleryAttrs.systemBarColor)
}
