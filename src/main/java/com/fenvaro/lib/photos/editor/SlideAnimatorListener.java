/*
 * Handles the start and end of the second slide that ToolbarSlideAnimator creates for the sub
 * bottom toolbar. It marks the activity as animating while that slide runs. When the slide ends,
 * it may scroll to a pending item in Splicing layout, hides the mask and cover views, and then
 * either refreshes the operate view or shows the stored fragment.
 */
package com.fenvaro.lib.photos.editor;

import android.animation.Animator;
import android.graphics.RectF;
import android.view.View;

import app.editor.callback.EditorController;

class SlideAnimatorListener implements Animator.AnimatorListener {
    final ToolbarSlideAnimator toolbar;

    SlideAnimatorListener(final ToolbarSlideAnimator toolbarSlideAnimator) {
        toolbar = toolbarSlideAnimator;
    }


    @Override
    public void onAnimationStart(Animator animation) {
        toolbar.activity.isAnimating = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        toolbar.activity.isAnimating = false;
        // Only Splicing layout with both a pending item and the needScrollToItem flag scrolls. The
        // flag is cleared first, so each request scrolls at most once.
        if ((toolbar.activity.layoutType == EditorController.LayoutType.Splicing) && (toolbar.activity.pendingScrollItem != null) && (toolbar.activity.needScrollToItem)) {
            toolbar.activity.needScrollToItem = false;
            RectF mRect = toolbar.activity.pendingScrollItem.getBoundsRect();
            if (null != mRect) {
                // A rect with top 300 and bottom 500 gives height 200, so bottom becomes 700. With
                // an editor height of 600, scrollY is set to 700. With an editor height of 800, no
                // scroll happens.
                float bottom = mRect.bottom + mRect.height();
                if (bottom > toolbar.activity.editorView.getEditorHeight()) {
                    toolbar.activity.scrollView.setScrollY((int) bottom);
                }
            }
            toolbar.activity.pendingScrollItem = null;
        }
        toolbar.activity.animationMaskView.setVisibility(View.GONE);
        toolbar.activity.animationCoverView.setVisibility(View.GONE);
        if (toolbar.activity.selectedElement != null) {
            toolbar.activity.operateView.setCanOperate(false);
            toolbar.activity.operateView.refresh();
        }
        if (toolbar.activity.layoutType != EditorController.LayoutType.Splicing) {
            toolbar.activity.showFragment(toolbar.fragment, true);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Android calls onAnimationEnd after onAnimationCancel when an animator is cancelled, so
        // the isAnimating reset and fragment handling still happen there.
        toolbar.activity.animationMaskView.setVisibility(View.GONE);
        toolbar.activity.animationCoverView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
