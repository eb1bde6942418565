package background;

import app.cutout.listener.CutoutListener;

/**
 * The background choice AiCutoutLibraryActivity was started with, handed on with the saved
 * cutout. When the cutout was started from the background editor (fromBackground), that editor
 * is started for a result.
 */
public class BackgroundData implements CutoutListener {
    private final String shopFileName;
    private final String backgroundTitle;
    private final int stencilPosition;
    private final float ratio;
    private final boolean showBackgroundFragment;
    private final boolean defaultSetBackground;
    private final boolean hideEdge;
    private final boolean fromBackground;

    // immediatelyBackground goes to the cutout dialog, not through this listener.
    public BackgroundData(String shopFileName, String backgroundTitle, int stencilPosition, float ratio,
                          boolean showBackgroundFragment, boolean defaultSetBackground, boolean hideEdge,
                          boolean immediatelyBackground, boolean fromBackground) {
        this.shopFileName = shopFileName;
        this.backgroundTitle = backgroundTitle;
        this.stencilPosition = stencilPosition;
        this.ratio = ratio;
        this.showBackgroundFragment = showBackgroundFragment;
        this.defaultSetBackground = defaultSetBackground;
        this.hideEdge = hideEdge;
        this.fromBackground = fromBackground;
    }

    @Override
    public boolean isHideEdge() {
        return hideEdge;
    }

    @Override
    public String getShopFileName() {
        return shopFileName;
    }

    @Override
    public String getBackgroundTitle() {
        return backgroundTitle;
    }

    @Override
    public boolean isShowBackgroundFragment() {
        return showBackgroundFragment;
    }

    @Override
    public int getStencilPosition() {
        return stencilPosition;
    }

    @Override
    public boolean isDefaultSetBackground() {
        return defaultSetBackground;
    }

    @Override
    public float getBackgroundRadio() {
        return ratio;
    }

    @Override
    public boolean isStartForResult() {
        return fromBackground;
    }
}
