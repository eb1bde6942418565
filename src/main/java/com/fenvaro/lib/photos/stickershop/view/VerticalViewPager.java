package com.fenvaro.lib.photos.stickershop.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The shop's page pager. Besides paging it tells a slide listener when the user starts dragging
 * pages and when the pages have settled again, so the host can hide its group strips meanwhile.
 */
public class VerticalViewPager extends ViewPager {

    public interface OnSlideListener {
        void onSlideStart();

        void onSlideEnd();
    }

    private OnSlideListener slideListener;
    private boolean sliding;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_DRAGGING && !sliding) {
                    sliding = true;
                    if (slideListener != null) {
                        slideListener.onSlideStart();
                    }
                } else if (state == SCROLL_STATE_IDLE && sliding) {
                    sliding = false;
                    if (slideListener != null) {
                        slideListener.onSlideEnd();
                    }
                }
            }
        });
    }

    public void setOnSlideListener(OnSlideListener listener) {
        this.slideListener = listener;
    }

    /**
     * Forgets a slide in progress, so the next drag is reported as a new start.
     */
    public void resetSlide() {
        sliding = false;
    }
}
