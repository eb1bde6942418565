/*
 * Holds the settings of one icon image placed on a layout: the icon, its alignment, a rotation,
 * three margins and an extra special string. serialize writes all seven as a single JSON object,
 * so the writer passed in must be where a value may start, such as inside an array or after a
 * name. The constructor sets every field and nothing here changes them afterwards.
 */
package splicing;

import android.util.JsonWriter;

import task.ResultTask;

public class ImageIconItem implements ResultTask<Void> {
    private String imageIcon;
    private String imageAlign;
    /**
     * Written by serialize under ImageCoverRotate, but no getter exposes it.
     */
    private int imageCoverRotate;
    private float marginLeft;
    private float marginRight;
    private float marginTop;

    private String special;

    public ImageIconItem(String imageIcon , String imageAlign , int imageCoverRotate , float marginLeft , float marginRight , float marginTop , String special) {
        this.imageIcon = imageIcon;
        this.imageAlign = imageAlign;
        this.imageCoverRotate = imageCoverRotate;
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
        this.marginTop = marginTop;
        this.special = special;
    }

    public String getImageAlign() {
        return imageAlign;
    }

    public String getImageIcon() {
        return imageIcon;
    }

    public float getMarginLeft() {
        return marginLeft;
    }

    public float getMarginRight() {
        return marginRight;
    }

    public float getMarginTop() {
        return marginTop;
    }

    public String getSpecial() {
        return special;
    }

    @Override
    public void serialize(JsonWriter writer) {
        // Float margins widen to double when written, so 0.1f appears as 0.10000000149011612; a
        // NaN or infinite margin makes a non-lenient JsonWriter throw IllegalArgumentException.
        try {
            writer.beginObject();
            writer.name("ImageIcon");
            writer.value(imageIcon);
            writer.name("ImageAlign");
            writer.value(imageAlign);
            writer.name("ImageCoverRotate");
            writer.value(imageCoverRotate);
            writer.name("MarginLeft");
            writer.value(marginLeft);
            writer.name("MarginRight");
            writer.value(marginRight);
            writer.name("MarginTop");
            writer.value(marginTop);
            writer.name("Special");
            writer.value(special);
            writer.endObject();
        } catch (Throwable e) {
            // rethrow never returns, so this throw statement only gives the catch block a way to
            // end; the exception that reaches the caller is the original one.
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
