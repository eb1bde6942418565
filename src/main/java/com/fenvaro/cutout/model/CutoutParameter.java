/*
 * Bundles the settings for one cutout job and can be passed through a Parcel. The settings are two
 * lists of CutoutData, display flags, numbers for color, stroke, shadow and transform, and the
 * saved AI screen state. The lists are written with writeTypedList and rebuilt with
 * CutoutData.CREATOR, so each entry follows CutoutData's own Parcel format. writeToParcel and the
 * Parcel constructor mirror each other field for field. mask, inverted and showBorder are not
 * written, so a rebuilt copy has a null mask and both flags false. The list setters copy into
 * lists this object owns and ignore null or empty input.
 */
package com.fenvaro.cutout.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import mask.CutoutMask;

public class CutoutParameter implements Parcelable {
    /**
     * Owned list: setters copy into it instead of keeping the caller's list, while the Parcel
     * constructor replaces it with a newly created list.
     */
    private List<CutoutData> cutoutList = new ArrayList<>();
    private List<CutoutData> presetCutouts = new ArrayList<>();
    /**
     * Not written to the Parcel, so a copy rebuilt from one has a null mask.
     */
    private CutoutMask mask;
    private boolean removeBackground;
    private String title;
    private int maskIndex;
    private int blendMode;
    private int quality;
    private float threshold;
    /**
     * Default color until setColor is called; it is parceled like the other fields.
     */
    private int color = 0xFF0000FF;
    private float strokeWidth = 0.0f;
    private boolean filled = false;
    /**
     * blurRadius, antiAlias, flipped and smoothness have no setters here, so their values change
     * only when read from a Parcel.
     */
    private int blurRadius = 30;
    private boolean antiAlias = false;
    private boolean visible = true;
    private float scale = 0f;
    private float offset = 0.0f;
    private float rotation = 0f;
    private float alpha = 0f;
    private boolean flipped = false;
    private int smoothness = 25;
    private int padding;
    private boolean smoothEdges = true;
    private int mode = 0;
    private boolean shadow = false;
    private int shadowRadius = 0;
    private int shadowColor = 0;
    /**
     * inverted and showBorder are not parceled, so a rebuilt copy has both false.
     */
    private boolean inverted;
    private boolean showBorder = false;
    // The AI cutout screen's state of the strokes, kept so the cutout can be edited again: the box
    // the strokes covered, their state and count, whether the AI cutout was in use, and more.
    private float cropLeft;
    private float cropTop;
    private float cropRight;
    private float cropBottom;
    private int cutoutState;
    private boolean useAi;
    private int saveType;
    private boolean toastEnabled;
    private int appliedCount;
    private int shapeTitlePosition;
    public CutoutParameter(){
    }

    /**
     * Reads in exactly the order writeToParcel writes, so the two must change together.
     */
    protected CutoutParameter(Parcel in) {
        removeBackground = in.readByte() != 0;
        title = in.readString();
        maskIndex = in.readInt();
        blendMode = in.readInt();
        quality = in.readInt();
        threshold = in.readFloat();
        // Each entry is rebuilt through CutoutData.CREATOR, so CutoutData's Parcel rules apply per
        // entry; the two lists must also keep their written order.
        cutoutList=in.createTypedArrayList(CutoutData.CREATOR);
        presetCutouts=in.createTypedArrayList(CutoutData.CREATOR);
        color=in.readInt();
        strokeWidth=in.readFloat();
        filled=in.readByte() != 0;
        blurRadius=in.readInt();
        antiAlias=in.readByte() != 0;
        visible=in.readByte() != 0;
        scale=in.readFloat();
        offset=in.readFloat();
        rotation=in.readFloat();
        alpha=in.readFloat();
        flipped=in.readByte() != 0;
        smoothness=in.readInt();
        padding=in.readInt();
        smoothEdges=in.readByte() != 0;
        mode=in.readInt();
        shadow=in.readByte() != 0;
        shadowRadius=in.readInt();
        shadowColor=in.readInt();
        // The saved AI screen state is read last, matching its place at the end of writeToParcel.
        cropLeft=in.readFloat();
        cropTop=in.readFloat();
        cropRight=in.readFloat();
        cropBottom=in.readFloat();
        cutoutState=in.readInt();
        useAi=in.readByte() != 0;
        saveType=in.readInt();
        toastEnabled=in.readByte() != 0;
        appliedCount=in.readInt();
        shapeTitlePosition=in.readInt();
    }

    public static final Creator<CutoutParameter> CREATOR = new Creator<CutoutParameter>() {
        @Override
        public CutoutParameter createFromParcel(Parcel in) {
            return new CutoutParameter(in);
        }

        @Override
        public CutoutParameter[] newArray(int size) {
            return new CutoutParameter[size];
        }
    };

    /**
     * Copies the entries into the owned list, replacing the old ones. A null or empty argument is
     * ignored: passing an empty list while three entries are held keeps all three. To empty the
     * list, clear the one returned by getPresetCutouts().
     */
    public void setPresetCutouts(List<CutoutData> presetCutouts) {
        if(presetCutouts!=null&&presetCutouts.size()>0){
            this.presetCutouts.clear();
            this.presetCutouts.addAll(presetCutouts);
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setSmoothEdges(boolean smoothEdges) {
        this.smoothEdges = smoothEdges;
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    public void setMaskIndex(int maskIndex) {
        this.maskIndex = maskIndex;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    /**
     * Same copy-and-replace rule as setPresetCutouts: null or empty input keeps the current
     * entries.
     */
    public void setCutoutList(List<CutoutData> cutoutList) {
        if(cutoutList!=null&&cutoutList.size()>0){
            this.cutoutList.clear();
            this.cutoutList.addAll(cutoutList);
        }
    }

    public void setOffset(float offset) {
        this.offset = offset;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public void setMask(CutoutMask mask) {
        this.mask = mask;
    }

    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public float getRotation() {
        return rotation;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    /**
     * Returns the owned list itself, so changes made through it are parceled with this object.
     */
    public List<CutoutData> getPresetCutouts() {
        return presetCutouts;
    }

    public void setBlendMode(int blendMode) {
        this.blendMode = blendMode;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public int getMode() {
        return mode;
    }

    public void setRemoveBackground(boolean removeBackground) {
        this.removeBackground = removeBackground;
    }

    public String getTitle() {
        return title;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float getScale() {
        return scale;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getMaskIndex() {
        return maskIndex;
    }

    /**
     * Returns the live list; edits through it affect what writeToParcel writes.
     */
    public List<CutoutData> getCutoutList() {
        return cutoutList;
    }

    public float getOffset() {
        return offset;
    }

    public int getPadding() {
        return padding;
    }

    public CutoutMask getMask() {
        return mask;
    }

    public int getShadowRadius() {
        return shadowRadius;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public int getBlendMode() {
        return blendMode;
    }

    public float getAlpha() {
        return alpha;
    }

    public boolean isShadow() {
        return shadow;
    }

    public boolean isInverted() {
        return inverted;
    }

    public boolean isSmoothEdges() {
        return smoothEdges;
    }

    public boolean isShowBorder() {
        return showBorder;
    }

    public boolean isRemoveBackground() {
        return removeBackground;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order of writes here defines the Parcel format that the Parcel constructor reads
        // back.
        parcel.writeByte((byte) (removeBackground ? 1 : 0));
        // writeString accepts a null title, and readString gives null back for it.
        parcel.writeString(title);
        parcel.writeInt(maskIndex);
        parcel.writeInt(blendMode);
        parcel.writeInt(quality);
        parcel.writeFloat(threshold);
        // writeTypedList calls each CutoutData's writeToParcel in list order.
        parcel.writeTypedList(cutoutList);
        parcel.writeTypedList(presetCutouts);
        parcel.writeInt(color);
        parcel.writeFloat(strokeWidth);
        parcel.writeByte((byte) (filled ? 1 : 0));
        parcel.writeInt(blurRadius);
        parcel.writeByte((byte) (antiAlias ? 1 : 0));
        parcel.writeByte((byte) (visible ? 1 : 0));
        parcel.writeFloat(scale);
        parcel.writeFloat(offset);
        parcel.writeFloat(rotation);
        parcel.writeFloat(alpha);
        parcel.writeByte((byte) (flipped ? 1 : 0));
        parcel.writeInt(smoothness);
        parcel.writeInt(padding);
        parcel.writeByte((byte) (smoothEdges ? 1 : 0));
        parcel.writeInt(mode);
        parcel.writeByte((byte) (shadow ? 1 : 0));
        parcel.writeInt(shadowRadius);
        parcel.writeInt(shadowColor);
        // The crop box and the rest of the AI screen state come last; a new field belongs after
        // shapeTitlePosition here and at the end of the Parcel constructor.
        parcel.writeFloat(cropLeft);
        parcel.writeFloat(cropTop);
        parcel.writeFloat(cropRight);
        parcel.writeFloat(cropBottom);
        parcel.writeInt(cutoutState);
        parcel.writeByte((byte) (useAi ? 1 : 0));
        parcel.writeInt(saveType);
        parcel.writeByte((byte) (toastEnabled ? 1 : 0));
        parcel.writeInt(appliedCount);
        parcel.writeInt(shapeTitlePosition);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }


    public float getCropLeft() {
        return cropLeft;
    }

    public void setCropLeft(float cropLeft) {
        this.cropLeft = cropLeft;
    }

    public float getCropTop() {
        return cropTop;
    }

    public void setCropTop(float cropTop) {
        this.cropTop = cropTop;
    }

    public float getCropRight() {
        return cropRight;
    }

    public void setCropRight(float cropRight) {
        this.cropRight = cropRight;
    }

    public float getCropBottom() {
        return cropBottom;
    }

    public void setCropBottom(float cropBottom) {
        this.cropBottom = cropBottom;
    }

    public int getCutoutState() {
        return cutoutState;
    }

    public void setCutoutState(int cutoutState) {
        this.cutoutState = cutoutState;
    }

    public boolean isUseAi() {
        return useAi;
    }

    public void setUseAi(boolean useAi) {
        this.useAi = useAi;
    }

    public int getSaveType() {
        return saveType;
    }

    public void setSaveType(int saveType) {
        this.saveType = saveType;
    }

    public boolean isToastEnabled() {
        return toastEnabled;
    }

    public void setToastEnabled(boolean toastEnabled) {
        this.toastEnabled = toastEnabled;
    }

    public int getAppliedCount() {
        return appliedCount;
    }

    public void setAppliedCount(int appliedCount) {
        this.appliedCount = appliedCount;
    }

    public int getShapeTitlePosition() {
        return shapeTitlePosition;
    }

    public void setShapeTitlePosition(int shapeTitlePosition) {
        this.shapeTitlePosition = shapeTitlePosition;
    }
}
