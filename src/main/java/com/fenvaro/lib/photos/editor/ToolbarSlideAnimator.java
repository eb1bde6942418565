/*
 * Moves the main bottom toolbar on each frame. Once it is offset by exactly its own height, this
 * starts a second slide that raises the sub bottom toolbar from its height back to 0.
 */
package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;

import androidx.fragment.app.Fragment;

class ToolbarSlideAnimator implements ValueAnimator.AnimatorUpdateListener {
  final PhotoEditorActivity activity;
  final Fragment fragment;

  ToolbarSlideAnimator(PhotoEditorActivity activity, Fragment fragment) {
    this.activity = activity;
    this.fragment = fragment;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator animation) {
    float value = (float) animation.getAnimatedValue();
    activity.mainBottomLayout.setTranslationY(value);
    // Exact float equality, so the follow-up starts only if the driving animator's value lands
    // exactly on the height, normally its end value.
    if (value == 1.0f * activity.mainBottomLayout.getHeight()) {
      activity.subBottomLayout.setAlpha(1f);
      activity.subBottomLayout.setTranslationY(activity.subBottomLayout.getHeight());
      float toHeight = 1.0f * activity.subBottomLayout.getHeight();
      ValueAnimator slide1 = ValueAnimator.ofFloat(toHeight, 0f);
      // Duration in milliseconds equals the height in pixels, so a 150 px toolbar slides in over
      // 150 ms.
      slide1.setDuration((int) toHeight);
      slide1.addUpdateListener(new TranslationListener(this));
      slide1.addListener(new SlideAnimatorListener(this));
      slide1.start();
    }
  }
}
