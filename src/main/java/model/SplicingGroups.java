package model;

import java.util.ArrayList;
import java.util.List;

import photoeditor.plus.nuts.R;

/**
 * The splicing groups of the home shop's splicing strip: one per number of photos a splicing
 * holds (group name "splicingCollage" + image size).
 */
public class SplicingGroups {
    private final int nameRes;
    private final int imageSize;
    private final SplicingGroupListener listener;

    public SplicingGroups(int nameRes, int imageSize, SplicingGroupListener listener) {
        this.nameRes = nameRes;
        this.imageSize = imageSize;
        this.listener = listener;
    }

    /**
     * A new list on every call, in strip order.
     */
    public static List<SplicingGroups> getGroups() {
        List<SplicingGroups> list = new ArrayList<>();
        for (int size = 2; size <= 9; size++) {
            list.add(new SplicingGroups(R.string.shop_group_photo_count, size, SplicingGroupListener.collage));
        }
        return list;
    }

    public int getNameRes() {
        return nameRes;
    }

    public int getImageSize() {
        return imageSize;
    }

    public SplicingGroupListener getListener() {
        return listener;
    }

    public enum SplicingGroupListener {
        collage
    }
}
