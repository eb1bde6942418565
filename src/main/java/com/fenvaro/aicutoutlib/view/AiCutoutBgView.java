/*
 * Fills its whole area with a repeating bitmap tile. The tile starts as a bundled drawable
 * resource and can be swapped at runtime through setCutoutBackgroundBitmap. Every constructor ends
 * in the three-argument one, which decodes that resource and sets REPEAT tiling on both axes.
 * onDraw stretches the drawable's bounds to the view on each frame, so the tile repeats rather
 * than scales. The listener is only stored.
 */
package com.fenvaro.aicutoutlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.fenvaro.aicutoutlib.CutoutDrawableIds;

public class AiCutoutBgView extends View {
    private final String logTag = "AiCutoutBgView";
    private BitmapDrawable backgroundDrawable;
    private CutoutBackgroundListener backgroundListener;
    private Context context;
    public AiCutoutBgView(Context context) {
        this(context,null);
    }

    public AiCutoutBgView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AiCutoutBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Kept so setCutoutBackgroundBitmap can build its drawable against this context's
        // resources.
        this.context=context;
        // The bundled tile is decoded once per view at construction and stays the background until
        // a bitmap is set.
        Bitmap bgBitmap= BitmapFactory.decodeResource(context.getResources(), CutoutDrawableIds.backgroundTile);
        backgroundDrawable = new BitmapDrawable(context.getResources(), bgBitmap);
        backgroundDrawable.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
        backgroundDrawable.setDither(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable drawable = backgroundDrawable;
        if (drawable != null) {
            // Bounds follow the current size on every draw, so after a resize REPEAT tiling adds
            // more tiles instead of stretching one bitmap.
            drawable.setBounds(0, 0, getWidth(), getHeight());
            backgroundDrawable.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setCutoutBackgroundBitmap(Bitmap bitmap) {
        // Replaces the drawable with the same repeat and dither settings as the constructor;
        // invalidate makes onDraw run again with it.
        this.backgroundDrawable = new BitmapDrawable(context.getResources(), bitmap);
        this.backgroundDrawable.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
        this.backgroundDrawable.setDither(true);
        invalidate();
    }

    public void setCutoutBackgroundListener(CutoutBackgroundListener cutoutBackgroundListener){
        this.backgroundListener=cutoutBackgroundListener;

    }

    public interface CutoutBackgroundListener{

    }
}
