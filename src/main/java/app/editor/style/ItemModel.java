package app.editor.style;

import entity.ImageItem2;
import entity.VideoItem2;

/**
 * One entry of the shop's mixed "hot" list: a stencil (type 0) or a background image (type 1).
 */
public class ItemModel {
    private int type;
    private VideoItem2 videoItem;
    private ImageItem2 imageItem;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public VideoItem2 getVideoItem() {
        return videoItem;
    }

    public void setVideoItem(VideoItem2 videoItem) {
        this.videoItem = videoItem;
    }

    public ImageItem2 getImageItem() {
        return imageItem;
    }

    public void setImageItem(ImageItem2 imageItem) {
        this.imageItem = imageItem;
    }
}
