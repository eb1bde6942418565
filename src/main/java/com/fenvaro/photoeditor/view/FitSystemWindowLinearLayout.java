/*
 * LinearLayout that registers its own window insets listener while it is constructed and asks for
 * the system bars. On API 30 and above it shows them through the window's insets controller, but
 * only when the context is an Activity. Below 30 it sets the stable fullscreen layout flags
 * instead. The listener passes the insets through processInsets and returns the result.
 */
package com.fenvaro.photoeditor.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

public class FitSystemWindowLinearLayout extends LinearLayout {

    public FitSystemWindowLinearLayout(Context context) {
        // Both shorter constructors chain down to the three-argument one, so setupForInsets runs
        // once however the view is created.
        this(context, null);
    }

    public FitSystemWindowLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FitSystemWindowLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupForInsets(context);
    }

    private void setupForInsets(Context context) {
        ViewCompat.setOnApplyWindowInsetsListener(this, this::onApplyInsets);

        // Request the system visibilites we need.
        if (Build.VERSION.SDK_INT >= 30) {
            // On API 30 and above a context that is not an Activity gets no insets controller
            // call, so the bars are left as they are.
            if (context instanceof Activity) {
                Window window = ((Activity) context).getWindow();
                WindowCompat.getInsetsController(window, this).show(WindowInsetsCompat.Type.systemBars());
            }
        } else {
            // LAYOUT_FULLSCREEN lets the content extend under the status bar, and LAYOUT_STABLE
            // keeps the layout from shifting when the bars change.
            final int flags =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            setSystemUiVisibility(flags);
        }
    }

    /**
     * A listener set through ViewCompat is called in place of the view's own onApplyWindowInsets,
     * so this layout applies no inset padding of its own.
     */
    private WindowInsetsCompat onApplyInsets(View v, WindowInsetsCompat insets) {
        WindowInsetsCompat transformedInsets = processInsets(insets);
        return transformedInsets;
    }

    /**
     * This returns its input unchanged, so any transformation of the insets belongs here.
     */
    private WindowInsetsCompat processInsets(WindowInsetsCompat insets) {
        return insets;
    }

}
