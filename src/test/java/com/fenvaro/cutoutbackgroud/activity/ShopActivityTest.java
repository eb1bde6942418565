/*
 * Opens the background and stencil shop with the extras its reader expects, after seeding the shop
 * database with stencils, backgrounds and sometimes folders. setUp installs an ApplyHandler stub
 * that records each launch and result in calls, and tearDown removes it and destroys the activity.
 * The first test walks the category strip into the pager's pages and checks the detail intents and
 * the result returned for a picked photo. The others cover the editor button's hand-off to the
 * handler and the hot page resetting downloads whose file is gone.
 */
package com.fenvaro.cutoutbackgroud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static photoeditor.plus.nuts.ShopTestSupport.COLORS;
import static photoeditor.plus.nuts.ShopTestSupport.picture;
import static photoeditor.plus.nuts.ShopTestSupport.row;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import data.viewmodel.DataDao;
import entity.Asset;
import entity.Folder;
import entity.ImageItem2;
import entity.VideoItem2;
import photoeditor.plus.nuts.R;
import photoeditor.plus.nuts.Screens;
import photoeditor.plus.nuts.ShopTestSupport;
import shop.ApplyHandler;
import shop.ApplyHandlers;

/**
 * The background and stencil shop, opened with the extras its reader takes: a strip of the 17
 * categories over the hot page, one page per stencil category and one per background category; a
 * tapped item opens its detail, and a photo picked for it goes back with the item.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopActivityTest {
    /**
     * The application context, used for intents, the shop database and test pictures.
     */
    private Context context;
    /**
     * The shop database, seeded before the shop opens so its first load sees the rows.
     */
    private DataDao dao;
    /**
     * Kept so tearDown can pause, stop and destroy the activity that open built.
     */
    private ActivityController<ShopActivity> controller;
    /**
     * Records each ApplyHandler call in order, as "launch <requestCode>" or "result".
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        dao = ShopTestSupport.setUp(context).getDao();
        // The stub only records calls, so the editor button test can check what the shop requested
        // without launching a real editor.
        ApplyHandlers.setProvider(() -> new ApplyHandler() {
            @Override
            public void launch(Activity activity, int requestCode) {
                calls.add("launch " + requestCode);
            }

            @Override
            public void handleResult(Activity activity, VideoItem2 multipleFile, ImageItem2 singleFile, Intent data,
                                     FragmentManager fragmentManager, boolean immediatelyBackground, boolean fromResult) {
                calls.add("result");
            }
        });
    }

    @After
    public void tearDown() {
        // Clears the provider so later tests do not get this stub.
        ApplyHandlers.setProvider(null);
        if (controller != null) controller.pause().stop().destroy();
    }

    private ShopActivity open(boolean editorButton) {
        Intent intent = new Intent(context, ShopActivity.class);
        // Request code 7 is the code the shop later matches in onActivityResult; the editor button
        // shows only when editorButton is true.
        intent.putExtra("key_shop_request_code", 7);
        intent.putExtra("key_shop_show_editor_button", editorButton);
        intent.putExtra("key_shop_style_type", "default");
        intent.putExtra("key_title_style", "Dark");
        intent.putExtra("key_intercept_Size", 0);
        controller = Robolectric.buildActivity(ShopActivity.class, intent).setup();
        // The condition is never true, so this idles for the full timeout and lets the shop's
        // asynchronous first load run.
        Screens.idleUntil(() -> false, 300);
        return controller.get();
    }

    private static VideoItem2 stencil(long id, String group, boolean hot) {
        VideoItem2 stencil = new VideoItem2(id, "cutout_stencil", "stencil" + id);
        stencil.setGroupName(group);
        // The favorite flag is what puts an item on the hot page.
        stencil.setFavorite(hot);
        stencil.setPurchaseStatus(1);
        stencil.setWidth(90);
        stencil.setHeight(160);
        return stencil;
    }

    private static ImageItem2 background(long id, String group, boolean hot) {
        ImageItem2 background = new ImageItem2(id, "cutout_background", "background" + id);
        background.setGroupName(group);
        background.setCategory(group);
        background.setFavorite(hot);
        background.setPosition((int) id);
        // Width 100 and height 200 give the 0.5 ratio that the shop returns under key_radio_size.
        background.setWidth(100);
        background.setHeight(200);
        return background;
    }

    private static RecyclerView list(View page, int id, int rows) {
        RecyclerView list = page.findViewById(id);
        // Waits up to 3000 for the adapter to hold exactly the given number of rows with at least
        // one child laid out, so taps on rows hit real views.
        assertTrue("rows", Screens.idleUntil(() -> list.getAdapter() != null
                && list.getAdapter().getItemCount() == rows && list.getChildCount() > 0, 3000));
        return list;
    }

    @Test
    public void listsTheCategoriesAndTheirPagesAndReturnsThePhotoPickedForATappedBackground() throws Exception {
        // Hot items here are stencil 1 and background 11, so the hot page lists two rows; Cinema
        // holds stencils 1 and 2, and Love holds backgrounds 11 and 12.
        dao.insertPlaylists(Arrays.asList(stencil(1, "Cinema", true), stencil(2, "Cinema", false), stencil(3, "Nature", false)));
        dao.insertProjects(Arrays.asList(background(11, "Love", true), background(12, "Love", false), background(13, "Rain", false)));
        // The strip moves the pager once the shop has its folders and background groups.
        Folder folder = new Folder();
        folder.setId(1);
        dao.insertFolders(Arrays.asList(folder));
        dao.insertAssets(Arrays.asList(new Asset(1, "cutout_background", "Love")));
        ShopActivity shop = open(false);

        RecyclerView strip = shop.findViewById(R.id.shop_category_list);
        ViewPager pager = shop.findViewById(R.id.shop_view_pager);
        // Strip item 0 is the hot page; the other 16 are the category pages, and the pager fills
        // in to the same 17 asynchronously.
        assertEquals(17, strip.getAdapter().getItemCount());
        assertTrue(Screens.idleUntil(() -> pager.getAdapter().getCount() == 17, 2000));
        assertEquals(View.GONE, shop.findViewById(R.id.iv_editor).getVisibility());
        // The hot page mixes the hot stencils and backgrounds.
        list(shop.findViewById(R.id.shop_hot_list), R.id.shop_hot_list, 2);
        Screens.idleUntil(() -> false, 400);
        Screens.saveAllWindows("cutout-shop");

        // "Cinema", the first stencil category, lists its stencils; a tap opens the stencil's detail.
        row(strip, 1).performClick();
        // Strip item 1 selects pager page 1, so the strip and the pager share indices.
        assertEquals(1, pager.getCurrentItem());
        Screens.idleUntil(() -> false, 300);
        RecyclerView stencils = list(pagerPage(shop, 1), R.id.shopListStickerView, 2);
        row(stencils, 1).performClick();
        Intent detail = shadowOf(shop).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A stencil's detail is opened with background type 0.
        assertEquals(0, detail.getIntExtra("key_background_type", -1));

        // "Love", the last background category.
        strip.scrollToPosition(16);
        // Position 16 is off screen until the strip scrolls, so the test waits for its view holder
        // before clicking.
        Screens.idleUntil(() -> strip.findViewHolderForAdapterPosition(16) != null, 1000);
        row(strip, 16).performClick();
        assertEquals(16, pager.getCurrentItem());
        Screens.idleUntil(() -> false, 300);
        // Love's page lists its two backgrounds; row 1 is background12, as the detail extras
        // confirm.
        RecyclerView backgrounds = list(pagerPage(shop, 16), R.id.shop_background_rv, 2);
        row(backgrounds, 1).performClick();
        detail = shadowOf(shop).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("background12", detail.getStringExtra("shopDetailFileName"));
        // A background's detail is opened with background type 1.
        assertEquals(1, detail.getIntExtra("key_background_type", -1));

        // A photo picked under the shop's request code goes back with the tapped background.
        Intent picked = new Intent();
        picked.putExtra("key-select-uris", new ArrayList<android.net.Uri>());
        picked.putStringArrayListExtra("key-select-paths", new ArrayList<>(Arrays.asList("/photos/me.jpg")));
        // Request code 7 matches key_shop_request_code, so the shop finishes with the tapped
        // item's file name, title and ratio (100 / 200 = 0.5) together with the picked path.
        shop.onActivityResult(7, Activity.RESULT_OK, picked);
        assertTrue(shop.isFinishing());
        Intent result = shadowOf(shop).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
        assertEquals("/photos/me.jpg", result.getStringExtra("key_shop_image_uri"));
        assertEquals("background12", result.getStringExtra("key_shop_fileName"));
        assertEquals("Love", result.getStringExtra("key_background_title"));
        assertEquals(0.5f, result.getFloatExtra("key_radio_size", 0), 0.001f);
    }

    @Test
    public void theEditorButtonOpensTheEditorAndHandsItsResultOn() throws Exception {
        ShopActivity shop = open(true);
        View editor = shop.findViewById(R.id.iv_editor);
        assertEquals(View.VISIBLE, editor.getVisibility());
        editor.performClick();
        // The editor button launches through the ApplyHandler with request code 153 and does not
        // start an activity itself.
        assertEquals(Arrays.asList("launch 153"), calls);
        // A result under 153 is passed to handleResult, and the shop stays open instead of
        // finishing.
        shop.onActivityResult(153, Activity.RESULT_OK, new Intent());
        assertEquals(Arrays.asList("launch 153", "result"), calls);
        assertTrue(!shop.isFinishing());
    }

    @Test
    public void theHotPageKeepsDownloadedBackgroundsWhoseFileIsThereAndResetsTheOthers() throws Exception {
        // Both items are downloaded (state 2) hot backgrounds; only kept's local path points to a
        // file that exists.
        ImageItem2 kept = background(21, "Love", true);
        kept.setDownloadState(2);
        kept.setLocalPath(picture(context, "kept", COLORS[0]));
        ImageItem2 lost = background(22, "Love", true);
        lost.setDownloadState(2);
        lost.setLocalPath(context.getFilesDir() + "/gone.png");
        dao.insertProjects(Arrays.asList(kept, lost, background(23, "Love", false)));
        ShopActivity shop = open(false);

        list(shop.findViewById(R.id.shop_hot_list), R.id.shop_hot_list, 2);
        // Showing the hot page checks local files, and the lost item's row is reset asynchronously
        // to state 0 and marked for download again.
        assertTrue(Screens.idleUntil(() -> dao.getProjectById(22).getDownloadState() == 0, 2000));
        assertEquals(1, dao.getProjectById(22).getNeedDownload());
        // The item whose file exists keeps its downloaded state.
        assertEquals(2, dao.getProjectById(21).getDownloadState());
    }

    private static View pagerPage(ShopActivity shop, int position) {
        for (Fragment fragment : shop.getSupportFragmentManager().getFragments()) {
            // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so a
            // page's fragment is found by building that tag.
            if (("android:switcher:" + R.id.shop_view_pager + ":" + position).equals(fragment.getTag())) {
                return fragment.requireView();
            }
        }
        // Fails the test when the page was never instantiated.
        throw new AssertionError("no page " + position);
    }
}
