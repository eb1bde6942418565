/*
 * Supplies a ViewPager's pages from ShopGroup entries, where each entry holds its own fragment
 * instance. getItem attaches a new argument bundle with the group's name, request code, intercept
 * size and the adapter-wide style type. FragmentPagerAdapter finds fragments it has already
 * created by getItemId. When setGroups brings different fragments, itemIdBase is raised so that
 * every position gets an id not used before.
 */
package app.adapter;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import app.editor.style.ShopGroup;

public class ShopGroupPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private String styleType;
    private List<ShopGroup> groups = new ArrayList<>();
    private long itemIdBase = 0;

    public ShopGroupPagerAdapter(FragmentManager fm, Context context, List<ShopGroup> groups, String styleType) {
        super(fm);
        this.context = context;
        this.styleType = styleType;
        if (groups != null) {
            this.groups.clear();
            this.groups.addAll(groups);
        }
    }

    public void setGroups(List<ShopGroup> groups) {
        if (groups != null) {
            // For example, with 3 groups and base 0 the ids are 0 to 2. Replacing them with other
            // fragments makes the base 3, so the ids become 3, 4 and so on. The same fragment
            // instances in the same order keep their ids.
            if (!sameFragments(groups)) {
                itemIdBase += this.groups.size();
            }
            this.groups.clear();
            this.groups.addAll(groups);

            notifyDataSetChanged();
        }
    }

    @Override
    public Fragment getItem(int position) {
        ShopGroup shopGroup = groups.get(position);
        // The group's existing fragment is returned, and its arguments are replaced by a new
        // bundle on each call.
        Fragment fragment = shopGroup.getFragment();
        Bundle args = new Bundle();
        args.putString("key_group_name", shopGroup.getName());
        args.putInt("key_shop_request_code", shopGroup.getRequestCode());
        args.putString("key_shop_style_type", styleType);
        args.putInt("key_intercept_Size", shopGroup.getInterceptSize());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public long getItemId(int position) {
        return itemIdBase + position;
    }

    @Override
    public int getItemPosition(Object object) {
        // Fragments are matched by identity. A fragment no longer in the list returns
        // POSITION_NONE, so the pager drops it after notifyDataSetChanged.
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getFragment() == object) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    /**
     * Lists are the same only if they have equal size and hold the same fragment instances in the
     * same order.
     */
    private boolean sameFragments(List<ShopGroup> other) {
        if (other.size() != groups.size()) {
            return false;
        }
        for (int i = 0; i < other.size(); i++) {
            if (other.get(i).getFragment() != groups.get(i).getFragment()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getCount() {
        if (groups != null && groups.size() > 0) {
            return groups.size();
        }
        return 0;
    }

}
