/*
 * Holds one sticker on the editor canvas: a drawable, the editor's sticker data and the rectangle
 * it is drawn into. setDrawable sizes the bounds from the drawable, and onDraw draws into them,
 * mirrored horizontally when flipState is 1. Double tap toggles the flip and single tap calls the
 * callback; each acts only when ClickThrottle.check(500) allows it. One-finger drags refresh the
 * attached StickerView. Stickers restored through load keep their saved placement, while new ones
 * get a random offset and a scale step when a drawable is set.
 */
package app.editor.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.JsonWriter;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;
import java.util.Random;

import app.core.DrawableLayer;
import app.core.LoadContext;
import app.core.LoadResult;
import app.editor.data.StickerData;
import app.editor.view.StickerView;
import app.graphics.BitmapHolderDrawable;
import app.layer2.BaseLayer2;
import app.res.DrawableIds;
import app.util.ClickThrottle;

import com.alibaba.fastjson.JSONObject;

public class StickerLayer extends BaseStickerLayer implements DrawableLayer<Drawable> {
    /**
     * Weak, so the layer does not keep the view alive; the getters return null once it is
     * collected.
     */
    private WeakReference<StickerView> viewRef;

    private Drawable drawable;
    // same dim with drawable
    private RectF bounds;
    private Paint paint;

    private final StickerData data;
    private Listener callback;

    // random initial offset when the sticker is first added
    private Random random;

    /**
     * Set only by load; while false, every non-null setDrawable applies the random offset and
     * scale.
     */
    private boolean loaded = false;

    public StickerLayer(BaseLayer2 layer, StickerData data) {
        super(layer);

        this.data = data;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);

        random = new Random();
        setType(2);
        setDrawableIcon(context.getDrawable(DrawableIds.drawableIcon));
        setDeleteIcon(context.getDrawable(DrawableIds.deleteIcon));
    }

    public interface Listener {
        void onAction();
    }

    @Override
    public RectF getBounds() {
        return bounds;
    }

    @Override
    public void onDoubleTap() {
        super.onDoubleTap();

        // Acts only when ClickThrottle.check(500) returns true.
        if (ClickThrottle.check(500)) {
            // Toggles flipState between 0 and 1; onDraw mirrors the sticker when it is 1.
            if (flipState == 0) {
                flipState = 1;
            } else {
                flipState = 0;
            }
            redraw();
        }
    }

    @Override
    public void onSingleTap() {
        super.onSingleTap();

        if (ClickThrottle.check(500)) {
            if (callback != null) callback.onAction();
        }
    }

    @Override
    public void setDrawable(Drawable d) {
        drawable = d;

        if (d != null) {
            // BitmapDrawable uses its intrinsic size, BitmapHolderDrawable uses its bitmap's size
            // and leaves bounds unchanged when the bitmap is null, and any other drawable uses the
            // bounds it was already given.
            if (drawable instanceof BitmapDrawable) {
                bounds = new RectF(0, 0, drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight());
            } else if (drawable instanceof BitmapHolderDrawable) {
                Bitmap bmp = ((BitmapHolderDrawable) drawable).getBitmap();
                if (bmp != null) {
                    bounds = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
                }
            } else {
                bounds = new RectF(drawable.copyBounds());
            }

            // Redraws at once only when this sticker is selected.
            if (isSelected()) redraw();

            if (!loaded) {
                // nextInt(120) gives 0 to 119 and nextInt(2) picks the sign, so each axis moves by
                // -119 to 119; for example 37 with sign draw 0 moves -37.
                moveBy((random.nextInt(120) * (random.nextInt(2) == 1 ? 1 : -1)),
                        (random.nextInt(120) * (random.nextInt(2) == 1 ? 1: -1)));
                scaleTo(1, 1.1f);
            }
        }
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public StickerView getStickerView() {
        if (viewRef != null) return viewRef.get();
        return null;
    }

    public StickerData getData() {
        return data;
    }

    protected StickerView findStickerView() {
        if (viewRef != null) return viewRef.get();
        return null;
    }

    public void setCallback(Listener callback) {
        this.callback = callback;
    }

    public void setView(StickerView view) {
        viewRef = new WeakReference<>(view);
    }

    @Override
    protected void drawContent(Canvas canvas) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
        super.onScroll(e1, e2, dx, dy);

        // Only single-pointer scrolls refresh the view; multi-touch gestures skip it.
        if (e2.getPointerCount() == 1) {
            StickerView view = findStickerView();
            if (view != null) {
                view.refresh();
            }
        }

        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);

        // Refreshes only on single-pointer moves while the layer is being edited.
        if (event.getAction() == MotionEvent.ACTION_MOVE &&
                event.getPointerCount() == 1 && isEditing()) {
            StickerView view = findStickerView();
            if (view != null) {
                view.refresh();
            }
        }

        return result;
    }

    @Override
    public LoadResult load(JSONObject json, LoadContext context) {
        super.load(json, context);

        loaded = true;

        // Always returns null after marking the layer as loaded.
        return null;
    }

    @Override
    protected int getType() {
        return -1;
    }

    @Override
    protected void writeExtra(JsonWriter writer) {

    }

    @Override
    public void onDraw(Canvas canvas) {
        // Bounds stay null until a drawable sets them, and nothing is drawn before that.
        if (bounds == null) return;

        if (flipState == 1) {
            // Scaling by -1 around the bounds centre mirrors the sticker horizontally without
            // moving it.
            canvas.scale(-1, 1, bounds.centerX(), bounds.centerY());
        } else {
            canvas.scale(1, 1, bounds.centerX(), bounds.centerY());
        }
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                // A null source rectangle draws the whole bitmap stretched into bounds.
                canvas.drawBitmap( ((BitmapDrawable) drawable).getBitmap(), null, bounds, paint);
            } else if (drawable instanceof BitmapHolderDrawable) {
                Bitmap bmp = ((BitmapHolderDrawable) drawable).getBitmap();
                if (bmp != null) {
                    canvas.drawBitmap(bmp, null, bounds, paint);
                }
            } else drawable.draw(canvas);
        }
    }

    @Override
    public void serialize(JsonWriter writer) {
        // Base fields and the sticker data are written inside one JSON object; fromJson reads the
        // data back from its "EditorSticker" entry.
        try {
            writer.beginObject();
            super.serialize(writer);
            // write editor sticker data here
            data.serialize(writer);
            writer.endObject();
        } catch (Throwable e) {
            // Any failure, including a checked IOException from JsonWriter, is rethrown as the
            // same exception, not wrapped.
            throw sneakyThrow(e);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is to an erased type variable, so the original throwable is thrown without
        // needing a throws clause.
        throw (T) thrown;
    }

    public static StickerLayer fromJson(BaseLayer2 layer, JSONObject json) {
        StickerData data = StickerData.parse(json.getJSONObject("EditorSticker"));
        StickerLayer layer2 = new StickerLayer(layer, data);
        // A null LoadContext is passed; load sets loaded, so a later setDrawable does not add the
        // random offset.
        layer2.load(json, null);
        return layer2;
    }

    @Override
    public void release() {

    }
}
