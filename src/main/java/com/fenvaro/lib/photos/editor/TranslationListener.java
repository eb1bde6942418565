/*
 * Moves the sub bottom toolbar to each animated value of the follow-up slide, from its height down
 * to 0.
 */
package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;

class TranslationListener implements ValueAnimator.AnimatorUpdateListener {
  final ToolbarSlideAnimator toolbar;

  TranslationListener(ToolbarSlideAnimator toolbarSlideAnimator) {
    toolbar = toolbarSlideAnimator;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    float value = (float) animation.getAnimatedValue();
    toolbar.activity.subBottomLayout.setTranslationY(value);
  }
}
