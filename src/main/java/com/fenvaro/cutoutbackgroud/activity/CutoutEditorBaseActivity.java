/*
 * Loads the main cutout, shows every cutout as a StickerElement layer on a CutoutCanvasView, and
 * routes each panel's callbacks to the selected layer, the text being edited, or the canvas
 * background. The tool row is a ColorAdapter list, and toolActions maps each row position to its
 * tool. Panels take one slot at the bottom through showFragment, which tracks the slot in
 * currentPanel. Panels reach the activity through nine listener objects returned by the EditorHost
 * getters. Heavy work goes to ProcessingService by dispatch, which queues jobs in pendingJobs
 * until the service connects. Dialog results go through addCutout, replaceSelected or
 * replaceMainCutout, and all three decode files through decode, which downsamples.
 */
package com.fenvaro.cutoutbackgroud.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;
import com.fenvaro.cutout.model.CutoutParameter;
import com.fenvaro.cutoutbackgroud.ProcessingService;
import com.fenvaro.cutoutbackgroud.R;
import com.fenvaro.cutoutbackgroud.fragment.ColorPopup;
import com.fenvaro.cutoutbackgroud.fragment.CutoutBackgroundSheetFragment;
import com.fenvaro.cutoutbackgroud.fragment.EdgeFragment;
import com.fenvaro.cutoutbackgroud.fragment.FilterFragment;
import com.fenvaro.cutoutbackgroud.fragment.ImageSaveFragment;
import com.fenvaro.cutoutbackgroud.fragment.RadioFragment;
import com.fenvaro.cutoutbackgroud.fragment.StickerFragment;
import com.fenvaro.cutoutbackgroud.fragment.StrokeFragment;
import com.fenvaro.cutoutbackgroud.fragment.TextEditFragment;
import com.fenvaro.cutoutbackgroud.fragment.TransparentFragment;
import com.fenvaro.cutoutbackgroud.view.CutoutCanvasView;
import com.fenvaro.cutoutfilterlib.filter.FilterFactory;
import com.fenvaro.cutoutfilterlib.filter.FilterManager;
import com.fenvaro.cutoutfilterlib.filter.ImageEdge;
import com.fenvaro.cutoutfilterlib.filter.ImageFilter;
import com.fenvaro.cutoutfilterlib.filter.FilterType;

import app.adapter.ColorAdapter;
import app.cutout.ImageRequest;
import app.editor.style.BackgroundConfig;
import app.editor.style.ColorItem;
import app.editor.style.CustomColorItem;
import app.editor.style.CutoutSettingsModel;
import app.editor.style.EdgeItem;
import app.editor.style.GradientConfig;
import app.editor.style.IconItem;
import app.editor.style.Naming;
import app.editor.style.PaintConfig;
import app.image.BitmapSourceLoader;
import app.image.CutoutFilterTask;
import app.image2.CutoutSettings;
import app.image2.CutoutUtils;
import app.layer.LayerPopup;
import app.sticker.StickerElement;
import app.sticker.TextLabel;
import app.theme.ThemeUtil;
import app.ui.listener.CropController;
import app.ui.listener.EditListener;
import app.ui.listener.EditorHost;
import app.ui.listener.FilterCallback;
import app.ui.listener.FontDownloadListener;
import app.ui.listener.ItemListener;
import app.ui.listener.ItemOperations;
import app.ui.listener.StateListener;
import app.ui.listener.StickerController;
import app.ui.listener.TransparencyProvider;
import app.ui.listener.ValueCallback;
import config.FilterConfig;
import entity.ImageItem2;
import entity.StickerItem;
import entity.VideoItem2;
import helpdialog.HelpDialog;
import layer.element.BaseElement;
import y4.Callback;
import y4.Job;

/**
 * Base of the cutout background editor. It shows the saved cutout (extra imagePath, with the
 * CutoutParameter that CutoutUtils holds) as a layer on the canvas, where it can be moved, turned,
 * scaled and deleted, and takes the results of the subclass's cutout dialog: a new cutout becomes
 * a new layer, a re-edited one replaces its layer, and a cutout loaded from a path replaces the
 * main one. The subclass opens the dialog (add, edit, load) and says what happens when the user
 * is done.
 * The tool row opens the editor's panels, which it hosts as their EditorHost: the background sheet
 * (colour, gradient, picture, stencil, blur), the picture's size, and for the selected layer its
 * stroke, edge, filter and opacity; text layers are made and styled in the text panel, stickers
 * added from the sticker panel, and the layer list reorders and hides layers. Save renders the
 * picture and has ProcessingService store it in DCIM/Cutout, shown on the save page. Filters,
 * sticker loading and the save run as ProcessingService jobs.
 */
public abstract class CutoutEditorBaseActivity extends AppCompatActivity implements EditorHost, ItemListener {
    // Downsampled below this on its longer side when decoded from a file.
    private static final int MAX_SIZE = 1920;

    // The tools of the tool row, in its order.
    private static final int TOOL_ADD = 0;
    /**
     * Used only as switch labels in onToolClick, never as row positions; toolActions links the
     * two.
     */
    private static final int TOOL_BACKGROUND = 1;
    private static final int TOOL_SIZE = 2;
    private static final int TOOL_STROKE = 3;
    private static final int TOOL_EDGE = 4;
    private static final int TOOL_FILTER = 5;
    private static final int TOOL_OPACITY = 6;
    private static final int TOOL_TEXT = 7;
    private static final int TOOL_STICKER = 8;
    private static final int TOOL_LAYERS = 9;

    // What the eyedropper's colour is for.
    private static final int ABSORB_NONE = 0;
    private static final int ABSORB_BACKGROUND = 1;
    private static final int ABSORB_STROKE = 2;

    /**
     * Starts as the imagePath extra; replaceMainCutout overwrites it with each new main cutout's
     * path.
     */
    protected String imagePath;
    // Set while a cutout dialog is open for an existing layer.
    protected boolean saveInProgress;
    /**
     * From the key_background_hide_edge extra; when true, setupTools leaves the edge tool out of
     * the row.
     */
    protected boolean hideBackgroundEdge;
    // Whether the background panel opens on start.
    protected boolean showBackgroundOnStart = true;
    // The night mode changed since the home screen last stored it.
    protected boolean themeChanged;

    private CutoutCanvasView canvasView;
    /**
     * The layer made from imagePath or a loaded path. replaceMainCutout removes it before adding
     * the next one, startAbsorb falls back to it when nothing is selected, and the stencil and
     * size panel read its parameter and bitmap.
     */
    private StickerElement mainCutout;
    private RecyclerView toolList;
    private ColorAdapter toolAdapter;
    /**
     * Runs parallel to the adapter's items: entry i is the tool of row position i. This matters
     * because the edge tool can be missing; with hideBackgroundEdge set, position 4 is TOOL_FILTER
     * rather than TOOL_EDGE.
     */
    private final List<Integer> toolActions = new ArrayList<>();
    private EditText textInput;
    /**
     * The fragment in the bottom slot, or null while the tool row shows; showFragment compares
     * against it to decide between opening and closing.
     */
    private Fragment currentPanel;
    /**
     * Set each time openBackgroundSheet runs and cleared by effectController.onDismiss; a null
     * value tells the next sheet that it is the first one.
     */
    private CutoutBackgroundSheetFragment backgroundSheet;
    private ImageSaveFragment saveFragment;
    /**
     * The text layer that the text panel's callbacks and the text input change; null means no text
     * is being edited, and every text callback then does nothing.
     */
    private TextLabel editingText;

    private ProcessingService service;
    /**
     * Jobs dispatched while service is null, kept in dispatch order.
     */
    private final List<Job> pendingJobs = new ArrayList<>();
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Any other binder is ignored; service stays null, so jobs keep queueing.
            if (!(binder instanceof ProcessingService.LocalBinder)) {
                return;
            }
            service = ((ProcessingService.LocalBinder) binder).getService();
            // Queued jobs go to the service in the order they were dispatched, and the list is
            // emptied so none is sent twice.
            for (Job job : pendingJobs) {
                service.dispatch(job);
            }
            pendingJobs.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // From here on dispatch queues again, and the queue is only sent when
            // onServiceConnected runs again.
            service = null;
        }
    };

    private final FilterFactory filterFactory = new FilterFactory();
    private final CutoutSettings settings = new CutoutSettings();
    /**
     * The background sheet's selected tab, stored by onTabSelected and handed back when the sheet
     * reopens.
     */
    private int backgroundType;
    /**
     * Which eyedropper is running: onColorPicked and onAbsorbEnd branch on it, and onAbsorbEnd
     * resets it to ABSORB_NONE.
     */
    private int absorbTarget = ABSORB_NONE;
    // The last colour the eyedropper took; the stroke panel's custom colour.
    private int absorbColor = Color.parseColor("#e7e7e7");
    /**
     * Custom colours of the text panel in the order text, border, background, shadow; editText
     * sends them out and saveCustomColors stores them back in the same order.
     */
    private final CustomColorItem[] customColors = {new CustomColorItem(), new CustomColorItem(),
            new CustomColorItem(), new CustomColorItem()};

    // Opens the cutout dialog for a new layer.
    public abstract void openNewCutout(StickerElement stickerElement);

    // Opens the cutout dialog on a picture, whose cutout replaces the main one.
    public abstract void loadImagePath(String imagePath);

    // The user is done with the editor.
    public abstract void prepareResult();

    // Opens the cutout dialog again on an existing layer.
    public abstract void openEditedCutout(StickerElement stickerElement);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutout_editor);
        // Extras read before setupTools, which needs hideBackgroundEdge, and before the start-up
        // loading below.
        imagePath = getIntent().getStringExtra("imagePath");
        hideBackgroundEdge = getIntent().getBooleanExtra("key_background_hide_edge", false);
        showBackgroundOnStart = getIntent().getBooleanExtra("key_is_show_background_fragment", true);

        canvasView = findViewById(R.id.cutout_editor_canvas);
        // Canvas colour follows the app theme, with a dark variant for the "Dark" theme.
        canvasView.setBackgroundColor(getResources().getColor("Dark".equals(ThemeUtil.getTheme())
                ? R.color.cutout_editor_canvas_dark : R.color.cutout_editor_canvas));
        // Every selection change updates the tool row and, for a sticker layer, loads that layer's
        // values into the open panel.
        canvasView.setSelectionListener(this::onSelectionChanged);
        findViewById(R.id.cutout_editor_edit).setOnClickListener(v -> {
            StickerElement selected = getSelectedCutout();
            if (selected != null) {
                openEditedCutout(selected);
            }
        });
        findViewById(R.id.cutout_editor_done).setOnClickListener(v -> prepareResult());
        findViewById(R.id.cutout_editor_save).setOnClickListener(v -> save());
        findViewById(R.id.cutout_editor_help).setOnClickListener(v -> new HelpDialog(this).show());
        textInput = findViewById(R.id.cutout_editor_text_input);
        textInput.addTextChangedListener(textWatcher);
        // Needs canvasView found first, since updateTools reads its selection and layer count.
        setupTools();

        // Binding is asynchronous, so jobs dispatched before onServiceConnected wait in
        // pendingJobs.
        bindService(new Intent(this, ProcessingService.class), connection, Context.BIND_AUTO_CREATE);

        if (!TextUtils.isEmpty(imagePath)) {
            // The start-up cutout becomes the main layer with the parameter CutoutUtils holds;
            // nothing is added if the file can't be decoded.
            setCutoutFromPath(CutoutUtils.getParameter(), imagePath);
        }
        if (showBackgroundOnStart) {
            // Posted to the canvas's queue, so the sheet opens after onCreate has returned.
            canvasView.post(this::openBackgroundSheet);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(connection);
        // Without a service, dispatch only queues from here on.
        service = null;
    }

    private void setupTools() {
        toolList = findViewById(R.id.cutout_editor_tools);
        toolList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The colour-list adapter also serves as the tool row: each tool is a ColorItem made of
        // icon, name and type.
        toolAdapter = new ColorAdapter(this, Glide.with(this).asDrawable());
        List<ColorItem> tools = new ArrayList<>();
        addTool(tools, TOOL_ADD, R.drawable.ic_tool_add, R.string.editor_tool_add, 1);
        // Highlighted while no layer is selected: then the background is what the tools change.
        addTool(tools, TOOL_BACKGROUND, R.drawable.ic_tool_background, R.string.editor_tool_background, 0);
        addTool(tools, TOOL_SIZE, R.drawable.ic_tool_size, R.string.editor_tool_size, 1);
        addTool(tools, TOOL_STROKE, R.drawable.ic_tool_stroke, R.string.editor_tool_stroke, 1);
        if (!hideBackgroundEdge) {
            addTool(tools, TOOL_EDGE, R.drawable.ic_tool_edge, R.string.editor_tool_edge, 1);
        }
        addTool(tools, TOOL_FILTER, R.drawable.ic_tool_filter, R.string.editor_tool_filter, 1);
        addTool(tools, TOOL_OPACITY, R.drawable.ic_tool_opacity, R.string.editor_tool_opacity, 1);
        addTool(tools, TOOL_TEXT, R.drawable.ic_tool_text, R.string.editor_tool_text, 1);
        addTool(tools, TOOL_STICKER, R.drawable.ic_tool_sticker, R.string.editor_tool_sticker, 1);
        addTool(tools, TOOL_LAYERS, R.drawable.ic_tool_layers, R.string.editor_tool_layers, 1);
        toolAdapter.setColors(tools);
        // The adapter reports a row position; toolActions turns it into the tool constant that
        // onToolClick switches on.
        toolAdapter.setOnColorClickListener((position, item) -> onToolClick(toolActions.get(position)));
        toolList.setAdapter(toolAdapter);
        updateTools();
    }

    private void addTool(List<ColorItem> tools, int action, int icon, int name, int type) {
        // Both lists grow together, which keeps row positions and actions aligned.
        tools.add(new ColorItem(icon, getString(name), type));
        toolActions.add(action);
    }

    private void updateTools() {
        // Tells the row whether a layer is selected and how many layers there are. It runs on
        // selection change, when a layer reports available, and when the layer list closes.
        toolAdapter.setSelectable(canvasView.getSelected() != null, canvasView.getElements().size());
    }

    private void onToolClick(int action) {
        switch (action) {
            // Passes the selected cutout layer, or null when nothing or a non-sticker is selected.
            case TOOL_ADD:
                openNewCutout(getSelectedCutout());
                break;
            case TOOL_BACKGROUND:
                openBackgroundSheet();
                break;
            case TOOL_SIZE:
                showFragment(createRadioPanel());
                break;
            case TOOL_TEXT:
                editText();
                break;
            case TOOL_STICKER:
                showFragment(new StickerFragment());
                break;
            case TOOL_LAYERS:
                showLayers();
                break;
            default:
                // Stroke, edge, filter, opacity and any other tool change the selected cutout
                // layer, so without one the user only sees a toast.
                StickerElement sticker = getSelectedCutout();
                if (sticker == null) {
                    Toast.makeText(this, R.string.apply_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                showFragment(createLayerPanel(action, sticker));
                break;
        }
    }

    private Fragment createLayerPanel(int action, StickerElement sticker) {
        Fragment panel;
        Bundle args = new Bundle();
        if (action == TOOL_STROKE) {
            panel = new StrokeFragment();
            PaintConfig style = sticker.getStyle();
            args.putInt("key_stroke_position", sticker.getLayerIndex());
            args.putInt("key_stroke_color", sticker.getLineColor());
            // A negative colour index is sent as 0.
            args.putInt("key_stroke_color_position", Math.max(sticker.getColorIndex(), 0));
            args.putInt("key_stroke_width", sticker.getSizeDp());
            // duplicateItem sets filterBitmap on the eyedropper colour's style, so this flag tells
            // the panel the stroke uses the custom colour.
            args.putBoolean("key_stroke_is_custom_color", style != null && style.isFilterBitmap());
            args.putInt("key_absorb_color", absorbColor);
        } else if (action == TOOL_EDGE) {
            panel = new EdgeFragment();
            // The index cropController last stored in the layer's EdgeItem.
            args.putInt("key_edge_select_position", sticker.getMatrixSettings().getIndex());
        } else if (action == TOOL_FILTER) {
            panel = new FilterFragment();
            // The indices adjustController stores, so the filter panel reopens on the layer's
            // current filter and strength.
            args.putInt("key_filter_position", sticker.getFilterIndex());
            args.putInt("key_filter_title_position", sticker.getEffectIndex());
        } else {
            // The opacity panel starts from the layer's current alpha, which maskController sets.
            panel = new TransparentFragment();
            args.putInt("key_transparent_value", sticker.getAlpha());
        }
        panel.setArguments(args);
        return panel;
    }

    private Fragment createRadioPanel() {
        // Settings that textController.onItemSelected stored, so the size panel reopens on the
        // last choice.
        CutoutSettingsModel model = settings.getSettings();
        Bundle args = new Bundle();
        args.putInt("key_screen_width", getResources().getDisplayMetrics().widthPixels);
        args.putInt("key_screen_height", getResources().getDisplayMetrics().heightPixels);
        args.putInt("key_radio_position", model.getRadioPosition());
        args.putInt("key_radio_id_position", model.getRadioIdPosition());
        args.putInt("key_radio_style", model.getStyle());
        // The main picture's size is sent only when there is a main cutout with a bitmap; without
        // it the panel gets no size.
        if (mainCutout != null && mainCutout.getBitmap() != null) {
            args.putFloat("key_radio_width", mainCutout.getBitmap().getWidth());
            args.putFloat("key_radio_height", mainCutout.getBitmap().getHeight());
        }
        RadioFragment panel = new RadioFragment();
        panel.setArguments(args);
        return panel;
    }

    private void openBackgroundSheet() {
        // show commits a fragment transaction, which the FragmentManager refuses once state is
        // saved, so the sheet is skipped then or while finishing.
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) {
            return;
        }
        // Options that effectController.onEffectSelected stored.
        BackgroundConfig config = settings.getCutoutOptions();
        Bundle args = new Bundle();
        args.putInt("key_background_type", backgroundType);
        args.putInt("key_background_position", config.getGroupPosition());
        args.putInt("key_background_title_position", config.getItemPosition());
        // Defaults to 9/16, 0.5625, when the intent has no ratio.
        args.putFloat("key_radio_size", getIntent().getFloatExtra("key_background_radio", 9f / 16));
        args.putString("key_shop_fileName", getIntent().getStringExtra("key_shop_fileName"));
        args.putString("key_background_title", getIntent().getStringExtra("key_background_title"));
        args.putBoolean("key_is_show_background_fragment", getIntent().getBooleanExtra("key_background_default_set_background", false));
        args.putInt("key_stencil_background_position", getIntent().getIntExtra("key_stencil_background_position", 0));
        args.putInt("key_gallery_blur_value", canvasView.getBlur());
        // True only on the first opening since the last dismiss, as onDismiss clears
        // backgroundSheet.
        args.putBoolean("key_is_firstFromBackground", backgroundSheet == null);
        args.putString("key_absorb_color", CutoutUtils.toHexColor(absorbColor));
        // A new sheet each time; the field then points at it so eyedropper and stencil results can
        // reach it.
        backgroundSheet = new CutoutBackgroundSheetFragment();
        backgroundSheet.setArguments(args);
        backgroundSheet.show(getSupportFragmentManager(), "CutoutBackgroundSheetFragment");
    }

    private void showLayers() {
        int count = canvasView.getElements().size();
        LayerPopup popup = new LayerPopup(this, null, canvasView, count);
        // Layers may have been reordered or hidden, so the canvas redraws and the tool row is
        // refreshed on close.
        popup.setDismissListener(() -> {
            canvasView.invalidate();
            updateTools();
        });
        popup.showAtAnchor(toolList, count, canvasView);
    }

    // Text: the selected text layer is edited, else a new one is made.
    private void editText() {
        BaseElement selected = canvasView.getSelected();
        TextLabel label;
        // A selected text layer is edited as it is; any other selection, or none, makes a new
        // label.
        if (selected instanceof TextLabel) {
            label = (TextLabel) selected;
        } else {
            label = new TextLabel(canvasView);
            String text = getString(R.string.cutout_editor_text_default);
            // The default text is added through addElement's callback, the same pattern addCutout
            // uses for the bitmap.
            canvasView.addElement(label, () -> label.append(text));
        }
        editingText = label;
        Bundle args = new Bundle();
        // The label's current style and the stored custom colours, in the order saveCustomColors
        // fills them.
        args.putSerializable("TextEffectItem", label.buildTextStyle());
        args.putSerializable("customItem", customColors[0]);
        args.putSerializable("customItemBorder", customColors[1]);
        args.putSerializable("customItemBackground", customColors[2]);
        args.putSerializable("customItemShadow", customColors[3]);
        TextEditFragment panel = new TextEditFragment();
        panel.setArguments(args);
        showFragment(panel);
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Edits reach the label only while the input shows. replace spans the label's whole
            // text, so the label always matches the input, including the setText that setKeyboard
            // does when it opens the input.
            if (editingText != null && textInput.getVisibility() == View.VISIBLE) {
                editingText.replace(0, editingText.length(), s.toString());
            }
        }
    };

    private void setKeyboard(boolean visible) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Showing needs a label; with none, this call hides the input even when visible is true.
        if (visible && editingText != null) {
            textInput.setVisibility(View.VISIBLE);
            textInput.setText(editingText.getText().toString());
            // Cursor at the end of the copied text.
            textInput.setSelection(textInput.length());
            textInput.requestFocus();
            imm.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
            textInput.setVisibility(View.GONE);
        }
    }

    private void onSelectionChanged(BaseElement selected) {
        // Runs for every selection, before the panel sync, which only concerns sticker layers.
        updateTools();
        if (!(selected instanceof StickerElement)) {
            return;
        }
        StickerElement sticker = (StickerElement) selected;
        // Loads the newly selected layer into the open panel so it doesn't keep the previous
        // layer's values; text labels and an empty selection leave the panel as it is.
        if (currentPanel instanceof EdgeFragment) {
            ((EdgeFragment) currentPanel).syncSelected(sticker);
        } else if (currentPanel instanceof FilterFragment) {
            ((FilterFragment) currentPanel).restoreSelection(sticker);
        } else if (currentPanel instanceof TransparentFragment) {
            ((TransparentFragment) currentPanel).restoreState(sticker);
        } else if (currentPanel instanceof StrokeFragment) {
            ((StrokeFragment) currentPanel).applyStrokeSettings(sticker);
        }
    }

    /**
     * A panel asks to be shown or, when it is the one showing, to go: it takes the tool row's
     * place at the bottom.
     */
    @Override
    public void showFragment(Fragment fragment) {
        // Tools always pass a new instance, so this branch runs only when a panel passes itself
        // back to close.
        if (fragment == currentPanel) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            currentPanel = null;
            toolList.setVisibility(View.VISIBLE);
            if (fragment instanceof TextEditFragment) {
                // Leaving the text panel also closes the soft keyboard and hides the input.
                setKeyboard(false);
            }
            return;
        }
        currentPanel = fragment;
        // replace drops any panel already in the slot, so only one shows; the tool row is hidden
        // while it does.
        getSupportFragmentManager().beginTransaction().replace(R.id.cutout_editor_panel, fragment).commitAllowingStateLoss();
        toolList.setVisibility(View.GONE);
    }

    public Fragment getCurrentPanel() {
        return currentPanel;
    }

    public CutoutBackgroundSheetFragment getBackgroundSheet() {
        return backgroundSheet;
    }

    // Renders the picture and saves it through ProcessingService, on the save page, in the size,
    // format and quality of the editor settings.
    private void save() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Rendered at the save_image_size setting, 1920 by default; a null render ends the save
        // with nothing shown.
        Bitmap picture = canvasView.render(prefs.getInt("save_image_size", 1920));
        if (picture == null) {
            return;
        }
        saveFragment = ImageSaveFragment.newInstance(false);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.cutout_editor_save_container, saveFragment).commitNow();
        saveFragment.onIndexChanged(0);
        // Output goes to a Cutout folder in the public DCIM directory; mkdirs creates it when
        // needed.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Cutout");
        folder.mkdirs();
        // File naming takes the folder, the rendered size, and the format and quality settings,
        // JPEG and 100 by default.
        ImageRequest request = new ImageRequest(null, null, new Naming(folder, picture.getWidth(), picture.getHeight(),
                prefs.getString("save_image_format", "JPEG"), prefs.getInt("save_image_quality", 100)), picture);
        request.setCallback(new Callback<Uri>() {
            @Override
            public void onResult(Uri uri) {
                // toolController.onStop clears saveFragment when the save page goes, so a late
                // result is then dropped.
                if (saveFragment != null) {
                    saveFragment.onIndexChanged(100);
                    saveFragment.onSourceChanged(uri);
                }
            }

            @Override
            public void onFailure() {
                Toast.makeText(CutoutEditorBaseActivity.this, R.string.save_failed, Toast.LENGTH_SHORT).show();
            }
        });
        dispatch(request);
    }

    private void dispatch(Job job) {
        // Sent at once while connected, else queued for onServiceConnected.
        if (service != null) {
            service.dispatch(job);
        } else {
            pendingJobs.add(job);
        }
    }

    // The selected layer's edge and filter, applied to its original picture as a filter job.
    private void refilter(StickerElement sticker) {
        // Starts from a copy of the layer's original picture, so a new edge or filter replaces the
        // old one instead of stacking on it; with no original nothing runs.
        Bitmap original = sticker.copyOriginalBitmap();
        if (original == null) {
            return;
        }
        Pair<Class<? extends ImageFilter>, ? extends FilterType> record = sticker.getFilterMap();
        // The filter's config is cast to FilterConfig; no filter map leaves the filter null.
        Pair<Class<? extends ImageFilter>, FilterConfig> filter = record == null ? null
                : Pair.create(record.first, (FilterConfig) record.second);
        CutoutFilterTask task = new CutoutFilterTask(() -> original, filterFactory, filter);
        int value = sticker.getMatrixSettings().getValue();
        if (value > 0) {
            // The edge values fade the outline over value / 200 of the picture's longer side.
            int radius = value * Math.max(original.getWidth(), original.getHeight()) / 200;
            task.setEdgeConfig(Pair.<Class<? extends ImageFilter>, FilterConfig>create(ImageEdge.class, new ImageEdge.EdgeConfig(radius)));
        }
        task.setCallback(new Callback<Bitmap>() {
            @Override
            public void onResult(Bitmap bitmap) {
                // The job finishes later, so its bitmap is dropped when it is null or the layer
                // has left the canvas meanwhile.
                if (bitmap != null && canvasView.getElements().contains(sticker)) {
                    sticker.updateBitmap(bitmap);
                }
            }

            @Override
            public void onFailure() {
            }
        });
        dispatch(task);
    }

    // A sticker of the sticker panel is loaded as a ProcessingService job and becomes a layer.
    @Override
    public void onItemClick(StickerItem item) {
        // Local copy first, else the item's path; with neither, nothing loads.
        String path = !TextUtils.isEmpty(item.getLocalPath()) ? item.getLocalPath() : item.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        BitmapSourceLoader loader = new BitmapSourceLoader(this, path, 512);
        loader.setCallback(new Callback<Bitmap>() {
            @Override
            public void onResult(Bitmap bitmap) {
                // The load finishes on a callback, possibly after the activity is gone; the
                // sticker is added as a layer with no cutout parameter.
                if (bitmap != null && !isDestroyed()) {
                    addCutout(null, path, bitmap);
                }
            }

            @Override
            public void onFailure() {
            }
        });
        dispatch(loader);
    }

    private StickerElement getSelectedCutout() {
        BaseElement selected = canvasView.getSelected();
        // Any selection that isn't a StickerElement counts as none.
        return selected instanceof StickerElement ? (StickerElement) selected : null;
    }

    // The eyedropper on the selected layer (or the main cutout); its colours go to the target.
    private boolean startAbsorb(int target) {
        StickerElement sticker = getSelectedCutout();
        if (sticker == null) {
            // With nothing selected, the main cutout is sampled.
            sticker = mainCutout;
        }
        if (sticker == null || sticker.getBitmap() == null) {
            return false;
        }
        // The target is set before sampling starts, so onColorPicked knows where each colour goes.
        absorbTarget = target;
        canvasView.setSelected(sticker);
        // Gestures stay off while sampling so touches pick colours instead of moving layers;
        // onAbsorbEnd turns them back on.
        canvasView.setGesturesEnabled(false);
        sticker.setAbsorbMode(true);
        sticker.showCrosshairMode();
        return true;
    }

    /**
     * Given to every layer by addCutout, so one listener serves them all and acts on whichever
     * layer is selected.
     */
    private final StickerElement.Listener stickerListener = new StickerElement.Listener() {
        @Override
        public void available() {
            updateTools();
        }

        @Override
        public void onHold() {
        }

        @Override
        public void onFlip() {
            // Flips the selected layer, which may not be the layer that reported.
            StickerElement sticker = getSelectedCutout();
            if (sticker != null) {
                sticker.flip();
            }
        }

        @Override
        public void onColorPicked(int color) {
            // Stored for every pick, even with no target, and later used as the stroke panel's
            // custom colour and the sheet's eyedropper colour.
            absorbColor = color;
            if (absorbTarget == ABSORB_BACKGROUND) {
                // The background takes each picked colour as it comes; the sheet gets it with
                // false as the last argument, and onAbsorbEnd sends the final one with true.
                canvasView.setPictureColor(color);
                if (backgroundSheet != null) {
                    backgroundSheet.updateSelection(color, true, false);
                }
            } else if (absorbTarget == ABSORB_STROKE) {
                // The stroke takes each picked colour on the selected layer, which startAbsorb
                // made the selected one.
                StickerElement sticker = getSelectedCutout();
                if (sticker != null) {
                    sticker.setLineColor(color, true);
                }
                if (currentPanel instanceof StrokeFragment) {
                    ((StrokeFragment) currentPanel).setPreviewColor(color, false);
                }
            }
        }

        @Override
        public void onAbsorbEnd() {
            canvasView.setGesturesEnabled(true);
            // The last picked colour is the one sent to the sheet or the stroke panel.
            if (absorbTarget == ABSORB_BACKGROUND && backgroundSheet != null) {
                backgroundSheet.updateSelection(absorbColor, true, true);
            } else if (absorbTarget == ABSORB_STROKE && currentPanel instanceof StrokeFragment) {
                ((StrokeFragment) currentPanel).setPreviewColor(absorbColor, true);
            }
            StickerElement sticker = getSelectedCutout();
            if (sticker != null) {
                sticker.clearAbsorb();
            }
            // Back to no target, so later onColorPicked calls change nothing but absorbColor.
            absorbTarget = ABSORB_NONE;
        }
    };

    /**
     * The background sheet's callbacks: each change goes to the canvas background or to the stored
     * sheet state.
     */
    private final EditListener effectController = new EditListener() {
        @Override
        public void onItemAdded(GradientConfig item) {
            canvasView.setGradient(item);
        }

        @Override
        public void onScaleChanged(float scale, boolean fromUser) {
            canvasView.setRatio(scale);
        }

        // The eyedropper takes the background colour from the picture.
        @Override
        public void onCancel() {
            startAbsorb(ABSORB_BACKGROUND);
        }

        @Override
        public void onProjectSelected(ImageItem2 projects) {
            // A project's file becomes the background picture, with no cover.
            canvasView.setPicture(decode(projects.getLocalPath()), null);
        }

        @Override
        public void onPositionChanged(int position) {
            // The int it receives is used as the background colour.
            canvasView.setPictureColor(position);
        }

        @Override
        public void onDismiss() {
            // Clearing the field makes the next sheet opening report itself as first, and stops
            // eyedropper and stencil results going to a closed sheet.
            backgroundSheet = null;
        }

        // Stencil: the photo the main cutout was cut from, blurred by the sheet's blur bar, which
        // the sheet shows once the stencil is set.
        @Override
        public void onUndo() {
            CutoutParameter parameter = mainCutout == null ? null : mainCutout.getCutoutParameter();
            // No stencil without a main cutout or parameter, or when the parameter has
            // isRemoveBackground set; otherwise the parameter's title is decoded as the photo's
            // path.
            Bitmap source = parameter == null || parameter.isRemoveBackground() ? null : decode(parameter.getTitle());
            if (source != null) {
                canvasView.setPicture(source, null);
                if (backgroundSheet != null) {
                    // Tells the sheet the stencil is set, so it can show its blur bar.
                    backgroundSheet.selectStencil();
                }
            }
        }

        @Override
        public void onRedo() {
            // Drops the background picture from the canvas.
            canvasView.clearPictureBackground();
        }

        // A stencil template: its picture behind the layers and its cover over them.
        @Override
        public void onPlaylistChanged(VideoItem2 video) {
            // The template's main file is preferred over its plain local path; the cover is
            // decoded separately and laid over the layers.
            String main = !TextUtils.isEmpty(video.getMainLocalPath()) ? video.getMainLocalPath() : video.getLocalPath();
            canvasView.setPicture(decode(main), decode(video.getCoverLocalPath()));
        }

        // The colour picker for the background colour.
        @Override
        public void onApply() {
            CustomColorItem item = new CustomColorItem();
            // The picker starts from a new CustomColorItem and applies each colour as it changes;
            // confirm and cancel do nothing more, so cancelling keeps the last colour shown.
            ColorPopup popup = new ColorPopup(CutoutEditorBaseActivity.this, 0, item);
            popup.setListener(new ColorPopup.ColorPopupListener() {
                @Override
                public void onConfirm(int position) {
                }

                @Override
                public void onCancel(CustomColorItem initColor) {
                }

                @Override
                public void onColorChanged(int color) {
                    canvasView.setPictureColor(color);
                }
            });
            popup.show();
        }

        @Override
        public void onProgressChanged(int progress) {
            // The sheet's blur bar value, which openBackgroundSheet sends back as the gallery
            // blur.
            canvasView.setBlur(progress);
        }

        @Override
        public void onEffectSelected(BackgroundConfig item) {
            // Read back by openBackgroundSheet for the sheet's group and item positions.
            settings.setCutoutOptions(item);
        }

        @Override
        public void onTabSelected(int position) {
            backgroundType = position;
        }
    };

    private final StateListener toolController = new StateListener() {
        // Edit again: back from the save page to the editor.
        @Override
        public void onStart() {
            if (saveFragment != null) {
                // Only the save page is removed; the field is cleared in onStop.
                getSupportFragmentManager().beginTransaction().remove(saveFragment).commitAllowingStateLoss();
            }
        }

        @Override
        public void onStop() {
            saveFragment = null;
        }

        @Override
        public void onClose() {
            // Closing from the save page ends the editor the way the done button does.
            prepareResult();
        }
    };

    /**
     * The stroke panel's callbacks, all acting on the selected cutout layer.
     */
    private final ItemOperations paintController = new ItemOperations() {
        // The eyedropper for the stroke colour.
        @Override
        public void insertItem(PaintConfig item, int toIndex) {
            // Starts the eyedropper aimed at the stroke; the colour reaches the layer through
            // stickerListener.onColorPicked.
            startAbsorb(ABSORB_STROKE);
        }

        // A preset colour for the stroke.
        @Override
        public void removeItem(PaintConfig item, int fromIndex) {
            StickerElement sticker = getSelectedCutout();
            if (sticker != null) {
                // The preset style is set unchanged, so the layer's custom colour flag follows the
                // preset's own filterBitmap.
                sticker.setStyle(item);
            }
        }

        // The custom colour (the eyedropper's last) for the stroke.
        @Override
        public PaintConfig duplicateItem(PaintConfig original) {
            // A copy of the given style with the eyedropper's last colour as fill and its hex as
            // text; filterBitmap set to true is what createLayerPanel later reports as the custom
            // colour flag.
            PaintConfig config = new PaintConfig();
            config.setStrokeWidth(original.getStrokeWidth());
            config.setStyle(original.getStyle());
            config.setRadius(original.getRadius());
            config.setTextSize(original.getTextSize());
            config.setDither(original.isDither());
            config.setShadowColor(original.getShadowColor());
            config.setFilterBitmap(true);
            config.setFillColor(absorbColor);
            config.setText(CutoutUtils.toHexColor(absorbColor));
            StickerElement sticker = getSelectedCutout();
            if (sticker != null) {
                sticker.setStyle(config);
            }
            return config;
        }

        // A stroke style for the selected layer.
        @Override
        public boolean canDrop(PaintConfig item, int position) {
            StickerElement sticker = getSelectedCutout();
            if (sticker == null) {
                return false;
            }
            // Stores the panel position as the layer index, which createLayerPanel sends back as
            // the stroke position; returns false and changes nothing without a selected layer.
            sticker.setLayerIndex(position);
            sticker.setStyle(item);
            return true;
        }
    };

    private final StickerController stickerController = () -> {
        // The sticker panel closing itself: the slot is marked empty and the tool row comes back.
        // Other panels are left alone.
        if (currentPanel instanceof StickerFragment) {
            currentPanel = null;
            toolList.setVisibility(View.VISIBLE);
        }
    };

    private final ValueCallback textController = new ValueCallback() {
        @Override
        public void onItemSelected(CutoutSettingsModel item) {
            // Stored for createRadioPanel to send back.
            settings.setSettings(item);
            IconItem icon = item.getIconItem();
            // With style 0 and an icon the icon's ratio is used, otherwise the item's own ratio.
            canvasView.setRatio(icon != null && item.getStyle() == 0 ? icon.getRatio() : item.getRatio());
        }

        @Override
        public void onValueChanged(float strength) {
            canvasView.setRatio(strength);
        }
    };

    /**
     * The edge panel's callback. It writes index, value and edge filter into the selected layer's
     * EdgeItem, then refilter uses the value for the fade radius; false when no cutout layer is
     * selected.
     */
    private final CropController cropController = (item, edgeSettings) -> {
        StickerElement sticker = getSelectedCutout();
        if (sticker == null) {
            return false;
        }
        EdgeItem edge = sticker.getMatrixSettings();
        edge.setIndex(item.getIndex());
        edge.setValue(edgeSettings.getValue());
        edge.setEdgeFilter(edgeSettings);
        refilter(sticker);
        return true;
    };

    /**
     * The opacity panel's callback; false when no cutout layer is selected, so the alpha goes
     * nowhere.
     */
    private final TransparencyProvider maskController = alpha -> {
        StickerElement sticker = getSelectedCutout();
        if (sticker == null) {
            return false;
        }
        sticker.setAlpha(alpha);
        return true;
    };

    /**
     * The text panel's callbacks. Each setter checks editingText, so calls arriving after
     * onDestroyed cleared it change nothing.
     */
    private final FontDownloadListener filterController = new FontDownloadListener() {
        @Override
        public void saveCustomColors(CustomColorItem text, CustomColorItem border, CustomColorItem background, CustomColorItem shadow) {
            // Kept so the next editText hands the same custom colours back.
            customColors[0] = text;
            customColors[1] = border;
            customColors[2] = background;
            customColors[3] = shadow;
        }

        @Override
        public void onDestroyed() {
            // Hides the input before clearing the label, so textWatcher stops copying into it.
            setKeyboard(false);
            editingText = null;
        }

        @Override
        public void onTextAlphaChanged(int alpha) {
            if (editingText != null) editingText.setTextAlpha(alpha);
        }

        @Override
        public void onBorderSizeChanged(int size) {
            if (editingText != null) editingText.setBorderSize(size);
        }

        @Override
        public void onShadowSizeChanged(int size) {
            if (editingText != null) editingText.setShadowSize(size);
        }

        @Override
        public void onLabelAlphaChanged(int alpha) {
            if (editingText != null) editingText.setLabelAlpha(alpha);
        }

        @Override
        public void onTextSpacingChanged(float spacing) {
            if (editingText != null) editingText.setTextSpacing(spacing);
        }

        @Override
        public void onLineSpacingChanged(float spacing) {
            if (editingText != null) editingText.setLineSpacing2(spacing);
        }

        @Override
        public void onShadowXChanged(int x) {
            if (editingText != null) editingText.setShadowX(x);
        }

        @Override
        public void onShadowYChanged(int y) {
            if (editingText != null) editingText.setShadowY(y);
        }

        @Override
        public void onEditClosed() {
            setKeyboard(false);
        }

        @Override
        public void setKeyboardVisible(boolean visible) {
            setKeyboard(visible);
        }

        @Override
        public void onTextColorChanged(int color, int position, boolean custom) {
            if (editingText != null) {
                // Each colour comes with its list position and custom flag, which the label stores
                // next to the colour.
                editingText.setTextColor(color);
                editingText.setTextColorPosition(position);
                editingText.setTextCustomColor(custom);
            }
        }

        @Override
        public void onBorderColorChanged(int color, int position, boolean custom) {
            if (editingText != null) {
                editingText.setTextBorderColor(color);
                editingText.setBorderColorPosition(position);
                editingText.setBorderCustomColor(custom);
            }
        }

        @Override
        public void onShadowColorChanged(int color, int position, boolean custom) {
            if (editingText != null) {
                editingText.setTextShadowColor(color);
                editingText.setShadowColorPosition(position);
                editingText.setShadowCustomColor(custom);
            }
        }

        @Override
        public void onBackgroundColorChanged(int color, int position, boolean custom) {
            if (editingText != null) {
                editingText.setTextLabelColor(color);
                editingText.setBackgroundColorPosition(position);
                editingText.setBackgroundCustomColor(custom);
            }
        }

        @Override
        public void onAlignmentChanged(Layout.Alignment alignment) {
            if (editingText != null) editingText.setAlignment2(alignment);
        }

        @Override
        public void onBackgroundTypeChanged(int type) {
            if (editingText != null) editingText.setBackgroundType(type);
        }

        @Override
        public void onFontSelected(String path, boolean download, int position) {
            if (editingText != null) {
                // The font path goes to the label with its download flag, and the position is kept
                // as well.
                editingText.setFontPath(path, download);
                editingText.setFontPosition(position);
            }
        }
    };

    /**
     * The filter panel's callbacks, acting on the selected cutout layer.
     */
    private final FilterCallback adjustController = new FilterCallback() {
        @Override
        public void onRangeChanged(int min, int max) {
            StickerElement sticker = getSelectedCutout();
            if (sticker != null) {
                // The range's two ends become the layer's filter and effect indices, the same pair
                // createLayerPanel sends back to the filter panel.
                sticker.setFilterIndex(min);
                sticker.setEffectIndex(max);
            }
        }

        // Position 0 is "none"; the others are the filters in the manager's order.
        @Override
        public boolean applyFilters(List<ImageFilter.Item> adjustFilters, int selectedIndex, float strength, FilterManager manager, int newProgress) {
            StickerElement sticker = getSelectedCutout();
            if (sticker == null) {
                return false;
            }
            // Example: with 5 filters, index 3 picks adjustFilters entry 2, while index 0 or 6
            // clears the filter.
            if (selectedIndex <= 0 || selectedIndex > adjustFilters.size()) {
                sticker.setFilterMap(null);
            } else {
                ImageFilter.Item item = adjustFilters.get(selectedIndex - 1);
                FilterConfig config = item.getConfig();
                // Only colour-matrix configs take the strength; other configs are used as they
                // are.
                if (config instanceof com.fenvaro.cutoutfilterlib.filter.ColorMatrixFilter.MatrixConfig) {
                    config = ((com.fenvaro.cutoutfilterlib.filter.ColorMatrixFilter.MatrixConfig) config).withStrength(strength);
                }
                sticker.setFilterMap(Pair.create(item.getFilterClass(), config));
            }
            // Indices are stored even when the filter was cleared, then refilter rebuilds the
            // layer from its original.
            sticker.setFilterIndex(selectedIndex);
            sticker.setEffectIndex(newProgress);
            refilter(sticker);
            return true;
        }
    };

    /**
     * Each getter returns the same final listener object every time, so panels can keep what they
     * are given.
     */
    @Override
    public EditListener getEffectController() {
        return effectController;
    }

    @Override
    public StateListener getToolController() {
        return toolController;
    }

    @Override
    public ItemOperations getPaintController() {
        return paintController;
    }

    @Override
    public StickerController getStickerController() {
        return stickerController;
    }

    @Override
    public ValueCallback getTextController() {
        return textController;
    }

    @Override
    public CropController getCropController() {
        return cropController;
    }

    @Override
    public TransparencyProvider getMaskController() {
        return maskController;
    }

    @Override
    public FontDownloadListener getFilterController() {
        return filterController;
    }

    @Override
    public FilterCallback getAdjustController() {
        return adjustController;
    }

    // A new cutout from the dialog becomes a new layer.
    public void updateCutoutParameter(CutoutParameter parameter, String filePath, Bitmap bitmap) {
        // Same path as applyCutoutEdit: a new layer, even when one is selected.
        addCutout(parameter, filePath, bitmap);
    }

    // A new cutout made with a shape becomes a new layer.
    public void applyCutoutEdit(CutoutParameter parameter, String filePath, Bitmap bitmap) {
        addCutout(parameter, filePath, bitmap);
    }

    public void setCutoutFromPath(CutoutParameter parameter, String filePath) {
        // Both loaders replace the main cutout; a file that can't be decoded leaves it as it was.
        replaceMainCutout(parameter, filePath);
    }

    public void setCutoutFromTemplate(CutoutParameter parameter, String filePath) {
        replaceMainCutout(parameter, filePath);
    }

    // A re-edited cutout replaces the selected layer's picture and parameter.
    public void updateCutoutLayer(CutoutParameter parameter, String filePath, Bitmap bitmap) {
        // Both re-edit results go through replaceSelected, so they become a new layer when nothing
        // is selected.
        replaceSelected(parameter, filePath, bitmap);
    }

    public void applyCutoutResult(Bitmap bitmap, String filePath, CutoutParameter parameter) {
        replaceSelected(parameter, filePath, bitmap);
    }

    private void replaceSelected(CutoutParameter parameter, String filePath, Bitmap bitmap) {
        StickerElement selected = getSelectedCutout();
        if (bitmap == null) {
            // With no bitmap given, the file is decoded; if that fails too, nothing changes.
            bitmap = decode(filePath);
        }
        if (bitmap == null) {
            return;
        }
        if (selected == null) {
            // No selected cutout layer: the result is added as a new layer instead.
            addCutout(parameter, filePath, bitmap);
            return;
        }
        // The selected element is updated rather than replaced, and refresh is called after both
        // values are set.
        selected.setCutoutParameter(parameter);
        selected.setBitmap(bitmap);
        selected.refresh();
    }

    private void replaceMainCutout(CutoutParameter parameter, String filePath) {
        // Decoded before the old layer is removed, so a bad path keeps both the old main cutout
        // and imagePath.
        Bitmap bitmap = decode(filePath);
        if (bitmap == null) {
            return;
        }
        if (mainCutout != null) {
            canvasView.removeElement(mainCutout);
        }
        imagePath = filePath;
        mainCutout = addCutout(parameter, filePath, bitmap);
    }

    private StickerElement addCutout(CutoutParameter parameter, String filePath, Bitmap bitmap) {
        // Each layer gets the shared stickerListener, and its bitmap is set in addElement's
        // callback; the element is returned so replaceMainCutout can keep it.
        StickerElement element = new StickerElement(canvasView, filePath);
        element.setCutoutParameter(parameter);
        element.setListener(stickerListener);
        canvasView.addElement(element, () -> element.setBitmap(bitmap));
        return element;
    }

    private static Bitmap decode(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the size from the header. If the header can't be read, outWidth
        // and outHeight are -1, so sample stays 1 and the full decode below returns null.
        options.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(filePath)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
        int sample = 1;
        // Halves until the longer side fits MAX_SIZE: 5000x3000 goes from 1 to 2 (2500) to 4
        // (1250), so sample is 4.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
            sample *= 2;
        }
        // Fresh options, so inJustDecodeBounds is off and the second pass decodes pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        try (InputStream in = new FileInputStream(filePath)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
