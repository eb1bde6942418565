/*
 * Sets this ConstraintLayout's bottom margin to the navigation bar height whenever window insets
 * arrive. It also sets the top margin to the negative keyboard (IME) height, which moves the
 * layout up while the keyboard shows. Every constructor reaches setupForInsets, which registers
 * the insets listener. On API 30 and later, setupForInsets also shows the navigation bar through
 * the window's insets controller; on older versions it sets legacy layout flags instead. The
 * insets are passed on unconsumed.
 */
package com.fenvaro.aicutoutlib.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/***
 * 自动适应导航栏高度
 *
 */
public class FitSystemConstraintLayout extends ConstraintLayout {
    public FitSystemConstraintLayout(Context context) {
        this(context, null);
    }

    public FitSystemConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FitSystemConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupForInsets(context);
    }

    private WindowInsetsCompat onWindowInsets(View view, WindowInsetsCompat insets) {
        return applyInsetsMargins(insets);
    }

    private WindowInsetsCompat applyInsetsMargins(WindowInsetsCompat insets) {
        // For example, a navigation bar inset with bottom 48 and top 0 gives bottomMargin 48; with
        // no navigation bar both are 0, and so is the margin.
        Insets sys = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
        // The navigation bar inset (bottom minus top) becomes the bottom margin.
        int bottomInset = sys.bottom - sys.top;

        Insets inputKeyBottomInset = insets.getInsets(WindowInsetsCompat.Type.ime());
        // IME height, which is 0 while the keyboard is hidden, so topMargin returns to 0 then.
        int i = inputKeyBottomInset.bottom - inputKeyBottomInset.top;

        ViewGroup.LayoutParams lp = getLayoutParams();
        // Margins change only when the parent supplied MarginLayoutParams; otherwise the insets
        // pass through with no effect.
        if (lp instanceof MarginLayoutParams) {
            MarginLayoutParams mlp = (MarginLayoutParams) lp;
            mlp.bottomMargin = bottomInset;
            // This value is negated. For example, an IME inset of 300 px
            // gives topMargin -300.
            mlp.topMargin = -i;
            // Reassigning the params requests a new layout so the changed margins take effect.
            setLayoutParams(lp);
        }
        // Returned unconsumed so child views still receive the same insets.
        return insets;
    }

    private void setupForInsets(Context context) {
        ViewCompat.setOnApplyWindowInsetsListener(this, this::onWindowInsets);
        // From API 30 the navigation bar is shown through the window's insets controller, which
        // needs an Activity context; below 30 the legacy flags lay content out behind the system
        // bars with stable insets.
        if (Build.VERSION.SDK_INT >= 30) {
            if (context instanceof Activity) {
                WindowInsetsControllerCompat c = WindowCompat.getInsetsController(((Activity) context).getWindow(), this);

                if (c != null) {
                    c.show(WindowInsetsCompat.Type.navigationBars());
                }
            }

        } else {
            setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }
}
