/*
 * getInstance builds the Room database file shop-db at most once and hands the same object to
 * every caller. Room generates the body of getDao.
 */
package data.viewmodel;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;

import com.fenvaro.lib.photos.download.data.DownLoadDatabase;

import entity.Asset;
import entity.Brush;
import entity.Category;
import entity.Episode;
import entity.Folder;
import entity.FontItem;
import entity.Genre;
import entity.ImageItem2;
import entity.Label;
import entity.Note;
import entity.Photo;
import entity.Sticker;
import entity.StickerGroup;
import entity.StickerItem;
import entity.Template;
import entity.VideoItem2;

/**
 * The shop's Room database (stickers, backgrounds, stencils, posters, splicings, fonts, mosaics)
 * behind DataDao, one instance per process.
 */
@Database(entities = {Label.class, Sticker.class, Category.class, Asset.class, StickerGroup.class,
        StickerItem.class, Genre.class, Folder.class, Photo.class, FontItem.class, VideoItem2.class,
        ImageItem2.class, Template.class, Note.class, Episode.class, Brush.class},
        version = DatabaseHolder.SQL_LITE_VERSION_CODE, exportSchema = false)
public abstract class DatabaseHolder extends DownLoadDatabase {
    /**
     * The schema version; a remote config that needs a newer one is not applied.
     */
    public static final int SQL_LITE_VERSION_CODE = 1;

    // volatile, so a thread that sees a non-null instance sees it fully built, which the unlocked
    // first check relies on.
    private static volatile DatabaseHolder instance;

    public abstract DataDao getDao();

    public static DatabaseHolder getInstance(Context context) {
        // The first check skips the lock once the database exists. The second check, under the
        // lock, stops two threads that both saw null from building it twice.
        if (instance == null) {
            synchronized (DatabaseHolder.class) {
                if (instance == null) {
                    // The application context keeps the database from holding on to a caller's
                    // activity for the life of the process.
                    instance = Room.databaseBuilder(context.getApplicationContext(), DatabaseHolder.class, "shop-db").build();
                }
            }
        }
        return instance;
    }
}
