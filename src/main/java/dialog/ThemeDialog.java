/*
 * The constructor only stores the current index and the dark flag. onCreate builds the window,
 * colours the views and wires the three buttons, whose order in ids is the index the listener
 * receives.
 */
package dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import photoeditor.plus.nuts.R;

/**
 * Lets the user pick the app theme: 0 follows the system, 1 is white, 2 is dark. The current
 * choice is checked; a tap reports the index and closes the dialog. Its colours follow isDark.
 */
public class ThemeDialog extends AppCompatDialog {

    public interface OnThemeSelectedListener {
        void onThemeSelected(int index);
    }

    private final int selectedIndex;
    private final boolean isDark;
    private OnThemeSelectedListener listener;

    public ThemeDialog(Context context, int selectedIndex, boolean isDark) {
        super(context);
        this.selectedIndex = selectedIndex;
        this.isDark = isDark;
    }

    public void setOnThemeSelectedListener(OnThemeSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, since a window feature cannot be requested once
        // content is added.
        supportRequestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_theme);
        // A transparent window lets only the layout's own background colour show, and that colour
        // follows isDark.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int background = getContext().getResources().getColor(isDark ? R.color.setting_option_dark : R.color.white);
        int foreground = getContext().getResources().getColor(isDark ? R.color.white : R.color.black);
        findViewById(R.id.ll_theme_dialog).setBackgroundColor(background);
        ((TextView) findViewById(R.id.tv_theme_dialog_title)).setTextColor(foreground);
        // The array order fixes the mapping: follow system is 0, white is 1, dark is 2.
        int[] ids = {R.id.rb_theme_follow, R.id.rb_theme_white, R.id.rb_theme_dark};
        for (int i = 0; i < ids.length; i++) {
            RadioButton button = findViewById(ids[i]);
            button.setTextColor(foreground);
            // A selectedIndex outside 0 to 2 leaves every button unchecked.
            button.setChecked(i == selectedIndex);
            final int index = i;
            // The listener is read at tap time, so one set after the dialog is shown is still
            // called. Without a listener, the tap just closes the dialog.
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onThemeSelected(index);
                }
                dismiss();
            });
        }
    }
}
