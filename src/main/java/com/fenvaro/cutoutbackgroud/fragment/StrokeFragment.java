/*
 * Panel for choosing a stroke style and stroke color for the editor host's current element. When
 * the view is created, the arguments supply the starting style, color, width and custom-color
 * flag, and the views are bound. The color and style lists are then set up, and an AsyncTask
 * builds eight PaintConfig style entries from parallel arrays, after which the style list is
 * filled and the starting selections are restored. Style and color choices, the picker button and
 * the preview circle each hand a PaintConfig to the ItemOperations taken from the host in
 * onCreate. applyStrokeSettings and setPreviewColor let the host push state back into the panel.
 */
package com.fenvaro.cutoutbackgroud.fragment;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.cutoutbackgroud.view.BackgroundCircleImageView;

import app.adapter.BackgroundAdapter3;
import app.adapter.BackgroundColorAdapter;
import app.editor.style.PaintConfig;
import app.sticker.StickerElement;
import app.ui.listener.EditorHost;
import app.ui.listener.ItemOperations;
import res.R;

import java.util.ArrayList;
import java.util.List;

public class StrokeFragment extends Fragment implements View.OnClickListener, BackgroundColorAdapter.OnColorSelectedListener,
        BackgroundAdapter3.OnBackgroundClickListener {
    private final String TAG = "StrokeFragment";
    private RecyclerView colorRecycler, styleRecycler;
    private AppCompatTextView titleText, customLabel;
    private BackgroundColorAdapter colorAdapter;
    private BackgroundAdapter3 styleAdapter;
    /**
     * Empty until LoadStrokeOptionsTask finishes. The click handlers and onColorPicked compare
     * selectedPosition against its size before reading from it.
     */
    private List<PaintConfig> strokeItems = new ArrayList<>();
    private int strokeColor;
    /**
     * Index of the active style entry. Style 0 is the one that hides the width controls.
     */
    private int selectedPosition = 0;
    /**
     * Offset given to scrollToPositionWithOffset, so a chosen color swatch is placed half a screen
     * width from the start of the list.
     */
    private int halfScreenWidth;
    private int[] colorValues;
    private int initialColor;
    private int initialPosition;
    private int defaultWidth = 5;
    private int initialWidth;
    private RequestBuilder previewRequest;
    /**
     * strokeNameIds, fillStyles, strokeWidths and colorValues each hold eight entries and are read
     * together at the same index i by LoadStrokeOptionsTask, so they must keep the same length.
     */
    private int[] strokeNameIds;
    private int[] strokeWidths;
    private Paint.Style[] fillStyles;
    private boolean styleAllowed = false;
    private int currentWidth = 0;
    private LinearLayout widthLayout;
    private AppCompatImageView pickerButton, closeButton, confirmButton;
    private BackgroundCircleImageView previewCircle;
    private boolean customColorEnabled = false;
    /**
     * -1 means there is no color position to scroll to after loading.
     */
    private int initialColorPosition = -1;
    private EditorHost host;
    private ItemOperations strokeListener;

    /**
     * Color shown in the preview circle; the arguments or setPreviewColor replace it.
     */
    private int currentColor = Color.BLACK;

    public StrokeFragment() {
    }

    /**
     * getInt without a default returns 0 for a missing key, so a missing color position reads as
     * 0, not -1, and is then scrolled to. The initial* fields keep the values the panel opened
     * with.
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            initialColorPosition = bundle.getInt("key_stroke_color_position");
            strokeColor = bundle.getInt("key_stroke_color");
            selectedPosition = bundle.getInt("key_stroke_position");
            defaultWidth = bundle.getInt("key_stroke_width");
            customColorEnabled = bundle.getBoolean("key_stroke_is_custom_color", false);
            currentColor = bundle.getInt("key_absorb_color", currentColor);
            initialPosition = selectedPosition;
            initialColor = strokeColor;
            initialWidth = defaultWidth;
        }
    }

    private void setupViews() {
        halfScreenWidth = getActivity().getResources().getDisplayMetrics().widthPixels / 2;
        FragmentActivity activity = getActivity();
        colorValues = new int[]{Color.parseColor("#000000"), ContextCompat.getColor(activity, R.color.stroke_color_1), ContextCompat.getColor(activity, R.color.stroke_color_2),
                ContextCompat.getColor(activity, R.color.stroke_color_3), ContextCompat.getColor(activity, R.color.stroke_color_4), ContextCompat.getColor(activity, R.color.stroke_color_5),
                ContextCompat.getColor(activity, R.color.stroke_color_6), ContextCompat.getColor(activity, R.color.stroke_color_7)};
        strokeNameIds = new int[]{R.drawable.stroke_style_0, R.drawable.stroke_style_1, R.drawable.stroke_style_2, R.drawable.stroke_style_3, R.drawable.stroke_style_4, R.drawable.stroke_style_5, R.drawable.stroke_style_6, R.drawable.stroke_style_7};
        // Styles 0 to 4 draw as STROKE, and styles 5 to 7 draw as FILL.
        fillStyles = new Paint.Style[]{Paint.Style.STROKE, Paint.Style.STROKE, Paint.Style.STROKE, Paint.Style.STROKE, Paint.Style.STROKE, Paint.Style.FILL, Paint.Style.FILL,
                Paint.Style.FILL};
        strokeWidths = new int[]{1, 5, 5, 5, 5, 1, 1, 15};

        // One Glide request builder, with no transformation, shared by the style adapter for its
        // previews.
        previewRequest = Glide.with(this)
                .asDrawable()
                .apply(RequestOptions.noTransformation());

        LinearLayoutManager colorLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        colorRecycler.setLayoutManager(colorLayout);
        colorAdapter = new BackgroundColorAdapter(getActivity(), false);
        colorRecycler.setAdapter(colorAdapter);
        colorAdapter.setOnColorSelectedListener(this);

        LinearLayoutManager backgroundLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        styleRecycler.setLayoutManager(backgroundLayout);
        styleAdapter = new BackgroundAdapter3(getActivity(), previewRequest);
        styleRecycler.setAdapter(styleAdapter);
        styleAdapter.setOnBackgroundClickListener(this);

        // Width controls are hidden for style 0 and shown for any other style; selectStroke and
        // applyStrokeSettings apply the same rule.
        if (selectedPosition == 0) {
            widthLayout.setVisibility(View.GONE);
        } else {
            widthLayout.setVisibility(View.VISIBLE);
        }

        customLabel.setVisibility(customColorEnabled ? View.VISIBLE : View.GONE);

        previewCircle.setCircleBackgroundColor(currentColor);

        // Started only after both adapters exist, because onPostExecute writes to them.
        new LoadStrokeOptionsTask().execute();
    }

    private void bindViews(View view) {
        colorRecycler = view.findViewById(R.id.colorList);
        styleRecycler = view.findViewById(R.id.backgroundList);
        titleText = view.findViewById(R.id.titleText);
        widthLayout = view.findViewById(R.id.widthLayout);
        pickerButton = view.findViewById(R.id.pickerButton);
        customLabel = view.findViewById(R.id.customLabel);
        previewCircle = view.findViewById(R.id.previewCircle);
        closeButton = view.findViewById(R.id.closeButton);
        confirmButton = view.findViewById(R.id.confirmButton);
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        pickerButton.setOnClickListener(this);
        previewCircle.setOnClickListener(this);
    }

    /**
     * The host and its paint controller are resolved here, before the view exists. If the activity
     * is not an EditorHost, both stay null: the guarded handlers skip their work, and selectStroke
     * keeps styleAllowed at its last value.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof EditorHost) {
            host = (EditorHost) activity;
        }
        if (host != null) {
            strokeListener = host.getPaintController();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stroke, container, false);
        return view;
    }

    /**
     * Copies the current style's paint fields into a fresh PaintConfig. It then stores the chosen
     * color as the fill color, its code as the text, and its list position in the shadowColor
     * slot. filterBitmap is cleared, which marks a preset rather than custom color, as
     * selectStroke reads it. The config and the color go to removeItem. strokeColor is updated
     * even when there is no listener or style entry.
     */
    @Override
    public void onColorPicked(int color, int position, String code) {
        strokeColor = color;
        if (strokeListener != null && selectedPosition < strokeItems.size()) {
            customLabel.setVisibility(View.GONE);
            PaintConfig item = strokeItems.get(selectedPosition);
            PaintConfig config = new PaintConfig();
            config.setFilterBitmap(item.isFilterBitmap());
            config.setTextSize(item.getTextSize());
            config.setRadius(item.getRadius());
            config.setStyle(item.getStyle());
            config.setAlpha(item.getAlpha());
            config.setAntiAlias(item.isAntiAlias());
            config.setStrokeWidth(item.getStrokeWidth());
            config.setDither(item.isDither());

            currentWidth = config.getShadowColor();
            config.setFillColor(color);
            config.setText(code);
            config.setShadowColor(position);
            config.setFilterBitmap(false);
            strokeListener.removeItem(config, color);
            colorAdapter.selectIndex(position);
        }
    }

    /**
     * Xử lý click event
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Close and confirm take the same action here.
        if (id == R.id.closeButton) {
            if (host != null) {
                host.showFragment(this);
            }
        } else if (id == R.id.confirmButton) {
            if (host != null) {
                host.showFragment(this);
            }
        } else if (id == R.id.pickerButton) {
            // Flags the stored style entry as using a custom color, then asks duplicateItem for a
            // config and copies its text and fill color back onto that entry. The color list
            // selection is cleared with -1.
            if (strokeListener != null && selectedPosition < strokeItems.size()) {
                customLabel.setVisibility(View.VISIBLE);
                PaintConfig item = strokeItems.get(selectedPosition);
                item.setFilterBitmap(true);
                PaintConfig config = strokeListener.duplicateItem(item);
                item.setText(config.getText());
                item.setFillColor(config.getFillColor());
                colorAdapter.selectIndex(-1);
            }
        } else if (id == R.id.previewCircle) {
            // Shows the picking icon and passes the current style entry and preview color to
            // insertItem. setPreviewColor with isDefault set to true puts the default icon back.
            if (strokeListener != null && selectedPosition < strokeItems.size()) {
                previewCircle.setImageResource(R.drawable.ic_absorb_picking);
                PaintConfig config = strokeItems.get(selectedPosition);
                strokeListener.insertItem(config, currentColor);
            }
        }
    }

    @Override
    public void onBackgroundSelected(int position) {
        selectStroke(position);
    }

    /**
     * canDrop on the listener decides whether the style may be applied. On refusal, the selection
     * stays unchanged and a toast is shown. For a non-zero style, the color list is synced from
     * the entry: its text is parsed as a color with Color.parseColor, and its shadowColor gives
     * the color-list position to scroll to.
     */
    private void selectStroke(int position) {
        PaintConfig item = strokeItems.get(position);
        if (strokeListener != null) {
            // With no listener, styleAllowed keeps its previous value, which is false at start.
            styleAllowed = strokeListener.canDrop(item, position);
        }
        if (styleAllowed) {
            selectedPosition = position;
            styleAdapter.selectPosition(position);
            if (selectedPosition == 0) {
                widthLayout.setVisibility(View.GONE);
            } else {
                colorAdapter.setSelectedColor(Color.parseColor(item.getText()));
                LinearLayoutManager colorLayout = (LinearLayoutManager) colorRecycler.getLayoutManager();
                colorLayout.scrollToPositionWithOffset(item.getShadowColor(), halfScreenWidth);
                currentWidth = item.getShadowColor();
                widthLayout.setVisibility(View.VISIBLE);

                if (item.isFilterBitmap()) {
                    customLabel.setVisibility(View.VISIBLE);
                } else {
                    customLabel.setVisibility(View.GONE);
                }
            }

        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.stroke_not_allowed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * If called before the view is bound, only currentColor is stored, and setupViews later paints
     * the circle with it.
     */
    public void setPreviewColor(int color, boolean isDefault) {
        currentColor = color;
        if (previewCircle != null) {
            previewCircle.setCircleBackgroundColor(color);
            if (isDefault) {
                previewCircle.setImageResource(R.drawable.ic_absorb_default);
            }
        }
    }

    /**
     * Restores the panel from an element. The element's layer index becomes the style position,
     * and its style's text and shadowColor supply the color and its list position. The style part
     * runs only once styleAdapter exists, and the color part only once colorAdapter exists and the
     * text is non-empty.
     */
    public void applyStrokeSettings(StickerElement element) {
        if (element == null) return;
        if (styleAdapter != null) {
            selectedPosition = element.getLayerIndex();
            styleAdapter.selectPosition(selectedPosition);
            styleRecycler.scrollToPosition(selectedPosition);
            if (selectedPosition == 0) {
                widthLayout.setVisibility(View.GONE);
            } else {
                widthLayout.setVisibility(View.VISIBLE);
            }
        }
        PaintConfig config = element.getStyle();
        if (colorAdapter != null && config != null && !TextUtils.isEmpty(config.getText())) {
            // This local shadows the strokeColor field, so the field is left unchanged.
            int strokeColor = Color.parseColor(config.getText());
            colorAdapter.setSelectedColor(strokeColor);
            LinearLayoutManager colorLayout = (LinearLayoutManager) colorRecycler.getLayoutManager();
            colorLayout.scrollToPositionWithOffset(config.getShadowColor(), halfScreenWidth);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // readArguments comes first because setupViews reads selectedPosition, customColorEnabled
        // and currentColor. bindViews must precede setupViews because setupViews uses the bound
        // views.
        readArguments();

        bindViews(view);

        setupViews();
    }

    /**
     * Builds the style entries in the background, and onPostExecute publishes them on the main
     * thread.
     */
    class LoadStrokeOptionsTask extends AsyncTask<String, String, String> {
        /**
         * Filled by the worker and copied into strokeItems only in onPostExecute, so strokeItems
         * itself is changed only on the main thread.
         */
        private final List<PaintConfig> loaded = new ArrayList<>();
        // Read on the main thread when the task is built, while the fragment still has its context.
        private final String[] names = getResources().getStringArray(R.array.stroke_color_codes);
        // This array shadows the field of the same name. The field is reached through
        // StrokeFragment.this on the textSize line.
        private final int[] strokeWidths = getResources().getIntArray(R.array.stroke_color_positions);
        @Override
        protected String doInBackground(String... strings) {
            loaded.clear();
            // Loops over the eight style entries. names and the resource array read below must
            // have at least that many entries.
            for (int i = 0; i < strokeNameIds.length; i++) {
                PaintConfig config = new PaintConfig();
                // PaintConfig fields serve as slots here. strokeWidth holds the drawable id,
                // radius holds the index, text holds the color code, textSize holds the width from
                // the fragment's array, and shadowColor holds the value from the resource array.
                // For example, entry 7 gets stroke_style_7, FILL and textSize 15.
                config.setStrokeWidth(strokeNameIds[i]);
                config.setFillColor(colorValues[i]);
                config.setStyle(fillStyles[i]);
                config.setRadius(i);
                config.setFilterBitmap(false);
                config.setText(names[i]);
                config.setTextSize(StrokeFragment.this.strokeWidths[i]);
                config.setShadowColor(strokeWidths[i]);
                // Only entry 2 has dither set.
                if (i == 2) {
                    config.setDither(true);
                } else {
                    config.setDither(false);
                }
                loaded.add(config);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String Bitmap) {
            super.onPostExecute(Bitmap);
            strokeItems.clear();
            strokeItems.addAll(loaded);
            styleAdapter.setBackgrounds(strokeItems);

            if (customColorEnabled) {
                colorAdapter.selectIndex(-1);

            } else {
                colorAdapter.setSelectedColor(strokeColor);
                if (initialColorPosition >= 0) {
                    LinearLayoutManager colorLayout = (LinearLayoutManager) colorRecycler.getLayoutManager();
                    colorLayout.scrollToPositionWithOffset(initialColorPosition, halfScreenWidth);
                }
            }
            styleAdapter.selectPosition(selectedPosition);
        }
    }

}
