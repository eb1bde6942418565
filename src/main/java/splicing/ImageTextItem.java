/*
 * Describes one text element drawn over an image: content, alignment, color, font, size limits,
 * margins, position alignment, id, content type and a special string. serialize writes all fifteen
 * fields as one JSON object. Only the content and the change flag have setters, so a later
 * serialize call reflects those edits and nothing else. Like the other items in this package, it
 * passes writer exceptions on unchanged through the rethrow helper.
 */
package splicing;

import android.util.JsonWriter;

import task.ResultTask;

public class ImageTextItem implements ResultTask<Void> {

    private String imageContent;

    private String imageTextAlign;

    private String imageTextColor;

    private float imageTextSize;

    private boolean isImageChange;

    private String imageTextFont;

    private float imageTextHeight;

    private float imageTextMaxWidth;

    private int imageTextLong;

    private float imageTextMarginLeft;
    private float imageTextMarginTop;

    private String imageTextPositionAlign;

    private int imageTextId;
    private int imageTextContentType;

    private String imageTextSpecial;

    /**
     * Arguments go by this order, where maxWidth comes before height; serialize writes
     * ImageTextHeight before ImageTextMaxWidth, so the JSON order is not a guide to this
     * signature.
     */
    public ImageTextItem(int imageTextId,String imageContent , String imageTextAlign , String imageTextColor , float imageTextSize , boolean isImageChange ,
                         String imageTextFont , float imageTextMaxWidth , float imageTextHeight , int imageTextLong , float imageTextMarginLeft ,
                         float imageTextMarginTop , String imageTextPositionAlign ,int imageTextContentType , String imageTextSpecial) {
        this.imageTextId = imageTextId;
        this.imageContent = imageContent;
        this.imageTextAlign = imageTextAlign;
        this.imageTextColor = imageTextColor;
        this.imageTextSize = imageTextSize;
        this.isImageChange = isImageChange;
        this.imageTextFont = imageTextFont;
        this.imageTextMaxWidth = imageTextMaxWidth;
        this.imageTextHeight = imageTextHeight;
        this.imageTextLong = imageTextLong;
        this.imageTextMarginLeft = imageTextMarginLeft;
        this.imageTextMarginTop = imageTextMarginTop;
        this.imageTextPositionAlign = imageTextPositionAlign;
        this.imageTextContentType = imageTextContentType;
        this.imageTextSpecial = imageTextSpecial;
    }

    public boolean isImageChange() {
        return isImageChange;
    }

    /**
     * Together with setImageContent, this is the only way to change the item after construction.
     */
    public void setImageChange(boolean imageChange) {
        isImageChange = imageChange;
    }

    public void setImageContent(String imageContent) {
        this.imageContent = imageContent;
    }



    public String getImageContent() {
        return imageContent;
    }

    public String getImageTextAlign() {
        return imageTextAlign;
    }

    public String getImageTextColor() {
        return imageTextColor;
    }

    public int getImageTextContentType() {
        return imageTextContentType;
    }

    public String getImageTextFont() {
        return imageTextFont;
    }

    public float getImageTextHeight() {
        return imageTextHeight;
    }

    public int getImageTextId() {
        return imageTextId;
    }

    public int getImageTextLong() {
        return imageTextLong;
    }

    public float getImageTextMarginLeft() {
        return imageTextMarginLeft;
    }

    public float getImageTextMarginTop() {
        return imageTextMarginTop;
    }

    public float getImageTextMaxWidth() {
        return imageTextMaxWidth;
    }

    public String getImageTextPositionAlign() {
        return imageTextPositionAlign;
    }

    public float getImageTextSize() {
        return imageTextSize;
    }

    public String getImageTextSpecial() {
        return imageTextSpecial;
    }

    @Override
    public void serialize(JsonWriter writer) {
        try {
            // Keys are written in a fixed order, and each value call follows its name call;
            // dropping one of the pair leaves the writer in a state where the next name call
            // throws.
            writer.beginObject();

            writer.name("ImageContent");
            writer.value(imageContent);

            writer.name("ImageTextAlign");
            writer.value(imageTextAlign);

            writer.name("ImageTextColor");
            writer.value(imageTextColor);

            writer.name("ImageTextSize");
            // A float widens to double here, so 12.5f is written as 12.5, but 0.1f would be
            // written as 0.10000000149011612.
            writer.value(imageTextSize);

            writer.name("IsImageChange");
            // Written as a JSON boolean, not as a string.
            writer.value(isImageChange);

            writer.name("ImageTextFont");
            writer.value(imageTextFont);

            writer.name("ImageTextHeight");
            writer.value(imageTextHeight);

            writer.name("ImageTextLong");
            writer.value(imageTextLong);

            writer.name("ImageTextMaxWidth");
            writer.value(imageTextMaxWidth);

            writer.name("ImageTextMarginLeft");
            writer.value(imageTextMarginLeft);

            writer.name("ImageTextMarginTop");
            writer.value(imageTextMarginTop);

            writer.name("ImageTextPositionAlign");
            writer.value(imageTextPositionAlign);

            // This key starts with a lowercase letter, unlike the others in this object, so a
            // reader must look up imageTextId exactly as written here.
            writer.name("imageTextId");
            writer.value(imageTextId);

            writer.name("ImageTextContentType");
            writer.value(imageTextContentType);

            writer.name("ImageTextSpecial");
            // A null string field is written by JsonWriter as JSON null, so the key is still
            // present.
            writer.value(imageTextSpecial);


            writer.endObject();
        } catch (Throwable e) {
            // The original exception, including a checked IOException from the writer, reaches the
            // caller unchanged.
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
