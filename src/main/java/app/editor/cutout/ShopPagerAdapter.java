/*
 * Feeds a caller-supplied list of fragments to a pager and sends content updates to particular
 * pages by fixed position. Index 0 must hold a PosterFragment, index 1 a
 * ShopCutoutBackgroundFragment and index 2 a SplicingFragment, or the casts in the update methods
 * throw ClassCastException.
 */
package app.editor.cutout;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.welnono.PosterFragment;
import app.welnono.SplicingFragment;
import model.PosterGroups;

import com.fenvaro.cutoutbackgroud.fragment.ShopCutoutBackgroundFragment;

import java.util.List;

public class ShopPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;

    public ShopPagerAdapter(FragmentManager manager, int behavior, List<Fragment> fragments) {
        super(manager, behavior);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // An empty list returns null; getCount is 0 in that case anyway.
        return fragments.isEmpty() ? null : fragments.get(position);
    }

    /**
     * The empty body skips the superclass's removal and state saving, so fragments stay in place
     * when their pages scroll out of range.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    public void updateCutoutBackground(String styleName, boolean isFree, StickerGroup.StickerStyle style) {
        ShopCutoutBackgroundFragment cutoutBackgroundFragment = (ShopCutoutBackgroundFragment) fragments.get(1);
        // The hot style loads with the first flag true and isFree forced to true; other styles
        // pass false and the caller's isFree.
        if (style == StickerGroup.StickerStyle.hot) {
            cutoutBackgroundFragment.loadContent(true, styleName, true);
        } else {
            cutoutBackgroundFragment.loadContent(false, styleName, isFree);
        }
    }

    public void updatePoster(String styleName, int paster, PosterGroups.PosterGroupListener listener) {
        PosterFragment posterFragment = (PosterFragment) fragments.get(0);
        // The hot listener value loads hot content and ignores styleName and paster.
        if (listener == PosterGroups.PosterGroupListener.hot) {
            posterFragment.loadHot();
        } else {
            posterFragment.loadGroup(styleName, paster);
        }
    }

    public void updateSplicing(String styleName, int style) {
        SplicingFragment splicingFragment = (SplicingFragment) fragments.get(2);
        // The third argument is always true here.
        splicingFragment.startDownload(styleName, style, true);
    }

}
