/*
 * A centered confirm/cancel dialog whose layout is inflated in init from getLayoutId, which
 * subclasses override to supply their own. Title and content start hidden and appear once setTitle
 * or setContentText is called. Confirm calls onConfirm, which forwards to listener, and then
 * cancels the dialog, while the cancel button only cancels it.
 */
package app.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.isVisible
import com.fenvaro.photos.gallery.simple.R
import listener.ConfirmListener
import app.ui.util.NightModeManager

open class ConfirmDialog(context: Context, themeId: Int = 0) : CenterDialog(context, themeId) {

    @LayoutRes
    open fun getLayoutId(): Int {
        return R.layout.dialog_confirm
    }

    protected val titleView: TextView
    private val contentView: TextView
    private val confirmView: TextView

    var listener: ConfirmListener? = null

    /**
     * cancel() also fires any cancel listener, so a cancel callback runs after a confirm as well.
     */
    private fun onConfirmClicked(v: View) {
        onConfirm()
        cancel()
    }

    private fun onCancelClicked(v: View) {
        cancel()
    }

    init {
        // The layout is inflated with a day or night theme depending on the current mode
        val themeWrapper = ContextThemeWrapper(
            context,
            if (NightModeManager.getInstance(context).isNightMode())
                R.style.DialogThemeNight
            else
                R.style.DialogThemeDay
        )
        // Cloning the inflater keeps the dialog's inflater but applies the day or night style to
        // the inflated views.
        val inflater = layoutInflater.cloneInContext(themeWrapper)
        val layoutView = inflater.inflate(getLayoutId(), null)
        titleView = layoutView.findViewById(R.id.title)
        contentView = layoutView.findViewById(R.id.content)
        confirmView = layoutView.findViewById(R.id.confirm)
        titleView.isVisible = false
        contentView.isVisible = false
        // The views are bound before setContentView so that overrides of setContentView, as in
        // CheckConfirmDialog, can use the inflated tree.
        setContentView(layoutView)
        val cancelView = layoutView.findViewById<View>(R.id.cancel)

        cancelView.setOnClickListener { v: View -> onCancelClicked(v) }
        confirmView.setOnClickListener { v: View -> onConfirmClicked(v) }
    }

    open fun onConfirm() {
        listener?.onConfirm()
    }

    fun setConfirmText(@StringRes textId: Int) {
        confirmView.setText(textId)
    }

    fun setContentText(@StringRes textId: Int) {
        contentView.setText(textId)
        if (!contentView.isVisible)
            contentView.isVisible = true
    }

    override fun setTitle(@StringRes textId: Int) {
        titleView.setText(textId)
        if (!titleView.isVisible) {
            titleView.isVisible = true
        }
    }
}
