/*
 * Bottom popup for picking a colour. A hue wheel feeds its hue to a picker view, and the picker
 * reports each colour back. Both views write into the CustomColorItem passed in, which keeps hue,
 * move x/y and colour and is handed to the listener on confirm. The popup spans the display width,
 * is 265 dp high and is anchored to the activity's decor view.
 */
package com.fenvaro.cutoutbackgroud.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;

import app.editor.style.CustomColorItem;
import com.fenvaro.cutoutbackgroud.view.BackgroundColorPickerView;
import com.fenvaro.cutoutbackgroud.view.ColorWheelView;

import util.DensityUtils;
import res.IdRes;
import res.LayoutRes;
import res.StyleRes;

public class ColorPopup extends PopupWindow implements View.OnClickListener {

    private final String tag = "ColorPopup";
    /**
     * Replaced by the constructor argument, which may be null; every later access checks for that.
     */
    private CustomColorItem initColor = new CustomColorItem();
    private View contentView;
    private View anchorView;
    private int width, position;
    private AppCompatImageView confirmButton, cancelButton;
    private BackgroundColorPickerView colorPickerView;
    private ColorWheelView colorWheelView;
    private ColorPopupListener listener;
    /**
     * The last colour the picker reported; 0 until it first reports.
     */
    private int color;

    public ColorPopup(Activity activity, int position, CustomColorItem color) {
        super(activity);
        this.initColor = color;
        this.position = position;
        anchorView = activity.getWindow().getDecorView();
        width = activity.getWindowManager().getDefaultDisplay().getWidth();
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(LayoutRes.COLOR_POPUP, null);
        setContentView(contentView);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setWidth(width);
        setHeight(DensityUtils.dp2px(activity, 265.0F));
        setBackgroundDrawable(new ColorDrawable());
        setAnimationStyle(StyleRes.POPUP_ANIMATION);
        initViews();
    }

    private void initViews() {
        confirmButton = contentView.findViewById(IdRes.CONFIRM);
        cancelButton = contentView.findViewById(IdRes.CANCEL);
        colorPickerView = contentView.findViewById(IdRes.COLOR_PICKER);
        colorWheelView = contentView.findViewById(IdRes.COLOR_WHEEL);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // A picker change copies move x/y and the colour into initColor only when the picker sends
        // a style. The listener hears every colour either way.
        colorPickerView.setOnColorChangedListener(new BackgroundColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color, CustomColorItem style) {
                ColorPopup.this.color = color;
                if (style != null && initColor != null) {
                    initColor.setMoveX(style.getMoveX());
                    initColor.setMoveY(style.getMoveY());
                    initColor.setColor(ColorPopup.this.color);
                }
                if (listener != null) {
                    listener.onColorChanged(color);
                }
            }
        });
        // A null start item leaves both views at their own defaults.
        if (initColor != null) {
            colorWheelView.setHue(initColor.getHue());
            colorPickerView.setInit(initColor);
        }
        // This listener is registered after the initial setHue, so that first hue does not pass
        // through it. Each later hue is stored in initColor and pushed to the picker, which keeps
        // the two views in step.
        colorWheelView.setOnColorChangedListener(new ColorWheelView.OnHueChangedListener() {
            @Override
            public void onHueChanged(float hue) {
                if (initColor != null) {
                    initColor.setHue(hue);
                }
                colorPickerView.setHue(hue);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // After either button the popup dismisses itself, whether or not a listener is set.
        if (id == IdRes.CONFIRM) {
            if (listener != null) {
                // Confirm hands back the same object the callbacks edited, which holds the colour
                // picked, for the listener to keep.
                listener.onCancel(initColor);
            }
            dismiss();

        } else if (id == IdRes.CANCEL) {
            if (listener != null) {
                // Cancel reports the position given at construction, for the listener to go back
                // to what the popup opened with.
                listener.onConfirm(position);
            }
            dismiss();
        }
    }

    public void setListener(ColorPopupListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the popup at the bottom edge of the decor view, with no offset.
     */
    public void show() {
        showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }

    public interface ColorPopupListener {
        void onConfirm(int position);

        void onCancel(CustomColorItem initColor);

        void onColorChanged(int color);
    }
}
