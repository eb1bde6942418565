package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.List;

/**
 * STAND-IN for the promotion library's gift switch (it cycles through promoted apps, whose list
 * comes from the promotion server and can't be had here): an empty image view, hidden until it is
 * given gifts, with nothing to cycle.
 */
public class GiftSwitchView extends AppCompatImageView {

    public GiftSwitchView(Context context) {
        this(context, null);
    }

    public GiftSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    /** The switching would follow this lifecycle; with nothing to show there is nothing to run. */
    public void bindLifecycle(Lifecycle lifecycle) {
    }

    public void bindLifecycle(LifecycleOwner owner) {
        bindLifecycle(owner.getLifecycle());
    }

    /** As bindLifecycle. */
    public void attach(Lifecycle lifecycle) {
    }

    public void setGift(List<?> gifts) {
        setVisibility(gifts == null || gifts.isEmpty() ? GONE : VISIBLE);
    }
}
