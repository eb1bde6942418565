package model;

import java.util.ArrayList;
import java.util.List;

import photoeditor.plus.nuts.R;

/**
 * The poster groups of the home shop's poster strip: the hot posters, then one group per number
 * of photos a poster collage holds (group name "posterCollage" + image size).
 */
public class PosterGroups {
    private final int nameRes;
    private final int imageSize;
    private final PosterGroupListener listener;

    public PosterGroups(int nameRes, int imageSize, PosterGroupListener listener) {
        this.nameRes = nameRes;
        this.imageSize = imageSize;
        this.listener = listener;
    }

    /**
     * A new list on every call, in strip order.
     */
    public static List<PosterGroups> getGroups() {
        List<PosterGroups> list = new ArrayList<>();
        list.add(new PosterGroups(R.string.cloud_tag_hot, 0, PosterGroupListener.hot));
        for (int size = 2; size <= 9; size++) {
            list.add(new PosterGroups(R.string.shop_group_photo_count, size, PosterGroupListener.collage));
        }
        return list;
    }

    public int getNameRes() {
        return nameRes;
    }

    public int getImageSize() {
        return imageSize;
    }

    public PosterGroupListener getListener() {
        return listener;
    }

    public enum PosterGroupListener {
        hot,
        collage
    }
}
