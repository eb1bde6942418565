/*
 * Models one layout as a sized canvas with background settings and top and bottom heights. It
 * holds three ordered lists: background fragments, text items and path shapes, filled through the
 * add methods. serialize writes everything under a "Layout" key and delegates each list entry to
 * that entry's own serialize. A separate map keyed by runtime class stores items by id through
 * putItem. The getters return the live lists, so a caller adding to them changes what is
 * serialized.
 */
package splicing;

import android.util.JsonWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import task.ResultTask;
import util.SparseMap;

public class SplicingLayout implements ResultTask<Void> {

    private int height;
    private int width;
    private final String layoutType = "SplicingLayout";
    private float bottomHeight;
    private String assetName;
    private String backgroundColor;
    private boolean hasFrame = false;
    private String layoutTag;
    private String backgroundImage;
    private int layoutId;
    private float topHeight;

    /**
     * Creates empty lists and the map up front, so the add methods and serialize work right after
     * construction; the background color starts as white.
     */
    public SplicingLayout(int layoutId) {
        backgroundColor = "#ffffff";
        backgroundImage = "";
        images = new ArrayList();
        texts = new ArrayList();
        paths = new ArrayList();
        this.layoutId = layoutId;

       itemsByType = new HashMap();
    }

    public boolean isHasFrame() {
        return hasFrame;
    }


    /**
     * One SparseMap per exact runtime class; putItem creates a map the first time a class is seen.
     */
    private final HashMap<Class, SparseMap> itemsByType;

    // Stores the item by id in a map kept per item class
    public <V> void putItem(int id , V item) {
        // getClass gives the runtime class, so a SplicingTextItem and a plain SplicingItem with
        // the same id go to different maps; a null item throws NullPointerException here.
        Class cls = item.getClass();
        SparseMap arr = itemsByType.get(cls);
        if(arr == null) {
            arr = new SparseMap();
            itemsByType.put(cls , arr);
        }
        arr.put(id , item);
    }



    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public void setBottomHeight(float bottomHeight) {
        this.bottomHeight = bottomHeight;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public void setLayoutTag(String layoutTag) {
        this.layoutTag = layoutTag;
    }

    public void setTopHeight(float topHeight) {
        this.topHeight = topHeight;
    }

    public void setHasFrame(boolean b) {
         hasFrame = b;
    }

    private List<BackgroundFragment> images;

    public void addImage(BackgroundFragment item) {
        images.add(item);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    private List<SplicingTextItem> texts;

    private final ArrayList<SplicingPathItem> paths;

    public void addPath(SplicingPathItem item) {
        paths.add(item);
    }

    public void addText(SplicingTextItem item) {
        texts.add(item);
    }


    public String getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Relative asset path of the background image, for loading through the asset manager;
     * getAssetUri instead builds a file URI for the asset name.
     */
    public String getBackgroundImagePath() {
        return "editor_splicing/layouts2/" + backgroundImage;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public float getBottomHeight() {
        return bottomHeight;
    }

    public int getId() {
        return layoutId;
    }

    public int getHeight() {
        return height;
    }

    /**
     * assetName is only set through setAssetName, and serialize does not write it.
     */
    public String getAssetUri() {
        return "file:///android_asset/editor_splicing/layouts2/" + assetName;
    }

    public List<BackgroundFragment> getImages() {
        return images;
    }

    public List<SplicingPathItem> getPaths() {
        return paths;
    }

    public List<SplicingTextItem> getTexts() {
        return texts;
    }

    public float getTopHeight() {
        return topHeight;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public void serialize(JsonWriter writer) {
        try {
            // Starts with a name, so the caller must already have an object open; the layout
            // fields then sit in a nested object under "Layout".
            writer.name("Layout");
            writer.beginObject();
            writer.name("Id");
            writer.value(layoutId);

            writer.name("Width");
            writer.value(width);
            writer.name("Height");
            writer.value(height);
            writer.name("BackgroundColor");
            writer.value(backgroundColor);
            writer.name("BackgroundImage");
            writer.value(backgroundImage);

            writer.name("TopHeight");
            writer.value(topHeight);
            writer.name("BottomHeight");
            writer.value(bottomHeight);

            // Each BackgroundFragment writes its own entry. A layout with one text and no paths
            // gives "Text":[{...}] and "PathShape":[], because every array is opened and closed
            // even when empty.
            writer.name("Image");
            writer.beginArray();
            for (BackgroundFragment image : images) {
                image.serialize(writer);
            }
            writer.endArray();

            writer.name("Text");
            writer.beginArray();
            // Each SplicingTextItem opens and closes its own object around the base geometry
            // fields.
            for (SplicingTextItem text : texts) {
                text.serialize(writer);
            }
            writer.endArray();

            writer.name("PathShape");
            writer.beginArray();
            // path
            for (SplicingPathItem pathItem : paths) {
                // Each path writes an object with its Id and its raw path data.
                pathItem.serialize(writer);
            }
            writer.endArray();

            // Closes the object opened under "Layout"; the object around "Layout" stays open for
            // the caller. hasFrame, layoutTag and assetName are not written.
            writer.endObject();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
