/*
 * Shows a bottom sheet for choosing the background of a cutout editor. Image and video lists
 * observed from a DataViewModel are merged into groups for BackgroundAdapter2: a header group of
 * built-in choices, then one group per media category. Each pick is reported to the EditListener
 * taken from the hosting EditorHost. The call order is fixed: onCreate gets the editor,
 * onViewCreated reads the arguments and then builds the tables and observers, and onStart sizes
 * the window and installs a BottomSheetBehavior3. Selection state goes into backgroundConfig
 * through updateConfig, and onDestroy sends it to the editor.
 */
package com.fenvaro.cutoutbackgroud.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.cutoutbackgroud.view.BottomSheetBehavior3;
import com.fenvaro.lib.photos.download.remote.DownLoadMultipleFileWork;
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import androidx.work.WorkInfo;

import app.adapter.BackgroundAdapter2;
import app.editor.style.BackgroundConfig;
import app.editor.style.BackgroundGroup;
import app.editor.style.BackgroundItem;
import app.editor.style.GradientConfig;
import app.image2.CutoutUtils;
import app.ui.listener.EditListener;
import app.ui.listener.EditorHost;
import data.viewmodel.DataDao;
import data.viewmodel.DataViewModel;
import data.viewmodel.DatabaseHolder;
import entity.DownloadItem;
import entity.ImageItem2;
import entity.VideoItem2;
import util.DensityUtils;
import res.ArrayRes;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import res.StyleRes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the adapter's click listener, the click listener for the apply and cancel buttons, and
 * the blur seek bar listener. Selection is tracked by three fields: backgroundType,
 * backgroundPosition (index into groups) and titlePosition (index within that group).
 */
public class CutoutBackgroundSheetFragment extends BottomSheetDialogFragment
        implements View.OnClickListener, BackgroundAdapter2.SubItemClickListener, SeekBar.OnSeekBarChangeListener {
    private final String TAG = "NewBackgroundFragment";
    private BackgroundAdapter2 adapter;

    /**
     * Type of the current choice, using the item types set in LoadBackgroundsTask: 0 none, 1
     * absorbed color, 2 stencil, 3 palette color, 4 gradient, 5 video, 6 image. selectItem never
     * stores 2; only selectStencil does.
     */
    private int backgroundType = 0;
    /**
     * Index of the selected group in groups. It is taken from the clicked item's group position,
     * so it is valid only while each item's group position equals the index of its group.
     */
    private int backgroundPosition = 0;
    /**
     * Index of the selected item inside its group; -1 means nothing is selected until the
     * arguments or a click set it.
     */
    private int titlePosition = -1;
    /**
     * Starts as the group position from the arguments; selectStencil overwrites it with
     * pendingStencilPosition.
     */
    private int savedPosition = 0;
    /**
     * True when both media lists are empty. It makes getSheetHeight use a factor of 3 and turns
     * setBottomMargin into a no-op.
     */
    private boolean isFullScreen = false;
    /**
     * False when the last rebuild produced only the header group; onPostExecute then shows
     * emptyView together with isFullScreen.
     */
    private boolean isLoaded = true;
    /**
     * Glide request shared with the adapter so every thumbnail loads as a center-inside drawable.
     */
    private RequestBuilder thumbnailRequest;

    private RecyclerView backgroundList;
    private BottomSheetDialog dialog;
    private BottomSheetBehavior3 behavior;
    private FrameLayout bottomSheet;
    private LinearLayout root;
    private View emptyView;
    private AppCompatImageView cancel;
    private AppCompatImageView apply;
    private int blurValue = 0;

    private EditorHost host;
    private EditListener editor;
    /**
     * Rebuilt in place by LoadBackgroundsTask and handed to the adapter in onPostExecute;
     * restoreSelection, findImagePosition and the download observers all index into it.
     */
    private List<BackgroundGroup> groups = new ArrayList<>();
    private NetworkReceiver networkReceiver;
    /**
     * Counts observer callbacks since the last rebuild; a rebuild runs on the second one unless a
     * download flag forces it sooner.
     */
    private int loadCount = 0;
    private List<VideoItem2> videoItems = new ArrayList<>();
    /**
     * Stays null until the first image callback, then holds the sorted copy with downloaded items
     * first.
     */
    private List<ImageItem2> imageItems;
    /**
     * DAO used from short-lived threads to save download states that were reset.
     */
    private DataDao mediaRepository;
    /**
     * Set by a download click and cleared when either observer starts a rebuild, so the next list
     * update rebuilds even if loadCount is below 2.
     */
    private boolean isDownloadingVideo = false;
    /**
     * Set while a download is RUNNING; onPostExecute then pushes the selected item to the editor
     * and clears the flag.
     */
    private boolean isDownloadingImage = false;
    /**
     * Progress value shared by both download observers, written into the item before the adapter
     * row is refreshed.
     */
    private int downloadProgress = 0;
    private AppCompatSeekBar blurSeekBar;
    private AppCompatTextView titleView;
    private AppCompatTextView blurLabel;
    private BackgroundConfig backgroundConfig = new BackgroundConfig();
    private boolean isFirstFromBackground = false;//首次进入重新加载背景

    /**
     * Aspect ratio sent to the editor for non-media choices. It defaults to 9/16 = 0.5625 and is
     * replaced by the key_radio_size argument.
     */
    private float ratio = 9 * 1.0f / 16;
    private boolean shouldShowBackground = false;
    /**
     * File name of a previously chosen media item; restoreSelection looks for it inside the group
     * titled backgroundTitleString.
     */
    private String shopFileName;
    private int stencilPosition;
    /**
     * Default size of a video background. Image choices reset it to 720 by 1280 in updateConfig
     * and onDestroy.
     */
    private int videoWidth = 720;
    private int videoHeight = 1280;
    private boolean isNetworkAvailable = true;
    /**
     * Overwritten in readArguments by the parsed key_absorb_color, and by updateSelection when the
     * host picks a color.
     */
    private int absorbColor = Color.BLACK;
    /**
     * Value of backgroundType before the latest click, passed on as whether the previous choice
     * was a video (type 5).
     */
    private int previousType = 0;
    /**
     * Item position from the last stencil click, moved into savedPosition by selectStencil.
     */
    private int pendingStencilPosition = -1;
    private int pendingVideoPosition = -1;
    /**
     * Placeholder value; setupViews replaces it with twice 56 dp in pixels. It is the list's
     * bottom margin while the sheet is collapsed.
     */
    private int sheetBottomMargin = 56;
    /**
     * titleResIds and groupTypes run in parallel, one entry per group index; the gradient arrays
     * run in parallel, one entry per gradient; sectionIds holds one icon per palette entry.
     */
    private int[] titleResIds;
    private int[] groupTypes;
    private int[] sectionIds;
    private int[][] gradientColors;
    private int[] gradientTitleIds;
    private float[][] gradientStops;
    private String[] gradientAlignments;
    private String backgroundTitleString;

    /**
     * Rebuilds groups on a worker thread from the current imageItems and videoItems fields and
     * ignores the execute argument. Then, on the main thread, it gives the result to the adapter
     * and reapplies the selection.
     */
    class LoadBackgroundsTask extends AsyncTask<List<ImageItem2>, String, String> {

        @Override
        protected String doInBackground(List<ImageItem2>... params) {
            // Read through a local so that a new list assigned by the video observer during this
            // run does not change the list being walked.
            List<VideoItem2> videoItems = CutoutBackgroundSheetFragment.this.videoItems;
            // Returning early leaves groups as it was, but onPostExecute still runs and shows
            // those groups.
            if (getActivity() == null || getActivity().getResources() == null) {
                return null;
            }
            // Full screen only when both lists exist and are empty; a null imageItems keeps the
            // sheet at its normal height.
            if ((imageItems != null && imageItems.size() == 0) && (videoItems != null && videoItems.size() == 0)) {
                isFullScreen = true;
            } else {
                isFullScreen = false;
            }
            if (groups == null) {
                groups = new ArrayList<>();
            }
            groups.clear();
            // bgLocal holds the localized group titles, which are used to match groups by title.
            // titleTranslate gives palette entry i its color string, so it needs at least as many
            // entries as sectionIds.
            String[] bgLocal = getActivity().getResources().getStringArray(ArrayRes.background_titles);
            String[] titleTranslate = getActivity().getResources().getStringArray(ArrayRes.background_colors);

            List<BackgroundItem> headerItems = new ArrayList<>();
            // The header group's order is fixed: none at 0, stencil at 1, absorb at 2, then 8
            // palette entries and 6 gradients, 17 items in all. selectStencil and the absorb check
            // below depend on indexes 1 and 2.
            BackgroundItem noneItem = new BackgroundItem();
            noneItem.setType(0);
            noneItem.setIcon(DrawableRes.ic_background_none);
            noneItem.setSelected(true);
            noneItem.setGroupPosition(0);
            headerItems.add(noneItem);

            BackgroundItem stencilItem = new BackgroundItem();
            stencilItem.setType(2);
            stencilItem.setIcon(DrawableRes.ic_background_stencil);
            stencilItem.setGroupPosition(0);
            headerItems.add(stencilItem);

            BackgroundItem absorbItem = new BackgroundItem();
            absorbItem.setType(1);
            absorbItem.setIcon(DrawableRes.ic_background_absorb);
            // The absorb cell starts selected only when the restored selection is header group 0,
            // item 2.
            if (backgroundPosition == 0 && titlePosition == 2) {
                absorbItem.setSelected(true);
            } else {
                absorbItem.setSelected(false);
            }
            absorbItem.setGroupPosition(0);
            absorbItem.setAbsorbColor(absorbColor);
            headerItems.add(absorbItem);

            // Only the first palette entry is a picker; clicking it makes selectItem call onApply
            // and close the sheet instead of applying a color.
            for (int i = 0; i < sectionIds.length; i++) {
                BackgroundItem sectionItem = new BackgroundItem();
                sectionItem.setType(3);
                sectionItem.setPicker(true);
                sectionItem.setIcon(sectionIds[i]);
                sectionItem.setColor(titleTranslate[i]);
                noneItem.setGroupPosition(0);
                if (i == 0) {
                    sectionItem.setPicker(true);
                } else {
                    sectionItem.setPicker(false);
                }
                headerItems.add(sectionItem);
            }

            // Gradient j combines entry j of four parallel arrays. For j = 0 that is three colors
            // at stops 0, 0.5 and 1 aligned "left"; each stop array must be as long as its color
            // array.
            for (int j = 0; j < gradientColors.length; j++) {
                BackgroundItem gradientItem = new BackgroundItem();
                gradientItem.setType(4);
                gradientItem.setIcon(gradientTitleIds[j]);
                GradientConfig config = new GradientConfig();
                config.setColors(gradientColors[j]);
                config.setPositions(gradientStops[j]);
                config.setAlignment(gradientAlignments[j]);
                noneItem.setGroupPosition(0);
                gradientItem.setGradient(config);
                headerItems.add(gradientItem);
            }
            List<BackgroundItem> transparentItems = new ArrayList<>();
            List<BackgroundItem> litterVideoItems = new ArrayList<>();
            List<BackgroundItem> nightVideoItems = new ArrayList<>();
            List<BackgroundItem> natureVideoItems = new ArrayList<>();
            List<BackgroundItem> parallaxVideoItems = new ArrayList<>();
            List<BackgroundItem> blueScreenVideoItems = new ArrayList<>();
            List<BackgroundItem> greenScreenVideoItems = new ArrayList<>();
            // Each video is matched against the video_categories entries 0 to 6 and given the
            // group index it will sit in. For example, a video whose category equals entry 3 gets
            // group position 8 and lands in the nature bucket. Videos matching no entry are
            // dropped.
            if (videoItems != null && videoItems.size() > 0 && getActivity() != null) {
                String[] categoryArray = getActivity().getResources().getStringArray(ArrayRes.video_categories);
                for (int i = 0; i < videoItems.size(); i++) {
                    VideoItem2 videoItem = videoItems.get(i);
                    BackgroundItem item = new BackgroundItem();
                    item.setType(5);
                    item.setVideoItem(videoItem);
                    item.setCategory(videoItem.getCategory());
                    if (categoryArray[0].equals(videoItem.getCategory())) {
                        item.setGroupPosition(1);
                        transparentItems.add(item);
                    } else if (categoryArray[1].equals(videoItem.getCategory())) {
                        item.setGroupPosition(4);
                        litterVideoItems.add(item);
                    } else if (categoryArray[2].equals(videoItem.getCategory())) {
                        item.setGroupPosition(5);
                        nightVideoItems.add(item);
                    } else if (categoryArray[3].equals(videoItem.getCategory())) {
                        item.setGroupPosition(8);
                        natureVideoItems.add(item);
                    } else if (categoryArray[4].equals(videoItem.getCategory())) {
                        item.setGroupPosition(11);
                        parallaxVideoItems.add(item);
                    } else if (categoryArray[5].equals(videoItem.getCategory())) {
                        item.setGroupPosition(10);
                        blueScreenVideoItems.add(item);
                    } else if (categoryArray[6].equals(videoItem.getCategory())) {
                        item.setGroupPosition(12);
                        greenScreenVideoItems.add(item);
                    }
                }
            }

            List<BackgroundItem> backgroundItems = new ArrayList<>();
            List<BackgroundItem> bubbleItems = new ArrayList<>();
            List<BackgroundItem> weatherItems = new ArrayList<>();
            List<BackgroundItem> particleItems = new ArrayList<>();
            List<BackgroundItem> atmosphereItems = new ArrayList<>();
            List<BackgroundItem> christmasItems = new ArrayList<>();
            List<BackgroundItem> newYearItems = new ArrayList<>();
            List<BackgroundItem> loveItems = new ArrayList<>();
            List<BackgroundItem> shopBackgroundItems = new ArrayList<>();

            // Images are matched the same way against image_categories entries 0 to 8, for example
            // entry 4 goes to group position 2. The stored category comes from getGroupName, while
            // matching uses getCategory.
            if (imageItems != null && imageItems.size() > 0 && getActivity() != null) {
                String[] categoryArray = getActivity().getResources().getStringArray(ArrayRes.image_categories);
                for (int i = 0; i < imageItems.size(); i++) {
                    ImageItem2 imageItem = imageItems.get(i);
                    BackgroundItem item = new BackgroundItem();
                    item.setType(6);
                    item.setCategory(imageItem.getGroupName());
                    item.setImageItem(imageItem);
                    if (categoryArray[0].equals(imageItem.getCategory())) {
                        item.setGroupPosition(7);
                        christmasItems.add(item);
                    } else if (categoryArray[1].equals(imageItem.getCategory())) {
                        item.setGroupPosition(3);
                        weatherItems.add(item);
                    } else if (categoryArray[2].equals(imageItem.getCategory())) {
                        item.setGroupPosition(6);
                        backgroundItems.add(item);
                    } else if (categoryArray[3].equals(imageItem.getCategory())) {
                        item.setGroupPosition(9);
                        bubbleItems.add(item);
                    } else if (categoryArray[4].equals(imageItem.getCategory())) {
                        item.setGroupPosition(2);
                        particleItems.add(item);
                    } else if (categoryArray[5].equals(imageItem.getCategory())) {
                        item.setGroupPosition(13);
                        atmosphereItems.add(item);
                    } else if (categoryArray[6].equals(imageItem.getCategory())) {
                        item.setGroupPosition(14);
                        newYearItems.add(item);
                    } else if (categoryArray[7].equals(imageItem.getCategory())) {
                        item.setGroupPosition(15);
                        loveItems.add(item);
                    } else if (categoryArray[8].equals(imageItem.getCategory())) {
                        item.setGroupPosition(16);
                        shopBackgroundItems.add(item);
                    }
                }
            }
            // Category groups are built only when both lists are non-empty. Otherwise only the
            // header group exists and isLoaded becomes false.
            if (videoItems.size() > 0 && imageItems != null && imageItems.size() > 0) {
                isLoaded = true;
                // One empty group per title index: titleResIds, groupTypes and bgLocal must each
                // have at least titleResIds.length entries, which is 17.
                for (int i = 0; i < titleResIds.length; i++) {
                    BackgroundGroup group = new BackgroundGroup();
                    group.setTitleRes(titleResIds[i]);
                    group.setType(groupTypes[i]);
                    group.setTitle(bgLocal[i]);
                    group.setPosition(i);
                    group.setSelected(false);
                    group.setItems(new ArrayList<>());
                    groups.add(group);
                }
                // Each group gets the bucket whose group position equals its own index; for
                // example, the group with title bgLocal[8] at index 8 receives natureVideoItems,
                // whose items carry position 8. This keeps backgroundPosition and groups.get(...)
                // consistent.
                for (int i = 0; i < groups.size(); i++) {
                    BackgroundGroup group = groups.get(i);
                    if (bgLocal[0].equals(group.getTitle())) {
                        group.setItems(headerItems);
                    } else if (bgLocal[1].equals(group.getTitle())) {
                        group.setItems(transparentItems);
                    } else if (bgLocal[4].equals(group.getTitle())) {
                        group.setItems(litterVideoItems);
                    } else if (bgLocal[5].equals(group.getTitle())) {
                        group.setItems(nightVideoItems);
                    } else if (bgLocal[8].equals(group.getTitle())) {
                        group.setItems(natureVideoItems);
                    } else if (bgLocal[11].equals(group.getTitle())) {
                        group.setItems(parallaxVideoItems);
                    } else if (bgLocal[10].equals(group.getTitle())) {
                        group.setItems(blueScreenVideoItems);
                    } else if (bgLocal[12].equals(group.getTitle())) {
                        group.setItems(greenScreenVideoItems);
                    } else if (bgLocal[7].equals(group.getTitle())) {
                        group.setItems(christmasItems);
                    } else if (bgLocal[3].equals(group.getTitle())) {
                        group.setItems(weatherItems);
                    } else if (bgLocal[6].equals(group.getTitle())) {
                        group.setItems(backgroundItems);
                    } else if (bgLocal[9].equals(group.getTitle())) {
                        group.setItems(bubbleItems);
                    } else if (bgLocal[2].equals(group.getTitle())) {
                        group.setItems(particleItems);
                    } else if (bgLocal[13].equals(group.getTitle())) {
                        group.setItems(atmosphereItems);
                    } else if (bgLocal[14].equals(group.getTitle())) {
                        group.setItems(newYearItems);
                    } else if (bgLocal[15].equals(group.getTitle())) {
                        group.setItems(loveItems);
                    } else if (bgLocal[16].equals(group.getTitle())) {
                        group.setItems(shopBackgroundItems);
                    }
                }
            } else {
                isLoaded = false;
                BackgroundGroup group = new BackgroundGroup();
                group.setTitleRes(titleResIds[0]);
                group.setType(groupTypes[0]);
                group.setTitle(bgLocal[0]);
                group.setPosition(0);
                group.setSelected(false);
                group.setItems(headerItems);
                groups.add(group);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String message) {
            super.onPostExecute(message);
            // The empty view shows only when both lists were empty, so the rebuild produced only
            // the header group.
            if (isFullScreen && !isLoaded) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            adapter.setItems(groups);

            // After a rebuild caused by a RUNNING download, the selected video or image is sent to
            // the editor unless its download state is still 1.
            if (isDownloadingImage) {
                if (editor != null && backgroundPosition < groups.size() && backgroundPosition >= 0) {
                    BackgroundGroup group = groups.get(backgroundPosition);
                    List<BackgroundItem> items = group.getItems();
                    if (backgroundType == 5 && titlePosition >= 0 && titlePosition < items.size()) {
                        VideoItem2 videoItem = items.get(titlePosition).getVideoItem();
                        if (videoItem != null && videoItem.getDownloadState() != 1) {
                            editor.onPlaylistChanged(videoItem);
                        }
                    } else if (backgroundType == 6 && titlePosition >= 0 && titlePosition < items.size()) {
                        ImageItem2 imageItem = group.getItems().get(titlePosition).getImageItem();
                        if (imageItem != null && imageItem.getDownloadState() != 1) {
                            // Ratio from the image's own size, computed as float: for example,
                            // 1080 by 1920 gives 0.5625. The second argument is true when the
                            // previous choice was a video.
                            editor.onScaleChanged((float) imageItem.getWidth() / imageItem.getHeight(), previousType == 5);
                            editor.onProjectSelected(imageItem);
                        }
                    }
                    updateConfig();
                }
                isDownloadingImage = false;
            }

            // Runs after setItems so that positions are searched in the freshly built groups
            // before the adapter highlights them.
            restoreSelection();
            updateToolbarVisibility(backgroundType);
            adapter.selectItem(titlePosition, backgroundPosition);
        }
    }

    /**
     * 恢复用户之前选择的数据
     */
    private void restoreSelection() {
        // findTitlePosition falls back to 0 (header group) and findImagePosition to -1 when
        // nothing matches. The isFirstFromBackground branch runs once and changes only the
        // positions.
        if (!TextUtils.isEmpty(shopFileName) && isFirstFromBackground) {
            backgroundPosition = findTitlePosition(backgroundTitleString);
            titlePosition = findImagePosition(shopFileName);
            isFirstFromBackground = false;
        }
        // Once per launch, this also applies the restored item to the editor. It sets
        // backgroundType from the group's type and clears the flag at the end.
        if (shouldShowBackground && !TextUtils.isEmpty(shopFileName)) {
            backgroundPosition = findTitlePosition(backgroundTitleString);
            titlePosition = findImagePosition(shopFileName);
            if (groups != null && backgroundPosition < groups.size() && backgroundPosition >= 0) {
                backgroundType = groups.get(backgroundPosition).getType();
                List<BackgroundItem> items = groups.get(backgroundPosition).getItems();
                if (backgroundType == 5 && titlePosition >= 0 && titlePosition < items.size()) {
                    VideoItem2 rawVideoItem = items.get(titlePosition).getVideoItem();
                    if (editor != null && rawVideoItem != null && !TextUtils.isEmpty(rawVideoItem.getMainLocalPath())) {
                        File playPosition = new File(rawVideoItem.getMainLocalPath());
                        // A video is played only if its main file exists and is not empty;
                        // otherwise only the config is updated.
                        if (playPosition.exists() && playPosition.length() > 0) {
                            videoWidth = rawVideoItem.getWidth();
                            videoHeight = rawVideoItem.getHeight();
                            editor.onPlaylistChanged(rawVideoItem);
                        }
                    }
                    updateConfig();
                } else if (backgroundType == 6) {
                    ImageItem2 imageItem = titlePosition >= 0 && titlePosition < items.size()
                            ? items.get(titlePosition).getImageItem() : null;
                    if (imageItem != null && imageItem.getDownloadState() != 1) {
                        // Restored images use a fixed 9/16 ratio rather than the image's own size,
                        // unlike the download path in onPostExecute.
                        editor.onScaleChanged(9 * 1.0f / 16, previousType == 5);
                        editor.onProjectSelected(imageItem);
                    }
                    updateConfig();
                }
                shouldShowBackground = false;
            }
        }
    }

    /**
     * Called from onStart. For example, on a screen 2400 px tall the sheet is 1200 px (or 800 px
     * in full screen) and the peek height is 800 px. The new BottomSheetBehavior3 replaces the
     * default one, and setupBehaviorCallback attaches to it.
     */
    private void setupDialogWindow() {
        int displayHeight = (int) getSheetHeight(2);
        dialog = (BottomSheetDialog) getDialog();
        bottomSheet = (FrameLayout) dialog.getDelegate().findViewById(IdRes.design_bottom_sheet);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Assigning the field replaces every existing window flag. FLAG_NOT_TOUCH_MODAL passes
        // touches outside the window to the activity behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.height = displayHeight;
        layoutParams.gravity = Gravity.BOTTOM;
        // -1 is MATCH_PARENT.
        layoutParams.width = -1;
        layoutParams.dimAmount = 0.0f;
        window.setAttributes(layoutParams);

        dialog.setCanceledOnTouchOutside(false);

        window.findViewById(IdRes.design_bottom_sheet).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (bottomSheet != null) {
            CoordinatorLayout.LayoutParams layoutParams1 = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
            layoutParams1.height = displayHeight;
            layoutParams1.gravity = Gravity.BOTTOM;
            bottomSheet.setLayoutParams(layoutParams1);
            layoutParams1.setBehavior((behavior = new BottomSheetBehavior3()));
            behavior.setPeekHeight((int) getSheetHeight(3));
        }
        setupBehaviorCallback();
    }

    /**
     * Two observers tied to the view lifecycle feed the same loadCount.
     * AndroidViewModelFactory.create builds a new DataViewModel on each call rather than reusing a
     * stored one.
     */
    private void observeMedia() {
        ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication())
                .create(DataViewModel.class).observeAllProjects()
                .observe(getViewLifecycleOwner(), new Observer<List<ImageItem2>>() {
                    @Override
                    public void onChanged(List<ImageItem2> items) {
                        if (items != null) {
                            // Stale download states are reset before sorting, so the reset items
                            // sort as not downloaded. Example: images arrive (count 1), then
                            // videos (count 2), which triggers a rebuild and resets the count to
                            // 0.
                            loadCount++;
                            resumeImageDownloads(items);
                            imageItems = sortImageItems(items);
                            if (loadCount == 2 || isDownloadingVideo || isDownloadingImage) {
                                isDownloadingVideo = false;
                                loadCount = 0;
                                CutoutBackgroundSheetFragment.LoadBackgroundsTask task = new CutoutBackgroundSheetFragment.LoadBackgroundsTask();
                                // The argument is ignored; the task reads imageItems and
                                // videoItems directly.
                                task.execute(imageItems);
                            }
                        }
                    }
                });

        ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication())
                .create(DataViewModel.class).observePlaylists()
                .observe(getViewLifecycleOwner(), new Observer<List<VideoItem2>>() {
                    @Override
                    public void onChanged(List<VideoItem2> rawVideoItems) {
                        if (rawVideoItems != null) {
                            loadCount++;
                            // Same path as the image observer: reset stale states, sort with
                            // downloaded items first, then rebuild on the second callback or while
                            // a download flag is set.
                            resumeVideoDownloads(rawVideoItems);
                            rawVideoItems = sortVideoItems(rawVideoItems);
                            // videoItems is replaced rather than changed in place, because a
                            // running LoadBackgroundsTask may still be reading the previous list.
                            videoItems = rawVideoItems;
                            if (loadCount == 2 || isDownloadingVideo || isDownloadingImage) {
                                loadCount = 0;
                                isDownloadingVideo = false;
                                CutoutBackgroundSheetFragment.LoadBackgroundsTask task = new CutoutBackgroundSheetFragment.LoadBackgroundsTask();
                                task.execute(imageItems);
                            }
                        }
                    }
                });
    }

    /**
     * position is the item's index in its group and the group index comes from the item itself.
     * previousType is recorded before backgroundType changes so each case can report whether the
     * previous choice was a video.
     */
    private void selectItem(int position, BackgroundItem item) {
        int currentPosition = item.getGroupPosition();
        previousType = backgroundType;
        int type = item.getType();
        backgroundPosition = currentPosition;
        titlePosition = position;
        // 镂空不改变当前背景类型
        if (type != 2) {
            backgroundType = type;
        }
        // The toolbar is switched before the case runs; a stencil click keeps the old type's
        // toolbar until selectStencil shows the blur controls.
        updateToolbarVisibility(backgroundType);
        switch (type) {
            // None: restores the base ratio, then calls onRedo on the editor.
            case 0:
                editor.onScaleChanged((float) ratio, previousType == 5);
                if (editor != null) {
                    editor.onRedo();
                }
                adapter.selectItem(position, currentPosition);
                updateConfig();
                break;
            // Absorb: after the editor call, the cell is repainted with the current absorbColor
            // without applying it.
            case 1://設置吸取顏色
                if (editor != null) {
                    editor.onScaleChanged((float) ratio, previousType == 5);
                    editor.onCancel();
                }
                adapter.selectItem(position, currentPosition);
                adapter.updateSubItem(absorbColor, position, currentPosition, false);
                updateConfig();
                break;
            // Stencil: only the item position is stored and onUndo is called; the row highlight
            // and type change wait for selectStencil.
            case 2://设置镂空
                pendingStencilPosition = position;
                if (editor != null) {
                    editor.onUndo();
                }
                updateConfig();
                break;
            // Palette: a non-picker entry's color string is parsed with Color.parseColor, which
            // throws IllegalArgumentException on a malformed value.
            case 3://设置颜色
                editor.onScaleChanged((float) ratio, previousType == 5);
                if (item.isPicker()) {
                    if (editor != null) {
                        editor.onApply();
                        dismiss();
                    }
                } else {
                    if (editor != null) {
                        editor.onPositionChanged(Color.parseColor(item.getColor()));
                    }
                }
                adapter.selectItem(position, currentPosition);
                updateConfig();
                break;
            // Gradient: the item's GradientConfig from LoadBackgroundsTask is passed to the
            // editor.
            case 4://设置渐变色
                if (editor != null) {
                    editor.onScaleChanged((float) ratio, previousType == 5);
                    editor.onItemAdded(item.getGradient());
                }
                adapter.selectItem(position, currentPosition);
                updateConfig();
                break;
            case 5://設置在線視頻背景
                VideoItem2 videoItem = item.getVideoItem();
                if (videoItem != null) {
                    videoWidth = videoItem.getWidth();
                    videoHeight = videoItem.getHeight();
                    // needDownload 1 means the file is not available locally yet. With a network, a
                    // download starts and the row is selected at once, but the editor receives the
                    // video only later, from onPostExecute.
                    if (videoItem.getNeedDownload() == 1) { //在線視頻
                        if (!DensityUtils.isNetworkAvailable(getActivity())) {
                            Toast.makeText(getActivity(), StringRes.network_error, Toast.LENGTH_SHORT).show();
                        } else {
                            isDownloadingVideo = true;
                            pendingVideoPosition = currentPosition;
                            adapter.selectItem(position, currentPosition);
                            startVideoDownload(videoItem, position, currentPosition);
                        }
                    } else {
                        //下載之後選中加載
                        if (editor != null) {
                            editor.onPlaylistChanged(videoItem);
                        }
                        adapter.selectItem(position, currentPosition);
                        updateConfig();
                    }
                }
                break;
            // Image: follows the video flow. Without a network only a toast appears and the
            // selection stays where it was; otherwise the row is highlighted and a single-file
            // download starts.
            case 6://設置在線圖片背景
                ImageItem2 imageItem = item.getImageItem();
                if (imageItem.getNeedDownload() == 1) {
                    if (!DensityUtils.isNetworkAvailable(getActivity())) {
                        Toast.makeText(getActivity(), StringRes.network_error, Toast.LENGTH_SHORT).show();
                    } else {
                        isDownloadingVideo = true;
                        pendingVideoPosition = currentPosition;
                        adapter.selectItem(position, currentPosition);
                        startImageDownload(imageItem, position, currentPosition);
                    }
                } else {
                    // A local image is applied with the fixed 9/16 ratio.
                    if (editor != null) {
                        editor.onScaleChanged(9 * 1.0f / 16, previousType == 5);
                        editor.onProjectSelected(imageItem);
                    }
                    adapter.selectItem(position, currentPosition);
                    updateConfig();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 下载视频素材
     */
    private void startVideoDownload(VideoItem2 item, int position, int currentPosition) {
        // Does nothing if groups is empty or the group index is past its end. lists holds the
        // group's item list at enqueue time, and every progress update reads lists.get(position)
        // from it.
        if (groups == null || groups.size() <= 0 || currentPosition >= groups.size()) {
            return;
        }
        List<BackgroundItem> lists = groups.get(currentPosition).getItems();

        if (item != null && lists != null && position < lists.size()) {
            // Download state values used here: 0 not downloaded, 1 in progress, 2 finished.
            item.setDownloadState(1);
            LiveData<WorkInfo> observable = DownLoadMultipleFileWork.enqueue(getActivity(), item);
            if (observable != null) {
                observable.observe(getViewLifecycleOwner(), new Observer<WorkInfo>() {
                    @Override
                    public void onChanged(WorkInfo statuses) {
                        if (statuses != null) {
                            // Updates without progress Data are ignored.
                            Data outputData = statuses.getProgress();
                            if (outputData == null) {
                                return;
                            }
                            BackgroundItem backgroundItem = lists.get(position);
                            VideoItem2 videoItem = backgroundItem.getVideoItem();
                            downloadProgress = videoItem.getProgress();

                            // SUCCEEDED sets 100 and marks the item downloaded. RUNNING reads
                            // progress from the work's progress data. FAILED resets the item and
                            // shows a toast. Any other state keeps the item's stored progress.
                            if (statuses.getState() == WorkInfo.State.SUCCEEDED) {
                                downloadProgress = 100;
                                videoItem.setNeedDownload(0);
                                videoItem.setDownloadState(2);
                            } else if (statuses.getState() == WorkInfo.State.RUNNING) {
                                // Setting this makes the next list callback rebuild, and
                                // onPostExecute then hands the finished item to the editor.
                                isDownloadingImage = true;
                                // 处理中
                                downloadProgress = outputData.getInt("key-download-multiple-progress", 0);
                                videoItem.setDownloadState(1);

                            } else if (statuses.getState() == WorkInfo.State.FAILED) {
                                // 失败
                                isDownloadingImage = false;
                                videoItem.setNeedDownload(1);
                                videoItem.setProgress(0);
                                videoItem.setDownloadState(0);
                                downloadProgress = 0;
                                Toast.makeText(getActivity(), "Download failed ", Toast.LENGTH_SHORT).show();
                            }
                            videoItem.setProgress(downloadProgress);
                            // Progress is written to the item before the adapter refreshes the row
                            // at this group and item position.
                            adapter.selectAdjust(videoItem, position, currentPosition);
                        }
                    }
                });
            }
        }
    }

    /**
     * 下载图片
     */
    private void startImageDownload(ImageItem2 item, int position, int currentPosition) {
        // Same flow as startVideoDownload but for a single file, with its own progress key; the
        // list size and image item are checked inside the observer.
        if (groups == null || currentPosition >= groups.size() || currentPosition < 0) {
            return;
        }
        List<BackgroundItem> lists = groups.get(currentPosition).getItems();

        if (item != null) {
            item.setDownloadState(1);//处理中

            LiveData<WorkInfo> observable = DownLoadSingleFileWork.enqueue(getActivity(), item);
            if (observable != null) {
                observable.observe(getViewLifecycleOwner(), new Observer<WorkInfo>() {
                    @Override
                    public void onChanged(WorkInfo statuses) {
                        Data outputData = statuses.getProgress();
                        if (outputData == null) {
                            return;
                        }
                        if (lists == null || position >= lists.size()) {
                            return;
                        }
                        BackgroundItem backgroundItem = lists.get(position);
                        ImageItem2 videoItem = backgroundItem.getImageItem();
                        if (videoItem == null) {
                            return;
                        }
                        downloadProgress = videoItem.getProgress();

                        // SUCCEEDED marks the image downloaded at 100, RUNNING reads the
                        // single-file progress key, FAILED resets the image to not downloaded with
                        // progress 0.
                        if (statuses.getState() == WorkInfo.State.SUCCEEDED) {
                            downloadProgress = 100;
                            videoItem.setNeedDownload(0);
                            videoItem.setDownloadState(2);
                        } else if (statuses.getState() == WorkInfo.State.RUNNING) {
                            isDownloadingImage = true;
                            // 处理中
                            downloadProgress = outputData.getInt("key-download-progress", 0);
                            videoItem.setDownloadState(1);

                        } else if (statuses.getState() == WorkInfo.State.FAILED) {
                            // 失败
                            isDownloadingImage = false;
                            videoItem.setNeedDownload(1);
                            videoItem.setProgress(0);
                            videoItem.setDownloadState(0);
                            downloadProgress = 0;
                            Toast.makeText(getActivity(), "Download failed ", Toast.LENGTH_SHORT).show();
                        }
                        videoItem.setProgress(downloadProgress);
                        // Refreshes the image row through the adapter's image-specific update
                        // method.
                        adapter.selectEffect(videoItem, position, currentPosition);
                    }
                });
            }
        }
    }

    /**
     * for RecyclerView
     */
    @Override
    public void onSubItemClick(int position, BackgroundItem item) {
        // Adapter clicks are handled only here, and all go through selectItem.
        selectItem(position, item);
    }

    /**
     * Searches only the group whose title equals backgroundTitleString. Within it, each item's
     * video file name is compared first, then its image file name. Returns the first matching
     * index, or -1 when the path or title is empty or nothing matches.
     */
    private int findImagePosition(String absolutePath) {
        if (!TextUtils.isEmpty(absolutePath)) {
            for (BackgroundGroup group : groups) {
                String groupTitle = group.getTitle();
                List<BackgroundItem> items = group.getItems();

                if (TextUtils.isEmpty(backgroundTitleString) || !backgroundTitleString.equals(groupTitle) || items == null) {
                    continue;
                }
                for (int i = 0; i < items.size(); i++) {
                    DownloadItem typeAbsolutePath = items.get(i).getVideoItem();
                    if (typeAbsolutePath != null && absolutePath.equals(typeAbsolutePath.getFileName())) {
                        return i;
                    } else {
                        DownloadItem imageAbsolutePath = items.get(i).getImageItem();
                        if (imageAbsolutePath != null && absolutePath.equals(imageAbsolutePath.getFileName())) {
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }


    /**
     * Returns the index of title in background_titles. Falls back to 0, the header group, when
     * there is no activity, the title is empty or there is no match.
     */
    private int findTitlePosition(String title) {
        if (getActivity() != null && !TextUtils.isEmpty(title)) {
            String[] titleArray = getActivity().getResources().getStringArray(ArrayRes.background_titles);
            for (int i = 0; i < titleArray.length; i++) {
                if (titleArray[i].equals(title)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Stable partition with downloaded items first and each part in original order: for example,
     * [A not downloaded, B downloaded, C not downloaded] becomes [B, A, C]. A null list gives an
     * empty list.
     */
    private List<VideoItem2> sortVideoItems(List<VideoItem2> items) {
        List<VideoItem2> data = new ArrayList<>();

        List<VideoItem2> undownloadedVideoItems = new ArrayList<>();
        List<VideoItem2> downloadedVideoItems = new ArrayList<>();

        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                VideoItem2 item = items.get(i);
                if (item.isDownloaded()) {
                    downloadedVideoItems.add(item);
                } else {
                    undownloadedVideoItems.add(item);
                }
            }
        }
        data.addAll(downloadedVideoItems);
        data.addAll(undownloadedVideoItems);
        return data;
    }

    /**
     * Same stable partition as sortVideoItems, applied to images; a null list gives an empty list.
     */
    private List<ImageItem2> sortImageItems(List<ImageItem2> newItems) {
        List<ImageItem2> data = new ArrayList<>();
        if (newItems != null) {
            List<ImageItem2> undownloadedItems = new ArrayList<>();
            List<ImageItem2> downloadedItems = new ArrayList<>();
            for (int i = 0; i < newItems.size(); i++) {
                ImageItem2 item = newItems.get(i);
                if (item.isDownloaded()) {
                    downloadedItems.add(item);
                } else {
                    undownloadedItems.add(item);
                }
            }
            data.clear();
            data.addAll(downloadedItems);
            data.addAll(undownloadedItems);
        }
        return data;
    }

    /**
     * Reads the starting state from the arguments; without arguments the field defaults stay. Here
     * titlePosition defaults to 0, while the field starts at -1.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            backgroundType = bundle.getInt("key_background_type", 0);
            backgroundPosition = bundle.getInt("key_background_position", 0);
            titlePosition = bundle.getInt("key_background_title_position", 0);
            savedPosition = backgroundPosition;
            ratio = bundle.getFloat("key_radio_size", ratio);
            shopFileName = bundle.getString("key_shop_fileName");
            backgroundTitleString = bundle.getString("key_background_title");
            shouldShowBackground = bundle.getBoolean("key_is_show_background_fragment", false);
            stencilPosition = bundle.getInt("key_stencil_background_position", 0);
            blurValue = bundle.getInt("key_gallery_blur_value", 0);
            isFirstFromBackground = bundle.getBoolean("key_is_firstFromBackground", false);
            // A missing key gives "#e7e7e7", and an empty value is replaced from the string
            // resources. Color.parseColor throws on any other unparsable value.
            String colorValue = bundle.getString("key_absorb_color", "#e7e7e7");
            if (TextUtils.isEmpty(colorValue) && getActivity() != null) {
                colorValue = getActivity().getResources().getString(StringRes.default_absorb_color);
            }
            absorbColor = Color.parseColor(colorValue);
            // Built while videoWidth and videoHeight still hold their 720 by 1280 defaults;
            // updateConfig later overwrites each field.
            backgroundConfig = new BackgroundConfig(backgroundPosition, titlePosition, backgroundType, videoWidth, videoHeight, colorValue);
        }
    }

    /**
     * Must run after readArguments, because it uses blurValue. The lookup tables and the adapter
     * must exist before observeMedia, since the task reads the tables and onPostExecute uses the
     * adapter.
     */
    private void setupViews() {
        isFullScreen = false;
        blurSeekBar.setProgress(blurValue);
        // For example, at a density of 3.0, 56 dp is 168 px, so the collapsed bottom margin is 336
        // px.
        sheetBottomMargin = DensityUtils.dp2px(getActivity(), 56.0F) * 2;
        thumbnailRequest = Glide.with(this).asDrawable().apply(RequestOptions.centerInsideTransform());
        mediaRepository = DatabaseHolder.getInstance(getActivity()).getDao();

        titleResIds = new int[]{
                StringRes.editor_background,
                StringRes.editor_cinema,
                StringRes.editor_christmas,
                StringRes.editor_happy_new_year,
                StringRes.editor_litter_photo_frame,
                StringRes.editor_day_and_night,
                StringRes.editor_rain,
                StringRes.editor_lens_flare,
                StringRes.editor_nature,
                StringRes.editor_snowflake,
                StringRes.editor_snow,
                StringRes.editor_particles,
                StringRes.editor_bubble,
                StringRes.editor_shop,
                StringRes.halloween,
                StringRes.preset,
                StringRes.love
        };
        // Type of each group, parallel to titleResIds; restoreSelection copies it into
        // backgroundType.
        groupTypes = new int[]{
                0,// 本地背景
                5,// 视频
                6,// 图片
                6,// 图片
                5,// 视频
                5,// 视频
                6,// 图片
                6,// 图片
                5,// 视频
                6,// 图片
                5,// 视频
                5,// 视频
                5,// 视频
                6,// 图片
                6,// 图片
                6,// 图片
                6// 图片
        };
        gradientColors = new int[][]{
                {Color.parseColor("#FFD8B5FF"), Color.parseColor("#FFFF9BD6"), Color.parseColor("#FFE27FF1")},
                {Color.parseColor("#FFF2709C"), Color.parseColor("#FFFF9472")},
                {Color.parseColor("#FFD8B5FF"), Color.parseColor("#FF5096FF")},
                {Color.parseColor("#FF64B3F4"), Color.parseColor("#FFC2E59C")},
                {Color.parseColor("#FF3DA6FF"), Color.parseColor("#FFFF10DA")},
                {Color.parseColor("#FFFD1D1D"), Color.parseColor("#FF833AB4")}
        };

        gradientTitleIds = new int[]{
                DrawableRes.ic_gradient_purple_pink,
                DrawableRes.ic_gradient_pink_orange,
                DrawableRes.ic_gradient_purple_blue,
                DrawableRes.ic_gradient_blue_green,
                DrawableRes.ic_gradient_blue_magenta,
                DrawableRes.ic_gradient_red_purple
        };
        // Stop positions for each gradient, one per color in the matching gradientColors row:
        // three for the first, two for the rest.
        gradientStops = new float[][]{
                {0, 0.5f, 1.0f},
                {0, 1.0f},
                {0, 1.0f},
                {0, 1.0f},
                {0, 1.0f},
                {0, 1.0f},
        };

        // Alignment name stored in each GradientConfig for the editor.
        gradientAlignments = new String[]{"left", "center", "center", "left", "center", "right"};

        // The first icon is the picker; the rest go with the color strings from
        // ArrayRes.background_colors by index.
        sectionIds = new int[]{
                DrawableRes.ic_color_picker,
                DrawableRes.ic_color_palette_1,
                DrawableRes.ic_color_palette_2,
                DrawableRes.ic_color_palette_3,
                DrawableRes.ic_color_palette_4,
                DrawableRes.ic_color_palette_5,
                DrawableRes.ic_color_palette_6,
                DrawableRes.ic_color_palette_7
        };

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        adapter = new BackgroundAdapter2(getActivity(), thumbnailRequest);
        backgroundList.setLayoutManager(layoutManager);
        backgroundList.setAdapter(adapter);
        adapter.setOnSubItemClickListener(this);
        observeMedia();
        // The receiver registered here is unregistered in onDestroyView.
        registerNetworkReceiver();
        // The sheet starts collapsed, so the list begins with the collapsed margin.
        setBottomMargin(backgroundList, sheetBottomMargin);
    }

    /**
     * Updates isNetworkAvailable on each connectivity broadcast and shows a toast when the network
     * is lost.
     */
    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    isNetworkAvailable = DensityUtils.isNetworkAvailable(context);
                    Log.e(TAG, "onReceive =" + isNetworkAvailable);
                    if (!isNetworkAvailable) {
                        Toast.makeText(getActivity(), StringRes.network_error, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Registered on the activity; onDestroyView unregisters the same receiver.
     */
    private void registerNetworkReceiver() {
        if (getActivity() != null) {
            networkReceiver = new CutoutBackgroundSheetFragment.NetworkReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            getActivity().registerReceiver(networkReceiver, filter);
        }
    }

    /**
     * An empty path is skipped; the result of delete is not checked.
     */
    private void deleteFile(String outPath) {
        if (TextUtils.isEmpty(outPath)) {
            return;
        }
        File file = new File(outPath);
        file.delete();
    }

    /**
     * 已下載但沒有完成的
     */
    private void resumeVideoDownloads(List<VideoItem2> rawVideoItems) {
        // Checks every item marked finished (state 2). If any of its three local paths is empty,
        // it deletes whatever paths exist and resets the item. If the paths are set but a file is
        // missing, it resets the item as well. Each change is saved on its own thread.
        for (int i = 0; i < rawVideoItems.size(); i++) {
            VideoItem2 item = rawVideoItems.get(i);
            if (item.getDownloadState() == 2) {
                if (TextUtils.isEmpty(item.getMainLocalPath())
                        || TextUtils.isEmpty(item.getCoverLocalPath())
                        || TextUtils.isEmpty(item.getThumbLocalPath())) {
                    item.setNeedDownload(1);
                    item.setProgress(0);
                    item.setDownloadState(0);
                    deleteFile(item.getMainLocalPath());
                    deleteFile(item.getCoverLocalPath());
                    deleteFile(item.getThumbLocalPath());
                    // The DAO call runs on a separate thread so the database write stays off the
                    // main thread; the item is the same object that stays in the list.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (mediaRepository != null) {
                                mediaRepository.updatePlaylist(item);
                            }
                        }
                    }).start();
                } else {
                    File typeVideo = new File(item.getMainLocalPath());
                    File imageVideo = new File(item.getCoverLocalPath());
                    File blurVideo = new File(item.getThumbLocalPath());
                    if (!typeVideo.exists() || !imageVideo.exists() || !blurVideo.exists()) {
                        item.setNeedDownload(1);
                        item.setProgress(0);
                        item.setDownloadState(0);
                        // Only files that are missing or empty are deleted and their paths
                        // cleared, so a file that still exists with content keeps its path.
                        if (!typeVideo.exists() || typeVideo.length() == 0) {
                            typeVideo.delete();
                            item.setMainLocalPath("");
                        }
                        if (!imageVideo.exists() || imageVideo.length() == 0) {
                            imageVideo.delete();
                            item.setCoverLocalPath("");
                        }
                        if (!blurVideo.exists() || blurVideo.length() == 0) {
                            blurVideo.delete();
                            item.setThumbLocalPath("");
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (mediaRepository != null) {
                                    mediaRepository.updatePlaylist(item);
                                }
                            }
                        }).start();
                    }
                }
            }
        }
    }

    /**
     * 適配之前的数据源
     */
    private void resumeImageDownloads(List<ImageItem2> rawItems) {
        // Handles images marked finished (state 2) whose local path is empty or whose file is
        // gone, resetting them to need a download. No files are deleted here; each change is saved
        // on its own thread.
        for (int i = 0; i < rawItems.size(); i++) {
            ImageItem2 item = rawItems.get(i);
            if (item.getDownloadState() == 2) {
                if (TextUtils.isEmpty(item.getLocalPath())) {
                    item.setNeedDownload(1);
                    item.setProgress(0);
                    item.setDownloadState(0);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (mediaRepository != null) {
                                mediaRepository.updateProject(item);
                            }
                        }
                    }).start();
                } else {
                    File file = new File(item.getLocalPath());
                    if (!file.exists()) {
                        item.setNeedDownload(1);
                        item.setProgress(0);
                        item.setDownloadState(0);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (mediaRepository != null) {
                                    mediaRepository.updateProject(item);
                                }
                            }
                        }).start();
                    }
                }
            }
        }
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public CutoutBackgroundSheetFragment() {
        groups = new ArrayList<>();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), getTheme());
        setTransparentWindow(dialog);
        return dialog;
    }

    /**
     * The callback belongs to one behavior instance, so it is added again each time
     * setupDialogWindow or expandSheet installs a new BottomSheetBehavior3.
     */
    public void setupBehaviorCallback() {
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                onSheetStateChanged(newState);
            }


            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
    }

    /**
     * Expanded removes the list's bottom margin, collapsed restores sheetBottomMargin; other
     * states leave it unchanged.
     */
    public void onSheetStateChanged(int newState) {
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            setBottomMargin(backgroundList, 0);
        } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
            setBottomMargin(backgroundList, sheetBottomMargin);
        }
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        try {
            if (manager.findFragmentByTag(tag) != null) {
                manager.beginTransaction().remove(manager.findFragmentByTag(tag)).commit();
            }
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            Log.e(TAG, "show IllegalStateException e=" + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "show e=" + e.getMessage());
        }
    }

    /**
     * Uses integer division of the pixel height. The factor is ignored in full screen. The
     * fallback is 200 px when getActivity() yields null.
     */
    protected float getSheetHeight(int factor) {
        factor = isFullScreen ? 3 : factor;
        if (getActivity() == null) {
            return 200;
        }
        // Integer division: 2340 pixels with factor 2 gives 1170, and with factor 3 gives 780.
        return getActivity().getResources().getDisplayMetrics().heightPixels / factor;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(0, StyleRes.BackgroundSheetDialog);
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorHost) {
            host = (EditorHost) activity;
        }
        if (host != null) {
            editor = host.getEffectController();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_background, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (networkReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(networkReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (editor != null) {
            if (backgroundType == 6) {
                videoHeight = 1280;
                videoWidth = 720;
            }
            backgroundConfig.setColor(CutoutUtils.toHexColor(absorbColor));
            editor.onEffectSelected(backgroundConfig);
            editor.onDismiss();
        }
    }

    /**
     * Acts only while the sheet is expanded, the sheet view exists and the sheet is not full
     * screen. It resets the size and installs a new behavior, then scrolls to the group after the
     * selected one. For example, position 16 with 17 groups gives index 17, clamped to 16.
     */
    public void expandSheet() {
        if (behavior == null) {
            return;
        }
        if (behavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
            return;
        }

        if (bottomSheet == null) {
            return;
        }
        if (isFullScreen) {
            return;
        }
        int displayHeight = (int) getSheetHeight(2);

        CoordinatorLayout.LayoutParams layoutParams1 = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
        layoutParams1.height = displayHeight;
        layoutParams1.gravity = Gravity.BOTTOM;
        bottomSheet.setLayoutParams(layoutParams1);
        layoutParams1.setBehavior((behavior = new BottomSheetBehavior3()));
        behavior.setPeekHeight((int) getSheetHeight(3));
        setupBehaviorCallback();

        if (adapter != null) {
            int index = backgroundPosition + 1;
            if (index >= groups.size()) {
                index = groups.size() - 1;
            }
            backgroundList.smoothScrollToPosition(index);
        }
        setBottomMargin(backgroundList, sheetBottomMargin);
    }

    /**
     * Called by the host with a color. When absorb is true, the selected cell is repainted, and
     * apply is passed through; otherwise the adapter's clearSelection is called with 0.
     */
    public void updateSelection(int color, boolean absorb, boolean apply) {
        absorbColor = color;
        if (adapter != null) {
            if (absorb) {
                adapter.updateSubItem(color, titlePosition, backgroundPosition, apply);
            } else {
                adapter.clearSelection(0);
            }
        }
    }

    /**
     * Completes a stencil click from selectItem: type 2, item 1 of the current group (the stencil
     * cell in the header group), and the blur controls shown.
     */
    public void selectStencil() {
        backgroundType = 2;
        savedPosition = pendingStencilPosition;
        titlePosition = 1;
        updateToolbarVisibility(2);
        editor.onScaleChanged(ratio, previousType == 5);
        adapter.selectItem(titlePosition, backgroundPosition);
        updateConfig();
    }

    @Override
    public void onClick(View v) {
        // Apply and cancel take the same path: report the current backgroundType, then dismiss().
        int id = v.getId();
        // Both buttons report the type and close the sheet; onDestroy then sends the final config.
        if (id == IdRes.background_apply) {
            if (editor != null) {
                editor.onTabSelected(backgroundType);
            }
            dismiss();
        } else if (id == IdRes.background_cancel) {
            if (editor != null) {
                editor.onTabSelected(backgroundType);
            }
            dismiss();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (editor != null) {
            blurValue = seekBar.getProgress();
            editor.onProgressChanged(seekBar.getProgress());
        }
    }

    @Override
    public void onStart() {
        // Runs after the dialog exists, so the window and the sheet view can be resized.
        super.onStart();
        setupDialogWindow();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Views and listeners must be set before readArguments and setupViews, which use the seek
        // bar and the list.
        super.onViewCreated(view, savedInstanceState);
        cancel = (AppCompatImageView) view.findViewById(IdRes.background_cancel);
        apply = (AppCompatImageView) view.findViewById(IdRes.background_apply);
        backgroundList = (RecyclerView) view.findViewById(IdRes.background_list);
        root = (LinearLayout) view.findViewById(IdRes.background_root);
        blurSeekBar = (AppCompatSeekBar) view.findViewById(IdRes.blur_seek_bar);
        titleView = (AppCompatTextView) view.findViewById(IdRes.background_title);
        blurLabel = (AppCompatTextView) view.findViewById(IdRes.blur_label);
        emptyView = view.findViewById(IdRes.background_empty);
        cancel.setOnClickListener(this);
        apply.setOnClickListener(this);
        blurSeekBar.setOnSeekBarChangeListener(this);
        readArguments();
        setupViews();
    }


    /**
     * Does nothing in full screen; the view's layout params must be LinearLayout params.
     */
    private void setBottomMargin(View v, int bottomMargin) {
        if (isFullScreen) return;
        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) v.getLayoutParams();
        layoutParams.bottomMargin = bottomMargin;
        v.setLayoutParams(layoutParams);
    }

    private void setTransparentWindow(@NonNull Dialog dialog) {
        // Layer 1 is inset from the top by the full screen height, which pushes it off screen;
        // layer 0 is a GradientDrawable with no color set.
        Window window = dialog.getWindow();
        if (window != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            window.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            GradientDrawable dimDrawable = new GradientDrawable();
            GradientDrawable navigationBarDrawable = new GradientDrawable();
            navigationBarDrawable.setShape(GradientDrawable.RECTANGLE);
            navigationBarDrawable.setColor(Color.TRANSPARENT);

            Drawable[] layers = {dimDrawable, navigationBarDrawable};

            LayerDrawable windowBackground = new LayerDrawable(layers);
            windowBackground.setLayerInsetTop(1, metrics.heightPixels);
            window.setBackgroundDrawable(windowBackground);
        }
    }

    /**
     * Type 2 (stencil) shows the blur seek bar and label in place of the title; every other type
     * does the reverse.
     */
    private void updateToolbarVisibility(int type) {
        if (type == 2) {
            blurSeekBar.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            blurLabel.setVisibility(View.VISIBLE);
        } else {
            blurSeekBar.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            blurLabel.setVisibility(View.GONE);
        }
    }

    /**
     * 更新选择的背景
     */
    private void updateConfig() {
        // Copies the selection into backgroundConfig, with absorbColor converted to hex. For an
        // image it first resets the size to 720 by 1280, so the last video's size is not recorded.
        if (backgroundConfig != null) {
            if (backgroundType == 6) {
                videoHeight = 1280;
                videoWidth = 720;
            }
            backgroundConfig.setType(backgroundType);
            backgroundConfig.setItemPosition(titlePosition);
            backgroundConfig.setGroupPosition(backgroundPosition);
            backgroundConfig.setHeight(videoHeight);
            backgroundConfig.setWidth(videoWidth);
            backgroundConfig.setColor(CutoutUtils.toHexColor(absorbColor));
        }
    }

}
