package startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import data.viewmodel.DataDao;

import entity.Genre;
import entity.ImageItem2;
import entity.VideoItem2;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import photoeditor.plus.nuts.ShopTestRule;
import photoeditor.plus.nuts.WorkTestSupport;

import static data.viewmodel.LiveDataTestUtil.await;
import static photoeditor.plus.nuts.ShopTestRule.onWorker;

@RunWith(RobolectricTestRunner.class)
public class StartupTaskTest {
    /**
     * Gives each test its context and DAO, and runs the sync its tests call.
     */
    @Rule
    public final ShopTestRule shop = new ShopTestRule();
    private Context context;
    private DataDao dao;

    @Before
    public void setUp() {
        context = shop.context();
        dao = shop.dao();
    }

    @Test
    public void startFillsEveryShopTabFromTheServersConfigs() throws Exception {
        // Every assertion below reads rows that this sync wrote, so it must finish before any
        // read.
        shop.sync();

        // Poster tab: the hot posters, and the posters of a collage group.
        List<Genre> posters = await(dao.observeGenres());
        // Three poster genres; the cover comes first and is the only one of the first two marked
        // favorite.
        assertEquals(3, posters.size());
        assertEquals("poster_cover", posters.get(0).getType());
        assertTrue(posters.get(0).isFavorite());
        assertFalse(posters.get(1).isFavorite());
        assertEquals(2, await(dao.observeGenresByName("posterCollage2")).size());
        // Splicing, background and sticker tabs.
        assertEquals(2, await(dao.observeTemplatesByName("splicingCollage2")).size());
        assertEquals(3, await(dao.observeCategories()).size());
        assertEquals("free_background", await(dao.observeCategories()).get(0).getType());
        assertEquals(2, await(dao.observeTagList()).size());
        assertEquals("STICKER/cute/cover.png", onWorker(() -> dao.getTagByName("cute")).getCoverPath());
        // Cutout tab: stencils with their three files, backgrounds with their groups.
        List<VideoItem2> stencils = await(dao.observePlaylistsByName("Neon"));
        assertEquals(1, stencils.size());
        assertEquals("cutout_stencil", stencils.get(0).getType());
        assertEquals("stencil/neon_1_main.png", stencils.get(0).getMainUrl());
        List<ImageItem2> backgrounds = await(dao.observeProjectsByName("Cute"));
        assertEquals(2, backgrounds.size());
        ImageItem2 heart = backgrounds.get(0);
        assertEquals("cute_heart.png", heart.getName());
        assertEquals("cutout_background", heart.getType());
        assertEquals("cutout/cute_heart.png", heart.getThumbPath());
        assertEquals("Love", heart.getCategory());
        assertTrue(heart.isFavorite());
        assertEquals(1, heart.getNeedDownload());
        assertFalse(heart.isDownloaded());
        assertEquals(11, await(dao.observeAssets()).size());
        assertEquals(9, await(dao.observeFolders()).size());
        // Fonts and their group.
        assertEquals(1, await(dao.observeVideos()).size());
        assertEquals("font", onWorker(() -> dao.getPhotoById(1)).getType());
        // The applied version is remembered per config.
        assertEquals("1", context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getString("shopversionCode", null));
    }

    @Test
    public void aSyncedItemKeepsItsDownloadWhenItsVersionIsUnchanged() throws Exception {
        shop.sync();
        // Direct DAO calls go through onWorker rather than the test thread, because the shop
        // database refuses the main thread.
        ImageItem2 heart = onWorker(() -> dao.getProjectByName("cute_heart.png"));
        heart.setDownloaded(true);
        heart.setDownloadState(2);
        // onWorker takes a callback that returns a value, so the update is wrapped and returns
        // null.
        onWorker(() -> {
            dao.updateProject(heart);
            return null;
        });
        // A stored version that differs from the server's makes the configs apply again.
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("cutout_backgroundversionCode", "0").putString("shopversionCode", "0").commit();
        // Makes a new WorkManager the one WorkManager.getInstance returns, so the second sync runs
        // its works on that instance.
        WorkTestSupport.freshWorkManager(context);

        shop.sync();

        // The download flag set before the second sync survives the configs being applied again.
        assertTrue(onWorker(() -> dao.getProjectByName("cute_heart.png")).isDownloaded());
        // Still three genres, as after the first sync, so applying again added no duplicate rows.
        assertEquals(3, await(dao.observeGenres()).size());
    }
}
