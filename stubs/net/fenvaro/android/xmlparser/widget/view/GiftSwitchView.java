package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * STAND-IN for the promotion library's gift switch button (it cycles through promoted apps from
 * the promotion server, which can't be had here): an empty view that stays hidden until it is
 * given gifts.
 */
public class GiftSwitchView extends View {
    public GiftSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void setGift(List<?> gifts) {
        setVisibility(gifts == null || gifts.isEmpty() ? GONE : VISIBLE);
    }
}
