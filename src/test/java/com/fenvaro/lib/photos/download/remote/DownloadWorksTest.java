/*
 * Runs the download workers through WorkManager under Robolectric, with ShopTestRule supplying the
 * context and the DAO. Each test inserts rows through write, enqueues a worker by its static
 * enqueue or a hand-built request, and waits for the work to end. It then compares the written
 * file with the matching test resource, reads the last published progress Data and checks the row
 * read back through onWorker. In these tests a success publishes download state 2 with full
 * progress. A file the server lacks fails the work, publishes state 3 and leaves the row marked
 * for download.
 */
package com.fenvaro.lib.photos.download.remote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static photoeditor.plus.nuts.ShopTestRule.onWorker;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import config.DownloadPaths;

import data.viewmodel.DataDao;

import entity.Category;
import entity.Genre;
import entity.StickerGroup;
import entity.StickerItem;
import entity.VideoItem2;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import photoeditor.plus.nuts.Screens;
import photoeditor.plus.nuts.ShopTestRule;
import photoeditor.plus.nuts.WorkTestSupport;

/**
 * The download works against the content server stand-in: files written under the download
 * root, progress published, rows marked; and the rows left unmarked when the server lacks a file.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadWorksTest {
    /**
     * Upper wait in milliseconds both for a work to end and for the caller's LiveData to catch up.
     */
    private static final long TIMEOUT = 20000;
    @Rule
    public final ShopTestRule shop = new ShopTestRule();
    private Context context;
    private DataDao dao;

    @Before
    public void setUp() {
        context = shop.context();
        dao = shop.dao();
    }

    private void write(Runnable write) throws Exception {
        // onWorker takes a callable, so the runnable is wrapped and null is returned.
        onWorker(() -> {
            write.run();
            return null;
        });
    }

    /** The work WorkManager runs under tag, once it has finished. */
    private WorkInfo finished(String tag) throws Exception {
        List<WorkInfo> works = WorkManager.getInstance(context).getWorkInfosByTag(tag).get();
        // Exactly one work may carry the tag, so this also checks that the worker was enqueued
        // only once.
        assertEquals(1, works.size());
        return WorkTestSupport.await(context, works.get(0).getId(), TIMEOUT);
    }

    private static byte[] served(String path) throws Exception {
        // Expected bytes come from the test resources under contentserver/files/photolib. A
        // missing resource leaves in null, and the read then throws.
        try (InputStream in = DownloadWorksTest.class.getClassLoader().getResourceAsStream("contentserver/files/photolib/" + path)) {
            return in.readAllBytes();
        }
    }

    private File downloaded(String path) {
        return new File(DownloadPaths.getRootDir(context), path);
    }

    private static Data last(List<Data> progress) {
        // An empty list fails here first, so get(-1) is never reached.
        assertFalse(progress.isEmpty());
        return progress.get(progress.size() - 1);
    }

    @Test
    public void singleFileDownloadWritesTheFileReportsProgressAndMarksTheRow() throws Exception {
        Genre poster = new Genre(100, "poster_cover", "poster_2_a.png");
        poster.setGroupName("posterCollage2");
        poster.setNeedDownload(1);
        write(() -> dao.insertGenre(poster));
        List<WorkInfo> seen = new ArrayList<>();

        // seen collects every WorkInfo the returned LiveData emits.
        DownLoadSingleFileWork.enqueue(context, poster).observeForever(seen::add);

        WorkInfo work = finished("poster_2_a.png");
        assertEquals(WorkInfo.State.SUCCEEDED, work.getState());
        // The caller's LiveData gets there too.
        assertTrue(Screens.idleUntil(() -> seen.get(seen.size() - 1).getState() == WorkInfo.State.SUCCEEDED, TIMEOUT));
        // The path joins the row's type poster_cover, its group posterCollage2 and its file name.
        File file = downloaded("poster_cover/posterCollage2/poster_2_a.png");
        assertArrayEquals(served("poster_2_a.png"), Files.readAllBytes(file.toPath()));
        Data progress = last(WorkTestSupport.progressOf(work.getId()));
        // The final progress and the row agree: 100 percent, state 2, and the local path of the
        // written file.
        assertEquals(100, progress.getInt("key-download-progress", -1));
        assertEquals(2, progress.getInt("key-download-state", -1));
        Genre row = onWorker(() -> dao.getGenreByName("poster_2_a.png"));
        assertTrue(row.isDownloaded());
        assertEquals(2, row.getDownloadState());
        assertEquals(2, row.getNeedDownload());
        assertEquals(100, row.getProgress());
        assertEquals(file.getPath(), row.getLocalPath());
    }

    @Test
    public void singleFileTheServerLacksLeavesTheRowToDownload() throws Exception {
        Category background = new Category(300, "free_background", "missing_bg.png");
        background.setGroupName("free");
        background.setDownloadState(1);
        // This row starts at download state 1. After the failure the row shows state 0,
        // needDownload 1, no local path and no file.
        write(() -> dao.insertCategory(background));

        DownLoadSingleFileWork.enqueue(context, background);

        WorkInfo work = finished("missing_bg.png");
        assertEquals(WorkInfo.State.FAILED, work.getState());
        assertEquals(3, last(WorkTestSupport.progressOf(work.getId())).getInt("key-download-state", -1));
        Category row = onWorker(() -> dao.getCategoryByName("missing_bg.png"));
        assertFalse(row.isDownloaded());
        assertEquals(0, row.getDownloadState());
        assertEquals(1, row.getNeedDownload());
        assertNull(row.getLocalPath());
        assertFalse(downloaded("free_background/free/missing_bg.png").exists());
    }

    /**
     * Builds a stencil with three parts, main, cover and thumb, each with a file name and a server
     * path. Only the cover path varies, so a test can point it at a file the server lacks.
     */
    private static VideoItem2 stencil(String cover) {
        VideoItem2 stencil = new VideoItem2(500, "cutout_stencil", "neon_1");
        stencil.setGroupName("Neon");
        stencil.setTitle("Neon 1");
        stencil.setMainFileName("neon_1_main.png");
        stencil.setMainUrl("stencil/neon_1_main.png");
        stencil.setCoverFileName("neon_1_cover.png");
        stencil.setCoverUrl(cover);
        stencil.setThumbFileName("neon_1_thumb.png");
        stencil.setThumbUrl("stencil/neon_1_thumb.png");
        return stencil;
    }

    @Test
    public void multipleFileDownloadWritesEveryPartAndMarksTheStencil() throws Exception {
        VideoItem2 stencil = stencil("stencil/neon_1_cover.png");
        write(() -> dao.insertPlaylists(Arrays.asList(stencil)));

        DownLoadMultipleFileWork.enqueue(context, stencil);

        WorkInfo work = finished("neon_1");
        assertEquals(WorkInfo.State.SUCCEEDED, work.getState());
        VideoItem2 row = onWorker(() -> dao.getPlaylistByName("neon_1"));
        assertEquals(2, row.getDownloadState());
        assertEquals(100, row.getProgress());
        for (String part : new String[]{"main", "cover", "thumb"}) {
            File file = downloaded("cutout_stencil/Neon/neon_1_" + part + ".png");
            assertArrayEquals(served("stencil/neon_1_" + part + ".png"), Files.readAllBytes(file.toPath()));
        }
        // Of the three parts, only the cover's local path is stored on the row.
        assertEquals(downloaded("cutout_stencil/Neon/neon_1_cover.png").getPath(), row.getCoverLocalPath());
        List<Integer> percents = new ArrayList<>();
        // Exactly three updates arrive, 0, 33 and 66, which equal 100 * done / 3 in integer
        // division for 0, 1 and 2 parts done. No Data carries 100, though the row ends at 100.
        for (Data data : WorkTestSupport.progressOf(work.getId())) {
            assertEquals("Neon 1", data.getString("key-download-multiple-name"));
            percents.add(data.getInt("key-download-multiple-progress", -1));
        }
        assertEquals(Arrays.asList(0, 33, 66), percents);
    }

    @Test
    public void multipleFileWithAPartTheServerLacksLeavesTheStencilToDownload() throws Exception {
        VideoItem2 stencil = stencil("stencil/missing_cover.png");
        write(() -> dao.insertPlaylists(Arrays.asList(stencil)));

        DownLoadMultipleFileWork.enqueue(context, stencil);

        // One missing part fails the whole work: state 3 is published and the row is left at state
        // 0 with needDownload 1 and no cover path.
        WorkInfo work = finished("neon_1");
        assertEquals(WorkInfo.State.FAILED, work.getState());
        assertEquals(3, last(WorkTestSupport.progressOf(work.getId())).getInt("key-download-state", -1));
        VideoItem2 row = onWorker(() -> dao.getPlaylistByName("neon_1"));
        assertEquals(0, row.getDownloadState());
        assertEquals(1, row.getNeedDownload());
        assertNull(row.getCoverLocalPath());
    }

    private static StickerGroup group(long id, String name) {
        StickerGroup group = new StickerGroup(id, "sticker", name);
        // The cover path is relative to the server root, and the group's cover is fetched from it.
        group.setCoverPath("STICKER/" + name + "/cover.png");
        return group;
    }

    @Test
    public void stickerGroupDownloadFetchesItsListStickersAndCover() throws Exception {
        write(() -> dao.insertTags(Arrays.asList(group(400, "cute"))));

        // No sticker rows are inserted first. The two checked below are created by the worker from
        // the server's list for the group.
        DownLoadStickerWork.enqueueGroup(context, "cute");

        WorkInfo work = finished("cute");
        assertEquals(WorkInfo.State.SUCCEEDED, work.getState());
        List<StickerItem> stickers = onWorker(() -> dao.getArtistsByName("cute"));
        assertEquals(2, stickers.size());
        for (StickerItem sticker : stickers) {
            assertTrue(sticker.isDownloaded());
            assertEquals(downloaded("sticker/cute/" + sticker.getName()).getPath(), sticker.getLocalPath());
            assertArrayEquals(served(sticker.getName()), Files.readAllBytes(new File(sticker.getLocalPath()).toPath()));
        }
        StickerGroup group = onWorker(() -> dao.getTagByName("cute"));
        assertTrue(group.isDownloaded());
        // A successful group download sets lastUpdated to a positive time.
        assertTrue(group.getLastUpdated() > 0);
        assertArrayEquals(served("STICKER/cute/cover.png"), Files.readAllBytes(new File(group.getLocalPath()).toPath()));
        Data progress = last(WorkTestSupport.progressOf(work.getId()));
        assertEquals("cute", progress.getString("key-download-group-name"));
        // Group progress is stored as a float, unlike the int progress of the single-file and
        // multiple-file works.
        assertEquals(100f, progress.getFloat("key-download-progress", -1), 0.01f);
    }

    @Test
    public void stickerGroupTheServerDoesNotListStaysNotDownloaded() throws Exception {
        write(() -> dao.insertTags(Arrays.asList(group(401, "ghost"))));

        DownLoadStickerWork.enqueueGroup(context, "ghost");

        assertEquals(WorkInfo.State.FAILED, finished("ghost").getState());
        assertFalse(onWorker(() -> dao.getTagByName("ghost")).isDownloaded());
        // A group the server does not list fails and creates no sticker rows.
        assertTrue(onWorker(() -> dao.getArtistsByName("ghost")).isEmpty());
    }

    /**
     * Unlike enqueueGroup, this helper inserts the sticker rows itself, with ids from 4100 and
     * positions by index. It then enqueues a DownLoadGroupWork request with the group name and
     * download type as input, and returns its id for the tests to wait on.
     */
    private UUID downloadGroup(String name, String... stickers) throws Exception {
        List<StickerItem> items = new ArrayList<>();
        for (int i = 0; i < stickers.length; i++) {
            StickerItem item = new StickerItem(4100 + i, "sticker", stickers[i]);
            item.setGroupName(name);
            item.setPosition(i);
            items.add(item);
        }
        write(() -> {
            dao.insertTags(Arrays.asList(group(402, name)));
            dao.insertArtists(items);
        });
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(DownLoadGroupWork.class)
                .setInputData(new Data.Builder().putString("groupName", name).putString("downloadType", "sticker").build())
                .build();
        WorkManager.getInstance(context).enqueue(request);
        return request.getId();
    }

    @Test
    public void groupWorkDownloadsEveryStickerOfTheGroup() throws Exception {
        UUID id = downloadGroup("travel", "travel_1.png", "travel_2.png");

        assertEquals(WorkInfo.State.SUCCEEDED, WorkTestSupport.await(context, id, TIMEOUT).getState());
        for (StickerItem sticker : onWorker(() -> dao.getArtistsByName("travel"))) {
            assertTrue(sticker.isDownloaded());
            assertArrayEquals(served(sticker.getName()), Files.readAllBytes(downloaded("sticker/travel/" + sticker.getName()).toPath()));
        }
        assertTrue(onWorker(() -> dao.getTagByName("travel")).isDownloaded());
        assertEquals(100f, last(WorkTestSupport.progressOf(id)).getFloat("key-download-progress", -1), 0.01f);
    }

    @Test
    public void groupWorkWithAStickerTheServerLacksLeavesTheGroupNotDownloaded() throws Exception {
        // travel_9.png is absent from the server, and that one sticker is enough to leave the
        // whole group not downloaded.
        UUID id = downloadGroup("travel", "travel_1.png", "travel_9.png");

        assertEquals(WorkInfo.State.FAILED, WorkTestSupport.await(context, id, TIMEOUT).getState());
        assertFalse(onWorker(() -> dao.getTagByName("travel")).isDownloaded());
        assertFalse(onWorker(() -> dao.getArtistByName("travel_9.png")).isDownloaded());
    }
}
