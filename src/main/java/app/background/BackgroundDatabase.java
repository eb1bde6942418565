/*
 * Holds one process-wide Room database built from the editor's database class and hands out its
 * background DAO. The database is created lazily on the first getInstance call that has a non-null
 * context, then reused. It is built from the application context, so it does not hold on to an
 * activity. Three migrations cover upgrades from versions 1 and 2: they alter or drop the sticker
 * tables and create the two background tables.
 */
package app.background;

import android.content.Context;

import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.fenvaro.lib.photos.editor.EditorConfig;
import com.fenvaro.lib.photos.editor.data.EditorDatabase;

public class BackgroundDatabase {

    // Adds the download and payment columns to the sticker tables and creates the background tables.
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE StickerGroup ADD COLUMN netType INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE StickerGroup ADD COLUMN iconUrl TEXT");
            database.execSQL("ALTER TABLE StickerGroup ADD COLUMN count INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE StickerGroup ADD COLUMN downloadCount INTEGER NOT NULL DEFAULT 0");
            // DEFAULT 1 marks every sticker group already on the device as downloaded, while the
            // other new integer columns start at 0.
            database.execSQL("ALTER TABLE StickerGroup ADD COLUMN downloaded INTEGER NOT NULL DEFAULT 1");
            database.execSQL("ALTER TABLE StickerGroup ADD COLUMN payment INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE StickerGroup ADD COLUMN paid INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE StickerGroup ADD COLUMN versionCode Text");
            database.execSQL("ALTER TABLE Sticker ADD COLUMN iconUrl TEXT");
            database.execSQL("ALTER TABLE Sticker ADD COLUMN highResUrl TEXT");
            database.execSQL("ALTER TABLE Sticker ADD COLUMN netType INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE Sticker ADD COLUMN downloaded INTEGER NOT NULL DEFAULT 1");
            database.execSQL("ALTER TABLE Sticker ADD COLUMN versionCode Text");

            // These columns match the ones the insertion statements in BackgroundDaoImpl write,
            // with _id as the primary key.
            database.execSQL("CREATE TABLE IF NOT EXISTS 'Background' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'name' TEXT,'icon' TEXT,'highRes' TEXT,'groupName' TEXT,'type' TEXT,'localPath' TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS 'BackgroundGroup' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'name' TEXT,'icon' TEXT)");
        }
    };

    /**
     * Drops the sticker tables and creates the background tables in one step. Given a direct
     * 1-to-3 migration, Room uses it instead of chaining 1-to-2 and 2-to-3.
     */
    private static final Migration MIGRATION_1_3 = new Migration(1, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("DROP TABLE Sticker");
            database.execSQL("DROP TABLE StickerGroup");
            database.execSQL("CREATE TABLE IF NOT EXISTS 'Background' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'name' TEXT,'icon' TEXT,'highRes' TEXT,'groupName' TEXT,'type' TEXT,'localPath' TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS 'BackgroundGroup' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL DEFAULT 0, 'name' TEXT,'icon' TEXT)");
        }
    };

    /**
     * At version 2 the background tables already exist from MIGRATION_1_2, so only the sticker
     * tables are dropped.
     */
    private static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("DROP TABLE Sticker");
            database.execSQL("DROP TABLE StickerGroup");
        }
    };

    private static BackgroundDatabase instance;

    private EditorDatabase database;

    private BackgroundDatabase(Context context) {
        database = Room.databaseBuilder(
                context.getApplicationContext(), EditorDatabase.class, "photo-editor-db")
                .addMigrations(MIGRATION_1_2).addMigrations(MIGRATION_1_3, MIGRATION_2_3).build();
    }

    public static BackgroundDatabase getInstance(Context context) {
        // With no instance yet and a null context, nothing is built and null is returned.
        if (instance == null) {
            if(context != null) {
                instance = new BackgroundDatabase(context);
            }
        }
        return instance;
    }

    public BackgroundDao getDao() {
        if (database != null) {
            return database.getBackgroundDao();
        }
        // Fall back to the shared instance built from the editor's context.
        BackgroundDatabase database = getInstance(EditorConfig.context);
        return database.getDao();
    }
}
