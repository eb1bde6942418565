/*
 * Checks that loading an album's media from the cache keeps only entries whose files exist, and
 * deletes the rest from the cache tables. The setup fills an in-memory database with three cached
 * photos and one cached video under one bucket key, and creates files for photos 1 and 3 only. The
 * test then expects photos 3 and 1, newest first, and a cache with two photos and no videos left.
 */
package com.fenvaro.photos.gallery.data.processor.album;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.room.Room;
import androidx.test.core.app.ApplicationProvider;

import com.fenvaro.photos.gallery.data.bean.CacheImageItem;
import com.fenvaro.photos.gallery.data.bean.CacheVideoItem;
import com.fenvaro.photos.gallery.data.bean.MediaItem;
import com.fenvaro.photos.gallery.data.db.AppMediaDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.data.GalleryDataSource;

/** An album's cached media: the ones whose files are gone leave the cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlbumMediaLoaderTest {
    private AppMediaDatabase db;
    private GalleryDataSource dao;
    private File album;
    private int key;

    @Before
    public void cacheOfAnAlbum() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // The in-memory database starts empty for each test and is closed after it.
        db = Room.inMemoryDatabaseBuilder(app, AppMediaDatabase.class).allowMainThreadQueries().build();
        dao = db.getMediaDao();
        album = new File(app.getCacheDir(), "Album");
        album.mkdirs();
        // The bucket key is the hash of the lower-cased album path. The loader receives only the
        // path, so it must derive this same key.
        key = album.getPath().toLowerCase(Locale.ROOT).hashCode();
        List<CacheImageItem> images = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            File file = new File(album, "photo_" + i + ".png");
            // The second photo's file was deleted since it was cached.
            if (i != 2) file.createNewFile();
            CacheImageItem item = new CacheImageItem();
            item.setId(i);
            item.setBucketId(key);
            item.setPath(file.getPath());
            // Dates rise with the id, so newest first gives photo 3 and then photo 1.
            item.setDateTaken(1_700_000_000_000L + i);
            images.add(item);
        }
        dao.setCachedImages(images);
        CacheVideoItem video = new CacheVideoItem();
        video.setId(4);
        video.setBucketId(key);
        // The video's file is never created, so the video must be dropped as well.
        video.setPath(new File(album, "gone.mp4").getPath());
        List<CacheVideoItem> videos = new ArrayList<>();
        videos.add(video);
        dao.setCachedVideos(videos);
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void theAlbumsCachedMediaWithoutTheirFilesAreDropped() {
        List<MediaItem> photos = new AlbumMediaLoader(dao).loadAlbumMedia(album.getPath(), 1);
        assertEquals(2, photos.size());
        assertEquals(3, photos.get(0).getId());
        assertEquals(1, photos.get(1).getId());
        // Photo 2's cache row is removed, which leaves two, and the key's video table is emptied.
        assertEquals(2, dao.getCachedImages(key).size());
        assertEquals(0, dao.getCachedVideos(key).size());
    }
}
