/*
 * Pairs a title string resource with a category type, and builds the fixed list of shop
 * categories.
 */
package app.editor.cutout;

import java.util.ArrayList;
import java.util.List;

import photoeditor.plus.nuts.R;

public class ShopCategory {

    private int nameRes;
    private CategoryType type;

    public ShopCategory(int nameRes, CategoryType type) {
        this.nameRes = nameRes;
        this.type = type;
    }

    /**
     * List order is poster, cutout, filmstrip, background, sticker, which differs from the enum's
     * declaration order, so a list position is not the same as the type's ordinal().
     */
    public static List<ShopCategory> createCategories() {
        List<ShopCategory> list = new ArrayList<>();
        list.add(new ShopCategory(R.string.editor_poster, CategoryType.poster));

        list.add(new ShopCategory(R.string.key_eraser_eraser, CategoryType.cutout));
        list.add(new ShopCategory(R.string.intl_function_name_filmstrip, CategoryType.filmstrip));
        list.add(new ShopCategory(R.string.store_background, CategoryType.background));
        list.add(new ShopCategory(R.string.sticker_text, CategoryType.sticker));
        return list;
    }

    public int getNameRes() {
        return nameRes;
    }

    public CategoryType getType() {
        return type;
    }

    public enum CategoryType {

        cutout,
        poster,
        background,
        filmstrip,
        sticker
    }
}
