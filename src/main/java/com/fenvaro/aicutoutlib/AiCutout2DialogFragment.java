package com.fenvaro.aicutoutlib;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenvaro.cutout.model.CutoutParameter;
import com.fenvaro.media.grapher.seg.SimpleSegmenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The AI cutout screen: loads the picture (file path or content Uri), removes its background with
 * the segmentation model and hands the cut-out subject, saved as a PNG, to its CutoutListener.
 * Shown as a dialog, or embedded when its host adds it into a container. The hand tools of
 * AiCutout2View (lasso, brush, eraser, shapes) are not part of it yet.
 */
public class AiCutout2DialogFragment extends DialogFragment {
    private static final String TAG = "AiCutout2DialogFragment";
    private static final int MAX_SIZE = 1920;

    public interface CutoutListener {
        void onSaveResult(Bitmap bitmap, String filePath, CutoutParameter parameter);

        void onSaveMaskWithParameter(Bitmap mask, Bitmap bitmap, CutoutParameter parameter);

        void onSaveWithParameter(Bitmap bitmap, String filePath, CutoutParameter parameter);

        void onSaveResultAlt(Bitmap bitmap, String filePath, CutoutParameter parameter);

        void onDismiss();
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CutoutListener listener;
    private String imagePath;
    private Uri imageUri;
    private boolean isUri;
    private boolean dismissCutout = true;
    private boolean whiteBackground;
    private CutoutParameter cutoutParameter;
    private Bitmap cutoutBitmap;
    private boolean dismissNotified;

    private ImageView imageView;
    private View progressView;
    private View saveView;

    public void setListener(CutoutListener listener) {
        this.listener = listener;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public void setCutoutParameter(CutoutParameter cutoutParameter) {
        this.cutoutParameter = cutoutParameter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            isUri = args.getBoolean("isUri", false);
            dismissCutout = args.getBoolean("key_dismiss_cutout", true);
            whiteBackground = args.getBoolean("key_default_background_white", false);
            // A source set through the setters wins over the arguments.
            if (imagePath == null && !isUri) {
                imagePath = args.getString("imagePath");
            }
            if (imageUri == null && isUri && args.getString("imageUri") != null) {
                imageUri = Uri.parse(args.getString("imageUri"));
            }
        }
        if (imageUri != null) {
            isUri = true;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ai_cutout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(whiteBackground ? Color.WHITE
                : view.getContext().getResources().getColor(R.color.ai_cutout_background));
        imageView = view.findViewById(R.id.ai_cutout_image);
        progressView = view.findViewById(R.id.ai_cutout_progress);
        saveView = view.findViewById(R.id.ai_cutout_save);
        saveView.setEnabled(false);
        saveView.setOnClickListener(v -> save());
        view.findViewById(R.id.ai_cutout_cancel).setOnClickListener(v -> close());

        final Context context = view.getContext().getApplicationContext();
        executor.execute(() -> {
            Bitmap result = null;
            try {
                Bitmap original = decode(context);
                if (original != null) {
                    result = cutOut(original, new SimpleSegmenter().segment(original));
                }
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "cutout failed " + e.getMessage());
            }
            Bitmap cutout = result;
            mainHandler.post(() -> showCutout(cutout));
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        executor.shutdown();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        notifyDismiss();
    }

    private void showCutout(Bitmap cutout) {
        if (imageView == null || getView() == null) {
            return;
        }
        progressView.setVisibility(View.GONE);
        cutoutBitmap = cutout;
        imageView.setImageBitmap(cutout);
        saveView.setEnabled(cutout != null);
    }

    // Decodes the source no larger than MAX_SIZE on its longer side.
    private Bitmap decode(Context context) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = open(context)) {
            if (in == null) return null;
            BitmapFactory.decodeStream(in, null, options);
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try (InputStream in = open(context)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private InputStream open(Context context) throws IOException {
        if (isUri) {
            return imageUri == null ? null : context.getContentResolver().openInputStream(imageUri);
        }
        return imagePath == null ? null : new FileInputStream(imagePath);
    }

    // Keeps the picture's pixels where the mask is opaque.
    private static Bitmap cutOut(Bitmap original, Bitmap mask) {
        Bitmap result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(mask, 0, 0, null);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(original, 0, 0, paint);
        return result;
    }

    private void save() {
        if (cutoutBitmap == null) {
            return;
        }
        saveView.setEnabled(false);
        progressView.setVisibility(View.VISIBLE);
        final Bitmap bitmap = cutoutBitmap;
        final File dir = new File(requireContext().getFilesDir(), "cutout");
        executor.execute(() -> {
            File file = new File(dir, "cutout_" + System.currentTimeMillis() + ".png");
            boolean saved = false;
            dir.mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                Log.e(TAG, "save failed " + e.getMessage());
            }
            boolean ok = saved;
            mainHandler.post(() -> onSaved(ok ? bitmap : null, ok ? file.getAbsolutePath() : null));
        });
    }

    private void onSaved(Bitmap bitmap, String filePath) {
        if (getView() == null) {
            return;
        }
        progressView.setVisibility(View.GONE);
        saveView.setEnabled(true);
        if (filePath == null) {
            return;
        }
        // The parameter records the source, so the cutout can be opened again on it: the title is
        // the path or Uri, removeBackground tells which.
        CutoutParameter parameter = cutoutParameter != null ? cutoutParameter : new CutoutParameter();
        parameter.setTitle(isUri ? String.valueOf(imageUri) : imagePath);
        parameter.setRemoveBackground(isUri);
        if (listener != null) {
            listener.onSaveResult(bitmap, filePath, parameter);
        }
        if (dismissCutout) {
            close();
        }
    }

    private void close() {
        if (getShowsDialog()) {
            // onDismiss(DialogInterface) tells the listener.
            dismissAllowingStateLoss();
        } else {
            notifyDismiss();
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    private void notifyDismiss() {
        if (!dismissNotified && listener != null) {
            dismissNotified = true;
            listener.onDismiss();
        }
    }
}
