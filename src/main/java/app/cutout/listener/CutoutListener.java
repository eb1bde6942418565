package app.cutout.listener;

/**
 * What the background editor should do with a saved cutout: the background chosen in the shop,
 * how the editor opens, and whether it is started for a result.
 */
public interface CutoutListener {
    boolean isHideEdge();

    String getShopFileName();

    String getBackgroundTitle();

    boolean isShowBackgroundFragment();

    int getStencilPosition();

    boolean isDefaultSetBackground();

    float getBackgroundRadio();

    boolean isStartForResult();
}
