/*
 * Tests of the Room DAO against an in-memory DatabaseHolder that is built fresh for each test and
 * closed after it. The background and stencil helpers build ImageItem2 and VideoItem2 rows with
 * the given id, name, group and position. Tests insert rows and read them back, using
 * LiveDataTestUtil.await for observed queries and direct calls for single-row lookups.
 */
package data.viewmodel;

import static data.viewmodel.LiveDataTestUtil.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import androidx.room.Room;
import androidx.test.core.app.ApplicationProvider;

import entity.ImageItem2;
import entity.StickerGroup;
import entity.VideoItem2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataDaoTest {
    private DatabaseHolder database;
    private DataDao dao;

    @Before
    public void openDatabase() {
        Context context = ApplicationProvider.getApplicationContext();
        // allowMainThreadQueries lets the synchronous insert and getProjectByName calls run on the
        // test thread.
        database = Room.inMemoryDatabaseBuilder(context, DatabaseHolder.class).allowMainThreadQueries().build();
        dao = database.getDao();
    }

    @After
    public void closeDatabase() {
        database.close();
    }

    /**
     * Each background row gets the fixed type "cutout_background" plus its id, name, group and
     * position.
     */
    private static ImageItem2 background(long id, String name, String group, int position) {
        ImageItem2 item = new ImageItem2(id, "cutout_background", name);
        item.setGroupName(group);
        item.setPosition(position);
        return item;
    }

    private static VideoItem2 stencil(long id, String name, int position) {
        VideoItem2 item = new VideoItem2(id, "cutout_stencil", name);
        item.setPosition(position);
        return item;
    }

    @Test
    public void backgroundsOfAGroupComeInPositionOrder() throws Exception {
        // Two of the rows belong to group Neon and are inserted with positions 2 then 1. The read
        // returns neon_a (position 1) before neon_b (position 2), so the query filters by group
        // and sorts by position.
        dao.insertProjects(Arrays.asList(
                background(1, "neon_b", "Neon", 2),
                background(2, "sky_a", "Sky", 0),
                background(3, "neon_a", "Neon", 1)));

        List<ImageItem2> neon = await(dao.observeProjectsByName("Neon"));

        assertEquals(2, neon.size());
        assertEquals("neon_a", neon.get(0).getName());
        assertEquals("neon_b", neon.get(1).getName());
    }

    @Test
    public void insertingAKnownBackgroundReplacesItsRow() throws Exception {
        dao.insertProject(background(7, "paper", "Paper", 0));
        ImageItem2 downloaded = background(7, "paper", "Paper", 0);
        downloaded.setDownloadState(2);
        downloaded.setLocalPath("/files/download/cutout_background/Paper/paper");
        // The second insert reuses id 7. The row is replaced rather than duplicated, leaving one
        // row with download state 2 and the new local path.
        dao.insertProject(downloaded);

        ImageItem2 stored = dao.getProjectByName("paper");
        assertEquals(2, stored.getDownloadState());
        assertEquals("/files/download/cutout_background/Paper/paper", stored.getLocalPath());
        assertEquals(1, await(dao.observeAllProjects()).size());
    }

    @Test
    public void stencilsFromAPositionOn() throws Exception {
        dao.insertPlaylists(Arrays.asList(stencil(1, "a", 0), stencil(2, "b", 3), stencil(3, "c", 2)));

        // The stencils sit at positions 0, 3 and 2. Asking from position 2 returns c (2) and then
        // b (3), so the query is inclusive and sorted by position.
        List<VideoItem2> from2 = await(dao.observePlaylistsFrom(2));

        assertEquals(2, from2.size());
        assertEquals("c", from2.get(0).getName());
        assertEquals("b", from2.get(1).getName());
    }

    @Test
    public void recentStickerGroupsAreNewestFirstAndSortedOnesByPosition() throws Exception {
        // The two groups differ in id and position: Cute has id 1 and position 0, Drip has id 5
        // and position 1.
        StickerGroup older = new StickerGroup(1, "sticker", "Cute");
        older.setPosition(0);
        StickerGroup newer = new StickerGroup(5, "sticker", "Drip");
        newer.setPosition(1);
        dao.insertTags(Arrays.asList(older, newer));

        List<StickerGroup> recent = await(dao.observeTagsRecent());
        List<StickerGroup> sorted = await(dao.observeTagsSorted());

        // The recent query puts Drip (id 5) first, while the sorted query puts Cute (position 0)
        // first.
        assertEquals("Drip", recent.get(0).getName());
        assertEquals("Cute", sorted.get(0).getName());
    }

    @Test
    public void unknownNameFindsNothing() {
        dao.insertProject(background(1, "sky", "Sky", 0));

        // A name with no row gives null instead of an exception.
        assertNull(dao.getProjectByName("night"));
    }
}
