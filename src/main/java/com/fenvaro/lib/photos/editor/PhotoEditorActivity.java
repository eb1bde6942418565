/*
 * Runs the photo editor screen: it reads the launch extras, decodes the images on one background
 * thread, gives them to an EditorEngine drawn in the EditorView, and routes each panel's callbacks
 * to the engine, its border and background, or the OperateView of stickers and texts. Most
 * EditorController getters return this activity in the interface a panel needs; the mosaic panel
 * gets the inner MosaicController. Results of background work are posted back to the main thread
 * before they touch views or the engine. Edits set the modified flag, which a successful save and
 * resetEditor clear.
 */
package com.fenvaro.lib.photos.editor;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.cutout.model.CutoutParameter;
import com.fenvaro.layerlib.EditorView;
import com.fenvaro.lib.photos.editor.view.BackgroundFragment;
import com.fenvaro.lib.photos.editor.view.CategoryMosaicFragment;
import com.fenvaro.lib.photos.editor.view.CollageEditFragment;
import com.fenvaro.lib.photos.editor.view.CutoutFragment;
import com.fenvaro.lib.photos.editor.view.LayoutsFragment;
import com.fenvaro.lib.photos.editor.view.MultipleFreeBackgroundFragment;
import com.fenvaro.lib.photos.editor.view.MultipleStickerFragment;
import com.fenvaro.lib.photos.editor.widget.EditorCurvesView;
import com.fenvaro.lib.photos.editor.widget.OperateView;
import com.fenvaro.photos.gallery.simple.SimpleGallery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.editor.ResultHandler;
import app.editor.background.BackgroundImageLoader;
import app.editor.background.BackgroundItem;
import app.editor.callback.AdjustCallback;
import app.editor.callback.AdjustmentController;
import app.editor.callback.BackgroundController;
import app.editor.callback.CollageEditController;
import app.editor.callback.ColorCallback;
import app.editor.callback.CropCallback;
import app.editor.callback.CropPanelCallback;
import app.editor.callback.EditorController;
import app.editor.callback.FilterCallback;
import app.editor.callback.ImageProcessController;
import app.editor.callback.ItemProvider;
import app.editor.callback.LayerCallback;
import app.editor.callback.MaskCallback;
import app.editor.callback.ModeCallback;
import app.editor.callback.OverlayEffectCallback;
import app.editor.callback.PageCallback;
import app.editor.callback.PanelCallback;
import app.editor.callback.ResultCallback;
import app.editor.callback.SaveController;
import app.editor.callback.SelectionController;
import app.editor.callback.ShapeController;
import app.editor.callback.SimpleCallback;
import app.editor.callback.StickerCallback;
import app.editor.callback.TextCallback;
import app.editor.callback.TextStyleCallback;
import app.editor.callback.ToggleCallback;
import app.editor.callback.ToolCallback;
import app.editor.callback.ZoomCallback;
import app.editor.callback.ZoomController;
import app.editor.data.StickerData;
import app.editor.state.EditHistory;
import app.editor.state.EditLayer2;
import app.editor.style.CustomColorItem;
import app.layer2.BackgroundLayer;
import app.layer2.BorderParams;
import app.request.RequestBase;
import app.sticker.StickerElement;
import app.sticker.TextLabel;
import bean.FreeState;
import brush.BrushPath;
import edit.DecodedImage;
import edit.EditStep;
import edit.ImageLayer;
import entity.StickerItem;
import i6.ResultHandlerProvider;
import i6.ResultHandlerRegistry;
import item.ListItem;
import layer.element.BaseElement;
import menu.Layer;
import menu.MenuModel;
import mosaic.MosaicParams;
import ratio.AspectRatio;
import source.ItemSource;
import splicing.SplicingLayout;

/**
 * The photo editor's screen, started by EditorConfig.EditorLauncher with the images to edit
 * ("extra-image-uris") and the editor's options as extras. "single" edits one picture, "poster"
 * (and the other layout types) arranges several in a collage. The picture is drawn by an
 * EditorEngine in the layer library's EditorView, with an OperateView of stickers, texts and
 * cutouts over it; the tool menu at the bottom opens each panel in the place of the menu, and a
 * panel closes itself through showFragment. Saving renders the picture at the output size of the
 * editor settings (default preferences "save_image_size", "save_image_format",
 * "save_image_quality", "save_path").
 */
public class PhotoEditorActivity extends AppCompatActivity implements EditorController,
        AdjustmentController, CollageEditController, ColorCallback, FilterCallback, ItemProvider,
        TextCallback, StickerCallback, MenuModel.OnSelectListener, BackgroundController, ShapeController,
        SelectionController, ZoomController, SaveController {
    private static final String TAG = "PhotoEditorActivity";
    // Pictures are decoded no larger than this on their longer side.
    private static final int MAX_PICTURE_SIZE = 1600;
    /**
     * Request code of the gallery pick for a background picture, matched in onActivityResult.
     */
    private static final int REQUEST_BACKGROUND_IMAGE = 0x31;

    // Menu entries, by their title string.
    static final int TOOL_LAYOUT = R.string.editor_menu_layout;
    /**
     * Each entry's string resource is also its menu id, which onMenuSelected compares against.
     */
    static final int TOOL_BORDER = R.string.editor_menu_border;
    static final int TOOL_STICKER = R.string.editor_menu_sticker;
    static final int TOOL_TEXT = R.string.editor_menu_text;
    static final int TOOL_MOSAIC = R.string.editor_menu_mosaic;
    static final int TOOL_CUTOUT = R.string.editor_menu_cutout;

    // Read by ToolbarSlideAnimator, TranslationListener and SlideAnimatorListener.
    View mainBottomLayout;
    View subBottomLayout;
    /**
     * While the panel slide runs, openPanel ignores new requests.
     */
    boolean isAnimating;
    /**
     * First set from the extras in readExtras, then changed by layout and type choices.
     */
    EditorController.LayoutType layoutType = EditorController.LayoutType.Single;
    /**
     * Set by setSplicingLayout when the user picks a splicing, with the first slot's rectangle.
     */
    SlotItem pendingScrollItem;
    boolean needScrollToItem;
    EditorView editorView;
    ScrollView scrollView;
    View animationMaskView;
    View animationCoverView;
    /**
     * Updated from the OperateView's select listener.
     */
    BaseElement selectedElement;
    OperateView operateView;

    private EditorEngine engine;
    private MenuModel menuModel;
    private View loadingView;
    private Fragment currentFragment;
    /**
     * Holds the first source picture and its URI and the steps applied through setFilterOption.
     */
    private final EditHistory history = new EditHistory();
    private final List<ListItem> overlays = new ArrayList<>();
    /**
     * The applied steps handed to panels through getItems; setItems replaces its contents in
     * place.
     */
    private final List<EditStep> steps = new ArrayList<>();
    /**
     * Only the pictures placed as stickers by the free layout; sticker show, hide and reset leave
     * these alone.
     */
    private final List<StickerElement> freePictures = new ArrayList<>();
    /**
     * Returned live through getStickerHistory, so panels see each later addition.
     */
    private final List<StickerData> stickerHistory = new ArrayList<>();
    private final List<SplicingLayout> textHistory = new ArrayList<>();
    /**
     * One thread, so decodes and background loads run one at a time in the order they were queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MosaicController mosaicController;

    // Launch options.
    private ArrayList<Uri> imageUris = new ArrayList<>();
    private String editorType;
    private String savePath;
    private String imageFormat;
    private boolean useCutoutLib;
    private boolean newMultiple;
    private boolean immersiveStatusBar;
    private boolean domestic;
    private boolean privateDirectory;
    /**
     * A shop path: the poster cover at start, later the chosen splicing's path.
     */
    private String selectPath;
    /**
     * -1 when no position was given; otherwise the starting collage arrangement.
     */
    private int selectPosition;
    private BackgroundMode backgroundMode = BackgroundMode.DEFAULT;

    /**
     * Index into CollageTemplates.forCount; an index out of range falls back to the grid through
     * CollageTemplates.get.
     */
    private int templateIndex;
    /**
     * Applied again by applyType each time the layout type changes.
     */
    private AspectRatio ratio = AspectRatio.OneToOne;
    private int ratioPosition;
    private boolean modified;
    /**
     * Set once pictures are shown; save does nothing before that.
     */
    private boolean loaded;
    private File savedFile;

    /**
     * A slot of the picture the editor scrolls to after a panel opens in the splicing layout.
     */
    static class SlotItem {
        /**
         * In editor pixels, from EditorEngine.slotRect.
         */
        private final RectF boundsRect;

        SlotItem(RectF boundsRect) {
            this.boundsRect = boundsRect;
        }

        RectF getBoundsRect() {
            return boundsRect;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme depends on an extra and must be set before super.onCreate and setContentView,
        // so the extras are read first.
        readExtras(getIntent());
        setTheme(backgroundMode == BackgroundMode.WHITE ? R.style.EditorTheme_White : R.style.EditorTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_editor);
        bindViews();
        // Needs editorView, which bindViews has just found.
        engine = new EditorEngine(this, editorView);
        editorView.setEditor(engine);
        engine.setListener(new EditorEngine.Listener() {
            @Override
            public void onSlotSelected(int index) {
                // Picking a slot clears the element selection, so only one thing is selected at a
                // time.
                operateView.select(null);
            }

            @Override
            public void onStrokesChanged() {
                // The mosaic panel's undo and redo buttons follow engine.historyState after each
                // new stroke.
                modified = true;
                Fragment fragment = currentFragment;
                if (fragment instanceof CategoryMosaicFragment) {
                    ((CategoryMosaicFragment) fragment).onVisibilityChanged(engine.historyState());
                }
            }
        });
        mosaicController = new MosaicController();
        setupMenu();
        // Last, because onPicturesLoaded uses the engine and the menu built above.
        loadPictures();
    }

    private void readExtras(Intent intent) {
        // With no list the empty default stays, and onPicturesLoaded then finishes the screen.
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra("extra-image-uris");
        if (uris != null) {
            imageUris = uris;
        }
        editorType = intent.getStringExtra("key_editor_type");
        savePath = intent.getStringExtra("key-save-path");
        imageFormat = intent.getStringExtra("key_image_format");
        useCutoutLib = intent.getBooleanExtra("key_use_cutout_lib_cutout", false);
        newMultiple = intent.getBooleanExtra("key_is_new_multiple", false);
        immersiveStatusBar = intent.getBooleanExtra("isImmersiveStatusBar", false);
        domestic = intent.getBooleanExtra("key_is_domestic", false);
        privateDirectory = intent.getBooleanExtra("key_private_directory", false);
        selectPath = intent.getStringExtra("key_select_path");
        selectPosition = intent.getIntExtra("key_select_position", -1);
        if ("white".equals(intent.getStringExtra("key_editor_style"))) {
            backgroundMode = BackgroundMode.WHITE;
        }
        // && binds tighter than ||, so Single means type "single", or exactly one image with no
        // type; no type with 3 images, or any unknown type, falls through to Poster.
        if ("single".equals(editorType) || imageUris.size() == 1 && editorType == null) {
            layoutType = LayoutType.Single;
        } else if ("collage".equals(editorType)) {
            layoutType = LayoutType.Collage;
        } else if ("free".equals(editorType)) {
            layoutType = LayoutType.Free;
        } else if ("splicing".equals(editorType)) {
            layoutType = LayoutType.Splicing;
        } else {
            layoutType = LayoutType.Poster;
        }
    }

    private void bindViews() {
        editorView = findViewById(R.id.editor_view);
        operateView = findViewById(R.id.editor_operate_view);
        scrollView = findViewById(R.id.editor_scroll_view);
        mainBottomLayout = findViewById(R.id.editor_main_bottom);
        subBottomLayout = findViewById(R.id.editor_sub_bottom);
        animationMaskView = findViewById(R.id.editor_animation_mask);
        animationCoverView = findViewById(R.id.editor_animation_cover);
        loadingView = findViewById(R.id.editor_loading);
        // Closes without saving; save finishes the screen itself on success.
        findViewById(R.id.editor_close).setOnClickListener(v -> finish());
        findViewById(R.id.editor_save).setOnClickListener(v -> save());
        operateView.setOnSelectListener(element -> selectedElement = element);
        // The layer of elements lies exactly over the picture, whose size the editor view fits.
        editorView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            // Only on a size change, so setting the params does not start another round of layout.
            android.view.ViewGroup.LayoutParams params = operateView.getLayoutParams();
            if (params.width != right - left || params.height != bottom - top) {
                params.width = right - left;
                params.height = bottom - top;
                // Posted, so the new params apply after the current layout pass.
                operateView.post(() -> operateView.setLayoutParams(params));
            }
        });
    }

    private void setupMenu() {
        List<Integer> tools = new ArrayList<>();
        // Layout and border entries only when pictures are arranged; Single starts with the
        // sticker entry.
        if (layoutType != LayoutType.Single) {
            tools.add(TOOL_LAYOUT);
            tools.add(TOOL_BORDER);
        }
        tools.add(TOOL_STICKER);
        tools.add(TOOL_TEXT);
        tools.add(TOOL_MOSAIC);
        tools.add(TOOL_CUTOUT);
        List<Layer> items = new ArrayList<>();
        for (int tool : tools) {
            // The menu id is the string resource and the label its text.
            items.add(new Layer(tool, getString(tool)));
        }
        menuModel = new MenuModel(items);
        menuModel.setOnSelectListener(this);
        RecyclerView menu = findViewById(R.id.editor_menu);
        menu.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        menu.setAdapter(new OptionAdapter(this, menuModel));
    }

    // ------------------------------------------------------------------------ loading pictures

    private void loadPictures() {
        setLoading(true);
        // A copy, so the worker thread reads a list the main thread does not change.
        final List<Uri> uris = new ArrayList<>(imageUris);
        executor.execute(() -> {
            final List<Bitmap> bitmaps = new ArrayList<>();
            for (Uri uri : uris) {
                DecodedImage image = decodeImage(uri);
                // Images that fail to decode are skipped, so the bitmap list can be shorter than
                // the URI list.
                if (image != null && image.getBitmap() != null) {
                    bitmaps.add(image.getBitmap());
                }
            }
            // Engine and views are touched only on the main thread.
            mainHandler.post(() -> onPicturesLoaded(bitmaps));
        });
    }

    private void onPicturesLoaded(List<Bitmap> bitmaps) {
        // The screen may have closed while the decode ran.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        setLoading(false);
        // Not one image decoded: the screen shows a message and closes.
        if (bitmaps.isEmpty()) {
            Toast.makeText(this, R.string.editor_load_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        engine.setPictures(bitmaps);
        if (bitmaps.size() > 0) {
            history.setSourceBitmap(bitmaps.get(0));
        }
        if (!imageUris.isEmpty()) {
            history.setSourceUri(imageUris.get(0));
        }
        BorderParams border = engine.getBorder();
        if (layoutType == LayoutType.Single) {
            // One full-canvas slot with no inner border, and the view ratio follows the picture.
            border.setBorderVisible(false);
            Bitmap picture = bitmaps.get(0);
            List<RectF> full = new ArrayList<>();
            full.add(new RectF(0, 0, 1, 1));
            engine.setSlots(full);
            editorView.setRadio(picture.getWidth() / (float) picture.getHeight());
        } else {
            // Arranged layouts start with 10-unit borders; the inner gap shows only with more than
            // one picture.
            border.setOuterWidth(10);
            border.setInnerWidth(10);
            border.setBorderVisible(bitmaps.size() > 1);
            // A position from the shop overrides the default grid.
            if (selectPosition >= 0) {
                templateIndex = selectPosition;
            }
            applyType(layoutType);
            // A poster cover chosen in the shop ("key_select_path") is shown over the pictures.
            if (layoutType == LayoutType.Poster && selectPath != null && new File(selectPath).isFile()) {
                // Only a readable file is used as the cover.
                setPosterCover(selectPath);
            }
        }
        loaded = true;
        editorView.refresh();
        // A splicing opened from the shop gets its layout from the layouts panel, which selects
        // the splicing of the chosen cover.
        if (layoutType == LayoutType.Splicing) {
            // Outside Single the first menu entry is the layout tool, so selecting entry 0 after
            // this message opens the layouts panel.
            mainHandler.post(() -> menuModel.select(0));
        }
    }

    /**
     * Decodes the picture no larger than MAX_PICTURE_SIZE on its longer side; null when it cannot
     * be read.
     */
    @Override
    public DecodedImage decodeImage(Uri uri) {
        // First pass reads only the size; no pixels are decoded.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "decode " + uri + " failed " + e.getMessage());
            return null;
        }
        int sample = 1;
        // Sample doubles until the longer side fits: 4000 x 3000 gives 4000 > 1600, 2000 > 1600,
        // then 1000 at sample 4.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_PICTURE_SIZE) {
            sample *= 2;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = sample;
        decode.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Opened again, because the first pass has read the stream.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, decode);
            if (bitmap == null) {
                return null;
            }
            if (!bitmap.isMutable()) {
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            // Records the full size from the first pass, not the smaller decoded size.
            return new DecodedImage(uri, bitmap, options.outWidth, options.outHeight);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "decode " + uri + " failed " + e.getMessage());
            return null;
        }
    }

    /**
     * Replaces the selected picture with the one at uri.
     */
    @Override
    public void loadImage(Uri uri) {
        // Decoded off the main thread; a failed decode changes nothing and shows no message.
        executor.execute(() -> {
            DecodedImage image = decodeImage(uri);
            if (image != null) {
                mainHandler.post(() -> {
                    // The selected slot is read when the post runs, not when loading started.
                    engine.replacePicture(engine.getSelectedSlot(), image.getBitmap());
                    modified = true;
                });
            }
        });
    }

    // ------------------------------------------------------------------------------ layouts

    /**
     * Shows the pictures in the layout of the given type: a collage arrangement for poster and
     * collage, pictures as movable stickers for free, and for splicing the splicing layout the
     * layouts panel chooses.
     */
    private void applyType(LayoutType type) {
        layoutType = type;
        // Pictures placed by an earlier free layout go first, so switching types never leaves them
        // behind.
        removeFreePictures();
        editorView.setFinalSave(false);
        if (type == LayoutType.Free) {
            // With no slots the engine draws only background and cover; the pictures become
            // movable elements.
            engine.setSlots(new ArrayList<>());
            editorView.setRadio(ratio.getRatio());
            List<Bitmap> pictures = engine.getPictures();
            for (int i = 0; i < pictures.size(); i++) {
                Bitmap picture = pictures.get(i);
                StickerElement element = new StickerElement(operateView, "picture" + i);
                // Free pictures are scattered, each at a random offset.
                element.setRandomized(true);
                freePictures.add(element);
                // The bitmap is set through the callback passed to addElement.
                operateView.addElement(element, () -> element.setBitmap(picture));
            }
        } else {
            // A splicing shows the collage arrangement until its splicing layout is chosen.
            engine.setSlots(CollageTemplates.get(engine.getPictures().size(), templateIndex));
            editorView.setRadio(ratio.getRatio());
        }
        editorView.refresh();
    }

    private void removeFreePictures() {
        for (StickerElement element : freePictures) {
            operateView.removeElement(element);
        }
        freePictures.clear();
    }

    /**
     * Selects the collage arrangement number mode of CollageTemplates for the pictures.
     */
    @Override
    public void setLayoutMode(int mode) {
        // Any type other than poster or collage is switched to collage to show the arrangement.
        templateIndex = mode;
        if (layoutType != LayoutType.Poster && layoutType != LayoutType.Collage) {
            layoutType = LayoutType.Collage;
        }
        applyType(layoutType);
        modified = true;
    }

    /**
     * Shows a poster cover over the pictures, or none for null.
     */
    public void setPosterCover(String coverPath) {
        // A null or empty path clears the cover; an unreadable file clears it too, since
        // decodeFile returns null.
        engine.setCover(TextUtils.isEmpty(coverPath) ? null : EditorEngine.decodeFile(coverPath));
        modified = true;
    }

    // ------------------------------------------------------------------------- tool menu

    @Override
    public void onMenuSelected(int position, Layer layer) {
        // The layer id is the tool's string resource.
        int tool = layer.getId();
        if (tool == TOOL_LAYOUT) {
            LayoutsFragment fragment = new LayoutsFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("imageSize", engine.getPictures().size());
            bundle.putBoolean("isNewMultiple", newMultiple);
            bundle.putString("key_select_path", selectPath);
            // Math.max keeps the panel's position at 0 or more when the index is negative.
            bundle.putInt("layoutSelectPosition", Math.max(templateIndex, 0));
            bundle.putBoolean("isImmersiveStatusBar", immersiveStatusBar);
            bundle.putBoolean("key_is_domestic", domestic);
            fragment.setArguments(bundle);
            openPanel(fragment);
        } else if (tool == TOOL_BORDER) {
            openPanel(new CollageEditFragment());
        } else if (tool == TOOL_STICKER) {
            openPanel(new MultipleStickerFragment());
        } else if (tool == TOOL_TEXT) {
            // Text and cutout open dialogs rather than panels, so the menu is deselected at once.
            menuModel.select(-1);
            showTextInput();
        } else if (tool == TOOL_MOSAIC) {
            openMosaic();
        } else if (tool == TOOL_CUTOUT) {
            menuModel.select(-1);
            openCutout();
        }
    }

    private void openMosaic() {
        Bitmap picture = engine.pictureOf(engine.getSelectedSlot());
        // No picture to paint on: the entry is deselected and no panel opens.
        if (picture == null) {
            menuModel.select(-1);
            return;
        }
        CategoryMosaicFragment fragment = new CategoryMosaicFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key_image_width", picture.getWidth());
        bundle.putInt("key_image_height", picture.getHeight());
        bundle.putFloat("key_view_width", editorView.getEditorWidth());
        bundle.putFloat("key_view_height", editorView.getEditorHeight());
        fragment.setArguments(bundle);
        // Elements are locked while the mosaic panel is open; showFragment(fragment, false)
        // unlocks them.
        operateView.setCanOperate(false);
        operateView.refresh();
        openPanel(fragment);
    }

    /**
     * Cuts out the selected picture: with the cutout library (key_use_cutout_lib_cutout) through
     * the registered ResultHandler's AI cutout dialog, which hands the result back to addCutout;
     * otherwise in the hand cutout editor.
     */
    private void openCutout() {
        final Bitmap picture = engine.pictureOf(engine.getSelectedSlot());
        if (picture == null) {
            return;
        }
        ResultHandlerProvider provider = ResultHandlerRegistry.getProvider();
        // Needs both the flag and a registered handler; otherwise the hand cutout editor opens.
        if (useCutoutLib && provider != null && provider.getResultHandler() != null) {
            // The cutout dialog reads the picture from a file: the picture as edited so far.
            File file = new File(getCacheDir(), "editor_cutout_source.png");
            // The same cache file is overwritten on each cutout.
            try (OutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                Log.e(TAG, "cutout source not written " + e.getMessage());
                // If writing fails the cutout is dropped, with only a log line.
                return;
            }
            provider.getResultHandler().showCutoutDialog(this, picture, file.getAbsolutePath());
            return;
        }
        CutoutFragment fragment = new CutoutFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("SaveType", 4);
        bundle.putString("SaveName", "editorCutout");
        fragment.setArguments(bundle);
        fragment.setSourceBitmap(picture, false);
        fragment.setListener(new CutoutFragment.CutoutSaveListener() {
            @Override
            public void onShapeSave(Bitmap bitmap, String path, CutoutParameter cutoutParameter) {
                addCutoutBitmap(bitmap, path, cutoutParameter);
                // The cutout editor closes once its result is added, for either save kind.
                fragment.dismissAllowingStateLoss();
            }

            @Override
            public void onCutoutSave(Bitmap bitmap, String path, CutoutParameter cutoutParameter) {
                addCutoutBitmap(bitmap, path, cutoutParameter);
                fragment.dismissAllowingStateLoss();
            }

            @Override
            public void onCutoutClose() {
            }
        });
        fragment.show(getSupportFragmentManager(), "CutoutFragment");
    }

    /**
     * Takes a cutout saved as a file (the AI cutout dialog of PhotoEditorLauncher) onto the
     * picture as a new layer.
     */
    public void addCutout(String imagePath, CutoutParameter parameter) {
        // With a null path or an unreadable file nothing is added, but the dialog is still
        // dismissed.
        Bitmap bitmap = imagePath == null ? null : EditorEngine.decodeFile(imagePath);
        addCutoutBitmap(bitmap, imagePath, parameter);
        ResultHandlerProvider provider = ResultHandlerRegistry.getProvider();
        if (provider != null && provider.getResultHandler() != null) {
            provider.getResultHandler().dismissDialog();
        }
    }

    private void addCutoutBitmap(Bitmap bitmap, String path, CutoutParameter parameter) {
        if (bitmap == null) {
            return;
        }
        // The element is named after its path, or "cutout" when there is none.
        StickerElement element = new StickerElement(operateView, path == null ? "cutout" : path);
        operateView.addElement(element, () -> element.setBitmap(bitmap));
        modified = true;
    }

    /**
     * Adds a sticker showing the image at path (a file, or an asset as file:///android_asset/...).
     */
    public void addSticker(String path) {
        executor.execute(() -> {
            // Decoded off the main thread; a path that fails is dropped.
            Bitmap bitmap = decodePath(path);
            if (bitmap != null) {
                mainHandler.post(() -> {
                    StickerElement element = new StickerElement(operateView, path);
                    operateView.addElement(element, () -> element.setBitmap(bitmap));
                    modified = true;
                });
            }
        });
    }

    private Bitmap decodePath(String path) {
        String asset = "file:///android_asset/";
        if (path == null) {
            return null;
        }
        if (path.startsWith(asset)) {
            try (InputStream in = getAssets().open(path.substring(asset.length()))) {
                return BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Log.e(TAG, "sticker " + path + " failed " + e.getMessage());
                return null;
            }
        }
        return EditorEngine.decodeFile(path);
    }

    private void showTextInput() {
        final EditText input = new EditText(this);
        input.setHint(R.string.editor_text_hint);
        new AlertDialog.Builder(this)
                .setTitle(R.string.editor_menu_text)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String text = input.getText().toString();
                    // Empty text adds nothing; new text is white and belongs to no splicing
                    // layout.
                    if (!TextUtils.isEmpty(text)) {
                        onTextAdded(null, text, Color.WHITE, false);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    // ----------------------------------------------------------------------------- panels

    /**
     * Slides the menu out and the panel's place in, then shows the panel there.
     */
    private void openPanel(Fragment fragment) {
        if (isAnimating) {
            return;
        }
        // An open panel is closed first, bringing the menu back before the new slide.
        if (currentFragment != null) {
            showFragment(currentFragment, false);
        }
        // The slide shows no panel at its end in the splicing layout (it scrolls the long picture
        // to the pending slot instead), so there the panel is shown as the slide starts.
        if (layoutType == LayoutType.Splicing) {
            showFragment(fragment, true);
        }
        animationMaskView.setVisibility(View.VISIBLE);
        animationCoverView.setVisibility(View.VISIBLE);
        // Slides from 0 to the menu's height in pixels, with a duration of one millisecond per
        // pixel: a 150 px menu takes 150 ms; Math.max(1, ...) keeps a zero-height menu from
        // getting zero duration.
        ValueAnimator slide = ValueAnimator.ofFloat(0f, 1.0f * mainBottomLayout.getHeight());
        slide.setDuration(Math.max(1, mainBottomLayout.getHeight()));
        slide.addUpdateListener(new ToolbarSlideAnimator(this, fragment));
        slide.start();
    }

    /**
     * Shows the fragment in the panel's place, or removes it and brings the menu back.
     */
    void showFragment(Fragment fragment, boolean show) {
        if (show) {
            currentFragment = fragment;
            subBottomLayout.setVisibility(View.VISIBLE);
            // Clears any offset left from the slide.
            subBottomLayout.setTranslationY(0f);
            // Tagged with the panel's class name; commitAllowingStateLoss lets the change go ahead
            // even after the activity state was saved.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.editor_sub_bottom, fragment, fragment.getClass().getSimpleName())
                    .commitAllowingStateLoss();
        } else {
            // Only the current panel resets currentFragment, so closing an older one leaves a
            // newer one in place.
            if (currentFragment == fragment) {
                currentFragment = null;
            }
            // A panel never added, or already removed, needs no transaction.
            if (fragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
            subBottomLayout.setVisibility(View.GONE);
            // Menu back in place and deselected, and elements can be moved again.
            mainBottomLayout.setTranslationY(0f);
            menuModel.select(-1);
            operateView.setCanOperate(true);
            operateView.refresh();
        }
    }

    /**
     * A panel calls this on itself when it is done: the panel closes. Any other fragment opens as
     * a panel.
     */
    @Override
    public void showFragment(Fragment fragment) {
        if (fragment == currentFragment) {
            showFragment(fragment, false);
        } else {
            openPanel(fragment);
        }
    }

    Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open panel before it closes the screen.
        if (currentFragment != null) {
            showFragment(currentFragment, false);
        } else {
            super.onBackPressed();
        }
    }

    // ------------------------------------------------------------------------------ saving

    /**
     * Renders the picture with its layers at the output size and writes it in the output format
     * and quality into the output folder; the file is returned to the caller (RESULT_OK, data Uri
     * and "key-save-path") and added to the media store.
     */
    void save() {
        if (!loaded) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults when the settings hold nothing: 1920 px longer side, quality 100, JPEG.
        int maxSize = prefs.getInt("save_image_size", 1920);
        int quality = prefs.getInt("save_image_quality", 100);
        // A format from the launch extras wins over the setting.
        String format = imageFormat != null ? imageFormat : prefs.getString("save_image_format", "JPEG");
        String folder = savePath;
        if (TextUtils.isEmpty(folder)) {
            // Folder order: the launch extra, then the app's private pictures folder when asked
            // for, then the setting, then DCIM/Camera.
            folder = privateDirectory ? String.valueOf(getExternalFilesDir(Environment.DIRECTORY_PICTURES))
                    : prefs.getString("save_path", Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM).toString() + "/Camera");
        }
        operateView.select(null);
        Bitmap output = renderOutput(maxSize);
        Bitmap.CompressFormat compressFormat;
        String extension;
        if ("PNG".equalsIgnoreCase(format)) {
            compressFormat = Bitmap.CompressFormat.PNG;
            extension = ".png";
        } else if ("WEBP".equalsIgnoreCase(format)) {
            // WEBP_LOSSY exists from API 30, where plain WEBP is deprecated.
            compressFormat = Build.VERSION.SDK_INT >= 30 ? Bitmap.CompressFormat.WEBP_LOSSY : Bitmap.CompressFormat.WEBP;
            extension = ".webp";
        } else {
            // Any other format name saves as JPEG.
            compressFormat = Bitmap.CompressFormat.JPEG;
            extension = ".jpg";
        }
        File dir = new File(folder);
        // If the folder cannot be made, opening the file throws and the failure message shows.
        dir.mkdirs();
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(dir, name + extension);
        // A picture saved in the same second gets a number after its name.
        for (int i = 1; file.exists(); i++) {
            // Example: a second save in the same second gets IMG_<time>_1 and the next _2.
            file = new File(dir, name + "_" + i + extension);
        }
        boolean written = false;
        try (OutputStream out = new FileOutputStream(file)) {
            // compress returns false when it cannot encode, which also counts as failure.
            written = output.compress(compressFormat, quality, out);
        } catch (IOException e) {
            Log.e(TAG, "save failed " + e.getMessage());
        }
        if (!written) {
            Toast.makeText(this, R.string.editor_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        savedFile = file;
        modified = false;
        // Makes the file visible to gallery apps.
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
        Toast.makeText(this, R.string.editor_saved, Toast.LENGTH_SHORT).show();
        Intent data = new Intent();
        data.setData(Uri.fromFile(file));
        data.putExtra("key-save-path", file.getAbsolutePath());
        // The caller gets the file both as data and as "key-save-path", and the screen closes.
        setResult(RESULT_OK, data);
        finish();
    }

    File getSavedFile() {
        return savedFile;
    }

    /**
     * The picture as shown, scaled so its longer side is maxSize.
     */
    Bitmap renderOutput(int maxSize) {
        // At least 1, so the scale stays finite before layout.
        float viewWidth = Math.max(1, editorView.getEditorWidth());
        float viewHeight = Math.max(1, editorView.getEditorHeight());
        // Example: a 1080 x 1350 editor with maxSize 1920 gives scale 1.422, so the output is 1536
        // x 1920.
        float scale = maxSize / Math.max(viewWidth, viewHeight);
        int width = Math.max(1, Math.round(viewWidth * scale));
        int height = Math.max(1, Math.round(viewHeight * scale));
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // Uncommitted mosaic strokes are left out of the saved picture.
        engine.render(canvas, width, height, false);
        // Elements are laid out in editor pixels, so the canvas is scaled from the editor size to
        // the output size before they draw.
        canvas.scale(width / viewWidth, height / viewHeight);
        operateView.drawElements(canvas);
        return output;
    }

    EditorEngine getEngine() {
        return engine;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BACKGROUND_IMAGE && resultCode == RESULT_OK && data != null) {
            // Only the first picked picture is used.
            List<Uri> uris = SimpleGallery.getSelectedUris(data);
            if (!uris.isEmpty()) {
                BackgroundLayer background = engine.getBackground();
                // The picture shows instead of a colour chosen before it.
                background.setShowColor(false);
                // Loaded on the worker thread like other background images.
                executor.execute(background.createFromUri(uris.get(0)));
                modified = true;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops taking new work; tasks already queued still run.
        executor.shutdown();
    }

    // ------------------------------------------------------------ EditorController facades

    @Override
    public BackgroundMode getBackgroundMode() {
        return backgroundMode;
    }

    @Override
    public LayoutType getLayoutTypeController() {
        return layoutType;
    }

    @Override
    public CollageEditController getFilterController() {
        return this;
    }

    @Override
    public BorderParams getBorderController() {
        // The live border object, so panel changes show on the next render.
        return engine.getBorder();
    }

    @Override
    public BackgroundLayer getBrushController() {
        return engine.getBackground();
    }

    @Override
    public AdjustmentController getAdjustmentController() {
        return this;
    }

    @Override
    public ColorCallback getGridController() {
        return this;
    }

    @Override
    public FilterCallback getSharpenController() {
        return this;
    }

    @Override
    public ItemProvider getEffectController() {
        return this;
    }

    @Override
    public TextCallback getTextStyleController() {
        return this;
    }

    @Override
    public StickerCallback getSplitController() {
        return this;
    }

    @Override
    public EditHistory getTransitionController() {
        // The edit history is handed out through this getter.
        return history;
    }

    @Override
    public ImageProcessController getBlurController() {
        // The mosaic panel talks to the engine through MosaicController.
        return mosaicController;
    }

    @Override
    public BackgroundController getBackgroundController() {
        return this;
    }

    @Override
    public ShapeController getShapeController() {
        return this;
    }

    @Override
    public SelectionController getSelectionController() {
        return this;
    }

    @Override
    public ZoomController getZoomController() {
        return this;
    }

    @Override
    public SaveController getSaveController() {
        return this;
    }

    // No panel of this editor uses the following facades; they have no implementation.

    @Override
    public ToggleCallback getTextController() {
        return null;
    }

    @Override
    public OverlayEffectCallback getCropController() {
        return null;
    }

    @Override
    public ResultCallback getAdjustController() {
        return null;
    }

    @Override
    public ToolCallback getStickerController() {
        return null;
    }

    @Override
    public EditorCurvesView getCurvesView() {
        return null;
    }

    @Override
    public TextStyleCallback getPaintController() {
        return null;
    }

    @Override
    public SimpleCallback getOverlayController() {
        return null;
    }

    @Override
    public CropPanelCallback getLayerController() {
        return null;
    }

    @Override
    public ModeCallback getHistoryController() {
        return null;
    }

    @Override
    public LayerCallback getMaskController() {
        return null;
    }

    @Override
    public ZoomCallback getFrameController() {
        return null;
    }

    @Override
    public MaskCallback getDrawController() {
        return null;
    }

    @Override
    public CropCallback getRotateController() {
        return null;
    }

    @Override
    public PageCallback getMirrorController() {
        return null;
    }

    @Override
    public AdjustCallback getMosaicController() {
        return null;
    }

    @Override
    public PanelCallback getStrokeController() {
        return null;
    }

    // ------------------------------------------------------------- EditorController actions

    @Override
    public void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setCanvasSize(int width, int height) {
        // A zero or negative size is ignored, leaving the ratio unchanged.
        if (width > 0 && height > 0) {
            editorView.setRadio(width / (float) height);
        }
    }

    /**
     * Drops the applied steps and the layers, and shows the pictures as they were loaded.
     */
    @Override
    public void resetEditor() {
        // A copy, because removing elements changes the list being walked.
        for (BaseElement element : new ArrayList<>(operateView.getElements())) {
            operateView.removeElement(element);
        }
        // All elements were removed above, so the free pictures list only needs emptying.
        freePictures.clear();
        history.clear();
        steps.clear();
        overlays.clear();
        engine.clearStrokes();
        modified = false;
        // Decodes every image again; onPicturesLoaded then sets up the layout as at start.
        loadPictures();
    }

    @Override
    public void applyLayout(int type, int index, CustomColorItem colorItem) {
        // Handled the same as a colour applied from the colour panel.
        onColorApply(type, index, colorItem);
    }

    @Override
    public void setStickerList(List<EditStep> steps) {
        setItems(steps, true);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Locks elements and the view's gestures together.
        operateView.setCanOperate(enabled);
        editorView.setShieldGesture(!enabled);
    }

    @Override
    public void setResources(List<ListItem> items, List<BrushPath> paths) {
        // Only the items are kept; the paths are not used here.
        setOverlayList(items);
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    @Override
    public void refreshView() {
        editorView.refresh();
        operateView.refresh();
    }

    /**
     * Records an applied step (the mosaic panel's EditLayer2) in the history.
     */
    @Override
    public void setFilterOption(EditLayer2 layer) {
        // Kept in both the history and the steps list the panels read.
        history.addStep(layer);
        steps.add(new EditStep(layer));
        modified = true;
    }

    @Override
    public void setOverlayList(List<ListItem> items) {
        overlays.clear();
        overlays.addAll(items);
    }

    @Override
    public void setPadding(int horizontal, int vertical) {
        editorView.setPadding(horizontal, vertical, horizontal, vertical);
    }

    @Override
    public void applyFilter(RequestBase request) {
        refreshView();
    }

    /**
     * Shows or hides the menu bar.
     */
    @Override
    public void setVisible(boolean visible) {
        mainBottomLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Puts the given steps back as the applied steps.
     */
    @Override
    public void setItems(List<EditStep> items, boolean refresh) {
        // When given steps itself, clearing would empty the source before addAll, so nothing is
        // copied.
        if (items != steps) {
            steps.clear();
            steps.addAll(items);
        }
        if (refresh) {
            refreshView();
        }
    }

    // ------------------------------------------------------------------------ ItemProvider

    @Override
    public List<EditStep> getItems() {
        // The live list, which setItems and setFilterOption change.
        return steps;
    }

    @Override
    public List<ListItem> buildItems(List<EditLayer2> layers, boolean firstFlag, boolean secondFlag) {
        List<ListItem> items = new ArrayList<>();
        for (EditLayer2 layer : layers) {
            // One item per layer, in the same order.
            items.add(new ListItem(layer));
        }
        return items;
    }

    @Override
    public List<ListItem> buildGroupedItems(List<BrushPath> paths, style.BrushStyle style) {
        return new ArrayList<>();
    }

    // ---------------------------------------------------------------- CollageEditController

    @Override
    public void setRatio(int position, AspectRatio ratio) {
        // Kept so later layout type changes use the same ratio.
        this.ratio = ratio;
        editorView.setRadio(ratio.getRatio());
        modified = true;
    }

    @Override
    public void setBackgroundFragment(BackgroundFragment fragment) {
    }

    /**
     * Ends the border panel; its background stays as chosen.
     */
    @Override
    public void close(boolean keep) {
        // Without keep, nothing happens here.
        if (keep) {
            engine.getBackground().saveState();
        }
    }

    @Override
    public void setOuterBorder(int width) {
        engine.getBorder().setOuterWidth(width);
        modified = true;
        editorView.refresh();
    }

    @Override
    public void setInnerBorder(int width) {
        engine.getBorder().setInnerWidth(width);
        modified = true;
        editorView.refresh();
    }

    @Override
    public void setFilletBorder(int radius) {
        engine.getBorder().setFilletRadius(radius);
        modified = true;
        editorView.refresh();
    }

    // ------------------------------------------------------------------------ FilterCallback

    /**
     * The ratio panel's choice; the position is kept to reselect it.
     */
    @Override
    public void onFilterApplied(int position, AspectRatio ratio) {
        // Only the position is stored.
        ratioPosition = position;
    }

    // ------------------------------------------------------------------------- ColorCallback

    @Override
    public void onColorStart() {
        // Snapshot of the background when the colour panel starts.
        engine.getBackground().saveState();
    }

    /**
     * A background image (a free background of the shop) tiled over the canvas; an empty path is
     * the colour entry.
     */
    @Override
    public void onColorPicked(String color, int index) {
        BackgroundLayer background = engine.getBackground();
        // The tile index is set for the colour entry as well as for images.
        background.setTileIndex(index);
        if (TextUtils.isEmpty(color)) {
            // An empty path means the colour entry; the host is told to redraw at once.
            background.setShowColor(true);
            background.notifyHost();
        } else {
            background.setShowColor(false);
            BackgroundImageLoader loader = background.createFromMeta(
                    new BackgroundItem(index, color, color, color, "", "photo", color));
            // The image loads on the worker thread.
            executor.execute(loader);
        }
        modified = true;
    }

    /**
     * Puts back the background the panel started with.
     */
    @Override
    public void onColorPreset(FreeState state) {
        // No start state: the background stays as it is.
        if (state == null) {
            return;
        }
        BackgroundLayer background = engine.getBackground();
        background.setBlurRadius(state.getRadius());
        background.setCallback(state.getCustomColor());
        background.setFitInside(state.isCustomColorMode());
        background.setBlendMode(state.getColorPosition());
        // Order: reload the custom picture, then reapply a shop image, else show the saved colour.
        if (state.isCustomImageSelected() && background.getSourcePath() != null) {
            executor.execute(background.createFromPath(background.getSourcePath()));
        } else if (!TextUtils.isEmpty(state.getPath()) && !state.isColorShown()) {
            onColorPicked(state.getPath(), state.getPathPosition());
        } else {
            background.setShowColor(true);
            background.setColor(state.getColor());
        }
    }

    /**
     * OK: the background stays as it is now.
     */
    @Override
    public void onColorReset() {
        engine.getBackground().saveState();
    }

    @Override
    public void onColorRange(int color, int position) {
        BackgroundLayer background = engine.getBackground();
        // A colour range shows a plain colour, not fitted inside.
        background.setShowColor(true);
        background.setFitInside(false);
        background.setBlendMode(position);
        background.setColor(color);
        modified = true;
    }

    @Override
    public void onColorEnd() {
        editorView.refresh();
    }

    @Override
    public void onColorApply(int color, int index, CustomColorItem customColorItem) {
        // Unlike onColorRange, the colour is fitted inside and takes the custom colour item.
        BackgroundLayer background = engine.getBackground();
        background.setShowColor(true);
        background.setFitInside(true);
        background.setBlendMode(index);
        background.setCallback(customColorItem);
        background.setColor(color);
        modified = true;
    }

    /**
     * The blur radius of the custom background picture, which is loaded again with it.
     */
    @Override
    public void onColorIndex(int radius) {
        BackgroundLayer background = engine.getBackground();
        background.setBlurRadius(radius);
        // The custom picture is loaded again so the new blur applies; other backgrounds only keep
        // the radius.
        if (background.isCustomImage() && background.getSourcePath() != null) {
            executor.execute(background.createFromPath(background.getSourcePath()));
        }
        modified = true;
    }

    /**
     * The custom picture entry: a picture picked in the gallery becomes the background.
     */
    @Override
    public void onColorCancel() {
        SimpleGallery.launchSelectWithOptions(this, REQUEST_BACKGROUND_IMAGE, 2, 1, 1, false, true);
    }

    // ------------------------------------------------------------------------- EditorCallback

    @Override
    public void setSplicingLayout(SplicingLayout layout, String path, int position, boolean userSelected) {
        // The type is set without applyType, since slots come from the layout itself.
        layoutType = LayoutType.Splicing;
        removeFreePictures();
        List<RectF> slots = new ArrayList<>();
        // Layout sizes under 1 are treated as 1 to avoid dividing by zero.
        float width = Math.max(1, layout.getWidth());
        float height = Math.max(1, layout.getHeight());
        for (splicing.BackgroundFragment image : layout.getImages()) {
            // Each image becomes a unit slot: in a 1000 x 3000 layout an image at 0, 1000 sized
            // 1000 x 1000 gives 0, 0.333, 1, 0.667.
            slots.add(new RectF(image.getX() / width, image.getY() / height,
                    (image.getX() + image.getWidth()) / width, (image.getY() + image.getHeight()) / height));
        }
        engine.setSlots(slots);
        // The long picture takes the full width and scrolls; its height follows its ratio.
        int padding = getResources().getDimensionPixelSize(R.dimen.editor_view_padding);
        // Full scroll width minus padding on both sides; the height follows the layout ratio, so
        // 1000 x 3000 at 1000 px wide becomes 3000 px tall.
        int editorWidth = Math.max(1, scrollView.getWidth() - 2 * padding);
        editorView.setFinalSize(editorWidth, Math.round(editorWidth * height / width));
        selectPath = path;
        if (userSelected && !slots.isEmpty()) {
            needScrollToItem = true;
            // The first slot's rectangle at the editor size current when this runs.
            pendingScrollItem = new SlotItem(engine.slotRect(0, editorView.getEditorWidth(), editorView.getEditorHeight()));
        }
        modified = true;
    }

    /**
     * The layouts panel hid (false) or shows again (true) its main part.
     */
    @Override
    public void setMainVisible(boolean visible) {
        // INVISIBLE keeps the panel's space, so the layout does not jump.
        subBottomLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onTypeSelected(String type) {
        if ("collage".equals(type)) {
            applyType(LayoutType.Collage);
        } else if ("free".equals(type)) {
            applyType(LayoutType.Free);
        } else if ("splicing".equals(type)) {
            // Only the type changes; the slots come when setSplicingLayout gets a layout.
            layoutType = LayoutType.Splicing;
        } else {
            applyType(LayoutType.Poster);
        }
        modified = true;
    }

    @Override
    public int getLayoutIndex() {
        // The layout index is the selected slot.
        return engine.getSelectedSlot();
    }

    /**
     * The free layout's centre sticker is put in the middle of the canvas.
     */
    @Override
    public void setCenterSticker(StickerItem sticker, int index) {
        if (sticker != null) {
            // Added like any sticker, from its local file.
            addSticker(sticker.getLocalPath());
        }
    }

    @Override
    public void onMainLayoutShowing() {
        subBottomLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The free layout's background button: the free background panel opens.
     */
    @Override
    public void onBackgroundSelected() {
        BackgroundLayer background = engine.getBackground();
        MultipleFreeBackgroundFragment fragment = new MultipleFreeBackgroundFragment();
        Bundle bundle = new Bundle();
        // The image path is passed only when a picture, not a colour, is showing.
        bundle.putString("freePath", background.isShowColor() ? null : background.getSourcePath());
        // Math.max keeps the panel's position at 0 or more.
        bundle.putInt("freeColorPosition", Math.max(background.getBlendMode(), 0));
        bundle.putBoolean("isShowColor", background.isShowColor());
        bundle.putBoolean("isCustomImage", background.isCustomImage());
        bundle.putInt("freeRadius", background.getBlurRadius());
        bundle.putBoolean("isImmersiveStatusBar", immersiveStatusBar);
        bundle.putBoolean("isCustomColor", background.isFitInside());
        CustomColorItem colorItem = background.getCallback();
        if (colorItem != null) {
            bundle.putFloat("moveX", colorItem.getMoveX());
            bundle.putFloat("moveY", colorItem.getMoveY());
            bundle.putFloat("hue", colorItem.getHue());
        }
        fragment.setArguments(bundle);
        openPanel(fragment);
    }

    // --------------------------------------------------------------------------- TextCallback

    @Override
    public ItemSource<SplicingLayout> getTextHistory() {
        // Returns the live list, so panels see later additions.
        return () -> textHistory;
    }

    @Override
    public void setTextVisible(boolean visible) {
        for (BaseElement element : operateView.getElements()) {
            if (element instanceof TextLabel) {
                element.setState(visible ? 8 : 16);
            }
        }
        operateView.refresh();
    }

    @Override
    public void onTextReset() {
        // A copy, because removing elements changes the list being walked.
        for (BaseElement element : new ArrayList<>(operateView.getElements())) {
            if (element instanceof TextLabel) {
                operateView.removeElement(element);
            }
        }
    }

    /**
     * Adds a text layer with the content in the colour; a splicing layout it belongs to is kept
     * in the text history.
     */
    @Override
    public void onTextAdded(SplicingLayout layout, String content, int color, boolean autoEdit) {
        if (layout != null) {
            // Only text that comes with a splicing layout is recorded.
            textHistory.add(layout);
        }
        TextLabel label = new TextLabel(operateView);
        // Colour and content are applied through the callback passed to addElement.
        operateView.addElement(label, () -> {
            label.setTextColor(color);
            label.append(content);
        });
        modified = true;
    }

    // ------------------------------------------------------------------------ StickerCallback

    @Override
    public ItemSource<StickerData> getStickerHistory() {
        return () -> stickerHistory;
    }

    @Override
    public void setStickerVisible(boolean visible) {
        for (BaseElement element : operateView.getElements()) {
            // Pictures placed by the free layout are left shown.
            if (element instanceof StickerElement && !freePictures.contains(element)) {
                element.setState(visible ? 8 : 16);
            }
        }
        operateView.refresh();
    }

    @Override
    public void onStickerReset() {
        for (BaseElement element : new ArrayList<>(operateView.getElements())) {
            if (element instanceof StickerElement && !freePictures.contains(element)) {
                operateView.removeElement(element);
            }
        }
        // The sticker history is emptied with the stickers.
        stickerHistory.clear();
    }

    /**
     * The sticker panel's choice: the sticker is added over the picture.
     */
    @Override
    public void onStickerAdded(StickerData data, String name, int position) {
        // Recorded before the image loads, so a failed decode still leaves the entry.
        stickerHistory.add(data);
        addSticker(data.getPath());
    }

    // ------------------------------------------------------------------------------- mosaic

    /**
     * The mosaic brush on the selected picture (the mosaic panel's ImageProcessController): it
     * paints with the engine while active, commits the strokes into the picture or resets them.
     */
    private class MosaicController implements ImageProcessController {
        @Override
        public void setDegree(int degree) {
            engine.setDegree(degree);
        }

        @Override
        public void updateMosaicParams(MosaicParams params, boolean refresh) {
            engine.setMosaicParams(params);
        }

        @Override
        public void updateBrushSize(float size, boolean finished) {
            engine.setBrushSize(size);
        }

        @Override
        public void setActive(boolean active) {
            engine.setBrushActive(active);
        }

        @Override
        public void enterBrushMode() {
            engine.setEraser(false);
        }

        @Override
        public void enterEraserMode() {
            engine.setEraser(true);
        }

        @Override
        public void setComparing(boolean comparing) {
            engine.setComparing(comparing);
        }

        @Override
        public void setProcessing(boolean processing) {
            // The panel's busy state is shown with the editor's loading view.
            setLoading(processing);
        }

        /**
         * Paints the strokes into the picture and closes the mosaic panel.
         */
        @Override
        public void commit() {
            // Strokes are painted in before the brush is switched off; the panel closes only if it
            // is the current one.
            engine.commitStrokes();
            engine.setBrushActive(false);
            setLoading(false);
            modified = true;
            Fragment fragment = currentFragment;
            if (fragment instanceof CategoryMosaicFragment) {
                showFragment(fragment, false);
            }
        }

        @Override
        public void reset() {
            // Drops the strokes and their redo history without changing the picture.
            engine.clearStrokes();
        }

        @Override
        public void release() {
            // Leaves brush and compare mode so touches pan again and strokes show.
            engine.setBrushActive(false);
            engine.setComparing(false);
        }

        @Override
        public int getUndoMode() {
            // Undoes and returns the new button state from EditorEngine.historyState.
            return engine.undoStroke();
        }

        @Override
        public int getRedoMode() {
            return engine.redoStroke();
        }

        @Override
        public List<ImageLayer> getLayers() {
            // The engine's live stroke list.
            return engine.getStrokes();
        }

        @Override
        public float getCropLeft() {
            // Left edge of the selected slot in editor pixels, at the current editor size.
            return engine.slotRect(engine.getSelectedSlot(), editorView.getEditorWidth(), editorView.getEditorHeight()).left;
        }

        @Override
        public float getCropTop() {
            return engine.slotRect(engine.getSelectedSlot(), editorView.getEditorWidth(), editorView.getEditorHeight()).top;
        }

        @Override
        public float getFeather() {
            // Always 1.
            return 1f;
        }
    }
}
