/*
 * Robolectric tests that host the sticker shop fragment in a bare AppCompatActivity and check its
 * tab strip and its theme switch. showShop builds and themes the activity, puts the fragment into
 * a container with a generated id, and runs the main looper so that posted work is done before any
 * view is read. Each test sets the background type in ShopPrefs before showing the shop, and the
 * theme test then reads the stored theme back from ShopPrefs.
 */
package app.editor.cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;

import k6.ShopPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import photoeditor.plus.nuts.R;

@RunWith(RobolectricTestRunner.class)
public class StickerShopFragmentTest {

    /**
     * The theme is set on the controller's activity before create(), so the views are inflated
     * under AppTheme. commitNow runs the transaction at once, so the fragment's view exists when
     * this returns, and idling the looper then runs the tasks the fragment posted while it was
     * laid out.
     */
    private StickerShopFragment showShop() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        activity.setTheme(R.style.AppTheme);
        controller.create().start().resume().visible();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        StickerShopFragment fragment = StickerShopFragment.newInstance(false, false, 0, 7);
        activity.getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    /**
     * Each tab carries a custom view, and the label is read from its TextView. A tab without a
     * custom view would throw a NullPointerException here.
     */
    private static String tabText(TabLayout tabs, int index) {
        return ((TextView) tabs.getTabAt(index).getCustomView().findViewById(R.id.edit_tab_item_tx)).getText().toString();
    }

    @Test
    public void showsItsFiveTabs() {
        ShopPrefs.setBackgroundType("default");
        StickerShopFragment fragment = showShop();

        TabLayout tabs = fragment.requireView().findViewById(R.id.edit_center_tab_layout);
        assertEquals(5, tabs.getTabCount());
        assertEquals("Poster", tabText(tabs, 0));
        assertEquals("Cutout", tabText(tabs, 1));
        assertEquals("Splicing", tabText(tabs, 2));
        assertEquals("Background", tabText(tabs, 3));
        assertEquals("Sticker", tabText(tabs, 4));
        // The pager has built the first pages: the posters and the cutout backgrounds.
        assertTrue(fragment.getChildFragmentManager().getFragments().size() >= 2);
    }

    @Test
    public void setThemeStoresTheNameAndRecolours() {
        ShopPrefs.setBackgroundType("default");
        StickerShopFragment fragment = showShop();
        View root = fragment.requireView().findViewById(R.id.sticker_shop_layout);
        // Before the switch, the root is drawn with a plain opaque black colour.
        assertEquals(0xFF000000, ((ColorDrawable) root.getBackground()).getColor());

        fragment.setTheme("white");
        // Any recolouring the theme change posts runs here, before the colours are read.
        ShadowLooper.idleMainLooper();

        assertEquals("white", ShopPrefs.getTheme());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) root.getBackground()).getColor());
        View main = fragment.requireView().findViewById(R.id.main_layout);
        // After the switch, the main layout is no longer painted with a plain colour drawable.
        assertTrue(!(main.getBackground() instanceof ColorDrawable));
        TabLayout tabs = fragment.requireView().findViewById(R.id.edit_center_tab_layout);
        // Recolouring keeps all five tabs.
        assertEquals(5, tabs.getTabCount());
    }
}
