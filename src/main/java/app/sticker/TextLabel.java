/*
 * Implements a text sticker whose content lives in a SpannableStringBuilder behind the Editable
 * interface, so each text edit marks the label dirty, redraws it and reports whether it is empty.
 * Style setters, and applyStyle for a whole TextStyle, update the fill, border and background
 * paints and mirror each value into the held TextStyle. buildTextStyle turns the fields back into
 * a fresh TextStyle, which the copy handle uses to clone a label. measureLayout recomputes the
 * bounds only after a change has set textDirty, then rebuilds a fill layout and a border layout,
 * and drawContent paints both over an optional background shape. While dragging is set, touches
 * pick colors from a bitmap instead of moving the element.
 */
package app.sticker;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;

import app.ui.listener.PlayerCallback;

import app.editor.style.BackgroundFragment;
import app.editor.style.TextStyle;

import app.image2.CutoutUtils;
import app.image2.TextMeasurer;

import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import layer.element.BaseElement;

import host.ElementHost;

import res.DimenRes;

import util.DensityUtils;

/**
 * The text methods of Editable delegate to the builder. The span and filter methods store nothing
 * and return 0, null or an empty array.
 */
public class TextLabel extends BaseElement implements Editable {

    /**
     * Receives taps from onTapUp, onTapDown and onTapCancel, each passed on only when
     * DensityUtils.isClickAllowed(500) permits it.
     */
    public interface Listener {
        void onTap();

        void onDown();

        void onUp();
    }

    /**
     * Set by markDirty and consumed by measureLayout through compareAndSet, so the bounds are
     * computed once per batch of changes rather than on every layout pass.
     */
    private final AtomicBoolean textDirty = new AtomicBoolean();
    /**
     * The label's content. Every Editable mutator below edits it, then calls markDirty, refresh
     * and notifyEmptyState.
     */
    private final SpannableStringBuilder text = new SpannableStringBuilder();
    /**
     * Bounds of the longest line as measured by textPaint, shifted in measureLayout so its centre
     * sits on the centre of bounds.
     */
    private Rect textBounds;
    /**
     * The layout rectangle that measureLayout returns and that drawBackground and drawContent
     * read. It starts at the labelWidth by labelHeight dimensions.
     */
    private RectF bounds;
    private RectF touchBounds;
    protected float touchX;
    protected float touchY;
    private Layout.Alignment alignment;
    private TextPaint textPaint;
    /**
     * Stroke-only paint for the outline layout. It is given the same size, typeface and letter
     * spacing as textPaint so the outline glyphs line up with the fill.
     */
    private TextPaint borderPaint;
    private Paint fillPaint;
    /**
     * Built on every measureLayout call and drawn by drawContent, so drawing needs at least one
     * measure pass first.
     */
    private StaticLayout fillLayout;
    /**
     * The default text size. A TextStyle stores size as an offset from it: applyStyle adds the
     * offset and buildTextStyle subtracts the base.
     */
    private float baseTextSize;
    private float textSize;
    private int textColor;
    private Paint.Align textAlign;
    /**
     * The shadow offsets are kept at twice the TextStyle value, and shadowRadius is the TextStyle
     * shadow size plus one.
     */
    private float shadowDx = 0;
    private float shadowDy = 0;
    private float shadowRadius = 1;
    private int shadowColor;
    /**
     * Extra pixels between lines, passed to StaticLayout as the additive spacing with a multiplier
     * of 1, and also added into the height in measureLayout.
     */
    private float lineSpacing = 0;
    /**
     * The TextStyle spacing divided by 500, used as Paint letter spacing in ems; a spacing of 50
     * gives 0.1.
     */
    private float letterSpacing = 0;
    /**
     * Outline stroke width. A value of 0 keeps borderVisible false, so the border layout is not
     * drawn.
     */
    private float borderSize = 0;
    private int textAlpha = 255;
    private int borderColor;
    private StaticLayout borderLayout;
    private PlayerCallback callback;
    private String fontPath = "DEFAULT";
    /**
     * These color positions and custom-color flags are stored and copied to and from TextStyle.
     * Drawing in this class does not use them.
     */
    private int fontPosition = 0;
    private int textColorPosition = 3;
    private int borderColorPosition = 3;
    private int shadowColorPosition = 3;
    private int backgroundColorPosition = 11;
    private boolean textCustomColor = false;
    private boolean borderCustomColor = false;
    private boolean backgroundCustomColor = false;
    private boolean shadowCustomColor = false;
    /**
     * When true, fontPath is loaded as a file path; when false, it is loaded as an asset path.
     */
    private boolean downloadPath = false;
    private AssetManager assets;
    private int opacity;
    /**
     * Each style setter writes into this object. applyStyle replaces it with the object passed in.
     */
    private TextStyle textStyle = new TextStyle();
    private int labelColor = 0xFF7ECEF4;
    private int labelAlpha = 150;
    private boolean labelActive = false;
    /**
     * Bitmap sampled by pickColorAt. While it is null, touches only update the crosshair position.
     */
    private Bitmap colorMap;
    /**
     * Chooses what a picked color changes: 0 text, 1 border, 2 shadow, 3 background label. Any
     * other value changes none of these, though the crosshair and callback still receive the
     * color.
     */
    private int colorTarget;
    private boolean borderVisible = false;
    private Paint labelPaint;
    private boolean shadowChanged = false;
    private boolean styleApplied = false;
    /**
     * Orientation codes compared with the value that TextStyle.getOrientation returns.
     */
    private final int HORIZONTAL = 1;
    private final int VERTICAL = 2;
    private int orientation = HORIZONTAL;
    private int labelStrokeWidth = 10;
    /**
     * 0 draws no background. 1 to 5 choose a shape in drawBackground and a fill or stroke style in
     * applyBackgroundStyle.
     */
    private int backgroundType = 0;
    /**
     * Top edge of the background rectangle. It is negative so the shape reaches above the origin,
     * matching the negative bounds.top set in measureLayout.
     */
    private int backgroundOffsetY = -15;
    /**
     * Insets the background on three sides, is added into both bounds dimensions, and shifts
     * horizontal text right by twice its value in drawContent.
     */
    private int backgroundInset = 20;
    /**
     * The text spacing divided by 350. Only setTextSpacing sets it, and only vertical height in
     * measureLayout uses it.
     */
    private float spacingScale = 0;
    /**
     * Mirrors alignment as "left", "center" or "right".
     */
    private String alignmentName = "center";
    private Paint crosshairPaint;
    private Paint guidePaint2;
    /**
     * When true, onTouchEvent sends touches to pickColorAt and never to the base element.
     */
    private boolean dragging;
    private boolean enabled = false;
    /**
     * The crosshair is drawn only while both this and dragging are true.
     */
    private boolean pointerDown = false;
    /**
     * Replaced in the constructor by 30dp, and crosshairSize by 2dp.
     */
    private int crosshairRadius = 100;
    private int crosshairSize = 5;

    /**
     * Sets up default colors and the four paints, and sizes bounds from dimension resources. It
     * reads text size through the resources field inherited from BaseElement, which is usable
     * after super(host).
     */
    public TextLabel(ElementHost host) {
        super(host);

        super.setPaintColor(0xFFFFFFFF);
        this.opacity = 8;

        setNeedsCenter(true);

        assets = host.getContext().getAssets();

        textColor = 0xffffffff;
        borderColor = 0xFF000000;
        shadowColor = 0xffffffff;
        crosshairRadius = DensityUtils.dp2px(host.getContext(), 30);
        crosshairSize = DensityUtils.dp2px(host.getContext(), 2);

        // Size and base start equal, so a style built straight away has a size offset of 0.
        textSize = resources.getDimensionPixelSize(DimenRes.defaultTextSize);
        baseTextSize = resources.getDimensionPixelSize(DimenRes.defaultTextSize);
        textAlign = Paint.Align.CENTER;
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setAlpha(textAlpha);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setStrokeCap(Paint.Cap.ROUND);

        borderPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setTextSize(textSize);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderSize);
        // Starts with stroke width 0, and borderVisible starts false, so no outline shows until a
        // border size is set.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        labelPaint = new Paint();
        labelPaint.setColor(labelColor);
        labelPaint.setStrokeWidth(labelStrokeWidth);
        labelPaint.setAlpha(labelAlpha);
        labelPaint.setStrokeJoin(Paint.Join.ROUND);
        labelPaint.setStyle(Paint.Style.STROKE);
        labelPaint.setStrokeCap(Paint.Cap.ROUND);
        // Seeds the held style with the label color and alpha, so a style read before any setter
        // already holds these defaults.
        textStyle.setTextLabelColor(this.labelColor);
        textStyle.setLabelAlpha(this.labelAlpha);

        int boundsWidth = resources.getDimensionPixelSize(DimenRes.labelWidth);
        int boundsHeight = resources.getDimensionPixelSize(DimenRes.labelHeight);

        bounds = new RectF(0, 0, boundsWidth, boundsHeight);
        textBounds = new Rect();

        alignment = Layout.Alignment.ALIGN_CENTER;

        this.updateGeometry();
        touchBounds = new RectF();
        random = new Random();
        setZOrder(0);
        crosshairPaint = new Paint();
        crosshairPaint.setColor(0xffffffff);
        crosshairPaint.setStyle(Paint.Style.STROKE);
        crosshairPaint.setStrokeJoin(Paint.Join.ROUND);
        crosshairPaint.setAntiAlias(true);
        crosshairPaint.setStrokeWidth(DensityUtils.dp2px(host.getContext(), 10));

        guidePaint2 = new Paint();
        guidePaint2.setColor(0xffffffff);
        guidePaint2.setStrokeWidth(DensityUtils.dp2px(host.getContext(), 1));
        guidePaint2.setStyle(Paint.Style.STROKE);
        guidePaint2.setStrokeJoin(Paint.Join.ROUND);
        guidePaint2.setAntiAlias(true);
    }

    /**
     * Draws the background in labelPaint from (backgroundInset, backgroundOffsetY) to (right minus
     * inset, bottom minus inset). Types 1 and 4 are plain rectangles, 2 and 5 use a corner radius
     * of height/6, and 3 uses height/2 for pill ends. With height 120 the radius is 20 for type 2
     * and 60 for type 3. Whether the shape is filled or outlined comes from applyBackgroundStyle.
     * Type 0 and unknown types draw nothing.
     */
    private void drawBackground(Canvas canvas) {
        switch (backgroundType) {
            case 1:
                canvas.drawRect(backgroundInset, backgroundOffsetY, bounds.right - backgroundInset, bounds.bottom - backgroundInset, labelPaint);
                break;
            case 2:
            case 5:
                canvas.drawRoundRect(backgroundInset, backgroundOffsetY, bounds.right - backgroundInset, bounds.bottom - backgroundInset, bounds.height() / 6, bounds.height() / 6, labelPaint);
                break;
            case 3:
                canvas.drawRoundRect(backgroundInset, backgroundOffsetY, bounds.right - backgroundInset, bounds.bottom - backgroundInset, bounds.height() / 2, bounds.height() / 2, labelPaint);
                break;
            case 4:
                canvas.drawRect(backgroundInset, backgroundOffsetY, bounds.right - backgroundInset, bounds.bottom - backgroundInset, labelPaint);
                break;
        }
    }

    /**
     * Extra horizontal width added in measureLayout and set by setFontPath from the difference in
     * widest-character width between fonts.
     */
    private int widthPadding = 0;
    /**
     * Widest character under the DEFAULT font, captured once while it is still 0, and lowered by
     * setFontPath when a narrower font is seen.
     */
    private int minLineWidth = 0;
    /**
     * Extra height for line breaks, added to the horizontal bottom in measureLayout.
     */
    private int fontPadding = 0;
    /**
     * Widest single character, measured only in vertical mode and used as the column width.
     */
    private int charsWidth = 0;

    /**
     * Adds one lineBreakPadding for each newline, but only for the one font path checked here; 2
     * newlines with a 10px padding give 20. With any other font, no newlines or a null host, it
     * resets to 0.
     */
    private void updateFontPadding(String content) {
        // this font needs extra height for every line break
        int breakCount = "editor_font/RubikMonoOne-Regular.ttf".equals(fontPath) ? CutoutUtils.countNewlines(content) : 0;
        if (breakCount > 0 && host != null) {
            fontPadding = breakCount * host.getContext().getResources().getDimensionPixelSize(DimenRes.lineBreakPadding);
        } else {
            fontPadding = 0;
        }
    }

    /**
     * Captures only while the font is DEFAULT and nothing has been captured yet. After that it
     * stays fixed until setFontPath lowers it.
     */
    private void updateMinLineWidth(String content) {
        if ("DEFAULT".equals(fontPath) && minLineWidth == 0) {
            minLineWidth = CutoutUtils.measureMaxCharWidth(content, textPaint);
        }
    }

    /**
     * The four built-in names map to system typefaces. Any other string is read as a file path by
     * Typeface.createFromFile.
     */
    private Typeface loadFileTypeface(String path) {
        return path.equals("DEFAULT") ? Typeface.DEFAULT :
                path.equals("DEFAULT_BOLD") ? Typeface.DEFAULT_BOLD :
                        path.equals("SERIF") ? Typeface.SERIF :
                                path.equals("SANS_SERIF") ? Typeface.SANS_SERIF :
                                        Typeface.createFromFile(path);
    }

    /**
     * Same mapping as loadFileTypeface, except that other names load from the app's assets.
     */
    private Typeface loadAssetTypeface(String path) {
        return path.equals("DEFAULT") ? Typeface.DEFAULT :
                path.equals("DEFAULT_BOLD") ? Typeface.DEFAULT_BOLD :
                        path.equals("SERIF") ? Typeface.SERIF :
                                path.equals("SANS_SERIF") ? Typeface.SANS_SERIF :
                                        Typeface.createFromAsset(assets, path);
    }

    /**
     * Sets both the text flag that measureLayout checks and the inherited dirty flag.
     */
    private void markDirty() {
        textDirty.set(true);
        dirty.set(true);
    }

    /**
     * Types 1 to 3 fill and 4 to 5 outline. Miter joins with butt caps give square corners for 1
     * and 4, and round joins with round caps are used for the rest. Any other type leaves the
     * paint as it was.
     */
    private void applyBackgroundStyle(int type) {
        switch (type) {
            case 1:
                labelPaint.setStyle(Paint.Style.FILL);
                labelPaint.setStrokeJoin(Paint.Join.MITER);
                labelPaint.setStrokeCap(Paint.Cap.BUTT);
                break;
            case 2:
                labelPaint.setStyle(Paint.Style.FILL);
                labelPaint.setStrokeJoin(Paint.Join.ROUND);
                labelPaint.setStrokeCap(Paint.Cap.ROUND);
                break;
            case 3:
                labelPaint.setStyle(Paint.Style.FILL);
                labelPaint.setStrokeJoin(Paint.Join.ROUND);
                labelPaint.setStrokeCap(Paint.Cap.ROUND);
                break;
            case 4:
                labelPaint.setStyle(Paint.Style.STROKE);
                labelPaint.setStrokeJoin(Paint.Join.MITER);
                labelPaint.setStrokeCap(Paint.Cap.BUTT);
                break;
            case 5:
                labelPaint.setStyle(Paint.Style.STROKE);
                labelPaint.setStrokeJoin(Paint.Join.ROUND);
                labelPaint.setStrokeCap(Paint.Cap.ROUND);
                break;
        }
    }

    /**
     * Stores the touch point for the crosshair. If a color map is set and the point lies strictly
     * inside frame, it samples the matching bitmap pixel.
     */
    private void pickColorAt(float x, float y, boolean isDown) {
        touchX = x;
        touchY = y;
        if (colorMap != null) {
            if (touchX > 0 && touchX < frame.width() && touchY > 0 && touchY < frame.height()) {
                // sample the color map at the touch point, scaled to the bitmap size
                float scaleX = frame.width() / colorMap.getWidth();
                float scaleY = frame.height() / colorMap.getHeight();
                int pixel = colorMap.getPixel((int) (touchX / scaleX), (int) (touchY / scaleY));

                int red = Color.red(pixel);
                int blue = Color.blue(pixel);
                int green = Color.green(pixel);
                int alpha = Color.alpha(pixel);
                // A pixel counts only if alpha and each of red, green and blue are non-zero, so
                // transparent pixels and, for example, pure red (255,0,0) are skipped.
                boolean touched = (alpha != 0 && red != 0 && blue != 0 && green != 0);
                if (callback != null && touched) {
                    // The sampled alpha is dropped, so the picked color is always opaque.
                    int color = Color.rgb(red, green, blue);
                    switch (colorTarget) {
                        case 0:
                            textColor = color;
                            textStyle.setTextColor(color);
                            // setColor replaces the paint's alpha with the color's alpha, so
                            // textAlpha is applied again afterwards.
                            textPaint.setColor(textColor);
                            textPaint.setAlpha(textAlpha);
                            break;
                        case 1:
                            borderColor = color;
                            textStyle.setTextBorderColor(color);
                            borderPaint.setColor(borderColor);
                            break;
                        case 2:
                            shadowColor = color;
                            textStyle.setTextShadowColor(color);
                            textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
                            break;
                        case 3:
                            labelColor = color;
                            textStyle.setTextLabelColor(color);
                            labelPaint.setColor(labelColor);
                            break;
                    }
                    // The crosshair ring takes the picked color, and the callback receives it
                    // before the redraw.
                    crosshairPaint.setColor(color);
                    callback.onProgress(color);
                    refresh();
                }
            }
        }
    }

    /**
     * After the base handles, draws a cross of half-length crosshairSize and a ring of
     * crosshairRadius at the last touch point while picking is active.
     */
    @Override
    public void drawHandles(Canvas canvas) {
        super.drawHandles(canvas);
        if (dragging && pointerDown) {
            canvas.drawLine(touchX - crosshairSize, touchY, touchX + crosshairSize, touchY, guidePaint2);
            canvas.drawLine(touchX, touchY - crosshairSize, touchX, touchY + crosshairSize, guidePaint2);
            canvas.drawCircle(touchX, touchY, crosshairRadius, crosshairPaint);
        }
    }

    public BackgroundFragment getSkewBounds() {
        return skewBounds;
    }

    /**
     * Four fragment holders that are exposed through getters and setters. Drawing and layout here
     * do not read them.
     */
    private BackgroundFragment scaleBounds = new BackgroundFragment();
    private BackgroundFragment rotationBounds = new BackgroundFragment();
    private BackgroundFragment translationBounds = new BackgroundFragment();
    private BackgroundFragment skewBounds = new BackgroundFragment();

    /**
     * Recomputes bounds only when textDirty was set, then always rebuilds both StaticLayouts at
     * the current width. In horizontal mode the width comes from the bounds; in vertical mode it
     * is the character count times the widest character.
     */
    @Override
    public RectF measureLayout() {
        int width;
        try {
            String textInput = text.toString();
            int charsLength = 0;
            // bounds are only recomputed after the text or its style changed
            if (textDirty.compareAndSet(true, false)) {
                // String.split drops trailing empty strings, so a trailing newline does not add a
                // line to the count.
                String[] split = textInput.split(System.getProperty("line.separator"));
                String longestLine = "";
                int longestLength = 0;
                // The longest line is chosen by character count, not measured width. On a tie, the
                // first line wins.
                for (String chars : split) {
                    int length = chars.length();
                    if (length > longestLength) {
                        longestLine = chars;
                        longestLength = length;
                    }
                }
                int width2 = 0;
                // In vertical mode, each character is measured on its own, and the widest becomes
                // charsWidth.
                if (this.orientation == this.VERTICAL) {
                    for (int i = 0; i < textInput.length(); i++) {
                        width2 = Math.max(TextMeasurer.measureWidth(textInput.substring(i, i + 1), textPaint), width2);
                    }
                    charsWidth = width2;
                }

                charsLength = CutoutUtils.measureSpacesWidth(textInput, textPaint);
                updateFontPadding(textInput);
                textPaint.getTextBounds(longestLine, 0, longestLength, textBounds);
                // Centers textBounds on bounds, truncating the offsets to whole pixels.
                float textBoundsDx = bounds.centerX() - (float) textBounds.centerX();
                float textBoundsDy = bounds.centerY() - (float) textBounds.centerY();
                textBounds.offset((int) textBoundsDx, (int) textBoundsDy);
                Paint.FontMetrics metrics = textPaint.getFontMetrics();
                // Left equals shadowDx when shadowDx is negative and is 0 otherwise. For example,
                // shadowDx 4 gives left 0, shadowDx -6 gives -6, and shadowDx 12 gives 0.
                bounds.left = shadowDx < 0 ? shadowDx : 0;
                // A fixed -25, minus half the inset in integer division, plus any upward shadow.
                // With inset 20 and shadowDy -6 this gives -25 - 10 - 6 = -41.
                bounds.top = -25 - backgroundInset / 2 + (shadowDy < 0 ? shadowDy : 0);
                if (orientation == HORIZONTAL) {
                    // With charsLength 0, widthPadding 0, inset 20, text width 300, shadowDx 4,
                    // letterSpacing 0.1 and a 10-character longest line, this gives 20 + 300 + 150
                    // + 4 + 0.9 = 474.9.
                    bounds.right = charsLength + widthPadding + backgroundInset + textBounds.width() + 150 + (shadowDx > 0 ? shadowDx : 0) + letterSpacing * (longestLength - 1);
                    // The absolute shadowDy is added whatever its sign. With inset 20, top -35, 2
                    // lines of height 60 and lineSpacing 8, this gives 20 + 50 - 35 + 120 + 8 =
                    // 163.
                    bounds.bottom = fontPadding + backgroundInset + 50 + bounds.top + (split.length * (metrics.bottom - metrics.top)) + lineSpacing * (split.length - 1) + (shadowDy > 0 ? shadowDy : -shadowDy);
                } else {
                    bounds.right = backgroundInset + charsWidth + 150 + (shadowDx > 0 ? shadowDx : 0) + letterSpacing * (longestLength - 1);
                    // The vertical height scales with the character count. With top -35, one line
                    // of height 60, charsWidth 40, 3 characters and spacingScale 0, it gives (-35
                    // + 50 + 60 + 40) × 3 × 0.75 = 258.75.
                    bounds.bottom = (bounds.top + 50 + split.length * (metrics.bottom - metrics.top) + lineSpacing * (split.length - 1) + (shadowDy > 0 ? shadowDy : -shadowDy) + charsWidth) * textInput.length() * (spacingScale + 0.75f);
                }
            }
            if (orientation == HORIZONTAL) {
                // Four insets are removed: two for the shift in drawContent and two for the
                // matching space on the right. A width of 475 with inset 20 gives 395.
                width = (int) this.bounds.width() - this.backgroundInset * 4;
            } else {
                // Uses the charsWidth from the last dirty pass. Whitespace is stripped only from
                // the string handed to the layouts.
                width = textInput.length() * charsWidth;
                textInput = CutoutUtils.removeWhitespace1(textInput);
            }
            // Both layouts share text, width, spacing and alignment and differ only in paint, so
            // the outline sits exactly on the fill.
            fillLayout = StaticLayout.Builder.obtain(textInput, 0, textInput.length(), textPaint, width)
                    .setLineSpacing(lineSpacing, 1)
                    .setAlignment(alignment).build();
            borderLayout = StaticLayout.Builder.obtain(textInput, 0, textInput.length(), borderPaint, width)
                    .setLineSpacing(lineSpacing, 1)
                    .setAlignment(alignment).build();
        } catch (IndexOutOfBoundsException ignored) {
        }
        return bounds;
    }

    public BackgroundFragment getRotationBounds() {
        return rotationBounds;
    }

    public BackgroundFragment getTranslationBounds() {
        return translationBounds;
    }

    public BackgroundFragment getScaleBounds() {
        return scaleBounds;
    }

    /**
     * Inverts applyStyle's scalings: shadow offsets are halved, one is taken off the radius,
     * spacing is multiplied by 500 and the base size is subtracted. A shadowDx of 8 is stored as
     * 4, and applyStyle turns it back into 8.
     */
    public TextStyle buildTextStyle() {
        TextStyle textStyle = new TextStyle();
        textStyle.setFontPath(fontPath);
        textStyle.setFontPosition(fontPosition);
        textStyle.setDownloadPath(downloadPath);
        textStyle.setShadowX(shadowDx / 2);
        textStyle.setShadowY(shadowDy / 2);
        textStyle.setTextAlpha(textAlpha);
        textStyle.setBorderSize(borderSize);
        textStyle.setLabelAlpha(labelAlpha);
        textStyle.setShadowSize(shadowRadius - 1);
        textStyle.setTextColor(textColor);
        textStyle.setTextColorPosition(textColorPosition);
        textStyle.setBorderColorPosition(borderColorPosition);
        textStyle.setBackgroundColorPosition(backgroundColorPosition);
        textStyle.setShadowColorPosition(shadowColorPosition);
        textStyle.setTextBorderColor(borderColor);
        textStyle.setTextCustomColor(textCustomColor);
        textStyle.setBorderCustomColor(borderCustomColor);
        textStyle.setBackgroundCustomColor(backgroundCustomColor);
        textStyle.setShadowCustomColor(shadowCustomColor);
        textStyle.setTextLabelColor(labelColor);
        textStyle.setTextShadowColor(shadowColor);
        textStyle.setOrientation(orientation);
        textStyle.setAlignment(alignment);
        textStyle.setLineSpacing(lineSpacing);
        textStyle.setTextSpacing(letterSpacing * 500);
        textStyle.setTextSize(textSize - baseTextSize);
        textStyle.setBackgroundType(backgroundType);
        return textStyle;
    }

    @Override
    public void onTapUp() {
        // Passes the tap on only when DensityUtils.isClickAllowed(500) permits it.
        if (touchListener != null && DensityUtils.isClickAllowed(500)) {
            touchListener.onTap();
        }
    }

    @Override
    public void setState(int progress) {
        super.setState(progress);
        // Keeps the progress value as opacity after the base element handles it.
        this.opacity = progress;
    }

    /**
     * textAlign is only assigned in the constructor, so this returns CENTER. The text layout
     * alignment is the separate alignment field.
     */
    @Override
    public Paint.Align getAlignment() {
        return textAlign;
    }

    /**
     * Returns the live builder itself.
     */
    public CharSequence getText() {
        return text;
    }

    public int getTextColor() {
        return textColor;
    }

    @Override
    public int length() {
        return text.length();
    }

    private Random random;

    public PlayerCallback getCallback() {
        return callback;
    }

    private Listener touchListener;

    /**
     * Each notify method forwards to a different PlayerCallback method and does nothing when no
     * callback is set; this one calls onItemRemoved with this label.
     */
    public void notifyFocus() {
        if (callback != null) {
            callback.onItemRemoved(this);
        }
    }

    /**
     * Reports true when the text is empty. Each text mutation calls it.
     */
    public void notifyEmptyState() {
        if (callback != null) {
            callback.onEnabledChanged(text.length() == 0);
        }
    }

    public void notifyEdit() {
        if (callback != null) {
            callback.onItemChanged(this);
        }
    }

    public void notifySelect() {
        if (callback != null) {
            callback.onItemAdded(this);
        }
    }

    /**
     * Changes only how the StaticLayouts place lines. It does not mark the label dirty because the
     * bounds do not depend on alignment, and the next measureLayout rebuilds the layouts anyway.
     */
    public void setAlignment2(Layout.Alignment alignmentValue) {
        textStyle.setAlignment(alignmentValue);
        this.alignment = alignmentValue;
        switch (alignment) {
            case ALIGN_NORMAL:
                alignmentName = "left";
                break;
            case ALIGN_CENTER:
                alignmentName = "center";
                break;
            case ALIGN_OPPOSITE:
                alignmentName = "right";
                break;
        }
        refresh();
    }

    public void setBackgroundColorPosition(int backgroundColorPosition) {
        this.backgroundColorPosition = backgroundColorPosition;
    }

    public void setBackgroundCustomColor(boolean backgroundCustomColor) {
        this.backgroundCustomColor = backgroundCustomColor;
    }

    /**
     * Stores the type, restyles labelPaint for it and redraws.
     */
    public void setBackgroundType(int backgroundTypeValue) {
        textStyle.setBackgroundType(backgroundTypeValue);
        backgroundType = backgroundTypeValue;
        applyBackgroundStyle(backgroundTypeValue);
        refresh();
    }

    public void setBorderColorPosition(int borderColorPosition) {
        this.borderColorPosition = borderColorPosition;
    }

    /**
     * Draws the background in unshifted coordinates, then moves the text right: by half the width
     * in vertical mode, or by twice the inset otherwise. The outline is drawn first so the fill
     * covers its inner half.
     */
    @Override
    protected void drawContent(Canvas canvas) {
        canvas.save();
        drawBackground(canvas);


        if (this.orientation == VERTICAL) {
            canvas.translate(this.bounds.width() / 2, 0);
        } else {
            canvas.translate(this.backgroundInset * 2, 0);
        }
        if (borderVisible)
            borderLayout.draw(canvas);
        fillLayout.draw(canvas);
        canvas.restore();
    }


    public void setBorderCustomColor(boolean borderCustomColor) {
        this.borderCustomColor = borderCustomColor;
    }

    /**
     * Replaces the whole style. It marks the label dirty first so the next measure recomputes the
     * bounds, reloads the typeface from file or assets according to the style, rescales shadow,
     * size and spacing, and ends with setBackgroundType, which also redraws.
     */
    public void applyStyle(TextStyle textStyle) {
        styleApplied = true;
        markDirty();
        this.textStyle = textStyle;
        fontPath = textStyle.getFontPath();
        fontPosition = textStyle.getFontPosition();
        Typeface typeface;
        downloadPath = textStyle.isDownloadPath();
        if (downloadPath) {
            typeface = loadFileTypeface(fontPath);
        } else {
            typeface = loadAssetTypeface(fontPath);
        }
        textPaint.setTypeface(typeface);
        borderPaint.setTypeface(typeface);
        shadowChanged = true;
        // The style holds half the pixel offset, so a shadow X of 3 gives 6px.
        shadowDx = textStyle.getShadowX() * 2;
        shadowDy = textStyle.getShadowY() * 2;
        shadowRadius = textStyle.getShadowSize() + 1;
        textAlpha = textStyle.getTextAlpha();
        textPaint.setAlpha(textAlpha);
        borderSize = textStyle.getBorderSize();
        borderPaint.setStrokeWidth(borderSize);
        labelActive = true;
        labelColor = textStyle.getTextLabelColor();
        labelPaint.setColor(labelColor);
        labelAlpha = textStyle.getLabelAlpha();
        labelPaint.setAlpha(labelAlpha);
        textColor = textStyle.getTextColor();
        textPaint.setColor(textColor);
        textPaint.setAlpha(textAlpha);
        // A style size of 10 over a 40px base gives 50px.
        textSize = baseTextSize + textStyle.getTextSize();
        textPaint.setTextSize(textSize);
        borderPaint.setTextSize(textSize);
        if (borderSize == 0) {
            borderVisible = false;
        } else {
            borderVisible = true;
        }
        borderColor = textStyle.getTextBorderColor();
        borderPaint.setColor(borderColor);
        shadowColor = textStyle.getTextShadowColor();
        orientation = textStyle.getOrientation();
        // A style spacing of 100 gives 0.2 em.
        letterSpacing = textStyle.getTextSpacing() / 500;
        lineSpacing = textStyle.getLineSpacing();
        textPaint.setLetterSpacing(letterSpacing);
        borderPaint.setLetterSpacing(letterSpacing);
        textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        alignment = textStyle.getAlignment();
        switch (alignment) {
            case ALIGN_NORMAL:
                alignmentName = "left";
                break;
            case ALIGN_CENTER:
                alignmentName = "center";
                break;
            case ALIGN_OPPOSITE:
                alignmentName = "right";
                break;
        }
        textColorPosition = textStyle.getTextColorPosition();
        shadowColorPosition = textStyle.getShadowColorPosition();
        backgroundColorPosition = textStyle.getBackgroundColorPosition();
        borderColorPosition = textStyle.getBorderColorPosition();
        textCustomColor = textStyle.isTextCustomColor();
        borderCustomColor = textStyle.isBorderCustomColor();
        backgroundCustomColor = textStyle.isBackgroundCustomColor();
        shadowCustomColor = textStyle.isShadowCustomColor();
        setBackgroundType(textStyle.getBackgroundType());
    }

    /**
     * The copy handle: a second label with this one's text and style, placed where this one is
     * and moved down and right by a handle's size.
     */
    @Override
    public void onCopyHandleClick() {
        TextLabel copy = new TextLabel(host);
        // applyStyle runs before append so the copy's textPaint already has the copied typeface
        // when append measures characters. The matrix is copied afterwards, then shifted by one
        // handle size.
        host.addElement(copy, () -> {
            copy.applyStyle(buildTextStyle());
            copy.append(text);
            copy.matrix.set(matrix);
            copy.translate(handleSize, handleSize);
        });
    }

    /**
     * Moves the label by a random amount from -99 to 99 on each axis, since nextInt(100) gives 0
     * to 99 with a random sign, then animates the scale from 1 to 1.1.
     */
    public void jitter() {

        if (random != null) {
            translate(random.nextInt(100) * (random.nextInt(2) == 1 ? 1 : -1), random.nextInt(100) * (random.nextInt(2) == 1 ? 1 : -1));
            animateScale(1, 1.1f);
        }
    }

    public void setSkewBounds(BackgroundFragment skewBounds) {
        this.skewBounds = skewBounds;
    }

    public void setRotationBounds(BackgroundFragment rotationBounds) {
        this.rotationBounds = rotationBounds;
    }

    public void setTranslationBounds(BackgroundFragment translationBounds) {
        this.translationBounds = translationBounds;
    }

    @Override
    public char charAt(int index) {
        return text.charAt(index);
    }

    /**
     * Empties the text and reports the empty state before redrawing.
     */
    @Override
    public void clear() {
        text.clear();
        markDirty();
        notifyEmptyState();
        refresh();
    }

    /**
     * This and the other span methods below keep no spans and do nothing.
     */
    @Override
    public void clearSpans() {

    }

    @Override
    public void onTapDown() {
        if (touchListener != null && DensityUtils.isClickAllowed(500)) {
            touchListener.onDown();
        }
    }

    public void setScaleBounds(BackgroundFragment scaleBounds) {
        this.scaleBounds = scaleBounds;
    }

    /**
     * Returns without change when the text is empty or start is after end. Any other bad range is
     * left to the builder's own checks.
     */
    @Override
    public Editable delete(int start, int end) {
        if (text.length() == 0) {
            return this;
        }
        if (start > end) {
            return this;
        }
        text.delete(start, end);
        markDirty();
        refresh();
        notifyEmptyState();
        return this;
    }

    /**
     * Leaves dest unchanged.
     */
    @Override
    public void getChars(int start, int end, char[] dest, int destoff) {

    }

    @Override
    public InputFilter[] getFilters() {
        // Always returns no filters, and setFilters ignores what it is given.
        return new InputFilter[0];
    }

    @Override
    public int getSpanEnd(Object tag) {
        return 0;
    }

    @Override
    public int getSpanFlags(Object tag) {
        return 0;
    }

    @Override
    public int getSpanStart(Object tag) {
        return 0;
    }

    @Override
    public <T> T[] getSpans(int start, int end, Class<T> type) {
        return null;
    }

    @Override
    public int nextSpanTransition(int start, int limit, Class type) {
        return 0;
    }

    @Override
    public void removeSpan(Object span) {

    }

    /**
     * Reports textSize for any non-identity scale. Scaling does not change textSize, so this is
     * the style size, not the on-screen size.
     */
    @Override
    public void scaleBy(float scaleX, float scaleY) {
        super.scaleBy(scaleX, scaleY);
        if (scaleX != 1 || scaleY != 1) {
            if (callback != null) {
                callback.onScale(textSize);
            }
        }
    }

    @Override
    public void setFilters(InputFilter[] filters) {

    }

    public void setFontPosition(int fontPosition) {
        this.fontPosition = fontPosition;
    }

    /**
     * The held style is always updated, but the paint changes only while there is text.
     */
    public void setLabelAlpha(int alpha) {
        textStyle.setLabelAlpha(alpha);
        if (text.length() > 0) {
            this.labelActive = true;
            labelAlpha = alpha;
            labelPaint.setAlpha(alpha);
            refresh();
        }
    }

    @Override
    public void onTapCancel() {
        if (touchListener != null && DensityUtils.isClickAllowed(500)) {
            touchListener.onUp();
        }
    }

    /**
     * As with alpha, the paint changes only while there is text. labelAlpha is reapplied because
     * setColor replaces the paint's alpha.
     */
    public void setTextLabelColor(int color) {
        textStyle.setTextLabelColor(color);
        if (text.length() > 0) {
            labelActive = true;
            labelColor = color;
            labelPaint.setColor(labelColor);
            labelPaint.setAlpha(labelAlpha);
            refresh();
        }
    }

    /**
     * A spacing of 50 gives letter spacing 0.1 and spacingScale about 0.143. Both affect the
     * bounds, so this marks the label dirty.
     */
    public void setTextSpacing(float textSpacing) {
        textStyle.setTextSpacing(textSpacing);
        letterSpacing = textSpacing / 500;
        spacingScale = textSpacing / 350;
        textPaint.setLetterSpacing(letterSpacing);
        borderPaint.setLetterSpacing(letterSpacing);
        markDirty();
        refresh();

    }

    @Override
    protected void updateGeometry() {
        super.updateGeometry();
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setSpan(Object what, int start, int end, int flags) {

    }

    @Override
    public Editable insert(int where, CharSequence tb, int start, int end) {
        text.insert(where, tb, start, end);
        markDirty();
        refresh();
        notifyEmptyState();
        return this;
    }

    /**
     * setShadowLayer needs all four values, so each shadow setter passes the stored others. Color
     * and radius do not affect the bounds, so this setter and setShadowSize do not mark the label
     * dirty.
     */
    public void setTextShadowColor(int color) {
        textStyle.setTextShadowColor(color);
        shadowChanged = true;
        shadowColor = color;
        textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        refresh();
    }

    public void setShadowColorPosition(int shadowColorPosition) {
        this.shadowColorPosition = shadowColorPosition;
    }

    public void setShadowCustomColor(boolean shadowCustomColor) {
        this.shadowCustomColor = shadowCustomColor;
    }

    public void setShadowSize(float shadowSize) {
        textStyle.setShadowSize(shadowSize);
        shadowChanged = true;
        shadowRadius = shadowSize + 1;

        textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        refresh();
    }

    /**
     * The offset is doubled as in applyStyle. Offsets widen and shift the bounds, so this setter
     * marks the label dirty.
     */
    public void setShadowX(float shadowX) {
        textStyle.setShadowX(shadowX);
        shadowChanged = true;
        shadowDx = shadowX * 2;
        textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        markDirty();
        refresh();
    }

    public void setShadowY(float shadowY) {
        textStyle.setShadowY(shadowY);
        shadowChanged = true;
        shadowDy = shadowY * 2;
        textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        markDirty();
        refresh();
    }

    /**
     * While dragging, every event is consumed. Down and move pick colors, and up ends picking and
     * calls onClear. Otherwise the base element handles the event, and the callback gets the size
     * while the rotate handle is held.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragging) {
            MotionEvent motionEvent = MotionEvent.obtain(event);
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    pointerDown = true;
                    pickColorAt(motionEvent.getX(), motionEvent.getY(), false);
                    break;
                case MotionEvent.ACTION_DOWN:
                    pointerDown = true;
                    pickColorAt(motionEvent.getX(), motionEvent.getY(), true);
                    break;
                case MotionEvent.ACTION_UP:
                    dragging = false;
                    pointerDown = false;
                    if (callback != null)
                        callback.onClear();
                    break;
            }
        } else {
            if (rotateHandlePressed) {
                if (callback != null)
                    callback.onScale(textSize);
            }
            return super.onTouchEvent(event);
        }
        return true;
    }


    /**
     * Measures only the appended piece for the DEFAULT-font minimum, and does so before it joins
     * the text. The other append and insert overloads skip this step.
     */
    @Override
    public Editable append(CharSequence text) {
        updateMinLineWidth(text.toString());
        this.text.append(text);
        markDirty();
        refresh();
        notifyEmptyState();
        return this;
    }

    @Override
    public Editable append(CharSequence text, int start, int end) {
        this.text.append(text, start, end);
        markDirty();
        refresh();
        notifyEmptyState();
        return this;
    }

    @Override
    public Editable append(char text) {
        this.text.append(text);
        markDirty();
        refresh();
        notifyEmptyState();
        return this;
    }

    @Override
    public Editable insert(int where, CharSequence text) {
        this.text.insert(where, text);
        markDirty();
        refresh();
        notifyEmptyState();
        return this;
    }

    public void setTextBorderColor(int color) {
        textStyle.setTextBorderColor(color);
        // Visibility is recomputed from the current border size, so a color change alone does not
        // show an outline of width 0.
        if (borderSize == 0) {
            borderVisible = false;
        } else {
            borderVisible = true;
        }
        borderColor = color;
        borderPaint.setColor(borderColor);
        refresh();
    }

    /**
     * The new stroke width takes effect because measureLayout rebuilds borderLayout with this
     * paint on every call.
     */
    public void setBorderSize(float borderSize) {
        textStyle.setBorderSize(borderSize);
        this.borderSize = borderSize;
        borderPaint.setStrokeWidth(borderSize);
        if (this.borderSize == 0) {
            borderVisible = false;
        } else {
            borderVisible = true;
        }
        refresh();
    }

    public void setTextColor(int color) {
        textStyle.setTextColor(color);
        textColor = color;
        textPaint.setColor(textColor);
        // setColor overwrites the alpha, so textAlpha is applied again.
        textPaint.setAlpha(textAlpha);
        refresh();
    }

    @Override
    public Editable replace(int start, int end, CharSequence tb, int tbstart, int tbend) {
        // The source range is copied as a String, so any spans on tb are not kept.
        text.replace(start, end, String.valueOf(tb.subSequence(tbstart, tbend)));
        markDirty();
        refresh();
        notifyEmptyState();
        return this;
    }

    public void setTextColorPosition(int textColorPosition) {
        this.textColorPosition = textColorPosition;
    }

    @Override
    public Editable replace(int start, int end, CharSequence tb) {
        text.replace(start, end, String.valueOf(tb));
        markDirty();
        refresh();
        notifyEmptyState();
        return this;
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return text.subSequence(start, end);
    }

    public void setTextCustomColor(boolean textCustomColor) {
        this.textCustomColor = textCustomColor;
    }

    public void setTouchListener(Listener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    protected int getMaxSize() {
        return -1;
    }

    /**
     * Loads the typeface, then measures the widest character in the new font against the stored
     * DEFAULT minimum. If the new font is narrower, the minimum drops to its width.
     */
    public void setFontPath(String position, boolean download) {
        downloadPath = download;
        textStyle.setFontPath(position);
        fontPath = position;
        Typeface typeface;
        if (download) {
            typeface = loadFileTypeface(position);
        } else {
            typeface = loadAssetTypeface(position);
        }
        textPaint.setTypeface(typeface);
        borderPaint.setTypeface(typeface);
        String content = text.toString();
        updateMinLineWidth(content);
        // This measurement uses the new typeface, which is already set on textPaint.
        int maxWidth = CutoutUtils.measureMaxCharWidth(content, textPaint);
        if (maxWidth < minLineWidth) {
            minLineWidth = maxWidth;
        }
        // With minimum 20, a new widest of 26 and 5 characters, this gives (26 - 20) × 5 = 30. A
        // narrower font gives 0 after the minimum is lowered.
        widthPadding = (maxWidth - minLineWidth) * content.length();
        markDirty();
        refresh();
    }

    /**
     * Line spacing changes the height, so the label is marked dirty before the redraw.
     */
    public void setLineSpacing2(float lineSpacing) {
        textStyle.setLineSpacing(lineSpacing);
        this.lineSpacing = lineSpacing;
        markDirty();
        refresh();
    }

    /**
     * Writes the alpha into the held style and textPaint. textColor is left as it was, and
     * setTextColor reapplies this alpha after each color change.
     */
    public void setTextAlpha(int textAlpha) {
        textStyle.setTextAlpha(textAlpha);
        this.textAlpha = textAlpha;
        textStyle.setTextAlpha(textAlpha);
        textPaint.setAlpha(this.textAlpha);
        refresh();
    }
}
