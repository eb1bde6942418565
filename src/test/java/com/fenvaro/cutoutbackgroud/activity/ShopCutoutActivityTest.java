/*
 * Drives ShopCutoutActivity under Robolectric against a seeded database and checks the
 * ShopFragment it hosts. setUp takes the DAO from ShopTestSupport, and the test inserts stencils,
 * a folder, an asset and a downloading background before building the activity with shop extras.
 * The test then clicks strip rows and checks the pager index. It also checks the lists on pages
 * found through the page helper, the detail intent a stencil tap starts, and the progress bar of
 * the downloading row. tearDown takes any built activity through pause, stop and destroy.
 */
package com.fenvaro.cutoutbackgroud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static photoeditor.plus.nuts.ShopTestSupport.row;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import data.viewmodel.DataDao;
import entity.Asset;
import entity.Folder;
import entity.ImageItem2;
import entity.VideoItem2;
import photoeditor.plus.nuts.R;
import photoeditor.plus.nuts.Screens;
import photoeditor.plus.nuts.ShopTestSupport;

/**
 * The shop in fragment form: ShopCutoutActivity hosts ShopFragment with the extras it was opened
 * with; the fragment's strip moves its pager, a stencil page lists its group and opens the tapped
 * stencil's detail, a background page shows the progress of a background that is downloading, and
 * the back button closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopCutoutActivityTest {
    private Context context;
    private DataDao dao;
    /**
     * Stays null until a test builds the activity, so tearDown skips it when a test fails before
     * that point.
     */
    private ActivityController<ShopCutoutActivity> controller;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        // Rows are inserted through this DAO before the activity is built, so they are already
        // stored when the screen loads.
        dao = ShopTestSupport.setUp(context).getDao();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void theFragmentListsAStencilGroupAndOpensTheTappedStencil() throws Exception {
        // For i = 1 and 2 the check i < 3 picks Nature and for i = 3 it picks Snow, so the Nature
        // page must list exactly two stencils.
        for (int i = 1; i <= 3; i++) {
            VideoItem2 stencil = new VideoItem2(i, "cutout_stencil", "nature" + i);
            stencil.setGroupName(i < 3 ? "Nature" : "Snow");
            stencil.setPurchaseStatus(1);
            dao.insertPlaylists(Arrays.asList(stencil));
        }
        Folder folder = new Folder();
        folder.setId(1);
        dao.insertFolders(Arrays.asList(folder));
        dao.insertAssets(Arrays.asList(new Asset(1, "cutout_background", "Love")));
        ImageItem2 downloading = new ImageItem2(10, "cutout_background", "flare1");
        downloading.setGroupName("Lens Flare");
        // The background page reads these values back: its row must show a visible progress bar
        // holding 40.
        downloading.setDownloadState(1);
        downloading.setProgress(40);
        dao.insertProjects(Arrays.asList(downloading));

        Intent intent = new Intent(context, ShopCutoutActivity.class);
        intent.putExtra("key_shop_request_code", 3);
        intent.putExtra("key_shop_style_type", "white");
        intent.putExtra("key_title_style", "Light");
        intent.putExtra("key_intercept_Size", 0);
        // setup() runs create, start, resume and visible, so the fragment is attached before the
        // idle wait.
        controller = Robolectric.buildActivity(ShopCutoutActivity.class, intent).setup();
        ShopCutoutActivity shop = controller.get();
        // The condition never holds, so this just waits out the 300 ms and lets queued work
        // settle.
        Screens.idleUntil(() -> false, 300);

        RecyclerView strip = shop.findViewById(R.id.shop_category_list);
        ViewPager pager = shop.findViewById(R.id.shop_view_pager);
        // The strip's count is checked at once, but the pager's adapter fills later, so its count
        // of 17 is polled for up to 2000 ms.
        assertEquals(17, strip.getAdapter().getItemCount());
        assertTrue(Screens.idleUntil(() -> pager.getAdapter().getCount() == 17, 2000));

        // "Nature", the fourth stencil category.
        strip.scrollToPosition(4);
        // A row scrolled off screen has no view holder, so the test waits until position 4 is
        // bound before clicking it.
        Screens.idleUntil(() -> strip.findViewHolderForAdapterPosition(4) != null, 1000);
        row(strip, 4).performClick();
        // A click on a strip row moves the pager to the same index.
        assertEquals(4, pager.getCurrentItem());
        Screens.idleUntil(() -> false, 300);
        RecyclerView stencils = page(shop, 4).findViewById(R.id.shopListStickerView);
        // The wait also requires a child view, so that row(stencils, 0) below has a bound row to
        // click.
        assertTrue(Screens.idleUntil(() -> stencils.getAdapter().getItemCount() == 2 && stencils.getChildCount() > 0, 3000));
        Screens.idleUntil(() -> false, 400);
        Screens.saveAllWindows("cutout-shop-fragment");

        row(stencils, 0).performClick();
        // Robolectric records the started intent rather than opening the screen, so it is read
        // back from the shadow. Type 0 is the stencil value, matching the stencil tests in
        // ShopDetailActivityTest, and the style extra is passed through unchanged.
        Intent detail = shadowOf(shop).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("nature1", detail.getStringExtra("shopDetailFileName"));
        assertEquals(0, detail.getIntExtra("key_background_type", -1));
        assertEquals("white", detail.getStringExtra("key_shop_style_type"));

        // "Lens Flare", the first background category.
        strip.scrollToPosition(8);
        Screens.idleUntil(() -> strip.findViewHolderForAdapterPosition(8) != null, 1000);
        row(strip, 8).performClick();
        RecyclerView backgrounds = page(shop, 8).findViewById(R.id.shop_background_rv);
        // Only one Lens Flare background was inserted, so exactly one row is expected.
        assertTrue(Screens.idleUntil(() -> backgrounds.getChildCount() == 1, 3000));
        View progress = row(backgrounds, 0).findViewById(R.id.download_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The stored value is read by reflection from the view's field named progress.
        assertEquals(40, (int) ReflectionHelpers.getField(progress, "progress"));

        View back = shop.findViewById(R.id.iv_back);
        back.performClick();
        // Back only starts finishing, so isFinishing is already true before destroy runs.
        assertTrue(shop.isFinishing());
    }

    /**
     * Finds a pager page by rebuilding the "android:switcher:<pager id>:<position>" tag that
     * FragmentPagerAdapter gives its pages and matching it against ShopFragment's child fragments.
     * It throws AssertionError when that page has not been created yet.
     */
    private static View page(ShopCutoutActivity shop, int position) {
        // The pages are ShopFragment's own children.
        Fragment shopFragment = shop.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        for (Fragment fragment : shopFragment.getChildFragmentManager().getFragments()) {
            if (("android:switcher:" + R.id.shop_view_pager + ":" + position).equals(fragment.getTag())) {
                return fragment.requireView();
            }
        }
        throw new AssertionError("no page " + position);
    }
}
