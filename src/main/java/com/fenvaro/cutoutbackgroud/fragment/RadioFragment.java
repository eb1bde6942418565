/*
 * Lets the user pick an output size from preset sizes (style 0) or ID photo sizes (style 1) and
 * reports it through the host's ValueCallback. The starting state comes from the arguments. The
 * two lists are built in LoadRadioDataTask and handed to their adapters in onPostExecute. Each tap
 * sends a ratio at once through onValueChanged. The full CutoutSettingsModel goes through
 * onItemSelected on confirm or close, or in onDestroy if neither was pressed. Preset index 1 is a
 * custom size edited through AspectRatioDialog, and picking in one list clears the other to -1.
 */
package com.fenvaro.cutoutbackgroud.fragment;

import app.adapter.BackgroundIconAdapter;
import app.adapter.RadioIdPhotoAdapter;
import app.editor.style.CutoutSettingsModel;
import app.editor.style.IconItem;
import app.editor.style.PhotoItem;
import app.editor.style.StyleConstants;
import app.image2.CutoutUtils;
import app.layer.AspectRatioDialog;
import app.ui.listener.EditorHost;
import app.ui.listener.ValueCallback;
import resids.R;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: Fragment for choosing the output size, either from preset aspect ratios
 * or from ID photo sizes. Opens a dialog for entering a custom size and notifies
 * listeners about changes.
 */
public class RadioFragment extends Fragment implements View.OnClickListener, BackgroundIconAdapter.OnIconSelectedListener, RadioIdPhotoAdapter.OnPhotoSelectedListener {

    private final String tag = "RadioFragment";

    /**
     * Fallback screen size, replaced by the arguments; used for the preset at index 2.
     */
    private int screenWidth = 720, screenHeight = 1280;

    private EditorHost activityCallback;
    private AppCompatImageView confirmButton,closeButton;
    private AppCompatTextView firstTabText,secondTabText;
    private RecyclerView firstRecycler,secondRecycler;
    private BackgroundIconAdapter firstAdapter;
    private RadioIdPhotoAdapter secondAdapter;
    private RequestBuilder glideRequests;
    /**
     * Stays empty until the loading task finishes, so applyRadioSelection sends nothing before
     * then.
     */
    private List<IconItem> radioList = new ArrayList<>();
    private List<PhotoItem> categoryList = new ArrayList<>();
    /**
     * 记录单选列表选择的当前位置
     */
    private int radioPosition = 0;

    /**
     * 记录类别选中Id
     */
    private int radioIdPosition = -1;

    /**
     * 记录选择的样式 0:单选，1:证件照
     */
    private int radioStyle = 0;
    private int savedRadioPosition;
    private int savedRadioIdPosition;
    private int savedRadioStyle;
    /**
     * Set by confirm or close so onDestroy does not send the selection a second time.
     */
    private boolean confirmed = false;

    /**
     * Passed to CutoutUtils.resolveMaxSize to cap the custom-size dialog.
     */
    private int deviceLevel = 1;
    /**
     * Custom-size dimensions from the arguments; 0 means none were given.
     */
    private float radioWidth, radioHeight;
    /**
     * Last ratio reported; the initial 0.5625 equals 9/16, the ratio of preset 0.
     */
    private float radioRatio = 0.5625f;


    private ValueCallback radioSelectionListener;

    private int maxSize = 1920;


    public RadioFragment() {
    }

    /**
     * Builds the settings from the current style, both positions and radioRatio. The ID photo item
     * is added only for an index of at least 0, and the preset item likewise. For the custom
     * preset (style 0, position 1) with a known height, an item lacking size or ratio is filled
     * from radioWidth and radioHeight, e.g. 1080 by 1920 gives 0.5625, which also overrides the
     * settings ratio. The indexes must be within both lists.
     */
    private void applyRadioSelection(int position, int radioIdPosition) {
        if (radioSelectionListener != null && !radioList.isEmpty()) {
            CutoutSettingsModel settings = new CutoutSettingsModel();
            if (radioIdPosition >= 0) {
                settings.setPhotoItem(categoryList.get(radioIdPosition));
            }
            settings.setStyle(radioStyle);
            settings.setRadioPosition(position);
            settings.setRadioIdPosition(radioIdPosition);
            settings.setRatio(radioRatio);
            if (position >= 0) {
                IconItem item = radioList.get(position);
                if (radioStyle == 0 && position == 1 && radioHeight > 0f) {
                    if (item.getWidth() <= 0f || item.getHeight() <= 0f || item.getRatio() == 0f) {
                        float ratio = 1f * radioWidth / radioHeight;
                        item.setOriginalWidth(radioWidth);
                        item.setOriginalHeight(radioHeight);
                        item.setRatio(ratio);
                        item.setWidth(radioWidth);
                        item.setHeight(radioHeight);
                        settings.setRatio(ratio);
                    }
                }
                settings.setIconItem(item);
            }
            radioSelectionListener.onItemSelected(settings);
        }
    }

    private void showAspectDialog() {
        // Always edits the shared item at index 1, so changes persist in radioList for later
        // applyRadioSelection calls.
        IconItem item = radioList.get(1);
        if (item != null) {
            AspectRatioDialog dialog = new AspectRatioDialog(getActivity(), maxSize, item);
            dialog.setOnSizeSelectedListener(new AspectRatioDialog.OnSizeSelectedListener() {
                @Override
                public void onSizeSelected(int width, int height) {
                    // Integer sizes are promoted to float before dividing, e.g. 1200 by 800 gives
                    // 1.5 rather than 1.
                    float ratio = 1f * width / height;
                    item.setOriginalWidth(width);
                    item.setOriginalHeight(height);
                    item.setRatio(ratio);
                    radioRatio = ratio;

                    if (radioSelectionListener != null) {
                        radioSelectionListener.onValueChanged(ratio);
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * 异步加载尺寸列表数据
     */
    class LoadRadioDataTask extends AsyncTask<String, String, String> {

        /**
         * Lists are filled on the background thread and published to the fragment only in
         * onPostExecute on the UI thread.
         */
        private final List<IconItem> loadedRadios = new ArrayList<>();
        private final List<PhotoItem> loadedPhotos = new ArrayList<>();

        @Override
        protected String doInBackground(String... params) {
            // The size tables are indexed in step with StyleConstants.iconResIds, so each must be
            // at least as long.
            float[] widths = StyleConstants.widths;
            float[] heights = StyleConstants.heights;
            for (int i = 0; i < StyleConstants.iconResIds.length; i++) {
                IconItem iconItem = new IconItem();
                iconItem.setIconRes(StyleConstants.iconResIds[i]);
                iconItem.setNameRes(StyleConstants.nameResIds[i]);
                iconItem.setThumbnail(StyleConstants.thumbnails[i]);
                // Preset 0 is fixed at 720 by 1280 with ratio 9/16.
                if (i == 0) {
                    iconItem.setType(0);//默认
                    // 默认原始尺寸就是全部
                    iconItem.setWidth(720f);
                    iconItem.setHeight(1280f);
                    iconItem.setOriginalWidth(720f);
                    iconItem.setOriginalHeight(1280f);
                    iconItem.setRatio(9f / 16f);
                } else if (i == 1) {
                    iconItem.setType(1);//原图
                    // Shown size uses the argument dimensions when both are non-zero, otherwise
                    // the table entry; original size always takes the arguments, even 0. No ratio
                    // is set, so applyRadioSelection or the dialog supplies it.
                    if (radioHeight != 0f && radioWidth != 0f) {
                        iconItem.setWidth(radioWidth);
                        iconItem.setHeight(radioHeight);
                    } else {
                        iconItem.setWidth(widths[i]);
                        iconItem.setHeight(heights[i]);
                    }
                    iconItem.setOriginalWidth(radioWidth);
                    iconItem.setOriginalHeight(radioHeight);
                } else if (i == 2) {
                    // The table ratio is overwritten below by the screen ratio, e.g. 720 / 1280 =
                    // 0.5625.
                    iconItem.setRatio(widths[i] / heights[i]);
                    iconItem.setType(2);//屏幕尺寸
                    iconItem.setWidth(screenWidth);
                    iconItem.setHeight(screenHeight);

                    iconItem.setOriginalWidth(screenWidth);
                    iconItem.setOriginalHeight(screenHeight);
                    iconItem.setRatio(1f * screenWidth / screenHeight);
                } else {
                    // Remaining presets are fixed sizes taken straight from the tables.
                    iconItem.setType(3);
                    iconItem.setWidth(widths[i]);
                    iconItem.setHeight(heights[i]);
                    iconItem.setOriginalWidth(widths[i]);
                    iconItem.setOriginalHeight(heights[i]);
                    iconItem.setRatio(widths[i] / heights[i]);
                }
                loadedRadios.add(iconItem);
            }

            // Photo names come from the task parameters; the width and height tables must have at
            // least as many entries.
            float[] photoWidths = StyleConstants.photoWidths;
            float[] photoHeights = StyleConstants.photoHeights;
            String[] items = params;
            for (int i = 0; i < items.length; i++) {
                PhotoItem photoItem = new PhotoItem();
                photoItem.setName(items[i]);
                photoItem.setWidth(photoWidths[i]);
                photoItem.setHeight(photoHeights[i]);
                photoItem.setRatio(photoWidths[i] / photoHeights[i]);
                loadedPhotos.add(photoItem);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String roleNameList) {
            super.onPostExecute(roleNameList);

            // Items are set before positions so the adapters highlight rows that exist; both lists
            // scroll to their saved selections.
            radioList = loadedRadios;
            categoryList = loadedPhotos;
            firstAdapter.setItems(radioList);
            firstAdapter.setSelectedPosition(radioPosition);
            secondAdapter.setItems(categoryList);
            secondAdapter.setSelectedPosition(radioIdPosition);

            firstRecycler.scrollToPosition(radioPosition);
            // 滚动到选中位置
            secondRecycler.scrollToPosition(radioIdPosition);
        }
    }

    private void setUpContent() {
        // One Glide request builder without transformations is shared by both adapters.
        glideRequests = com.bumptech.glide.Glide
                .with(this).asDrawable()
                .apply(com.bumptech.glide.request.RequestOptions.noTransformation());
        // Resolved before any dialog can open, since showAspectDialog passes maxSize.
        maxSize = CutoutUtils.resolveMaxSize(deviceLevel);
        //展示列表内容
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        firstRecycler.setLayoutManager(layoutManager);
        firstAdapter = new BackgroundIconAdapter(getActivity(), glideRequests);
        firstRecycler.setAdapter(firstAdapter);
        firstAdapter.setOnIconSelectedListener(this);

        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        secondRecycler.setLayoutManager(layoutManager1);
        secondAdapter = new RadioIdPhotoAdapter(getActivity(), glideRequests);
        secondRecycler.setAdapter(secondAdapter);
        secondAdapter.setOnPhotoSelectedListener(this);
        // Tab colours and list visibility mirror the restored style; the data task starts last,
        // with the ID photo names as its parameters.
        if (radioStyle == 0) {
            firstTabText.setTextColor(getResources().getColor(R.color.tab_selected_color));
            secondTabText.setTextColor(getResources().getColor(R.color.tab_normal_color));
            firstRecycler.setVisibility(View.VISIBLE);
            secondRecycler.setVisibility(View.GONE);
        } else {
            firstTabText.setTextColor(getResources().getColor(R.color.tab_normal_color));
            secondTabText.setTextColor(getResources().getColor(R.color.tab_selected_color));
            firstRecycler.setVisibility(View.GONE);
            secondRecycler.setVisibility(View.VISIBLE);
        }
        new LoadRadioDataTask().execute(getResources().getStringArray(R.array.id_photo_names));
    }

    /**
     * Missing int or float keys read as 0, so a bundle without "key_radio_id_position" selects ID
     * photo 0 rather than -1.
     */
    private void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            screenWidth = args.getInt("key_screen_width");
            screenHeight = args.getInt("key_screen_height");

            radioPosition = args.getInt("key_radio_position");
            radioIdPosition = args.getInt("key_radio_id_position");
            radioStyle = args.getInt("key_radio_style");
            deviceLevel = args.getInt("key_device_level");
            radioWidth = args.getFloat("key_radio_width");
            radioHeight = args.getFloat("key_radio_height");

            savedRadioPosition = radioPosition;
            savedRadioIdPosition = radioIdPosition;
            savedRadioStyle = radioStyle;

        }
    }

    private void bindViews(View view) {
        firstRecycler = view.findViewById(R.id.radio_list);
        confirmButton = view.findViewById(R.id.confirm_button);
        closeButton = view.findViewById(R.id.close_button);
        firstTabText = view.findViewById(R.id.radio_tab);
        secondTabText = view.findViewById(R.id.radio_id_tab);
        secondRecycler = view.findViewById(R.id.radio_id_list);

        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        firstTabText.setOnClickListener(this);
        secondTabText.setOnClickListener(this);
    }

    /**
     * Selecting an ID photo clears the preset choice; the ratio is updated only when a listener
     * exists.
     */
    @Override
    public void onPhotoSelected(int position) {
        radioIdPosition = position;
        radioPosition = -1;
        if (radioSelectionListener != null) {
            PhotoItem item = categoryList.get(position);
            radioRatio = item.getRatio();
            radioSelectionListener.onValueChanged(radioRatio);
        }
        firstAdapter.setSelectedPosition(-1);
        secondAdapter.setSelectedPosition(position);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorHost) {
            activityCallback = (EditorHost) activity;
        }
        if (activityCallback != null) {
            // The selection listener is the host's text controller; without an EditorHost nothing
            // is reported.
            radioSelectionListener = activityCallback.getTextController();
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_radio, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must load first: setUpContent reads radioStyle and deviceLevel.
        loadArguments();
        bindViews(view);
        setUpContent();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Leaving without confirm or close still reports the current selection.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!confirmed) {
            applyRadioSelection(radioPosition, radioIdPosition);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Confirm and close behave the same: mark confirmed, send the full settings and pass this
        // fragment to the host's showFragment.
        if (id == R.id.confirm_button) {
            confirmed = true;
            if (radioSelectionListener != null) {
                applyRadioSelection(radioPosition, radioIdPosition);
            }
            if (activityCallback != null) {
                activityCallback.showFragment(RadioFragment.this);
            }
        } else if (id == R.id.close_button) {
            confirmed = true;
            if (radioSelectionListener != null) {
                applyRadioSelection(radioPosition, radioIdPosition);
            }
            if (activityCallback != null) {
                activityCallback.showFragment(RadioFragment.this);
            }
        } else if (id == R.id.radio_tab) {
            // Switching tabs only changes the style and the visible list; nothing is reported
            // until confirm, close or destroy.
            radioStyle = 0;
            firstTabText.setTextColor(getResources().getColor(R.color.tab_selected_color));
            secondTabText.setTextColor(getResources().getColor(R.color.tab_normal_color));
            firstRecycler.setVisibility(View.VISIBLE);
            secondRecycler.setVisibility(View.GONE);
        } else if (id == R.id.radio_id_tab) {
            radioStyle = 1;
            firstTabText.setTextColor(getResources().getColor(R.color.tab_normal_color));
            secondTabText.setTextColor(getResources().getColor(R.color.tab_selected_color));
            firstRecycler.setVisibility(View.GONE);
            secondRecycler.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onIconSelected(int position) {
        radioPosition = position;
        radioIdPosition = -1;
        IconItem selectedItem = radioList.get(position);
        // The custom-size entry opens the dialog, which reports its ratio only after the user
        // picks a size; other presets report their stored ratio at once.
        if (selectedItem.getType() == 1) {
            showAspectDialog();
        } else {
            if (radioSelectionListener != null) {
                radioRatio = radioList.get(position).getRatio();
                radioSelectionListener.onValueChanged(radioRatio);
            }
        }
        firstAdapter.setSelectedPosition(position);
        secondAdapter.setSelectedPosition(-1);
    }
}
