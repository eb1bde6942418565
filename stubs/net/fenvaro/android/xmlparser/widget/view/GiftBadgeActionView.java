package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * STAND-IN for the promotion library's gift menu button with its badge of new promoted apps
 * (the promotion list can't be had here): a tinted icon without a badge.
 */
public class GiftBadgeActionView extends AppCompatImageView {

    public GiftBadgeActionView(Context context) {
        super(context);
    }

    public GiftBadgeActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGiftColor(int color) {
        setColorFilter(color);
    }

    /** There are no new promoted apps to count. */
    public void updateBadge() {
    }
}
