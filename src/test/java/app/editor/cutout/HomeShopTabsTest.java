/*
 * Drives the real HomeActivity under Robolectric on a fixed 360 by 640 dp screen to check its five
 * shop tabs. setUp prepares the shop database through ShopTestSupport and keeps its DAO. Each test
 * inserts its rows first and then calls openHomeAt, which builds the activity and switches the
 * pager to one tab. page finds that tab's fragment among the shop's children, list waits until a
 * RecyclerView holds the expected rows, and the home activity's shadow records the intent a tap
 * starts. shoot saves a screenshot of each tab.
 */
package app.editor.cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static photoeditor.plus.nuts.ShopTestSupport.COLORS;
import static photoeditor.plus.nuts.ShopTestSupport.picture;
import static photoeditor.plus.nuts.ShopTestSupport.row;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Data;
import androidx.work.WorkInfo;

import com.fenvaro.cutoutbackgroud.activity.ShopDetailActivity;
import com.fenvaro.cutoutbackgroud.fragment.ShopCutoutBackgroundFragment;
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;
import com.fenvaro.lib.photos.stickershop.activity.StickerShowActivity;
import com.fenvaro.photoeditor.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.welnono.AllPosterFragment;
import app.welnono.PosterFragment;
import app.welnono.SplicingFragment;
import app.welnono.WelnoNoFragment;
import data.viewmodel.DataDao;
import entity.Category;
import entity.Genre;
import entity.ImageItem2;
import entity.StickerGroup;
import entity.Template;
import entity.VideoItem2;
import k6.ShopPrefs;
import photoeditor.plus.nuts.R;
import photoeditor.plus.nuts.Screens;
import photoeditor.plus.nuts.ShopTestSupport;

/**
 * The home screen's shop: each of the five tabs lists its rows of the shop database, and a tap
 * opens the detail screen its reader expects.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeShopTabsTest {
    private Context context;
    private DataDao dao;
    /**
     * Kept so tearDown can take the activity through pause, stop and destroy after each test.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        dao = ShopTestSupport.setUp(context).getDao();
    }

    @After
    public void tearDown() {
        // The controller is null when a test fails before opening home.
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Each test inserts its rows before calling this method. The method lets the activity settle,
     * switches to the tab without animation, and waits again so the page can load.
     */
    private void openHomeAt(int tab) {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        // A condition that is never true turns idleUntil into a plain timed wait, here 300 ms.
        Screens.idleUntil(() -> false, 300);
        ViewPager pager = home.findViewById(R.id.edit_view_page);
        pager.setCurrentItem(tab, false);
        Screens.idleUntil(() -> false, 600);
    }

    private <T extends Fragment> T page(Class<T> type) {
        // The shop sits in home_container and its tab pages are its child fragments, so the search
        // goes one level down. When no page matches, the test fails with the type's name.
        Fragment shop = home.getSupportFragmentManager().findFragmentById(R.id.home_container);
        for (Fragment fragment : shop.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private RecyclerView list(Fragment page, int id, int rows) {
        // Waits up to 3000 ms until the adapter holds exactly the expected number of items and at
        // least one is laid out; on failure, the message names the page.
        RecyclerView list = page.requireView().findViewById(id);
        assertTrue("rows of " + page.getClass().getSimpleName(),
                Screens.idleUntil(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() > 0, 3000));
        return list;
    }

    private void shoot(String name) throws Exception {
        // Waits 400 ms so that images and layout settle before every window is saved.
        Screens.idleUntil(() -> false, 400);
        Screens.saveAllWindows(name);
    }

    /**
     * Builds a poster that is already downloaded (state 2) with a local picture whose colour is
     * picked by id, so the list can show it without a download; its position equals its id.
     */
    private Genre poster(long id, String group, boolean favorite) throws Exception {
        Genre poster = new Genre(id, "poster_cover", "poster" + id);
        poster.setGroupName(group);
        poster.setFavorite(favorite);
        poster.setPosition((int) id);
        poster.setDownloadState(2);
        poster.setLocalPath(picture(context, "poster" + id, COLORS[(int) id % COLORS.length]));
        return poster;
    }

    @Test
    public void posterTabListsTheHotPostersThenTheChosenGroupAndOpensTheTappedOne() throws Exception {
        // Posters 1 and 3 are favourites and make up the hot list of two, and posters 2 and 3 are
        // in posterCollage3, the group chosen later.
        dao.insertGenres(Arrays.asList(poster(1, "posterCollage2", true), poster(2, "posterCollage3", false),
                poster(3, "posterCollage3", true), poster(4, "posterCollage2", false)));
        openHomeAt(0);

        RecyclerView hot = list(page(PosterFragment.class), R.id.shop_cover_list, 2);
        shoot("shop-tab-poster");
        row(hot, 1).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        // The fully qualified name is needed because the cutout library's ShopDetailActivity is
        // imported under the same simple name; the hot list reports collage type 0.
        assertEquals(com.fenvaro.lib.photos.stickershop.activity.ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("poster", detail.getStringExtra(ShopPrefs.KEY_SHOP_TYPE));
        assertEquals(0, detail.getIntExtra(ShopPrefs.KEY_COLLAGE_TYPE, -1));
        assertEquals(1, detail.getIntExtra(ShopPrefs.KEY_POSITION, -1));

        // "3 photos" in the poster strip.
        RecyclerView strip = home.findViewById(R.id.edit_poster_recycle_view);
        // Tapping this entry swaps the list to posterCollage3, whose two rows replace the hot
        // list; its first row then reports collage type 3 and position 0.
        row(strip, 2).findViewById(R.id.cutout_item_layout).performClick();
        RecyclerView group = list(page(PosterFragment.class), R.id.shop_cover_list, 2);
        row(group, 0).performClick();
        detail = shadowOf(home).getNextStartedActivity();
        assertEquals(3, detail.getIntExtra(ShopPrefs.KEY_COLLAGE_TYPE, -1));
        assertEquals(0, detail.getIntExtra(ShopPrefs.KEY_POSITION, -1));
    }

    @Test
    public void cutoutTabListsTheHotMixThenAGroupAndOpensTheDetailOfTheTappedKind() throws Exception {
        // Holds the names of the inserted stencils, used to tell which kind a tapped mixed row
        // was.
        Set<String> stencils = new HashSet<>();
        for (int i = 1; i <= 2; i++) {
            VideoItem2 stencil = new VideoItem2(i, "cutout_stencil", "stencil" + i);
            stencil.setGroupName("Neon");
            stencil.setFavorite(true);
            stencil.setNeedDownload(1);
            dao.insertPlaylists(Arrays.asList(stencil));
            stencils.add(stencil.getName());
        }
        // Three Cute backgrounds, of which cute1 and cute2 are favourites; together with the two
        // favourite stencils they make the four rows of the mixed hot list.
        for (int i = 1; i <= 3; i++) {
            ImageItem2 background = new ImageItem2(i, "cutout_background", "cute" + i);
            background.setGroupName("Cute");
            background.setFavorite(i != 3);
            background.setNeedDownload(1);
            dao.insertProject(background);
        }
        openHomeAt(1);

        ShopCutoutBackgroundFragment page = page(ShopCutoutBackgroundFragment.class);
        RecyclerView mixed = list(page, R.id.rv_shop_mixed, 4);
        shoot("shop-tab-cutout");
        row(mixed, 0).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
        String name = detail.getStringExtra("shopDetailFileName");
        // The order of the mixed list is not fixed here, so the expected type is derived from the
        // name: 0 for a stencil and 1 for a background.
        assertEquals(stencils.contains(name) ? 0 : 1, detail.getIntExtra("key_background_type", -1));
        assertEquals(1, detail.getIntExtra("shopDetailRequestCode", -1));

        // "Cute" in the cutout strip: a background group.
        RecyclerView strip = home.findViewById(R.id.edit_cutout_recycle_view);
        // The Cute entry sits at strip position 8 and may be off screen, so the strip is scrolled
        // and the test waits up to 1000 ms for that holder to exist.
        strip.scrollToPosition(8);
        Screens.idleUntil(() -> strip.findViewHolderForAdapterPosition(8) != null, 1000);
        row(strip, 8).findViewById(R.id.cutout_item_layout).performClick();
        // Choosing a background group shows all three Cute backgrounds, including cute3, which is
        // not a favourite, and hides the mixed list.
        RecyclerView backgrounds = list(page, R.id.rv_shop_background, 3);
        assertEquals(View.GONE, mixed.getVisibility());
        row(backgrounds, 2).performClick();
        detail = shadowOf(home).getNextStartedActivity();
        assertEquals("cute3", detail.getStringExtra("shopDetailFileName"));
        assertEquals(1, detail.getIntExtra("key_background_type", -1));
    }

    @Test
    public void splicingTabListsTheFirstGroupAndOpensTheTappedCover() throws Exception {
        for (int i = 1; i <= 3; i++) {
            Template cover = new Template(i, "splicing_cover", "splicing" + i);
            // Covers 1 and 2 belong to splicingCollage2 and cover 3 to splicingCollage3; the tab
            // starts on splicingCollage2, hence two rows.
            cover.setGroupName(i < 3 ? "splicingCollage2" : "splicingCollage3");
            cover.setPosition(i);
            cover.setDownloadState(2);
            cover.setLocalPath(picture(context, "splicing" + i, COLORS[i]));
            dao.insertTemplates(Arrays.asList(cover));
        }
        openHomeAt(2);

        RecyclerView covers = list(page(SplicingFragment.class), R.id.shop_cover_list, 2);
        shoot("shop-tab-splicing");
        // The second row reports collage type 2, taken from its group, and position 1.
        row(covers, 1).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals("splicing", detail.getStringExtra(ShopPrefs.KEY_SHOP_TYPE));
        assertEquals(2, detail.getIntExtra(ShopPrefs.KEY_COLLAGE_TYPE, -1));
        assertEquals(1, detail.getIntExtra(ShopPrefs.KEY_POSITION, -1));
    }

    @Test
    public void backgroundTabListsTheFreeBackgroundsAndShowsTheirDownload() throws Exception {
        // Three free backgrounds that need a download; only free1 is marked downloaded and given a
        // local file.
        for (int i = 1; i <= 3; i++) {
            Category background = new Category(i, "free_background", "free" + i);
            background.setPosition(i);
            background.setNeedDownload(1);
            if (i == 1) {
                background.setDownloadState(2);
                background.setLocalPath(picture(context, "free1", COLORS[1]));
            }
            dao.insertCategory(background);
        }
        openHomeAt(3);

        WelnoNoFragment page = page(WelnoNoFragment.class);
        RecyclerView grid = list(page, R.id.stickerList, 3);
        // A background that is already downloaded hides its download button.
        assertEquals(View.GONE, row(grid, 0).findViewById(R.id.free_background_download).getVisibility());
        // Tapping free3's download button enqueues a DownLoadSingleFileWork, found by the name
        // free3 and tagged with the worker's class name, that must still be running.
        row(grid, 2).findViewById(R.id.free_background_download).performClick();
        WorkInfo work = ShopTestSupport.work(context, "free3");
        assertTrue(work.getTags().contains(DownLoadSingleFileWork.class.getName()));
        assertEquals(WorkInfo.State.RUNNING, work.getState());

        // Publishing 42 under key-download-progress for that work must show the row's progress bar
        // at 42 once the main thread has idled.
        ShopTestSupport.publishProgress(context, "free3", "key-download-progress", 42);
        Screens.idleUntil(() -> false, 300);
        ProgressBar progress = row(grid, 2).findViewById(R.id.free_background_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(42, progress.getProgress());
        shoot("shop-tab-background");

        // Tapping the row itself, free2 at index 1, opens the detail screen with type free,
        // position 1 and request code 5.
        row(grid, 1).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals("free", detail.getStringExtra(ShopPrefs.KEY_SHOP_TYPE));
        assertEquals(1, detail.getIntExtra(ShopPrefs.KEY_POSITION, -1));
        assertEquals(5, detail.getIntExtra(ShopPrefs.KEY_REQUEST_CODE, -1));
    }

    @Test
    public void backgroundTabFollowsADownloadStartedEarlierByItsWork() throws Exception {
        for (int i = 1; i <= 2; i++) {
            Category background = new Category(i, "free_background", "free" + i);
            background.setPosition(i);
            background.setNeedDownload(1);
            dao.insertCategory(background);
        }
        // A download of free2 that an earlier visit started and stored as downloading.
        Category downloading = dao.getCategoryByName("free2");
        // The page has to pick up this running work by itself, since nothing on screen is tapped
        // before the progress is published.
        DownLoadSingleFileWork.enqueue(context, downloading);
        downloading.setDownloadState(1);
        dao.updateCategory(downloading);
        openHomeAt(3);

        RecyclerView grid = list(page(WelnoNoFragment.class), R.id.stickerList, 2);
        // This progress also names the group under key-download-group-name, and its value of 64
        // must reach row 1's bar.
        ShopTestSupport.publishProgress(context, "free2", new Data.Builder()
                .putString("key-download-group-name", "free2").putInt("key-download-progress", 64).build());
        Screens.idleUntil(() -> false, 300);
        ProgressBar progress = row(grid, 1).findViewById(R.id.free_background_progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(64, progress.getProgress());
    }

    @Test
    public void stickerTabListsTheGroupsAndATapShowsTheGroup() throws Exception {
        for (int i = 1; i <= 3; i++) {
            // A group's stickers carry its name as their group name, and so does the group.
            StickerGroup group = new StickerGroup(i, "sticker", "Group" + i);
            group.setGroupName("Group" + i);
            group.setDownloadState(2);
            group.setLocalPath(picture(context, "group" + i, COLORS[i + 1]));
            dao.insertTags(Arrays.asList(group));
        }
        openHomeAt(4);

        RecyclerView groups = list(page(AllPosterFragment.class), R.id.shop_cover_list, 3);
        shoot("shop-tab-sticker");
        // Tapping Group2 opens StickerShowActivity with the group's name.
        row(groups, 1).performClick();
        Intent show = shadowOf(home).getNextStartedActivity();
        // Checked first, so a missing intent fails here rather than as a null pointer below.
        assertNotNull(show);
        assertEquals(StickerShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("Group2", show.getStringExtra("key-group-name"));
        // The reader takes the type as an int: "white" is 0.
        assertEquals(0, show.getIntExtra("key-background-type", -1));
    }
}
