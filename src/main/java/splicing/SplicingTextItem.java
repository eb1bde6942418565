/*
 * Adds text styling and content to the placed-item geometry and writes one complete JSON object
 * per text. serialize opens the object, lets SplicingItem.serialize add Id, X, Y, Rotate, Width
 * and Height, then appends eleven text fields and closes the object. SplicingLayout calls this for
 * each entry of its text list. Only the content and the change flag can be altered after
 * construction.
 */
package splicing;

import android.util.JsonWriter;

public class SplicingTextItem extends SplicingItem {

    private final String textType = "SplicingText";

    private int size;
    private String color;
    private String textFont;
    private String timeType;
    private String content;
    private int contentType;
    private int textLong;
    private String align;
    private boolean isEdit;
    private boolean isChange;
    private int maxWidth;

    /**
     * Leaves every text field at zero, false or null and does not set the name.
     */
    public SplicingTextItem() {
    }

    public String getTimeType() {
        return timeType;
    }

    public boolean isChange() {
        return isChange;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setChange(boolean b) {
        isChange = b;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAlign() {
        return align;
    }

    public String getColor() {
        return color;
    }

    public String getContent() {
        return content;
    }

    public int getContentType() {
        return contentType;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getSize() {
        return size;
    }

    public String getTextFont() {
        return textFont;
    }

    public int getTextLong() {
        return textLong;
    }

    @Override
    public void serialize(JsonWriter writer) {
        try {
            // This beginObject is needed because the superclass writes only names and values;
            // without it the first name call throws.
            writer.beginObject();
            // The base fields come first, so every text object starts with Id.
            super.serialize(writer);

            writer.name("Size");
            writer.value(size);
            writer.name("Color");
            writer.value(color);
            writer.name("TextFont");
            writer.value(textFont);

            writer.name("Content");
            writer.value(content);

            // TimeType is written before ContentType, the reverse of the constructor's parameter
            // order.
            writer.name("TimeType");
            writer.value(timeType);

            writer.name("ContentType");
            writer.value(contentType);

            writer.name("TextLong");
            writer.value(textLong);

            writer.name("Align");
            writer.value(align);

            writer.name("IsEdit");
            writer.value(isEdit);

            writer.name("IsChange");
            writer.value(isChange);

            writer.name("MaxWidth");
            writer.value(maxWidth);

            writer.endObject();
        } catch (Throwable e) {
            // The writer's exception, including a checked one, reaches the caller unchanged.
            throw rethrow(e);
        }
    }


    public SplicingTextItem(int itemId , float x , float y , float rotate , float width , float height , int size , String color , String textFont , String content
    , int contentType , String timeType , int textLong , String align , boolean isEdit , boolean isChange , int maxWidth) {
        super(itemId , x , y , rotate , width , height);

        this.size = size;
        this.color = color;
        this.textFont = textFont;
        this.content = content;
        this.contentType = contentType;
        this.timeType = timeType;
        this.textLong = textLong;
        this.align = align;
        this.isEdit = isEdit;
        this.isChange = isChange;
        this.maxWidth = maxWidth;
        // Sets the inherited name to the text type constant; serialize does not write the name.
        this.setName(this.textType);
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
