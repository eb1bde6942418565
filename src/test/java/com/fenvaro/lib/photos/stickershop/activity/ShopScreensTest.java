/*
 * Opens each sticker shop screen on its own with extras shaped like what its caller sends, then
 * checks its list, where a tap leads, and what it hands back. Each test seeds rows through the
 * DataDao, usually with pictures made by ShopTestSupport.picture. open copies the extras into an
 * intent for the given class, runs setup, and keeps the controller for tearDown. list waits first
 * for the list view and then for the adapter to reach an exact row count with at least one child
 * laid out. Started screens are read from Robolectric's shadow records rather than run.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static photoeditor.plus.nuts.ShopTestSupport.COLORS;
import static photoeditor.plus.nuts.ShopTestSupport.picture;
import static photoeditor.plus.nuts.ShopTestSupport.row;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import data.viewmodel.DataDao;
import entity.Category;
import entity.Genre;
import entity.StickerGroup;
import entity.StickerItem;
import entity.Template;
import k6.ShopPrefs;
import photoeditor.plus.nuts.R;
import photoeditor.plus.nuts.Screens;
import photoeditor.plus.nuts.ShopTestSupport;

/**
 * The sticker shop's screens opened on their own, each with the extras its reader takes: each lists
 * its rows of the shop database, a tap opens what the screen opens, and leaving hands the caller
 * what the screen hands back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopScreensTest {
    private Context context;
    private DataDao dao;
    /**
     * The type is a wildcard because each test opens a different activity class, and tearDown only
     * needs the lifecycle calls.
     */
    private ActivityController<? extends AppCompatActivity> controller;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        dao = ShopTestSupport.setUp(context).getDao();
        ShopPrefs.setDarkTheme(false);
        ShopPrefs.setBackgroundType("white");
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private <T extends AppCompatActivity> T open(Class<T> type, Intent extras) {
        // Copying into a new intent keeps the caller's extras and sets only the component, so one
        // helper serves every screen class.
        Intent intent = new Intent(extras).setClass(context, type);
        ActivityController<T> started = Robolectric.buildActivity(type, intent).setup();
        controller = started;
        // The condition is never true, so this is a wait bounded by 300 for the first load.
        Screens.idleUntil(() -> false, 300);
        return started.get();
    }

    private static RecyclerView list(Activity activity, int id, int rows) {
        // Each wait is asserted, so a timeout fails with the message "a list" or "rows" rather
        // than failing later on a missing view.
        assertTrue("a list", Screens.idleUntil(() -> activity.findViewById(id) != null, 2000));
        RecyclerView list = activity.findViewById(id);
        // The adapter count must equal rows exactly. With 3 seeded rows of which 2 match a group
        // filter, a count of 3 keeps this false until the 3000 limit. The child check makes sure
        // the rows are also laid out.
        assertTrue("rows", Screens.idleUntil(() -> list.getAdapter() != null
                && list.getAdapter().getItemCount() == rows && list.getChildCount() > 0, 3000));
        return list;
    }

    private void shoot(String name) throws Exception {
        // shoot waits 400 before saving, so pictures that load after the list can appear in the
        // saved windows.
        Screens.idleUntil(() -> false, 400);
        Screens.saveAllWindows(name);
    }

    private Template splicing(long id, String group) throws Exception {
        Template cover = new Template(id, "splicing_cover", "splicing" + id);
        cover.setGroupName(group);
        // id serves as both position and name suffix, and id modulo COLORS.length picks the
        // colour, so ids past the palette wrap around. For example, splicing(2, ...) gives
        // splicing2 at position 2.
        cover.setPosition((int) id);
        cover.setDownloadState(2);
        cover.setLocalPath(picture(context, "splicing" + id, COLORS[(int) id % COLORS.length]));
        return cover;
    }

    private Genre poster(long id, String group, boolean hot) throws Exception {
        Genre poster = new Genre(id, "poster_cover", "poster" + id);
        poster.setGroupName(group);
        // hot is stored as the favorite flag, which is what the hot poster lists in these tests
        // select on.
        poster.setFavorite(hot);
        poster.setPosition((int) id);
        poster.setDownloadState(2);
        poster.setLocalPath(picture(context, "poster" + id, COLORS[(int) id % COLORS.length]));
        return poster;
    }

    private void stickerGroups() throws Exception {
        // This inserts two groups, Group1 and Group2, one at a time. All three stickers belong to
        // Group2, so tapping group row 1 should list three stickers, and sticker0 is drawn with
        // COLORS[2].
        for (int i = 1; i <= 2; i++) {
            StickerGroup group = new StickerGroup(i, "sticker", "Group" + i);
            group.setGroupName("Group" + i);
            group.setDownloadState(2);
            group.setLocalPath(picture(context, "group" + i, COLORS[i]));
            dao.insertTags(Arrays.asList(group));
        }
        for (int i = 0; i < 3; i++) {
            StickerItem sticker = new StickerItem(10 + i, "sticker", "sticker" + i);
            sticker.setGroupName("Group2");
            sticker.setPosition(i);
            sticker.setDownloaded(true);
            sticker.setLocalPath(picture(context, "sticker" + i, COLORS[i + 2]));
            dao.insertArtist(sticker);
        }
    }

    @Test
    public void splicingShopListsTheEditorsGroupAndBackHandsItsSelectionBack() throws Exception {
        // Two of the three templates are in splicingCollage2, the group named in the extras, so
        // the list must show 2 rows.
        dao.insertTemplates(Arrays.asList(splicing(1, "splicingCollage2"), splicing(2, "splicingCollage2"),
                splicing(3, "splicingCollage3")));
        // What the collage editor's layouts panel sends.
        Intent extras = new Intent();
        extras.putExtra("selectPosition", 1);
        extras.putExtra("groupName", "splicingCollage2");
        extras.putExtra("selectPath", "/layouts/splicing2.png");
        extras.putExtra(ShopPrefs.KEY_IMMERSIVE, false);
        extras.putExtra("key_shop_style_type", "white");
        SplicingShopActivity shop = open(SplicingShopActivity.class, extras);

        RecyclerView covers = list(shop, R.id.shop_cover_list, 2);
        shoot("splicing-shop");
        // Row 1 of the filtered list is splicing2. The tap starts ShopDetailActivity for a result,
        // with shop type splicing and that item's id.
        row(covers, 1).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(shop).getNextStartedActivityForResult();
        assertEquals(ShopDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals("splicing", detail.intent.getStringExtra(ShopPrefs.KEY_SHOP_TYPE));
        assertEquals("splicing2", detail.intent.getStringExtra(ShopPrefs.KEY_ITEM_ID));

        // Back finishes with RESULT_OK and returns the selectPath it was given unchanged.
        shop.onBackPressed();
        assertTrue(shop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
        assertEquals("/layouts/splicing2.png", shadowOf(shop).getResultIntent().getStringExtra("selectPath"));
    }

    @Test
    public void posterShopListsTheGroupAndHandsBackThePosterItsDetailReturns() throws Exception {
        // posterCollage2 holds posters 1 and 2 whatever their hot flag, so the group list has 2
        // rows and row 0 is poster1.
        dao.insertGenres(Arrays.asList(poster(1, "posterCollage2", false), poster(2, "posterCollage2", true),
                poster(3, "posterCollage3", true)));
        Intent extras = new Intent();
        extras.putExtra("key-background-type", 1);
        extras.putExtra("selectPosition", 0);
        extras.putExtra("groupName", "posterCollage2");
        extras.putExtra("selectPath", "/posters/old.png");
        extras.putExtra("key_shop_style_type", "default");
        PosterShopActivity shop = open(PosterShopActivity.class, extras);

        RecyclerView posters = list(shop, R.id.shop_cover_list, 2);
        shoot("poster-shop");
        row(posters, 0).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(shop).getNextStartedActivityForResult();
        assertEquals("poster", detail.intent.getStringExtra(ShopPrefs.KEY_SHOP_TYPE));
        assertEquals("poster1", detail.intent.getStringExtra(ShopPrefs.KEY_ITEM_ID));
        // The detail is asked to return its result instead of handing the poster on itself.
        assertTrue(detail.intent.getBooleanExtra(ShopPrefs.KEY_RETURN_RESULT, false));

        Intent chosen = new Intent().putExtra("key_local_path", "/posters/poster1.png");
        // receiveResult delivers the detail's result through the shop's onActivityResult. The shop
        // then finishes and copies key_local_path into its own result.
        shadowOf(shop).receiveResult(detail.intent, Activity.RESULT_OK, chosen);
        assertTrue(shop.isFinishing());
        assertEquals("/posters/poster1.png", shadowOf(shop).getResultIntent().getStringExtra("key_local_path"));
    }

    @Test
    public void allPostersShowsTheHotPostersAndBackHandsTheSelectionBack() throws Exception {
        // Posters 1 and 3 are hot and sit in two different groups. No groupName extra is sent, and
        // the hot list is expected to show both of them.
        dao.insertGenres(Arrays.asList(poster(1, "posterCollage2", true), poster(2, "posterCollage3", false),
                poster(3, "posterCollage3", true)));
        Intent extras = new Intent();
        extras.putExtra("key-background-type", 0);
        extras.putExtra("selectPosition", 2);
        extras.putExtra("selectPath", "/posters/poster3.png");
        extras.putExtra(ShopPrefs.KEY_STYLE_TYPE, "white");
        extras.putExtra(ShopPrefs.KEY_REQUEST_CODE, 9);
        AllPosterActivity shop = open(AllPosterActivity.class, extras);

        // The poster page lies over the sticker group page in the same container.
        app.welnono.PosterFragment posters = null;
        // The loop keeps the last PosterFragment found among the manager's fragments.
        for (androidx.fragment.app.Fragment fragment : shop.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof app.welnono.PosterFragment) posters = (app.welnono.PosterFragment) fragment;
        }
        RecyclerView hot = posters.requireView().findViewById(R.id.shop_cover_list);
        assertTrue(Screens.idleUntil(() -> hot.getAdapter().getItemCount() == 2 && hot.getChildCount() > 0, 3000));
        shoot("all-poster");
        // The back button finishes and returns the selectPath passed in, which is poster3's path.
        shop.findViewById(R.id.poster_back).performClick();
        assertTrue(shop.isFinishing());
        assertEquals("/posters/poster3.png", shadowOf(shop).getResultIntent().getStringExtra("selectPath"));
    }

    @Test
    public void freeBackgroundsListsTheEditorsBackgroundsAndTheBackButtonCloses() throws Exception {
        // Three downloaded backgrounds at positions 1 to 3 are all expected in stickerList, with
        // no group filter.
        for (int i = 1; i <= 3; i++) {
            Category background = new Category(i, "free_background", "free" + i);
            background.setPosition(i);
            background.setDownloadState(2);
            background.setLocalPath(picture(context, "free" + i, COLORS[i]));
            dao.insertCategory(background);
        }
        // What the photo editor's free background panel sends.
        Intent extras = new Intent();
        extras.putExtra("selectPosition", 1);
        extras.putExtra("key_shop_style_type", "default");
        FreeBackgroundActivity shop = open(FreeBackgroundActivity.class, extras);

        list(shop, R.id.stickerList, 3);
        shoot("free-background");
        // Only finishing is checked for this back button, and the result intent is not read.
        shop.findViewById(R.id.free_back).performClick();
        assertTrue(shop.isFinishing());
    }

    @Test
    public void stickerShopListsTheGroupsAndShowsTheTappedGroupsStickers() throws Exception {
        stickerGroups();
        Intent extras = new Intent();
        extras.putExtra("key-background-type", 0);
        extras.putExtra("key_shop_style_type", "white");
        StickerShopActivity shop = open(StickerShopActivity.class, extras);

        RecyclerView groups = list(shop, R.id.shop_cover_list, 2);
        // Tapping Group2 is expected to show its stickers inside the same activity instead of
        // starting another one.
        row(groups, 1).performClick();
        Screens.idleUntil(() -> false, 300);
        RecyclerView stickers = list(shop, R.id.sticker_group_list, 3);
        // The downloaded stickers show their own pictures.
        assertTrue(Screens.idleUntil(() -> colorOf(row(stickers, 0).findViewById(R.id.image_view)) == COLORS[2], 3000));
        shoot("sticker-shop");

        // Back from the stickers page returns to the group list and keeps the activity open,
        // unlike the other screens' back buttons.
        shop.findViewById(R.id.sticker_group_back).performClick();
        Screens.idleUntil(() -> false, 300);
        assertFalse(shop.isFinishing());
        list(shop, R.id.shop_cover_list, 2);
    }

    @Test
    public void shopListsTheGroupsAndATapOpensTheGroupsStickers() throws Exception {
        stickerGroups();
        Intent extras = new Intent();
        extras.putExtra("key_shop_style_type", "default");
        ShopActivity shop = open(ShopActivity.class, extras);

        RecyclerView groups = list(shop, R.id.shop_cover_list, 2);
        shoot("sticker-group-shop");
        row(groups, 1).performClick();
        // getNextStartedActivity only reads the recorded intent, so StickerShowActivity is never
        // run here.
        Intent show = shadowOf(shop).getNextStartedActivity();
        assertEquals(StickerShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("Group2", show.getStringExtra("key-group-name"));
        // The default of -1 makes a missing extra fail. The screen is expected to send background
        // type 1 although this test passed none.
        assertEquals(1, show.getIntExtra("key-background-type", -1));
    }

    /** The colour in the middle of what an image view shows, 0 when it shows no picture. */
    static int colorOf(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) return 0;
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Integer division picks the centre, for example pixel (50, 30) in a 100×60 bitmap. The
        // result is an ARGB int that can be compared with the COLORS entries.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
