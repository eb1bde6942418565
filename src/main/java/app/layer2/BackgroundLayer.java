/*
 * Draws the editor background as a solid color, a repeating tile in transparent mode, or an image.
 * Setters and the createFrom methods change the showColor, transparent and customImage flags, and
 * draw tests them in that order. Each createFrom method and createItem returns a
 * BackgroundImageLoader attached to this layer, and setDrawable sizes imageBounds from a drawable
 * it is given. saveState copies selected settings that createItem restores later. serialize writes
 * the settings under PARAMS; loadFromJson reads them back, loads the drawable at once and turns on
 * the scaling that draw then applies.
 */
package app.layer2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import app.editor.style.CustomColorItem;
import app.drawable.BitmapHolderDrawable;
import app.editor.background.BackgroundImageLoader;
import app.editor.background.BackgroundItem;
import app.gesture.GestureInfo;
import app.layer.DrawableLayer;
import app.layer.InitialRequest;
import app.layer.LoadContext;
import app.res.DrawableIds2;
import app.res.LayerHost;

public class BackgroundLayer extends BaseLayer<InitialRequest, List<BackgroundImageLoader>> implements DrawableLayer<Drawable> {

    private final String tag = "BackgroundLayer";

    public boolean isShowColor() {
        return showColor;
    }

    /**
     * Restores the settings captured by saveState, then builds a loader from the current image
     * type, path, blur radius and customImage flag. imageType, sourcePath, transparent and blur
     * radius are not in the saved set. Without an earlier saveState, it restores the constructor's
     * saved defaults, including a null path.
     */
    public BackgroundImageLoader createItem() {
        this.imagePath = this.savedPath;
        this.showColor = this.savedShowColor;
        this.color = this.savedColor;
        this.customImage = this.savedCustomImage;
        this.blendMode = this.savedBlendMode;
        this.maskIndex = this.savedMaskIndex;
        this.tileIndex = this.savedTileIndex;

        BackgroundImageLoader item = new BackgroundImageLoader(this.getContext(), this.imageType, this.imagePath, this.blurRadius, this.customImage);
        item.attachLayer(this);
        return item;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * Replaces the tile used in transparent mode, decoding the resource at once; with no context
     * the old tile stays.
     */
    public void setTileResource(int tile) {
        if (context!=null) {
                Bitmap tileBit = BitmapFactory.decodeResource(context.getResources(), tile);
                tileDrawable = new BitmapDrawable(context.getResources(), tileBit);
                tileDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                tileDrawable.setDither(true);
        }
    }

    public int getBlurRadius() {
        return this.blurRadius;
    }

    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
    }

    public int getColor() {
        return this.color;
    }

    /**
     * Does not set showColor, so the color fills the layer only when showColor is true or no
     * bitmap drawable is set.
     */
    public void setColor(int color) {
        this.transparent = false;
        this.customImage = false;
        this.color = color;
        this.notifyHost();
    }

    public int getBlendMode() {
        return this.blendMode;
    }

    public void setBlendMode(int blendMode) {
        this.blendMode = blendMode;
    }

    public CustomColorItem getCallback() {
        return this.callback;
    }

    public void setCallback(CustomColorItem callback) {
        this.callback = callback;
    }

    public String getSourcePath() {
        return this.sourcePath;
    }

    public void setFitInside(boolean fitInside) {
        this.fitInside = fitInside;
    }

    public void setCustomImage(boolean customImage) {
        this.customImage = customImage;
    }

    public void setShowColor(boolean showColor) {
        this.showColor = showColor;
    }

    /**
     * Clears showColor and customImage, so turning transparency off later falls through to the
     * drawable branch of draw.
     */
    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
        this.showColor = false;
        this.customImage = false;
        this.notifyHost();
    }

    /**
     * Builds a center-crop matrix: the bitmap is scaled until it covers the layer both ways, and
     * the overflow is split evenly. For a 200x100 bitmap on a 100x100 layer, 200*100 > 100*100, so
     * scale = 100/100 = 1 and offsetX = (100 - 200) * 0.5 = -50, shifting the image left by half
     * its extra width.
     */
    private void updateImageMatrix(Bitmap bitmap) {
        if (this.imageMatrix!=null) {
            float scaleW;
            float bitmapWidth = bitmap.getWidth();
            float bitmapHeight = bitmap.getHeight();
            float width = this.getWidth();
            float height = this.getHeight();
            float offsetX = 0.0f;
            float offsetY;
            if (bitmapWidth * height > width * bitmapHeight) {
                scaleW = height / bitmapHeight;
                offsetX = (width - bitmapWidth * scaleW) * 0.5f;
                offsetY = 0.0f;
            } else {
                scaleW = width / bitmapWidth;
                offsetY = (height - bitmapHeight * scaleW) * 0.5f;
            }
            float dX = width / 2.0f;
            float dY = height / 2.0f;
            float deltaX = offsetX + (dX - width / 2.0f);
            float deltaY = offsetY + (dY - height / 2.0f);
            this.imageMatrix.reset();
            this.imageMatrix.setScale(scaleW, scaleW);
            this.imageMatrix.postTranslate((float) Math.round(deltaX), (float) Math.round(deltaY));
            RectF rect = new RectF();
            if (this.imageBounds!=null) {
                this.imageMatrix.mapRect(rect, this.imageBounds);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // In transparent mode only the tile is drawn, and only until loadFromJson turns on
        // scaleApplied; after that this branch draws nothing.
        if (this.transparent && this.tileDrawable!=null) {
            if (!scaleApplied) {
                tileDrawable.setBounds(0, 0, (int) getWidth(), (int)getHeight());
                tileDrawable.draw(canvas);
            }
        } else {
            // The paint carries the color into every branch below, so its alpha also applies to
            // the bitmap draws.
            paint.setColor(color);
            if (this.showColor) {
                canvas.drawRect(0.0f, 0.0f, getWidth(), getHeight(), this.paint);
            } else if (this.drawable instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
                // Images chosen by path or uri are center-cropped to the layer; other bitmaps
                // repeat as a tile.
                if (customImage) {
                    updateImageMatrix(bitmap);
                    canvas.drawBitmap(bitmap, this.imageMatrix, paint);
                }
                else {
                    // After loadFromJson the tile bitmap is scaled by the saved factor, building a
                    // new scaled copy on every draw.
                    if (scaleApplied) {
                        scaleMatrix.setScale(scale, scale);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), scaleMatrix, false);
                    }
                    BitmapDrawable tiledDrawable = new BitmapDrawable(context.getResources(), bitmap);
                    tiledDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    tiledDrawable.setDither(true);
                    tiledDrawable.setBounds(0, 0, (int) getWidth(), (int) getHeight());
                    tiledDrawable.draw(canvas);
                }
            } else if (this.drawable instanceof BitmapHolderDrawable) {
                Bitmap bitmap = ((BitmapHolderDrawable) drawable).getBitmap();
                // A holder without a bitmap draws nothing, not even the color.
                if (bitmap == null) {
                    return;

                }
                canvas.drawBitmap(bitmap, null, this.imageBounds, this.paint);
            } else {
                // Also reached when no drawable is set, so the layer falls back to a solid color.
                canvas.drawRect(0.0f, 0.0f, getWidth(), getHeight(), this.paint);
            }
        }
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    public boolean isCustomImage() { return this.customImage; }

    /**
     * Both createFrom methods for user images set customImage so draw center-crops the result, and
     * they reset the tile index. showColor is left as it is, and draw reaches the image only once
     * it is false.
     */
    public BackgroundImageLoader createFromUri(Uri uri) {
        this.imagePath = String.valueOf(uri);
        this.sourcePath = String.valueOf(uri);
        this.tileIndex = -1;
        this.transparent = false;
        this.fitInside = false;
        this.customImage = true;
        this.imageType = "photo";
        BackgroundImageLoader item = new BackgroundImageLoader(this.getContext(), this.imageType, this.imagePath, this.blurRadius, this.customImage);
        item.attachLayer(this);
        return item;
    }

    public BackgroundImageLoader createFromPath(String path) {
        this.transparent = false;
        this.sourcePath = path;
        this.tileIndex = -1;
        this.imagePath = path;
        this.customImage = true;
        this.fitInside = false;
        this.imageType = "photo";
        BackgroundImageLoader item = new BackgroundImageLoader(this.getContext(), this.imageType, this.imagePath, this.blurRadius, this.customImage);
        item.attachLayer(this);
        return item;
    }

    /**
     * Metadata items keep customImage false, so their bitmap is tiled; sourcePath keeps its
     * earlier value.
     */
    public BackgroundImageLoader createFromMeta(BackgroundItem metadata) {
        this.transparent = false;
        this.imagePath = metadata.getImagePath();
        this.imageType = metadata.getType();
        this.customImage = false;
        this.fitInside = false;
        BackgroundImageLoader item = new BackgroundImageLoader(this.getContext(), this.imageType, this.imagePath, this.blurRadius, this.customImage);
        item.attachLayer(this);
        return item;
    }

    /**
     * Snapshot read back by createItem; the saved fields stay fixed until the next call.
     */
    public void saveState() {
        this.savedPath = this.imagePath;
        this.savedColor = this.color;
        this.savedShowColor = this.showColor;
        this.savedCustomImage = this.customImage;
        this.savedBlendMode = this.blendMode;
        this.savedMaskIndex = this.maskIndex;
        this.savedTileIndex = this.tileIndex;
    }

    @Override
    public void setDrawable(Drawable drawable) {
        // Sizes imageBounds: a bitmap drawable gives its intrinsic size, a holder with a bitmap
        // gives the current layer size, and any other drawable gives its own bounds. A null
        // drawable or empty holder keeps the previous bounds, but the host is still told to
        // redraw.
        this.drawable = drawable;
        if (this.drawable!=null) {
            if (this.drawable instanceof BitmapDrawable) {
                this.imageBounds = new RectF(0.0f, 0.0f, (float) this.drawable.getIntrinsicWidth(), (float) this.drawable.getIntrinsicHeight());
            }
            else if (this.drawable instanceof BitmapHolderDrawable) {
                Bitmap bitmap = ((BitmapHolderDrawable)drawable).getBitmap();
                if (bitmap != null) {
                    this.imageBounds = new RectF(0.0f, 0.0f, getWidth(), getHeight());
                }
            }
            else {
                this.imageBounds = new RectF(this.drawable.copyBounds());
            }
        }
        this.notifyHost();
    }

    public List<BackgroundImageLoader> loadFromJson(JSONObject root, LoadContext loadContext) {
        // A missing PARAMS object returns null and leaves the layer unchanged.
        JSONObject jsonObject = root.getJSONObject("PARAMS");
        if (jsonObject==null) return null;

        // Turns on tile scaling in draw, which also stops the transparent tile from being drawn.
        scaleApplied = true;
        // SHOW_COLOR, CUSTOM_IMAGE, BLUR_RADIUS and isTransparent are unboxed into primitives, so
        // each must be present.
        this.showColor = jsonObject.getBoolean("SHOW_COLOR");
        this.imageType = jsonObject.getString("IMAGE_TYPE");
        this.imagePath = jsonObject.getString("PATH");
        this.color = jsonObject.getIntValue("COLOR");
        this.customImage = jsonObject.getBoolean("CUSTOM_IMAGE");
        this.scale = jsonObject.getFloatValue("SCALE");
        this.blurRadius = jsonObject.getInteger("BLUR_RADIUS");
        this.transparent = jsonObject.getBoolean("isTransparent");

        // The drawable is assigned directly rather than through setDrawable, and this loader is
        // not attached to the layer.
        BackgroundImageLoader loader =  new BackgroundImageLoader(this.getContext(), this.imageType, this.imagePath, this.blurRadius, this.customImage);
        drawable = loader.loadDrawable();

        if (this.drawable!=null) {
            if (this.drawable instanceof BitmapDrawable) {
                this.imageBounds = new RectF(0.0f, 0.0f, (float) this.drawable.getIntrinsicWidth(), (float) this.drawable.getIntrinsicHeight());
            }
            else if (this.drawable instanceof BitmapHolderDrawable) {
                // Holder bitmaps are placed at the saved layer size times the saved scale: WIDTH
                // 1080, HEIGHT 1920 and SCALE 0.5 give imageBounds (0, 0, 540, 960).
                float width = jsonObject.getFloatValue("WIDTH");
                float height = jsonObject.getFloatValue("HEIGHT");
                Bitmap bitmap = ((BitmapHolderDrawable)drawable).getBitmap();
                if (bitmap != null) {
                    imageBounds = new RectF();
                    Matrix matrix = new Matrix();
                    float scale = this.scale;
                    matrix.postScale(scale, scale);
                    RectF gotBounds = new RectF(0,0,width,height);
                    matrix.mapRect(imageBounds, gotBounds);
                }
            }
        }
        this.notifyHost();
        return null;
    }

    @Override
    public void serialize(JsonWriter writer) {
        try {
            // Writes the PARAMS keys that loadFromJson reads, plus WIDTH and HEIGHT for holder
            // bounds. blendMode, maskIndex, tileIndex and opacity are not written.
            writer.beginObject();
            writer.name("LAYER").value(getTypeName());
            writer.name("PARAMS");
            writer.beginObject();
            writer.name("PATH").value(this.imagePath);
            writer.name("COLOR").value(this.color);
            writer.name("SHOW_COLOR").value(this.showColor);
            writer.name("IMAGE_TYPE").value(this.imageType);
            writer.name("CUSTOM_IMAGE").value(this.customImage);
            writer.name("SCALE").value(this.scale);
            writer.name("WIDTH").value(getWidth());
            writer.name("HEIGHT").value(getHeight());
            writer.name("BLUR_RADIUS").value(this.blurRadius);
            writer.name("isTransparent").value(this.transparent);
            writer.endObject();
            writer.endObject();
        } catch (Throwable ee) {
            // sneakyThrow never returns; the throw keyword only satisfies the compiler, so a
            // JsonWriter IOException leaves unchecked.
            throw sneakyThrow(ee);
        }
    }

    public int getMaskIndex() {
        return this.maskIndex;
    }

    public void setMaskIndex(int maskIndex) {
        this.maskIndex = maskIndex;
    }

    public int getOpacity() {
        return this.opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public int getTileIndex() {
        return this.tileIndex;
    }

    public void setTileIndex(int tileIndex) {
        this.tileIndex = tileIndex;
    }

    public boolean isFitInside() {
        return this.fitInside;
    }

    /**
     * The background ignores gestures: every touch and gesture callback below returns false or
     * does nothing.
     */
    @Override
    public boolean acceptsGesture(GestureInfo info) {
        return false;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onTouchCancel(MotionEvent event) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchStart(MotionEvent event) {
        return false;
    }

    @Override
    public void reset() {
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getLayerType() {
        return 1;
    }

    @Override
    public InitialRequest getInitialRequest() {
        return null;
    }

    public String getTypeName() {
        return "BACKGROUND";
    }

    // Rethrows a checked exception without declaring or wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Starts as a white color fill (-1 is opaque white as an ARGB int) with no image and decodes
     * the transparent-mode tile at once. The saved defaults make a createItem before any saveState
     * restore white with showColor false.
     */
    public BackgroundLayer(Context context, LayerHost host) {
        super(context,host);
        this.index = 0;
        this.color = -1;
        this.fitInside = false;
        this.showColor = true;
        this.imageType = "photo";
        this.customImage = false;
        this.savedColor = -1;
        this.savedShowColor = false;
        this.scale = 1.0f;
        this.scaleApplied = false;
        this.blurRadius = 5;
        this.tileIndex = -1;
        this.maskIndex = -1;
        this.blendMode = 1;
        this.savedMaskIndex = -1;
        this.savedTileIndex = -1;
        this.savedBlendMode = 1;
        this.transparent = false;
        this.opacity = 0;
        this.paint = new Paint();
        paint.setStrokeWidth(2f);
        this.imageMatrix = new Matrix();
        this.scaleMatrix = new Matrix();
        Bitmap tileBit = BitmapFactory.decodeResource(context.getResources(), DrawableIds2.transparent_tile);
        this.tileDrawable = new BitmapDrawable(context.getResources(), tileBit);
        this.tileDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        this.tileDrawable.setDither(true);
    }

    /**
     * Factor for tiled bitmaps, applied in draw only while scaleApplied is set.
     */
    private float scale;
    private boolean scaleApplied;
    private CustomColorItem callback;
    private String imageType;
    private Drawable drawable;
    private int color;
    private boolean fitInside;
    private int blendMode;
    private int opacity;
    private BitmapDrawable tileDrawable;
    private String imagePath;
    /**
     * Destination rect for holder bitmaps in draw, set by setDrawable and loadFromJson.
     */
    private RectF imageBounds;
    private Matrix imageMatrix;
    /**
     * Tested first among the non-transparent cases in draw, so true hides any drawable.
     */
    private boolean showColor;
    private int index;
    private boolean transparent;
    private Paint paint;
    private boolean customImage;
    private int tileIndex;
    private int blurRadius;
    private int maskIndex;
    /**
     * Set only by createFromUri and createFromPath; createFromMeta leaves it unchanged.
     */
    private String sourcePath;
    private boolean savedShowColor;
    private int savedColor;
    private int savedMaskIndex;
    private int savedTileIndex;
    private int savedBlendMode;
    private Matrix scaleMatrix;
    private String savedPath;
    private boolean savedCustomImage;
}
