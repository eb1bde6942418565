/*
 * Builds an input dialog in code: two number fields side by side, filled in from the entry's
 * original size, under a title with Cancel and OK buttons. On OK each field is read and capped,
 * and the listener is called only when both values are positive.
 */
package app.layer;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.editor.style.IconItem;
import photoeditor.plus.nuts.R;

/**
 * Asks for the picture's own size (width and height in pixels, each at most maxSize), starting
 * from the entry's original size; OK hands the size to the listener.
 */
public class AspectRatioDialog {

    public interface OnSizeSelectedListener {
        void onSizeSelected(int width, int height);
    }

    private final Context context;
    private final int maxSize;
    private final IconItem item;
    /**
     * This may stay null. OK then closes the dialog without reporting anything.
     */
    private OnSizeSelectedListener listener;

    public AspectRatioDialog(Context context, int maxSize, IconItem item) {
        this.context = context;
        this.maxSize = maxSize;
        this.item = item;
    }

    public void setOnSizeSelectedListener(OnSizeSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        EditText width = sizeField(item.getOriginalWidth(), R.string.size_width);
        EditText height = sizeField(item.getOriginalHeight(), R.string.size_height);
        LinearLayout fields = new LinearLayout(context);
        fields.setOrientation(LinearLayout.HORIZONTAL);
        // A width of 0 with weight 1 splits the row equally between the two fields.
        fields.addView(width, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        fields.addView(height, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        new AlertDialog.Builder(context)
                .setTitle(R.string.size_title)
                .setView(fields)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    int w = read(width);
                    int h = read(height);
                    // An empty, unparsable or zero field reads as 0 and so blocks the callback.
                    // For example, a width of 800 with an empty height reports nothing.
                    if (w > 0 && h > 0 && listener != null) {
                        listener.onSizeSelected(w, h);
                    }
                })
                .show();
    }

    private EditText sizeField(float value, int hint) {
        EditText field = new EditText(context);
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        field.setHint(hint);
        // A zero or negative original size leaves the field empty so the hint shows. A size of
        // 1279.6 is rounded to 1280.
        if (value > 0) {
            field.setText(String.valueOf(Math.round(value)));
        }
        return field;
    }

    // The field's number, capped at maxSize; 0 when empty.
    private int read(EditText field) {
        String text = field.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            // With maxSize 4096, typing 5000 reads as 4096. A digit string too long for an int
            // throws and reads as 0.
            return Math.min(Integer.parseInt(text), maxSize);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
