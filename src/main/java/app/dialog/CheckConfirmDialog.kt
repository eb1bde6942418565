/*
 * A ConfirmDialog variant with a check box: it supplies its own layout, picks the title and
 * content text from initialChecked in onCreate, tracks the box state through a change listener and
 * reports that state to the listener's onConfirmChecked instead of onConfirm.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.core.view.isVisible
import com.fenvaro.photos.gallery.simple.R

class CheckConfirmDialog(
    private val initialChecked: Boolean = false,
    context: Context,
    themeId: Int = 0
) : ConfirmDialog(context, themeId) {

    private var checkBox: CheckBox? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_check_confirm
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(
            if (initialChecked) {
                R.string.confirm_text
            } else {
                R.string.title_text
            }
        )
        setContentText(if (initialChecked) R.string.checked_text else R.string.confirm_text)
        checkBox?.isVisible = initialChecked
    }

    override fun onConfirm() {
        listener?.onConfirmChecked(checked)
    }

    /**
     * ConfirmDialog's init calls this override, so the check box is looked up in the inflated view
     * before the base class installs it.
     */
    override fun setContentView(view: View) {
        checkBox = view.findViewById(R.id.check_box)
        checkBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            onCheckChanged(buttonView, isChecked)
        }
        super.setContentView(view)
    }

    private var checked = true

    private fun onCheckChanged(buttonView: CompoundButton, isChecked: Boolean) {
        checked = isChecked
    }

}
