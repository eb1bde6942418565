package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Lifecycle;

import java.util.ArrayList;

import gift.GiftItem;

/**
 * Stand-in for the promotion library's gift switch (a toolbar icon cycling through promoted
 * apps): it shows nothing while it has no gifts, which is always here, and cycles nothing.
 */
public class GiftSwitchView extends AppCompatImageView {

    public GiftSwitchView(Context context) {
        this(context, null);
    }

    public GiftSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(View.GONE);
    }

    public void attach(Lifecycle lifecycle) {
    }

    public void setGift(ArrayList<GiftItem> gifts) {
        setVisibility(gifts == null || gifts.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
