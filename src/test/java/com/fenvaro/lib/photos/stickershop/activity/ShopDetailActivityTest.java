/*
 * Drives ShopDetailActivity under Robolectric with the extras a shop page sends, seeds the shop
 * database through the DataDao, and reads the screen back from its action button text and its
 * detail fragment. setUp installs a fake editor launcher in ResultHandlerRegistry. Each of the
 * fake's two methods only appends a formatted line to calls, so each test checks the editor
 * hand-off by comparing that list. open builds the intent, runs the activity through setup, waits,
 * and keeps the controller so tearDown can pause, stop and destroy it.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static photoeditor.plus.nuts.ShopTestSupport.COLORS;
import static photoeditor.plus.nuts.ShopTestSupport.picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkInfo;

import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;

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

import app.bridge.PhotoEditorLauncher;
import app.welnono.StickerDetailFragment;
import data.viewmodel.DataDao;
import entity.Category;
import entity.Genre;
import i6.ResultHandlerRegistry;
import k6.ShopPrefs;
import photoeditor.plus.nuts.R;
import photoeditor.plus.nuts.Screens;
import photoeditor.plus.nuts.ShopTestSupport;

/**
 * The free background / poster / splicing detail screen, opened with the extras the home shop's
 * pages send: it shows the item, downloads it with progress, and "use" hands it to the editor's
 * ResultHandler.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopDetailActivityTest {
    private Context context;
    private DataDao dao;
    private ActivityController<ShopDetailActivity> controller;
    /**
     * Holds the launcher calls in the order they arrived, one string each. The format is fixed by
     * the fake in setUp, and the expected strings must match it exactly.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        dao = ShopTestSupport.setUp(context).getDao();
        ShopPrefs.setDarkTheme(false);
        ShopPrefs.setBackgroundType("default");
        // The provider is static state, so tearDown sets it back to null so that no later test
        // sees this fake.
        ResultHandlerRegistry.setProvider(() -> new PhotoEditorLauncher() {
            @Override
            public void selectImage(Activity activity, String mediaType, int index, int requestCode) {
                calls.add("select " + mediaType + " " + index + " " + requestCode);
            }

            @Override
            public void handleEditorResult(Activity activity, int requestCode, int resultCode, Intent data, String appId, String imageDirPath, String videoDirPath) {
                calls.add("edit " + requestCode + " " + resultCode + " " + appId + " " + imageDirPath + " " + videoDirPath);
            }
        });
    }

    @After
    public void tearDown() {
        ResultHandlerRegistry.setProvider(null);
        // controller is null when a test never called open, and only then are the lifecycle calls
        // skipped.
        if (controller != null) controller.pause().stop().destroy();
    }

    private ShopDetailActivity open(String shopType, int collageType, int position, int requestCode) {
        Intent intent = new Intent(context, ShopDetailActivity.class);
        intent.putExtra(ShopPrefs.KEY_SHOP_TYPE, shopType);
        intent.putExtra(ShopPrefs.KEY_COLLAGE_TYPE, collageType);
        intent.putExtra(ShopPrefs.KEY_POSITION, position);
        intent.putExtra(ShopPrefs.KEY_REQUEST_CODE, requestCode);
        intent.putExtra(ShopPrefs.KEY_STYLE_TYPE, "default");
        // setup runs the activity up to resumed. The condition on the next line is never true, so
        // idleUntil becomes a plain wait bounded by 300, which lets the screen's loading settle
        // before the caller reads it.
        controller = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup();
        Screens.idleUntil(() -> false, 300);
        return controller.get();
    }

    private static StickerDetailFragment detail(ShopDetailActivity activity) {
        // This returns null if nothing sits in shop_detail_container, and the cast assumes the
        // detail page is a StickerDetailFragment.
        return (StickerDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.shop_detail_container);
    }

    private static String action(ShopDetailActivity activity) {
        return ((TextView) activity.findViewById(R.id.shop_item_action)).getText().toString();
    }

    @Test
    public void freeBackgroundDownloadShowsTheWorkersProgressThenTheRowsUseButton() throws Exception {
        // Three rows that still need downloading sit at positions 0 to 2. Opening position 1 picks
        // the row named free1, which is also the name its download work is looked up by.
        for (int i = 0; i < 3; i++) {
            Category background = new Category(i + 1, "free_background", "free" + i);
            background.setPosition(i);
            background.setNeedDownload(1);
            dao.insertCategory(background);
        }
        ShopDetailActivity activity = open("free", 2, 1, 5);
        assertEquals("Download", action(activity));

        // Clicking Download enqueues work tagged with DownLoadSingleFileWork's class name, and the
        // button shows 0% before any progress arrives.
        activity.findViewById(R.id.shop_item_action).performClick();
        WorkInfo work = ShopTestSupport.work(context, "free1");
        assertTrue(work.getTags().contains(DownLoadSingleFileWork.class.getName()));
        assertEquals("0%", action(activity));
        // Progress published under key-download-progress reaches the button as a percentage, so 37
        // becomes 37%. The next line polls because the update arrives asynchronously.
        ShopTestSupport.publishProgress(context, "free1", "key-download-progress", 37);
        Screens.idleUntil(() -> "37%".equals(action(activity)), 1000);
        assertEquals("37%", action(activity));
        Screens.saveAllWindows("shop-detail-free-downloading");

        // The worker's save of the downloaded row.
        Category done = dao.getCategoryByName("free1");
        // The test expects the screen to follow the database row. Writing state 2, progress 100
        // and a local path straight through the DAO is enough to turn the button into Use.
        done.setDownloadState(2);
        done.setNeedDownload(2);
        done.setProgress(100);
        done.setLocalPath(picture(context, "free1", COLORS[3]));
        dao.updateCategory(done);
        Screens.idleUntil(() -> "Use".equals(action(activity)), 1000);
        assertEquals("Use", action(activity));
        assertEquals(done.getLocalPath(), detail(activity).getLocalPath());
        Screens.idleUntil(() -> false, 400);
        Screens.saveAllWindows("shop-detail-free");

        // Use is expected to call selectImage with the shop type, the collage type 2 given to open
        // and request code 5. Position 1 does not appear in the call.
        activity.findViewById(R.id.shop_item_action).performClick();
        assertEquals(Arrays.asList("select free 2 5"), calls);
    }

    @Test
    public void hotPosterIsFoundInTheHotListAndItsResultGoesToTheEditor() throws Exception {
        String[] groups = {"posterCollage2", "posterCollage3", "posterCollage3"};
        // Posters 0 and 2 are hot (favorite) and poster 1 is not. Each poster is already
        // downloaded with a local picture.
        for (int i = 0; i < 3; i++) {
            Genre poster = new Genre(i + 1, "poster_cover", "poster" + i);
            poster.setGroupName(groups[i]);
            poster.setFavorite(i != 1);
            poster.setPosition(i);
            poster.setDownloadState(2);
            poster.setLocalPath(picture(context, "poster" + i, COLORS[i]));
            dao.insertGenre(poster);
        }
        // The second hot poster, as the poster page sends it in its hot list.
        ShopDetailActivity activity = open("poster", 0, 1, 4);
        // Position 1 of the hot list [poster0, poster2] is poster2, which is already downloaded,
        // so the button reads Use at once.
        assertEquals("Use", action(activity));
        assertTrue(detail(activity).getLocalPath().endsWith("poster2.png"));

        activity.findViewById(R.id.shop_item_action).performClick();
        // The expected index is 3, not the collage type 0 given to open, and poster2 belongs to
        // posterCollage3.
        assertEquals("select poster 3 4", calls.get(0));

        // The photos picked for the request come back to the screen.
        calls.clear();
        // RESULT_OK is -1. The expected line shows handleEditorResult receiving request code 1,
        // result code 4, app id poster, image dir default, and the detail's local path as the
        // video dir path.
        activity.onActivityResult(4, Activity.RESULT_OK, new Intent());
        assertEquals(Arrays.asList("edit 1 4 poster default " + detail(activity).getLocalPath()), calls);
    }
}
