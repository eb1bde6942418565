/*
 * Holds one cutout's settings and can be passed through a Parcel. The settings are two Paths plus
 * angle, offsets, feather, brush size, color, corner radius, spacing, start and end angles, weight
 * and mode. writeToParcel and the Parcel constructor handle the same fields in the same order and
 * types. cutoutPath, outlinePath, radius and strokeWidth are not written, so a copy built by
 * CREATOR gets new empty Paths, radius 9 and strokeWidth 0. The Path getters return the live
 * objects.
 */
package com.fenvaro.cutout.model;

import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;

public class CutoutData implements Parcelable {
    private int type;
    /**
     * Public as well as reachable by setters; getters hand out this live Path, so a caller's edits
     * change this object's shape.
     */
    public Path cutoutPath = new Path();
    public Path outlinePath = new Path();
    private float angle;
    private boolean enabled = false;
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;
    private float feather = 0.0f;
    private float brushSize = 0f;
    private int color;
    private int mode = 0;
    /**
     * Default 9 is also what a copy from the Parcel gets, since radius is not written.
     */
    private float radius = 9f;
    private float cornerRadius;
    private float spacing;
    private float startAngle;
    private float endAngle;
    private float weight;
    private float strokeWidth;
    public CutoutData() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added to one must be
     * added at the same spot in the other, or every later value is read from the wrong bytes.
     */
    protected CutoutData(Parcel in) {
        type = in.readInt();
        angle = in.readFloat();
        // The boolean travels as a byte: 1 for true, 0 for false, and any non-zero byte reads back
        // as true.
        enabled = in.readByte() != 0;
        offsetX = in.readFloat();
        offsetY = in.readFloat();
        feather = in.readFloat();
        brushSize=in.readFloat();
        color=in.readInt();
        cornerRadius=in.readFloat();
        spacing=in.readFloat();
        startAngle=in.readFloat();
        endAngle=in.readFloat();
        weight=in.readFloat();
        mode=in.readInt();
    }

    /**
     * Parcel readers use this to rebuild instances, including CutoutParameter when it reads its
     * lists.
     */
    public static final Creator<CutoutData> CREATOR = new Creator<CutoutData>() {
        @Override
        public CutoutData createFromParcel(Parcel in) {
            return new CutoutData(in);
        }

        @Override
        public CutoutData[] newArray(int size) {
            return new CutoutData[size];
        }
    };

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    public void setEndAngle(float endAngle) {
        this.endAngle = endAngle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setBrushSize(float brushSize) {
        this.brushSize = brushSize;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public Path getOutlinePath() {
        return outlinePath;
    }

    public float getRadius() {
        return radius;
    }

    public Path getCutoutPath() {
        return cutoutPath;
    }

    public int getColor() {
        return color;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public float getSpacing() {
        return spacing;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public float getEndAngle() {
        return endAngle;
    }

    public float getAngle() {
        return angle;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setFeather(float feather) {
        this.feather = feather;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setOutlinePath(Path outlinePath) {
        this.outlinePath = outlinePath;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setCutoutPath(Path cutoutPath) {
        this.cutoutPath = cutoutPath;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    @Override
    public int describeContents() {
        // 0 means the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Write order here is the Parcel format; type comes first, and mode comes last after
        // weight.
        parcel.writeInt(type);
        parcel.writeFloat(angle);
        parcel.writeByte((byte) (enabled ? 1 : 0));
        parcel.writeFloat(offsetX);
        parcel.writeFloat(offsetY);
        parcel.writeFloat(feather);
        parcel.writeFloat(brushSize);
        parcel.writeInt(color);
        parcel.writeFloat(cornerRadius);
        parcel.writeFloat(spacing);
        parcel.writeFloat(startAngle);
        parcel.writeFloat(endAngle);
        parcel.writeFloat(weight);
        parcel.writeInt(mode);
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }
}
