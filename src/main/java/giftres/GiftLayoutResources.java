package giftres;

import photoeditor.plus.nuts.R;

/**
 * The gift switch a toolbar shows as a menu item's view.
 */
public final class GiftLayoutResources {

    public static final int toolbarGiftItem = R.layout.toolbar_gift_item;
}
