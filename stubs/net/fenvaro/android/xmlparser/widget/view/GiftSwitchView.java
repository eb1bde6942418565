package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Lifecycle;

/**
 * STAND-IN for the promotion library's gift switch (it cycles through promoted apps, whose list
 * comes from the promotion server and can't be had here): an empty image view with nothing to
 * cycle.
 */
public class GiftSwitchView extends AppCompatImageView {

    public GiftSwitchView(Context context) {
        super(context);
    }

    public GiftSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The switching would follow this lifecycle; with nothing to show there is nothing to run. */
    public void bindLifecycle(Lifecycle lifecycle) {
    }
}
