/*
 * A confirm-style dialog whose look comes entirely from constructor arguments, applied to the
 * inflated layout in onCreate. The buttons only forward to OnTipClickListener. Without a listener
 * they do nothing, and the dialog stays up unless it is cancelable.
 */
package com.fenvaro.lib.photos.editor.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import photoeditor.plus.nuts.R;

/**
 * A tip with a title, a message, and cancel / confirm buttons that report to the listener (the
 * dialog stays open until the listener dismisses it). The colours are given by the caller; an
 * optional check box shows checkText.
 */
public class TipDialog extends AppCompatDialog {

    public interface OnTipClickListener {
        void onCancel();

        void onConfirm();
    }

    private final int backgroundColor;
    private final int textColor;
    private final String title;
    private final String content;
    private final boolean showCheckBox;
    private final boolean checked;
    private final String checkText;
    private final int confirmTextColor;
    /**
     * Can be set or replaced after the dialog is shown, because the click handlers read it at
     * click time.
     */
    private OnTipClickListener listener;

    public TipDialog(Context context, int backgroundColor, int textColor, String title, String content,
                     boolean showCheckBox, boolean checked, String checkText, int confirmTextColor,
                     boolean cancelable) {
        super(context);
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.title = title;
        this.content = content;
        this.showCheckBox = showCheckBox;
        this.checked = checked;
        this.checkText = checkText;
        this.confirmTextColor = confirmTextColor;
        // With false, neither the back key nor a touch outside closes the dialog.
        setCancelable(cancelable);
    }

    public void setOnTipClickListener(OnTipClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the request throws.
        supportRequestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tip);
        // A transparent window lets only the layout's own background, set next from
        // backgroundColor, show.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        findViewById(R.id.ll_tip_dialog).setBackgroundColor(backgroundColor);
        TextView titleView = findViewById(R.id.tv_tip_title);
        titleView.setText(title);
        titleView.setTextColor(textColor);
        // An empty or null title hides the title row rather than leaving a blank gap.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        TextView contentView = findViewById(R.id.tv_tip_content);
        contentView.setText(content);
        contentView.setTextColor(textColor);
        CheckBox checkBox = findViewById(R.id.cb_tip);
        // GONE rather than INVISIBLE, so a hidden check box takes no space.
        checkBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
        checkBox.setText(checkText);
        checkBox.setTextColor(textColor);
        checkBox.setChecked(checked);
        TextView cancel = findViewById(R.id.tv_tip_cancel);
        cancel.setTextColor(textColor);
        cancel.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
        TextView confirm = findViewById(R.id.tv_tip_confirm);
        // Only the confirm button gets its own colour; cancel uses textColor like the rest.
        confirm.setTextColor(confirmTextColor);
        confirm.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm();
            }
        });
    }
}
