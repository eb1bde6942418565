/*
 * Opens one image, named by the savePath extra, full screen with a shared-element transition and
 * pinch zoom. The enter transition is postponed in findViews until Glide finishes loading the path
 * into a plain preview ImageView, which is the view the transition animates; on success the same
 * path also goes to a SubsamplingScaleImageView for tiled zooming. When the enter transition ends,
 * the preview is hidden and the zoom view is shown, and any scale change also hides the preview.
 * Closing the screen or tapping the image swaps them back, so the return transition animates the
 * preview.
 */
package com.fenvaro.cutoutbackgroud.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.transition.Transition;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;

import app.image2.CutoutUtils;
import ui.SharedImageTransition;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import util.DensityUtils;

import res.DimenRes;
import res.IdRes;
import res.LayoutRes;

public class ZoomImageActivity extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {

    private final String logTag = ZoomImageActivity.class.getSimpleName();
    private String savePath;
    private SubsamplingScaleImageView imageView;
    private ImageView previewImage;
    private AppCompatImageView closeButton;
    private int topMargin;
    private RelativeLayout rootLayout;
    private Transition enterTransition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this request and the
        // fullscreen setup run ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        CutoutUtils.applyFullscreenStyle(this, false, false);
        CutoutUtils.setImmersiveMode(this);
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (null != window) {
            window.setSharedElementEnterTransition(new SharedImageTransition());
            window.setSharedElementExitTransition(new SharedImageTransition());
            window.setAllowReturnTransitionOverlap(true);
            window.setAllowEnterTransitionOverlap(true);
            // Kept so the listener can be removed again on exit.
            enterTransition = window.getEnterTransition();
            if (null != enterTransition) {
                enterTransition.addListener(transitionListener);
            }
        }
        setContentView(LayoutRes.activity_zoom_image);
        // findViews must come first because it postpones the enter transition and binds the views
        // loadImage uses; readIntent must come before loadImage, which needs savePath.
        findViews();
        readIntent();
        loadImage();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            savePath = intent.getStringExtra("savePath");
        }
    }

    private void loadImage() {
        topMargin = getResources().getDimensionPixelOffset(DimenRes.zoom_top_margin);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishAfterTransition();
            }
        });
        imageView.setOnStateChangedListener(new SubsamplingScaleImageView.OnStateChangedListener() {
            @Override
            public void onCenterChanged(PointF center, int origin) {

            }

            @Override
            public void onScaleChanged(float newScale, int origin) {
                // Once the user zooms, only the zoomable view should show, so the static preview
                // is hidden.
                previewImage.setVisibility(View.GONE);
            }
        });
        Glide.with(previewImage)
                .asBitmap()
                .load(savePath)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // The postponed transition starts on both the success and failure
                        // callbacks, so it is reached whether or not the bitmap loads.
                        supportStartPostponedEnterTransition();
                        imageView.setImage(ImageSource.uri(savePath));
                        // Returning false lets Glide still put the bitmap into previewImage.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        supportStartPostponedEnterTransition();
                        return false;
                    }
                })
                .into(previewImage);
    }

    private void findViews() {
        previewImage = findViewById(IdRes.iv_preview);
        imageView = findViewById(IdRes.zoom_image_view);
        imageView.setOnClickListener(this);
        closeButton = findViewById(IdRes.iv_close);
        closeButton.setOnClickListener(this);
        rootLayout = findViewById(IdRes.zoom_root_layout);
        // The transition waits until one of Glide's callbacks calls
        // supportStartPostponedEnterTransition.
        postponeEnterTransition();
        // Limits passed to the zoom view: 160 dpi for the density of the tiles it decodes and 80
        // dpi to bound how far it zooms in.
        imageView.setMinimumTileDpi(160);
        imageView.setMinimumDpi(80);
        int statusBarHeight = DensityUtils.getStatusBarHeight(this);
        // Pushes the close button below the status bar, since the activity runs fullscreen.
        setTopMargin(closeButton, statusBarHeight);
    }

    private void setTopMargin(View view, int topMargin) {
        // The cast requires the view to sit in a RelativeLayout; any other parent would throw
        // ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.topMargin = topMargin;
        view.setLayoutParams(params);
    }

    @Override
    public void finishAfterTransition() {
        // The listener is removed first so that a late onTransitionEnd, which shows the zoom view,
        // cannot undo the swap to the preview made next.
        removeTransitionListener();
        previewImage.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        super.finishAfterTransition();
    }

    @Override
    public void onBackPressed() {
        // Removed for the same reason as in finishAfterTransition, before the default back
        // handling starts the exit.
        removeTransitionListener();
        super.onBackPressed();
    }

    private void removeTransitionListener() {
        if (null != enterTransition) {
            enterTransition.removeListener(transitionListener);
        }
    }

    private final Transition.TransitionListener transitionListener = new Transition.TransitionListener() {
        @Override
        public void onTransitionStart(Transition transition) {
        }

        @Override
        public void onTransitionEnd(Transition transition) {
            // The swap to the zoomable view waits until the shared element has landed, so the
            // animation runs on the preview.
            previewImage.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTransitionCancel(Transition transition) {
        }

        @Override
        public void onTransitionPause(Transition transition) {
        }

        @Override
        public void onTransitionResume(Transition transition) {
        }
    };

    @Override
    public void onClick(View view) {
        // Close and tap behave the same. The zoom view is hidden and the preview shown before
        // finishing, so the return transition animates the preview; ActivityCompat routes to the
        // overridden finishAfterTransition where the platform supports it.
        if (view.getId() == IdRes.iv_close) {
            imageView.setVisibility(View.INVISIBLE);
            previewImage.setVisibility(View.VISIBLE);
            ActivityCompat.finishAfterTransition(this);
        } else if (view.getId() == IdRes.zoom_image_view) {
            imageView.setVisibility(View.INVISIBLE);
            previewImage.setVisibility(View.VISIBLE);
            ActivityCompat.finishAfterTransition(this);
        }
    }
}
