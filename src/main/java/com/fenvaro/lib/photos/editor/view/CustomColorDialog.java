/*
 * Keeps its own CustomColorItem, copied from the one passed in, in step with three seek bars. The
 * colour is built only from that item, so the preview, the colour reported on OK and the state
 * handed back all come from the same numbers. The caller's item is only read, and changes reach
 * the caller only through the listener. OK passes the dialog's own item, and Clear passes -1 as
 * the position.
 */
package com.fenvaro.lib.photos.editor.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import app.editor.callback.EditorController;
import app.editor.style.CustomColorItem;
import photoeditor.plus.nuts.R;

/**
 * Picks a custom colour by hue, saturation (moveX) and brightness (moveY), starting from the
 * given CustomColorItem, with a preview; OK reports the colour and the picker state, Clear reports
 * that the custom colour was dropped.
 */
public class CustomColorDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

    public interface OnColorPickedListener {
        void onColorPicked(int color, CustomColorItem customColorItem);

        void onColorCleared(int position);
    }

    /**
     * Without a colorItem, the picker starts from CustomColorItem's own defaults.
     */
    private final CustomColorItem item = new CustomColorItem();
    private final EditorController.BackgroundMode style;
    private OnColorPickedListener listener;
    private SeekBar hue;
    private SeekBar saturation;
    private SeekBar brightness;
    private View preview;

    public CustomColorDialog(Activity activity, CustomColorItem colorItem, EditorController.BackgroundMode style) {
        super(activity);
        this.style = style;
        if (colorItem != null) {
            item.setHue(colorItem.getHue());
            item.setMoveX(colorItem.getMoveX());
            item.setMoveY(colorItem.getMoveY());
        }
    }

    public void setOnColorSelectedListener(OnColorPickedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_dialog_custom_color);
        if (style == EditorController.BackgroundMode.WHITE) {
            findViewById(R.id.editor_custom_color_root).setBackgroundColor(Color.WHITE);
        }
        preview = findViewById(R.id.editor_custom_color_preview);
        hue = findViewById(R.id.editor_custom_color_hue);
        saturation = findViewById(R.id.editor_custom_color_saturation);
        brightness = findViewById(R.id.editor_custom_color_brightness);
        // Hue is held in degrees, and saturation and brightness as 0 to 1, so those two are scaled
        // to whole-number progress: 0.25 becomes 25.
        hue.setProgress(Math.round(item.getHue()));
        saturation.setProgress(Math.round(item.getMoveX() * 100));
        brightness.setProgress(Math.round(item.getMoveY() * 100));
        hue.setOnSeekBarChangeListener(this);
        saturation.setOnSeekBarChangeListener(this);
        brightness.setOnSeekBarChangeListener(this);
        // The listeners were attached after the progress was set, so nothing has drawn the preview
        // yet; this call draws it.
        updatePreview();
        findViewById(R.id.editor_custom_color_ok).setOnClickListener(v -> {
            if (listener != null) listener.onColorPicked(currentColor(), item);
            dismiss();
        });
        findViewById(R.id.editor_custom_color_clear).setOnClickListener(v -> {
            if (listener != null) listener.onColorCleared(-1);
            dismiss();
        });
    }

    private int currentColor() {
        // The modulo maps a hue of 360 back to 0, both red, keeping the hue in the range
        // HSVToColor expects.
        return Color.HSVToColor(new float[]{item.getHue() % 360f, item.getMoveX(), item.getMoveY()});
    }

    private void updatePreview() {
        preview.setBackgroundColor(currentColor());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == hue) {
            item.setHue(progress);
        } else if (seekBar == saturation) {
            // Progress 50 becomes 0.5, and progress 100 is full saturation.
            item.setMoveX(progress / 100f);
        } else {
            // Any bar that is neither hue nor saturation is taken as brightness.
            item.setMoveY(progress / 100f);
        }
        updatePreview();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
