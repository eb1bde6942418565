/*
 * Room DAO for the entity tables, from Label and Category through Template and ImageItem2. Inserts
 * replace a conflicting row, while deletes and updates match rows by primary key. Selects return
 * either a LiveData, which Room re-runs and re-emits whenever a queried table changes, or a plain
 * value fetched synchronously. Room rejects synchronous calls on the main thread unless the
 * database allows them, so every insert, delete, update and plain-value select must run on a
 * background thread. Method names do not always match the table: video methods use FontItem,
 * artist methods StickerItem, tag methods StickerGroup, playlist methods VideoItem2 and project
 * methods ImageItem2.
 */
package data.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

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

import java.util.List;

@Dao
public interface DataDao {

    /**
     * REPLACE deletes any existing row that clashes on the primary key or a unique index, then
     * inserts this one. Re-inserting an edited entity therefore overwrites the stored row instead
     * of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertLabel(Label Label);

    /**
     * List variants write all rows in one transaction. An empty list writes nothing, and two
     * entries with the same key leave the later one stored.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertLabels(List<Label> labels);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertStickers(List<Sticker> sticker);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCategory(Category category);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAssets(List<Asset> assets);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTags(List<StickerGroup> tagEntity);

    /**
     * Artist-named methods read and write the StickerItem table.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertArtist(StickerItem artistEntity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertArtists(List<StickerItem> artistEntity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertGenre(Genre genre);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertGenres(List<Genre> genre);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertFolders(List<Folder> folder);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertPhotos(List<Photo> photos);

    /**
     * Despite the video naming, this method and insertVideos store FontItem rows.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertVideo(FontItem video);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertVideos(List<FontItem> video);

    /**
     * Playlist-named methods work on VideoItem2 rows.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertPlaylists(List<VideoItem2> playlist);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertEpisodes(List<Episode> episode);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertNotesBatch(List<Note> note);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertTemplates(List<Template> templates);

    /**
     * Project-named methods work on ImageItem2 rows.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertProject(ImageItem2 projectEntity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertProjects(List<ImageItem2> projects);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertBrushes(List<Brush> brushes);


    @Delete
    void deleteStickers(List<Sticker> sticker);

    @Delete
    void deleteCategories(List<Category> categoryEntity);

    @Delete
    void deleteAssets(List<Asset> assetEntity);

    @Delete
    void deleteTags(List<StickerGroup> tag);

    @Delete
    void deleteArtists(List<StickerItem> artistEntity);

    @Delete
    void deleteFolders(List<Folder> folderEntity);

    @Delete
    void deletePhotos(List<Photo> photoEntity);

    @Delete
    void deletePlaylist(VideoItem2 video);

    @Delete
    void deleteEpisodes(List<Episode> episode);

    @Delete
    void deleteNotes(List<Note> noteEntity);

    @Delete
    void deleteTemplate(Template templateEntity);

    /**
     * Unlike the LIMIT 1 name lookups, this removes every ImageItem2 row with that name. A null
     * name matches no row, because SQL treats a comparison with NULL as unknown.
     */
    @Query("DELETE FROM ImageItem2 WHERE name = :name")
    void deleteProjectByName(String name);

    @Delete
    void deleteBrushes(List<Brush> brushes);


    @Update
    void updateLabel(Label Label);

    @Update
    void updateCategory(Category category);

    @Update
    void updateAssets(List<Asset> assets);

    @Update
    void updateArtist(StickerItem artistEntity);

    @Update
    void updateArtists(List<StickerItem> artistEntity);

    @Update
    void updateTag(StickerGroup tag);

    @Update
    void updateTags(List<StickerGroup> tags);

    @Update
    void updateGenre(Genre genre);

    @Update
    void updatePlaylist(VideoItem2 playlistEntity);

    @Update
    void updateVideo(FontItem video);

    @Update
    void updateProject(ImageItem2 projectEntity);

    @Update
    void updateProjects(List<ImageItem2> projects);

    @Update
    void updateTemplate(Template templateEntity);


    /**
     * Ordered by the position column; the LiveData emits again after any write to Label.
     */
    @Query("SELECT * FROM Label ORDER BY position")
    LiveData<List<Label>> observeLabels();

    /**
     * With repeated names, LIMIT 1 returns a single row, and with no ORDER BY, which row is
     * unspecified. The result is null when nothing matches.
     */
    @Query("SELECT * FROM Label WHERE name = :name LIMIT 1")
    Label getLabelByName(String name);

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM Label WHERE id = :id")
    Label getLabelById(long id);


    @Query("SELECT * FROM Category ORDER BY position")
    LiveData<List<Category>> observeCategories();

    @Query("SELECT * FROM Category WHERE id = :id")
    Category getCategoryById(long id);

    @Query("SELECT * FROM Category WHERE name = :name LIMIT 1")
    Category getCategoryByName(String name);


    @Query("SELECT * FROM Asset")
    LiveData<List<Asset>> observeAssets();

    @Query("SELECT * FROM Asset WHERE id = :id")
    Asset getAssetById(long id);


    @Query("SELECT * FROM Sticker WHERE id = :id")
    Sticker getStickerById(long id);


    /**
     * Three views of StickerGroup: unordered, ordered by position, and ordered with the highest id
     * first.
     */
    @Query("SELECT * FROM StickerGroup")
    LiveData<List<StickerGroup>> observeTagList();

    @Query("SELECT * FROM StickerGroup ORDER BY position")
    LiveData<List<StickerGroup>> observeTagsSorted();

    @Query("SELECT * FROM StickerGroup ORDER BY id DESC")
    LiveData<List<StickerGroup>> observeTagsRecent();


    @Query("SELECT * FROM StickerGroup WHERE name = :name LIMIT 1")
    StickerGroup getTagByName(String name);

    @Query("SELECT * FROM StickerGroup WHERE id = :id")
    StickerGroup getTagById(long id);

    /**
     * Matches the name column, while observeTagByTitle below matches groupName for the same kind
     * of argument.
     */
    @Query("SELECT * FROM StickerGroup WHERE name = :title LIMIT 1")
    LiveData<StickerGroup> observeTagByName(String title);

    @Query("SELECT * FROM StickerGroup WHERE groupName = :title LIMIT 1")
    LiveData<StickerGroup> observeTagByTitle(String title);


    /**
     * Filters on groupName, not name, so it lists one group's StickerItem rows by position.
     * getArtistsByName runs the same query synchronously.
     */
    @Query("SELECT * FROM StickerItem WHERE groupName = :query ORDER BY position")
    LiveData<List<StickerItem>> observeArtistsByName(String query);

    @Query("SELECT * FROM StickerItem WHERE name = :name LIMIT 1")
    StickerItem getArtistByName(String name);

    @Query("SELECT * FROM StickerItem WHERE id = :id")
    StickerItem getArtistById(long id);


    @Query("SELECT * FROM StickerItem WHERE groupName = :name ORDER BY position")
    List<StickerItem> getArtistsByName(String name);


    @Query("SELECT * FROM Genre ORDER BY position")
    LiveData<List<Genre>> observeGenres();

    /**
     * Also filters on groupName, listing the Genre rows of one group.
     */
    @Query("SELECT * FROM Genre WHERE groupName = :tag ORDER BY position")
    LiveData<List<Genre>> observeGenresByName(String tag);

    /**
     * Same query as getGenreByName but observable; the LiveData carries null while no Genre has
     * that name.
     */
    @Query("SELECT * FROM Genre WHERE name = :name LIMIT 1")
    LiveData<Genre> observeGenreByName(String name);

    @Query("SELECT * FROM Genre WHERE id = :id")
    Genre getGenreById(long id);

    @Query("SELECT * FROM Genre WHERE name = :name LIMIT 1")
    Genre getGenreByName(String name);



    @Query("SELECT * FROM Folder")
    LiveData<List<Folder>> observeFolders();

    @Query("SELECT * FROM Folder WHERE id = :id")
    Folder getFolderById(long id);


    @Query("SELECT * FROM Photo WHERE id = :id")
    Photo getPhotoById(long id);


    @Query("SELECT * FROM Episode WHERE id = :id")
    Episode getEpisodeById(long id);

    @Query("SELECT * FROM Note WHERE id = :id")
    Note getNoteById(long id);

    @Query("SELECT * FROM Brush WHERE id = :id")
    Brush getBrushById(long id);


    @Query("SELECT * FROM FontItem ORDER BY position")
    LiveData<List<FontItem>> observeVideos();

    @Query("SELECT * FROM FontItem WHERE name = :name LIMIT 1")
    FontItem getVideoByName(String name);

    @Query("SELECT * FROM FontItem WHERE id = :id")
    FontItem getVideoById(long id);


    @Query("SELECT * FROM VideoItem2 ORDER BY position")
    LiveData<List<VideoItem2>> observePlaylists();

    @Query("SELECT * FROM VideoItem2 WHERE name = :name LIMIT 1")
    LiveData<VideoItem2> observePlaylistByName(String name);

    @Query("SELECT * FROM VideoItem2 WHERE id = :id")
    VideoItem2 getPlaylistById(long id);

    @Query("SELECT * FROM VideoItem2 WHERE name = :name LIMIT 1")
    VideoItem2 getPlaylistByName(String name);


    /**
     * Keeps rows whose position is at least size; size 3, for example, yields positions 3, 4 and
     * so on, in order. A null Integer matches nothing.
     */
    @Query("SELECT * FROM VideoItem2 WHERE position >= :size ORDER BY position")
    LiveData<List<VideoItem2>> observePlaylistsFrom(Integer size);

    /**
     * A groupName filter, as in observeProjectsByName and observeTemplatesByName below.
     */
    @Query("SELECT * FROM VideoItem2 WHERE groupName = :name ORDER BY position")
    LiveData<List<VideoItem2>> observePlaylistsByName(String name);



    @Query("SELECT * FROM Template WHERE id = :id")
    Template getTemplateById(long id);

    @Query("SELECT * FROM Template WHERE name = :name LIMIT 1")
    Template getTemplateByName(String name);



    @Query("SELECT * FROM ImageItem2 ORDER BY position")
    LiveData<List<ImageItem2>> observeAllProjects();

    @Query("SELECT * FROM ImageItem2 WHERE id = :id")
    ImageItem2 getProjectById(long id);

    @Query("SELECT * FROM ImageItem2 WHERE name = :name LIMIT 1")
    ImageItem2 getProjectByName(String name);

    /**
     * Observable twin of getProjectByName; it emits null while no row has the name and re-emits
     * once one is inserted.
     */
    @Query("SELECT * FROM ImageItem2 WHERE name = :name LIMIT 1")
    LiveData<ImageItem2> observeProjectByName(String name);

    @Query("SELECT * FROM ImageItem2 WHERE groupName = :name ORDER BY position")
    LiveData<List<ImageItem2>> observeProjectsByName(String name);

    @Query("SELECT * FROM Template WHERE name = :name LIMIT 1")
    LiveData<Template> observeTemplateByName(String name);

    @Query("SELECT * FROM Template WHERE groupName = :name ORDER BY position")
    LiveData<List<Template>> observeTemplatesByName(String name);
}
