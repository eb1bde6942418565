/*
 * Defines the fixed catalogue of cutout sticker groups that the shop lists. Each group pairs a
 * label string resource, a StickerStyle constant, a group name and a free flag. getGroups builds a
 * fresh list on each call, always in the same order. Callers such as
 * StickerShopFragment.onItemChanged look a group up by adapter position, so that order has to stay
 * in step with the adapter's rows.
 */
package app.editor.cutout;

import androidx.annotation.StringRes;

import java.util.ArrayList;
import java.util.List;

import photoeditor.plus.nuts.R;

public class StickerGroup {
    @StringRes
    private int nameRes;
    private StickerStyle style;
    private String groupName;
    private boolean isFree;
    private String title;

    /**
     * Holds the twelve group names in the same order as getGroups after its first "hot" entry.
     * Each instance carries its own copy of the array.
     */
    public String[] styleNames = new String[]{
            "Poster","Neon","Sky","Pip","Drip","Travel","Taste","Cute","Shiny","Scenery","Paper","Texture"
    };

    public StickerGroup(int nameRes, StickerGroup.StickerStyle style, String groupName, boolean isFree) {
        this.nameRes = nameRes;
        this.style = style;
        this.groupName = groupName;
        this.isFree = isFree;
    }

    /**
     * Returns thirteen groups: index 0 is "hot", followed by the twelve named ones. For example,
     * position 9 resolves to Shiny.
     */
    public static List<StickerGroup> getGroups() {
        List<StickerGroup> list = new ArrayList<>();

        // The hot group is the only one with an empty group name.
        list.add(new StickerGroup(R.string.cloud_tag_hot, StickerGroup.StickerStyle.hot, "",
                true));
        list.add(new StickerGroup(R.string.background_poster, StickerGroup.StickerStyle.poster,
                "Poster", true));

        list.add(new StickerGroup(R.string.background_neon, StickerGroup.StickerStyle.neon,
                "Neon", true));

        list.add(new StickerGroup(R.string.background_sky,
                StickerGroup.StickerStyle.sky, "Sky", true));

        list.add(new StickerGroup(R.string.background_pip,
                StickerGroup.StickerStyle.pip, "Pip", true));

        list.add(new StickerGroup(R.string.background_drip,
                StickerGroup.StickerStyle.dripping, "Drip", true));
        list.add(new StickerGroup(R.string.background_travel, StickerGroup.StickerStyle.travel,
                "Travel", true));

        list.add(new StickerGroup(R.string.background_taste,
                StickerGroup.StickerStyle.taste, "Taste", true));

        // Cute and the four groups after it are built with isFree false; the eight groups above
        // are free.
        list.add(new StickerGroup(R.string.background_cute, StickerGroup.StickerStyle.cute,
                "Cute", false));

        list.add(new StickerGroup(R.string.background_shiny,
                StickerGroup.StickerStyle.shiny, "Shiny", false));
        // The view style is paired with the name "Scenery", not a matching word.
        list.add(new StickerGroup(R.string.background_scenery, StickerGroup.StickerStyle.view,
                "Scenery", false));

        list.add(new StickerGroup(R.string.background_paper, StickerGroup.StickerStyle.paper,
                "Paper", false));

        list.add(new StickerGroup(R.string.background_texture, StickerGroup.StickerStyle.texture,
                "Texture", false));

        return list;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getTitle() {
        return title;
    }

    public int getNameRes() {
        return nameRes;
    }

    public StickerGroup.StickerStyle getStyle() {
        return style;
    }

    public boolean isFree() {
        return isFree;
    }

    /**
     * Constants follow the getGroups order. dripping pairs with "Drip" and view with "Scenery".
     */
    public enum StickerStyle {
        hot,
        poster,
        neon,
        sky,
        pip,
        dripping,
        travel,
        taste,
        cute,
        shiny,
        view,
        paper,
        texture,
    }
}
