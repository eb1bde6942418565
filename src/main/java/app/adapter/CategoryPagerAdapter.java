/*
 * Supplies one StickerDetailFragment page per StickerGroup, created from the group's name. setTabs
 * swaps the list and notifies the pager. getItemPosition answers POSITION_NONE for these
 * fragments, so each change drops the pages and rebuilds them rather than keeping them. Page
 * titles come from group names, and item ids from group ids, which FragmentPagerAdapter uses to
 * tag its fragments.
 */
package app.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fenvaro.cutoutbackgroud.fragment.StickerDetailFragment;

import entity.StickerGroup;

import java.util.List;

public class CategoryPagerAdapter extends FragmentPagerAdapter {

    private List<StickerGroup> tabs;

    public CategoryPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        if (tabs != null)  return  tabs.size();
        return 0;
    }

    @Override
    public int getItemPosition(Object object) {
        if (object instanceof StickerDetailFragment) {
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (tabs != null) {
            return  tabs.get(position).getName();
        }

        return super.getPageTitle(position);
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null when there are no tabs or the position is out of range.
        if (tabs != null && position >= 0 & position < tabs.size()) {
            Fragment fragment = StickerDetailFragment.newInstance(tabs.get(position).getName());
            return fragment;
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        if (tabs != null) {
            return tabs.get(position).getId();
        }
        return super.getItemId(position);
    }

    public void setTabs(List<StickerGroup> tabs) {
        // The caller's list is kept by reference, not copied.
        this.tabs = tabs;
        notifyDataSetChanged();
    }
}
