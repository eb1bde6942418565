package app.dialog

import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.view.ContextThemeWrapper
import app.ui.util.NightModeManager
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.StringRes
import com.fenvaro.photos.gallery.simple.R
import listener.InputListener

/**
 * A dialog that asks for a line of text (a new name), in the day or night dialog colours:
 * confirming passes the text to the listener once the listener accepts it, and closes the dialog;
 * cancel closes it.
 */
class InputDialog(context: Context) : CenterDialog(context) {
    private val titleView: TextView
    private val inputView: EditText
    private var listener: InputListener? = null

    init {
        val theme = if (NightModeManager.getInstance(context).isNightMode()) R.style.DialogThemeNight else R.style.DialogThemeDay
        val view = LayoutInflater.from(ContextThemeWrapper(context, theme)).inflate(R.layout.dialog_input, null)
        titleView = view.findViewById(R.id.title)
        inputView = view.findViewById(R.id.input)
        view.findViewById<TextView>(R.id.cancel).setOnClickListener { cancel() }
        view.findViewById<TextView>(R.id.confirm).setOnClickListener {
            val text = inputView.text.toString()
            if (listener?.onValidate(text) != false) {
                listener?.onConfirm(text)
                dismiss()
            }
        }
        setContentView(view)
    }

    fun setInputText(text: String) {
        inputView.setText(text)
        inputView.setSelection(text.length)
    }

    override fun setTitle(@StringRes titleId: Int) {
        titleView.setText(titleId)
    }

    fun setInputListener(listener: InputListener?) {
        this.listener = listener
    }
}
