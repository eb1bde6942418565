/*
 * Runs the shop screens under Robolectric on the catalogue that the rule's sync loaded. The tests
 * check that tapping a row opens a detail whose download either finishes or fails where the user
 * can see it. Every screen is opened through open, which records its controller so tearDown can
 * shut the screens down newest first. list waits until a recycler view shows a given number of
 * rows, and row picks one of them to click. Calls to Screens.idleUntil with a condition that is
 * always false only let pending work run for a fixed time.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static photoeditor.plus.nuts.ShopTestRule.onWorker;
import static photoeditor.plus.nuts.ShopTestSupport.row;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.work.WorkManager;

import com.fenvaro.cutoutbackgroud.activity.ShopCutoutActivity;
import com.fenvaro.lib.photos.editor.EditorConfig;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.photoeditor.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.welnono.StickerDetailFragment;
import entity.Category;
import photoeditor.plus.nuts.R;
import photoeditor.plus.nuts.Screens;
import photoeditor.plus.nuts.ShopTestRule;

/**
 * The shop's screens on the catalogue the start-up sync fetched from the content server stand-in,
 * each opened from where the program opens it, downloading from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SyncedShopTest {
    /**
     * The rule gives every test its context, its access to the shop database through dao, and
     * sync.
     */
    @Rule
    public final ShopTestRule shop = new ShopTestRule();
    private Context context;
    /**
     * Controllers in the order open created them, so tearDown can walk them backwards.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = shop.context();
        // The sync runs before any screen opens, so the cover lists and grids already have the row
        // counts the tests expect.
        shop.sync();
    }

    @After
    public void tearDown() {
        // Going backwards destroys a detail before the shop that started it, and the shop before
        // its caller.
        for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).pause().stop().destroy();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist when the
        // test returns.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        // This is a fixed 300 ms pause for the first load to settle, and its result is ignored.
        Screens.idleUntil(() -> false, 300);
        return controller.get();
    }

    private static RecyclerView list(View root, int id, int rows) {
        RecyclerView list = root.findViewById(id);
        // The wait ends only when the adapter is attached, its count equals rows exactly and a
        // child is laid out, so callers can click at once. A different count fails the test with
        // the message "rows".
        assertTrue("rows", Screens.idleUntil(() -> list.getAdapter() != null
                && list.getAdapter().getItemCount() == rows && list.getChildCount() > 0, 10000));
        return list;
    }

    private static String action(Activity detail) {
        // The action button's label is how the tests read progress: it reads Download before a
        // download and Use after one.
        return ((TextView) detail.findViewById(R.id.shop_item_action)).getText().toString();
    }

    private <T extends Fragment> T page(HomeActivity home, Class<T> type) {
        // The shop pages are child fragments of whatever fills home_container, so the search goes
        // through that fragment's child manager and returns the first page of the asked type.
        Fragment shopFragment = home.getSupportFragmentManager().findFragmentById(R.id.home_container);
        for (Fragment fragment : shopFragment.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private HomeActivity homeAt(int tab) {
        HomeActivity home = open(HomeActivity.class, new Intent(context, HomeActivity.class));
        ((ViewPager) home.findViewById(R.id.edit_view_page)).setCurrentItem(tab, false);
        Screens.idleUntil(() -> false, 600);
        return home;
    }

    /** Opens the detail a shop started for a tapped row and downloads its item from the stand-in. */
    private void downloadInDetail(Intent started, String file) throws Exception {
        ShopDetailActivity detail = open(ShopDetailActivity.class, started);
        detail.findViewById(R.id.shop_item_action).performClick();
        // The label turns to Use only once the download has completed; the wait allows up to 20 s.
        assertTrue(Screens.idleUntil(() -> "Use".equals(action(detail)), 20000));
        StickerDetailFragment fragment = (StickerDetailFragment) detail.getSupportFragmentManager()
                .findFragmentById(R.id.shop_detail_container);
        // The path is also the failure message, so a wrong file name shows up in the report.
        assertTrue(fragment.getLocalPath(), fragment.getLocalPath().endsWith(file));
        assertTrue(new File(fragment.getLocalPath()).isFile());
    }

    @Test
    public void splicingAndPosterShopsOpenAndDownloadTheTappedItem() throws Exception {
        // The editor's layouts panel in splicing mode, for two pictures.
        ArrayList<Uri> uris = new ArrayList<>();
        // Two solid 300x300 images are saved as PNG in the cache directory, named by their colour
        // value, so the editor has two real files to load.
        for (int color : new int[]{Color.RED, Color.BLUE}) {
            Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            File file = new File(context.getCacheDir(), color + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            uris.add(Uri.fromFile(file));
        }
        // A plain activity acts as the caller, so the builder's launch is recorded on its shadow
        // and can be replayed into a real editor.
        Activity caller = open(Activity.class, new Intent(context, Activity.class));
        EditorConfig.EditorBuilder builder = new EditorConfig.EditorBuilder(caller);
        builder.setImageUris(uris);
        builder.setEditorType("poster");
        builder.setEditorStyle("default");
        builder.build().launch();
        PhotoEditorActivity editor = open(PhotoEditorActivity.class, shadowOf(caller).getNextStartedActivity());
        RecyclerView menu = editor.findViewById(R.id.editor_menu);
        assertTrue(Screens.idleUntil(() -> menu.getChildCount() > 0, 5000));
        String layouts = editor.getString(R.string.editor_menu_layout);
        // Scrolls the menu one position at a time and clicks the entry whose text matches the
        // layouts label, stopping once LayoutsFragment is attached.
        for (int i = 0; editor.getSupportFragmentManager().findFragmentByTag("LayoutsFragment") == null; i++) {
            menu.scrollToPosition(i);
            Screens.idleUntil(() -> false, 200);
            TextView item = row(menu, i).findViewById(R.id.text_view_menu);
            if (layouts.contentEquals(item.getText())) item.performClick();
            Screens.idleUntil(() -> false, 600);
        }
        View panel = editor.getSupportFragmentManager().findFragmentByTag("LayoutsFragment").requireView();
        // The top strip must show four layouts before the fourth one can be chosen.
        list(panel, R.id.editor_layout_top, 4);
        row(panel.findViewById(R.id.editor_layout_top), 3).performClick();
        Screens.idleUntil(() -> false, 600);
        panel.findViewById(R.id.ll_layout_shop).performClick();
        // The layout shop is started for a result, so it is read from the for-result queue rather
        // than from the plain started activities.
        Intent splicingShop = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(SplicingShopActivity.class.getName(), splicingShop.getComponent().getClassName());

        SplicingShopActivity splicing = open(SplicingShopActivity.class, splicingShop);
        // Clicking the second of the two cover rows should lead to a download of splicing_2_b.png.
        row(list(splicing.getWindow().getDecorView(), R.id.shop_cover_list, 2), 1).performClick();
        downloadInDetail(shadowOf(splicing).getNextStartedActivityForResult().intent, "splicing_2_b.png");
        Screens.saveAllWindows("synced-splicing-detail");

        // The poster shop, which nothing in the program opens: its manifest entry, for one group.
        Intent extras = new Intent(context, PosterShopActivity.class).putExtra("groupName", "posterCollage2")
                .putExtra("key_shop_style_type", "white");
        PosterShopActivity posters = open(PosterShopActivity.class, extras);
        row(list(posters.getWindow().getDecorView(), R.id.shop_cover_list, 2), 0).performClick();
        // The first of the two poster rows should lead to a download of poster_2_a.png.
        downloadInDetail(shadowOf(posters).getNextStartedActivityForResult().intent, "poster_2_a.png");
    }

    @Test
    public void aStickerGroupFromTheHomeStickerTabListsItsStickers() throws Exception {
        HomeActivity home = homeAt(4);
        RecyclerView groups = list(page(home, app.welnono.AllPosterFragment.class).requireView(), R.id.shop_cover_list, 2);
        row(groups, 1).performClick();
        Intent show = shadowOf(home).getNextStartedActivity();
        // The second sticker group row carries the group name travel to the show screen.
        assertEquals("travel", show.getStringExtra("key-group-name"));

        StickerShowActivity group = open(StickerShowActivity.class, show);
        list(group.getWindow().getDecorView(), R.id.sticker_group_list, 2);
        // The database is queried through onWorker so the query stays off the main thread. Any
        // exception is rethrown as an AssertionError, so a failing query fails the poll instead of
        // counting as not yet done.
        assertTrue(Screens.idleUntil(() -> {
            try {
                return onWorker(() -> shop.dao().getArtistsByName("travel")).stream().allMatch(s -> s.isDownloaded());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 20000));
        Screens.idleUntil(() -> false, 400);
        Screens.saveAllWindows("synced-sticker-group");
    }

    @Test
    public void everyCutoutShopCategoryOpensItsPageOfRows() throws Exception {
        // Both forms of the shop, which nothing in the program opens: their manifest entries.
        for (Class<? extends AppCompatActivity> type : Arrays.asList(ShopCutoutActivity.class,
                com.fenvaro.cutoutbackgroud.activity.ShopActivity.class)) {
            // The white style extra is given to both shop forms.
            AppCompatActivity cutoutShop = open(type, new Intent(context, type).putExtra("key_shop_style_type", "white"));
            RecyclerView strip = cutoutShop.findViewById(R.id.shop_category_list);
            ViewPager pager = cutoutShop.findViewById(R.id.shop_view_pager);
            // The pager has 17 pages. Position 0 is not clicked because the loop starts at 1.
            assertTrue(Screens.idleUntil(() -> pager.getAdapter().getCount() == 17, 5000));
            // The seven stencil categories, then the nine background categories.
            for (int position = 1; position < 17; position++) {
                // A final copy of the loop variable, which the lambdas need.
                int tab = position;
                strip.scrollToPosition(tab);
                // Scrolling first, then waiting for the holder, makes sure the strip item has been
                // laid out before row clicks it.
                Screens.idleUntil(() -> strip.findViewHolderForAdapterPosition(tab) != null, 1000);
                row(strip, tab).performClick();
                assertEquals(tab, pager.getCurrentItem());
                // This is the tag a FragmentPagerAdapter gives each page: "android:switcher:" plus
                // the pager id plus the position.
                String tag = "android:switcher:" + R.id.shop_view_pager + ":" + tab;
                // ShopCutoutActivity's pages are children of its ShopFragment.
                Fragment pages = cutoutShop.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                // If fragment_container holds no ShopFragment, the pages hang directly off the
                // activity's own fragment manager.
                View page = (pages != null ? pages.getChildFragmentManager() : cutoutShop.getSupportFragmentManager())
                        .findFragmentByTag(tag).requireView();
                // Positions 1 to 7 are stencil pages with shopListStickerView, and positions 8 to
                // 16 are background pages with shop_background_rv. For example, tab 3 uses the
                // first list and tab 8 the second, and each shows one row.
                list(page, tab <= 7 ? R.id.shopListStickerView : R.id.shop_background_rv, 1);
                if (tab == 4) {
                    Screens.idleUntil(() -> false, 400);
                    // One screenshot per shop form is taken, on tab 4.
                    Screens.saveAllWindows("synced-cutout-shop-" + type.getSimpleName());
                }
            }
        }
    }

    /** The server no longer holds the second background's file. */
    private void removeTheSecondFreeBackgroundFromTheServer() throws Exception {
        // Renaming the category keeps it listed but under free_bg_removed.png, the name its
        // download work is later tagged with.
        onWorker(() -> {
            Category gone = shop.dao().getCategoryByName("free_bg_2.png");
            gone.setName("free_bg_removed.png");
            shop.dao().updateCategory(gone);
            return null;
        });
    }

    @Test
    public void aFailedDownloadOnTheFreeBackgroundDetailSaysSo() throws Exception {
        // The rename has to happen before home opens, so the grid is built from the renamed row.
        removeTheSecondFreeBackgroundFromTheServer();
        HomeActivity home = homeAt(3);
        // The free background grid shows three rows, and row 1 is the renamed second background.
        RecyclerView grid = list(page(home, app.welnono.WelnoNoFragment.class).requireView(), R.id.stickerList, 3);
        row(grid, 1).performClick();

        ShopDetailActivity detail = open(ShopDetailActivity.class, shadowOf(home).getNextStartedActivity());
        detail.findViewById(R.id.shop_item_action).performClick();
        String failed = context.getString(R.string.shop_download_failed);
        assertTrue(Screens.idleUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 20000));
        // After the failure the label goes back to Download, so the user can try again.
        assertEquals("Download", action(detail));
    }

    @Test
    public void aFailedDownloadOnTheFreeBackgroundGridCanBeRetried() throws Exception {
        removeTheSecondFreeBackgroundFromTheServer();
        HomeActivity home = homeAt(3);
        RecyclerView grid = list(page(home, app.welnono.WelnoNoFragment.class).requireView(), R.id.stickerList, 3);
        // The user taps the item's download button on the grid, sees it fail, and taps it again.
        row(grid, 1).findViewById(R.id.free_background_download).performClick();
        // This literal, with its trailing space, is the toast the grid's own button shows; it is
        // not the detail screen's string resource.
        assertTrue(Screens.idleUntil(() -> "Download failed ".equals(ShadowToast.getTextOfLatestToast()), 20000));
        Screens.idleUntil(() -> false, 300);
        row(grid, 1).findViewById(R.id.free_background_download).performClick();
        Screens.idleUntil(() -> false, 300);
        // Two work entries under that tag show that the second tap queued new work instead of
        // being ignored.
        assertEquals(2, WorkManager.getInstance(context).getWorkInfosByTag("free_bg_removed.png").get().size());
    }
}
