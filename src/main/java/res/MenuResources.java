package res;

import photoeditor.plus.nuts.R;

/**
 * The menus of the gallery's detail screens.
 */
public final class MenuResources {

    public static final int menu_detail_favorite = R.menu.menu_detail_favorite;
    public static final int menu_detail_image = R.menu.menu_detail_image;
    public static final int menu_detail_video = R.menu.menu_detail_video;
}
