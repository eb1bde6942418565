/*
 * Shows a bottom-anchored dialog for editing the label of one media item. The item arrives through
 * the fragment arguments, and its current label fills the input field when the view is created.
 * The done button passes the trimmed text first to the activity-scoped GalleryViewModel and then
 * to the optional listener. The cancel button only dismisses the dialog. The text watcher only
 * warns about length and never blocks input.
 */
package com.fenvaro.photos.gallery.common.lib.ui.detail

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import com.fenvaro.photos.gallery.common.lib.viewmodel.GalleryViewModel
import com.fenvaro.photos.gallery.data.bean.MediaItem
import res.IdResources
import res.LayoutResources
import res.StringResources

class AddLabelDialogFragment : DialogFragment(),
    View.OnClickListener, TextWatcher {
    companion object {
        /**
         * The item is stored under "args-items", and onCreate reads it back with the same key, so
         * both places must use one spelling.
         */
        fun newInstance(mediaItem: MediaItem): AddLabelDialogFragment {
            val args = Bundle()
            args.putParcelable("args-items", mediaItem)
            val fragment = AddLabelDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The listener is set through setListener and may be null, in which case saving still reaches
     * the view model.
     */
    private var listener: OnLabelListener? = null

    private var mediaItem: MediaItem? = null

    private val viewModel by activityViewModels<GalleryViewModel>()

    private lateinit var mInput: AppCompatEditText

    interface OnLabelListener {
        fun onLabelSaved(title: String)
    }

    fun setListener(listener: OnLabelListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, mediaItem stays null, so nothing is prefilled and done only
        // dismisses.
        arguments?.run {
            mediaItem = getParcelable("args-items")
        }
    }

    override fun onStart() {
        super.onStart()
        // This runs in onStart because the dialog window exists by then.
        setupWindow()
    }

    private fun setupWindow() {
        dialog?.window?.run {
            // The transparent background lets the layout's own background show, and the window is
            // stretched to full width at the bottom.
            setBackgroundDrawableResource(android.R.color.transparent)
            attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes?.gravity = Gravity.BOTTOM
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view =
            inflater.inflate(LayoutResources.add_label_dialog_fragment, container, false)
        mInput = view.findViewById(IdResources.detail_add_label_input)
        mInput.addTextChangedListener(this)
        val cancelBtn = view.findViewById<AppCompatImageView>(IdResources.label_cancel)
        cancelBtn.setOnClickListener(this)

        val doneBtn = view.findViewById<AppCompatImageView>(IdResources.label_done)
        doneBtn.setOnClickListener(this)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mInput.requestFocus()
        val imm =
            mInput.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Posting waits until the view is attached before asking for the keyboard, since the
        // request can be ignored earlier.
        mInput.post { imm.showSoftInput(mInput, 1) }

        mediaItem?.run {
            if (!TextUtils.isEmpty(label)) {
                mInput.setText(label)
                // This puts the cursor after the existing text, so the label "Beach" gives
                // selection 5.
                mInput.setSelection(label!!.length)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            IdResources.label_cancel -> {
                dismiss()
            }
            IdResources.label_done -> {
                // The dialog is dismissed before the label is saved. Input made only of spaces
                // trims to an empty title, which is still passed on.
                dismiss()
                mediaItem?.run {
                    mInput.text?.let { text ->
                        val title = text.toString().trim()
                        viewModel.addLabel(this, title)
                        listener?.onLabelSaved(title)
                    }
                }
            }
            else -> {}
        }
    }

    override fun afterTextChanged(s: Editable?) {
        // The context is null once the fragment is detached, and then no toast is shown.
        context?.let { context ->
            s?.let {
                // The toast fires on every edit while the length is 100 or more, so deleting from
                // 105 characters to 104 warns again.
                if (it.length >= 100) {
                    Toast.makeText(
                        context,
                        StringResources.shorter_than_100,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
