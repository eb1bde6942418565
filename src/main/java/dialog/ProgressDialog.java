/*
 * Wraps a fixed layout whose title, count text and bar the caller drives by hand. The count text
 * is not derived from the bar, so callers set both.
 */
package dialog;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialog;

import photoeditor.plus.nuts.R;

/**
 * The progress of a long media operation (moving, copying, deleting): what is being done, a bar
 * and "done / total".
 */
public class ProgressDialog extends AppCompatDialog {
    private final TextView messageView;
    private final TextView progressView;
    private final ProgressBar progressBar;

    public ProgressDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_progress);
        // Back presses and outside taps do not close it, so the caller must dismiss it when the
        // work ends.
        setCancelable(false);
        // The views are looked up only after setContentView, since before it the dialog has no
        // content to search.
        messageView = findViewById(R.id.tv_title);
        progressView = findViewById(R.id.tv_count);
        progressBar = findViewById(R.id.progress_bar);
    }

    public void setMessage(@StringRes int message) {
        messageView.setText(message);
    }

    public void setProgressText(String text) {
        progressView.setText(text);
    }

    public int getMax() {
        return progressBar.getMax();
    }

    public void setMax(int max) {
        progressBar.setMax(max);
    }

    public int getProgress() {
        return progressBar.getProgress();
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }
}
