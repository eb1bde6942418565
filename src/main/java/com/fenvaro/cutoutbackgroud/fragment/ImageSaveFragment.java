/*
 * Shows the saved cutout result, reports save progress and routes toolbar taps to the host
 * activity's StateListener. The host supplies the listener in onCreate. onViewCreated reads the
 * arguments, binds the views, creates the picker and loads a banner. The host then pushes progress
 * percentages through onIndexChanged and the final image Uri through onSourceChanged. That Uri is
 * either loaded with Glide or, if its file fails the checks, replaced by an error image and
 * deleted. Tapping the image opens ZoomImageActivity for a result, and the first path it returns
 * goes to the image picker.
 */
package com.fenvaro.cutoutbackgroud.fragment;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.adfree.AdFreeState;
import app.ads.callback.AdLoadCallback;
import app.ads.callback.AdLoadCallbackDefaults;
import app.ads.model.SelectionItem;
import app.image2.CutoutUtils;
import app.image2.ToastUtils;
import app.picker.ImagePicker;
import app.picker.ImagePickerFactory;
import app.picker.ImagePickerProvider;
import app.ui.listener.EditorHost;
import app.ui.listener.SourceListener;
import app.ui.listener.StateListener;
import util.DensityUtils;
import resids.R;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.GlideException;
import com.fenvaro.cutoutbackgroud.activity.ZoomImageActivity;
import com.fenvaro.cutoutbackgroud.view.CircleProgressBar;
import com.fenvaro.promotion.ads.helper.AdsHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * @Description: Fragment responsible for displaying the saved cutout image.
 * Shows a circular progress indicator while saving and exposes controls to start
 * a re‑edit, share the result, or zoom into the full image.
 * The re‑edit button can be hidden through the arguments.
 */
public class ImageSaveFragment extends Fragment implements View.OnClickListener, SourceListener {

    /**
     * Log tag, used when requireContext fails in initData2.
     */
    private final String tag = "SaveFragment";

    private FrameLayout adContainer;
    private AppCompatImageView backButton, resultImage, shareButton, thumbnailView;
    private View closeButton, reEditButton;
    private CircleProgressBar progressBar;
    private AppCompatTextView progressText;
    private LinearLayoutCompat topToolsLayout, bottomToolsLayout, actionsLayout;
    private ConstraintLayout contentContainer;
    private ActivityOptions transitionOptions;
    private Uri resultUri;
    private boolean isDomestic;
    private EditorHost activityCallback;
    private ImagePicker imagePicker;
    /**
     * True once the error drawable replaces the result; it blocks zooming in onClick until
     * onSourceChanged resets it for a new Uri.
     */
    private boolean showingPlaceholder = false;
    private String loadingText;
    private int pendingOffset = 0;
    /**
     * Screen width minus 60dp in pixels, set in initData2 and added to the toast offset; e.g. a
     * 1080px screen at density 3 gives 1080 - 180 = 900. It stays 0 if the context was
     * unavailable.
     */
    private int maxImageWidth = 0;

    private boolean showReEditButton = true;


    /**
     * Host's tool controller: onStart for re-edit, onClose for back and close, onStop when the
     * fragment is destroyed.
     */
    private StateListener saveActionListener;

    public ImageSaveFragment() {
        // Required empty public constructor
    }

    public static ImageSaveFragment newInstance(boolean isDomestic) {
        return newInstance(isDomestic, true);
    }

    /**
     * Both flags go into the arguments bundle under the keys readArguments looks up, so they
     * survive fragment re-creation.
     */
    public static ImageSaveFragment newInstance(boolean isDomestic, boolean showReEditButton) {
        ImageSaveFragment fragment = new ImageSaveFragment();
        Bundle args = new Bundle();
        args.putBoolean("key_with_re_edit_button", showReEditButton);
        args.putBoolean("key_is_domestic", isDomestic);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results carrying data are handled; request code 1 is the code onClick
        // uses when it starts ZoomImageActivity.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 1) {
                ArrayList<String> selectedImages = data.getStringArrayListExtra("key-select-paths");
                if (selectedImages != null && !selectedImages.isEmpty() && imagePicker != null) {
                    // Only the first returned path is used; if no picker factory was registered
                    // the result is dropped.
                    String path = selectedImages.get(0);
                    imagePicker.loadImage(requireActivity(), path, 1);
                }
            }
        }
    }

    /**
     * Without arguments the fields keep their initial values: not domestic, with the re-edit
     * button shown.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            isDomestic = args.getBoolean("key_is_domestic", false);
            showReEditButton = args.getBoolean("key_with_re_edit_button", true);
        }
    }

    /**
     * Marks the placeholder state and draws the error drawable center-cropped to size by size.
     * With a non-null file it also deletes the file and the content row at resultUri, shows a
     * failure toast and rescans the path so the media index drops it. With a null file only the
     * error image is shown.
     */
    private void discardSavedFile(int size, File file) {
        showingPlaceholder = true;
        RequestBuilder requestBuilder = com.bumptech.glide.Glide.with(getActivity())
                .load(R.drawable.image_error)
                .override(size, size)
                .centerCrop();
        requestBuilder.into(resultImage);
        //删除文件操作
        if (file != null) {
            file.delete();
            if (requireContext() != null && requireContext().getContentResolver() != null) {
                getActivity().getContentResolver().delete(resultUri, null, null);
            }
            Toast.makeText(getActivity(), getResources().getString(R.string.save_failed), Toast.LENGTH_SHORT).show();

            // Null MIME types let the scanner infer the type; the completion callback does
            // nothing.
            MediaScannerConnection.scanFile(getActivity(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        }
    }

    /**
     * The picker stays null when no factory is registered. loadAd runs before the try block, so it
     * is not covered by the catch. If requireContext throws, loadingText and maxImageWidth keep
     * their defaults.
     */
    private void initData2() {
        ImagePickerFactory factory = ImagePickerProvider.getFactory();
        if (factory != null) {
            imagePicker = factory.createPicker();
        }
        loadAd();
        try {
            Context context = requireContext();
            loadingText = context.getString(R.string.loading);
            // The label starts at 100% until onIndexChanged writes a live value.
            progressText.setText("100%");
            maxImageWidth = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 60f);
        } catch (IllegalStateException e) {
            Log.e(tag, "initData() requireContext failed!");
        }
    }

    /**
     * Must run after readArguments because it reads showReEditButton; a hidden re-edit button also
     * gets no click listener.
     */
    private void bindViews(View view) {
        backButton = view.findViewById(R.id.back_button);
        resultImage = view.findViewById(R.id.result_image);
        progressBar = view.findViewById(R.id.progress_bar);
        progressText = view.findViewById(R.id.progress_text);
        adContainer = view.findViewById(R.id.ad_container);
        reEditButton = view.findViewById(R.id.re_edit_button);
        shareButton = view.findViewById(R.id.share_button);
        topToolsLayout = view.findViewById(R.id.top_tools_layout);
        closeButton = view.findViewById(R.id.save_close_button);
        bottomToolsLayout = view.findViewById(R.id.bottom_tools_layout);
        actionsLayout = view.findViewById(R.id.actions_layout);
        contentContainer = view.findViewById(R.id.content_container);
        thumbnailView = view.findViewById(R.id.thumbnail_view);

        if (showReEditButton) {
            reEditButton.setOnClickListener(this);
        } else {
            reEditButton.setVisibility(View.GONE);
        }
        shareButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        resultImage.setOnClickListener(this);
    }

    /**
     * Loads a banner into adContainer with the empty string and -1 exactly as written; start and
     * shouldLoad go to the shared defaults, and load results are ignored.
     */
    private void loadAd() {
        AdsHelper.getInstance(requireActivity().getApplication())
                .loadBanner(requireActivity(),
                        adContainer,
                        "",
                        -1,
                            new AdLoadCallback() {
                                @Override
                                public void onAdStarted() {
                                    AdLoadCallbackDefaults.onAdStarted(this);
                                }

                                @Override
                                public boolean shouldLoad() {
                                    return AdLoadCallbackDefaults.shouldLoad(this);
                                }

                                @Override
                                public void onAdFailed(String s) {

                                }

                                @Override
                                public void onAdLoaded(SelectionItem selectionItem) {

                                }
                            });
    }

    /**
     * The listener is taken only when the host implements EditorHost; otherwise re-edit, back and
     * close taps do nothing.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorHost) {
            activityCallback = (EditorHost) activity;
        }
        if (activityCallback != null) {
            saveActionListener = activityCallback.getToolController();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_save, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: arguments first, then views that depend on them, then data that writes
        // into those views.
        readArguments();
        bindViews(view);
        initData2();
    }

    /**
     * Shows a placeholder, then a thumbnail at 20% resolution, then the full image, or the error
     * drawable on failure. Both listener methods return false, so Glide still sets the drawable or
     * error image into resultImage itself.
     */
    private void loadResultImage(int size) {
        RequestBuilder requestBuilder = com.bumptech.glide.Glide.with(getActivity())
                .load(resultUri)
                .error(R.drawable.image_error)
                .placeholder(R.drawable.image_placeholder)
                .thumbnail(0.2f);
        requestBuilder.listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The hint toast shows only for a resource that is not the first
                            // delivered to this target, e.g. the full image arriving after its
                            // thumbnail. Its offset is half the drawable height plus
                            // maxImageWidth: an 800px-tall image with width 900 gives 400 + 900 =
                            // 1300.
                            if (resource != null && !isFirstResource) {
                                int offset = (resource.getIntrinsicHeight() / 2 + maxImageWidth);
                                String hintMessage = getResources().getString(R.string.save_hint);
                                ToastUtils.setContext(getActivity());
                                ToastUtils.showToast(hintMessage, R.drawable.toast_icon, offset);
                            }
                        }
                    });
                }
                return false;
            }
        }).into(resultImage);
    }

    @Override
    public void onDestroy() {
        // The banner is released only while an activity is still attached; onStop then tells the
        // host the save screen is gone.
        super.onDestroy();
        if (getActivity() != null) {
            AdsHelper.getInstance(getActivity().getApplication()).destroyBanner(adContainer);
        }
        if (saveActionListener != null) {
            saveActionListener.onStop();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.re_edit_button) {
            //执行重新编辑操作
            if (saveActionListener != null) {
                saveActionListener.onStart();
            }
        } else if (id == R.id.back_button) {
            if (saveActionListener != null) {
                saveActionListener.onClose();
            }
        } else if (id == R.id.result_image) {
            // Zoom opens only for a real result, never the error image; the shared element name
            // "zoomImage" links the transition, and code 1 brings the result back to
            // onActivityResult.
            if (resultUri != null && !showingPlaceholder) {
                transitionOptions = ActivityOptions.makeSceneTransitionAnimation(getActivity(), resultImage, "zoomImage");
                Intent intent = new Intent(getActivity(), ZoomImageActivity.class);
                intent.putExtra("savePath", resultUri.toString());
                startActivityForResult(intent, 1, transitionOptions.toBundle());
            }
        } else if (id == R.id.share_button) {
            Context context = getContext();
            if (context != null) {
                if (resultUri != null) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, resultUri);
                    // Sharing needs a MIME type: if the resolver returns null for the Uri, no
                    // chooser is shown.
                    String type = context.getContentResolver().getType(resultUri);
                    if (type != null) {
                        intent.setType(type);
                        Intent chooser = Intent.createChooser(intent, context.getString(R.string.share_title));
                        startActivity(chooser);
                    }
                }
            }
        } else if (id == R.id.save_close_button) {
            if (saveActionListener != null) {
                saveActionListener.onClose();
            }
        }
    }

    /**
     * The index is used directly as a percentage, e.g. 42 sets the bar to 42 and the label to
     * "42%". Before bindViews the call is ignored.
     */
    @Override
    public void onIndexChanged(int index) {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(index + "%");
            progressBar.setProgress(index);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AdFreeState.isAdFree(getActivity())) {
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSourceChanged(@Nullable Uri uri) {
        // A null Uri leaves the current state untouched.
        if (uri == null) {
            return;
        }
        // Sharing is enabled as soon as a Uri arrives, even if the views below are not ready yet.
        if (shareButton != null) {
            shareButton.setSelected(true);
            shareButton.setEnabled(true);
        }
        resultUri = uri;
        // The display work runs only once the views are bound and an activity is attached;
        // otherwise only the Uri is stored.
        if (progressText != null && getActivity() != null) {
            topToolsLayout.setVisibility(View.GONE);
            thumbnailView.setVisibility(View.GONE);
            resultUri = uri;
            showingPlaceholder = false;
            // Target edge length: 300dp converted to pixels, used for the error image.
            int size = DensityUtils.dp2px(getActivity(), 300f);
            String path = CutoutUtils.getPathFromUri(getActivity(), uri);
            File file = null;
            if (!TextUtils.isEmpty(path)) {
                file = new File(path);
            }
            // Above API 29 the image must also pass CutoutUtils.isValidImage; up to API 29 an
            // existing file of non-zero length is enough. Any other case, including an empty or
            // unresolved path, discards the result.
            if (Build.VERSION.SDK_INT > 29) {
                if (file != null && file.exists() && CutoutUtils.isValidImage(path)) {
                    loadResultImage(size);
                } else {
                    discardSavedFile(size, file);
                }
            } else {
                if (file != null && file.exists() && file.length() > 0) {
                    loadResultImage(size);
                } else {
                    discardSavedFile(size, file);
                }
            }
            resultImage.setVisibility(View.VISIBLE);
            transitionOptions = ActivityOptions.makeSceneTransitionAnimation(getActivity(), resultImage, "zoomImage");
        }
    }
}
