/*
 * Supplies a ViewPager with one ImageView per help item. Each view is created in instantiateItem
 * and returned as the page key itself, which is why isViewFromObject compares by identity.
 * destroyItem removes that same view, and the pager asks instantiateItem again when the page is
 * needed.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import item.CutoutItem;

/**
 * The pages of the cutout help, one picture each.
 */
public class CutoutPagerAdapter extends PagerAdapter {
    private final Context context;
    /**
     * The list is held by reference, and getCount reads its size on every call.
     */
    private final List<CutoutItem> items;

    public CutoutPagerAdapter(Context context, List<CutoutItem> items, ViewPager pager) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageResource(items.get(position).getImageRes());
        // Each page fills the container, and FIT_CENTER keeps the whole picture visible at its own
        // aspect ratio.
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
