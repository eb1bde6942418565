package com.fenvaro.cutoutbackgroud.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import com.fenvaro.cutout.model.CutoutParameter;
import com.fenvaro.cutoutbackgroud.R;
import com.fenvaro.cutoutbackgroud.view.CutoutCanvasView;

import app.image2.CutoutUtils;
import app.sticker.StickerElement;
import app.theme.ThemeUtil;
import layer.element.BaseElement;

/**
 * Base of the cutout background editor. It shows the saved cutout (extra imagePath, with the
 * CutoutParameter that CutoutUtils holds) as a layer on the canvas, where it can be moved, turned,
 * scaled and deleted, and takes the results of the subclass's cutout dialog: a new cutout becomes
 * a new layer, a re-edited one replaces its layer, and a cutout loaded from a path replaces the
 * main one. The subclass opens the dialog (add, edit, load) and says what happens when the user
 * is done.
 */
public abstract class CutoutEditorBaseActivity extends AppCompatActivity {
    // Downsampled below this on its longer side when decoded from a file.
    private static final int MAX_SIZE = 1920;

    protected String imagePath;
    // Set while a cutout dialog is open for an existing layer.
    protected boolean saveInProgress;
    protected boolean hideBackgroundEdge;
    // Whether the background panel opens on start.
    protected boolean showBackgroundOnStart = true;
    // The night mode changed since the home screen last stored it.
    protected boolean themeChanged;

    private CutoutCanvasView canvasView;
    private StickerElement mainCutout;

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
        imagePath = getIntent().getStringExtra("imagePath");
        hideBackgroundEdge = getIntent().getBooleanExtra("key_background_hide_edge", false);
        showBackgroundOnStart = getIntent().getBooleanExtra("key_is_show_background_fragment", true);

        canvasView = findViewById(R.id.cutout_editor_canvas);
        canvasView.setBackgroundColor(getResources().getColor("Dark".equals(ThemeUtil.getTheme())
                ? R.color.cutout_editor_canvas_dark : R.color.cutout_editor_canvas));
        findViewById(R.id.cutout_editor_add).setOnClickListener(v -> openNewCutout(getSelectedCutout()));
        findViewById(R.id.cutout_editor_edit).setOnClickListener(v -> {
            StickerElement selected = getSelectedCutout();
            if (selected != null) {
                openEditedCutout(selected);
            }
        });
        findViewById(R.id.cutout_editor_done).setOnClickListener(v -> prepareResult());

        if (!TextUtils.isEmpty(imagePath)) {
            setCutoutFromPath(CutoutUtils.getParameter(), imagePath);
        }
    }

    private StickerElement getSelectedCutout() {
        BaseElement selected = canvasView.getSelected();
        return selected instanceof StickerElement ? (StickerElement) selected : null;
    }

    // A new cutout from the dialog becomes a new layer.
    public void updateCutoutParameter(CutoutParameter parameter, String filePath, Bitmap bitmap) {
        addCutout(parameter, filePath, bitmap);
    }

    // A new cutout made with a shape becomes a new layer.
    public void applyCutoutEdit(CutoutParameter parameter, String filePath, Bitmap bitmap) {
        addCutout(parameter, filePath, bitmap);
    }

    public void setCutoutFromPath(CutoutParameter parameter, String filePath) {
        replaceMainCutout(parameter, filePath);
    }

    public void setCutoutFromTemplate(CutoutParameter parameter, String filePath) {
        replaceMainCutout(parameter, filePath);
    }

    // A re-edited cutout replaces the selected layer's picture and parameter.
    public void updateCutoutLayer(CutoutParameter parameter, String filePath, Bitmap bitmap) {
        replaceSelected(parameter, filePath, bitmap);
    }

    public void applyCutoutResult(Bitmap bitmap, String filePath, CutoutParameter parameter) {
        replaceSelected(parameter, filePath, bitmap);
    }

    private void replaceSelected(CutoutParameter parameter, String filePath, Bitmap bitmap) {
        StickerElement selected = getSelectedCutout();
        if (bitmap == null) {
            bitmap = decode(filePath);
        }
        if (bitmap == null) {
            return;
        }
        if (selected == null) {
            addCutout(parameter, filePath, bitmap);
            return;
        }
        selected.setCutoutParameter(parameter);
        selected.setBitmap(bitmap);
        selected.refresh();
    }

    private void replaceMainCutout(CutoutParameter parameter, String filePath) {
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
        StickerElement element = new StickerElement(canvasView, filePath);
        element.setCutoutParameter(parameter);
        canvasView.addElement(element, () -> element.setBitmap(bitmap));
        return element;
    }

    private static Bitmap decode(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(filePath)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        try (InputStream in = new FileInputStream(filePath)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
