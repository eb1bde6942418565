package data.viewmodel;

import androidx.lifecycle.LiveData;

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

/**
 * Methods that return LiveData give an observable whose value is null until the first result
 * arrives. All other methods return their result directly on the calling thread.
 */
public interface DataDao {

    void insertLabel(Label Label);

    void insertLabels(List<Label> labels);

    void insertStickers(List<Sticker> sticker);

    void insertCategory(Category category);

    void insertAssets(List<Asset> assets);

    void insertTags(List<StickerGroup> tagEntity);

    /**
     * The artist methods take StickerItem and the tag methods take StickerGroup, whatever their
     * names say.
     */
    void insertArtist(StickerItem artistEntity);

    void insertArtists(List<StickerItem> artistEntity);

    void insertGenre(Genre genre);

    void insertGenres(List<Genre> genre);

    void insertFolders(List<Folder> folder);

    void insertPhotos(List<Photo> photos);

    /**
     * The video methods take FontItem, while the playlist methods take VideoItem2.
     */
    void insertVideo(FontItem video);

    void insertVideos(List<FontItem> video);

    void insertPlaylists(List<VideoItem2> playlist);

    void insertEpisodes(List<Episode> episode);

    void insertNotesBatch(List<Note> note);

    void insertTemplates(List<Template> templates);

    /**
     * Projects are ImageItem2 rows.
     */
    void insertProject(ImageItem2 projectEntity);

    void insertProjects(List<ImageItem2> projects);

    void insertBrushes(List<Brush> brushes);


    void deleteStickers(List<Sticker> sticker);

    void deleteCategories(List<Category> categoryEntity);

    void deleteAssets(List<Asset> assetEntity);

    void deleteTags(List<StickerGroup> tag);

    void deleteArtists(List<StickerItem> artistEntity);

    void deleteFolders(List<Folder> folderEntity);

    void deletePhotos(List<Photo> photoEntity);

    void deletePlaylist(VideoItem2 video);

    void deleteEpisodes(List<Episode> episode);

    void deleteNotes(List<Note> noteEntity);

    void deleteTemplate(Template templateEntity);

    /**
     * This is the only delete keyed by a value; every other delete takes entities.
     */
    void deleteProjectByName(String name);

    void deleteBrushes(List<Brush> brushes);


    void updateLabel(Label Label);

    void updateCategory(Category category);

    void updateArtist(StickerItem artistEntity);

    void updateArtists(List<StickerItem> artistEntity);

    void updateTag(StickerGroup tag);

    void updateTags(List<StickerGroup> tags);

    void updateGenre(Genre genre);

    void updatePlaylist(VideoItem2 playlistEntity);

    void updateVideo(FontItem video);

    void updateProject(ImageItem2 projectEntity);

    void updateTemplate(Template templateEntity);


    LiveData<List<Label>> observeLabels();

    Label getLabelByName(String name);

    Label getLabelById(long id);


    LiveData<List<Category>> observeCategories();

    Category getCategoryById(long id);

    Category getCategoryByName(String name);


    LiveData<List<Asset>> observeAssets();

    Asset getAssetById(long id);


    Sticker getStickerById(long id);


    LiveData<List<StickerGroup>> observeTagList();

    LiveData<List<StickerGroup>> observeTagsSorted();

    LiveData<List<StickerGroup>> observeTagsRecent();


    StickerGroup getTagByName(String name);

    StickerGroup getTagById(long id);

    /**
     * observeTagByName and observeTagByTitle both take a parameter named title.
     */
    LiveData<StickerGroup> observeTagByName(String title);

    LiveData<StickerGroup> observeTagByTitle(String title);


    /**
     * This is the LiveData variant; getArtistsByName returns a plain list of the same type.
     */
    LiveData<List<StickerItem>> observeArtistsByName(String query);

    StickerItem getArtistByName(String name);

    StickerItem getArtistById(long id);


    List<StickerItem> getArtistsByName(String name);


    LiveData<List<Genre>> observeGenres();

    LiveData<List<Genre>> observeGenresByName(String tag);

    LiveData<Genre> observeGenreByName(String name);

    Genre getGenreById(long id);

    Genre getGenreByName(String name);



    LiveData<List<Folder>> observeFolders();

    Folder getFolderById(long id);


    Photo getPhotoById(long id);


    Episode getEpisodeById(long id);

    Note getNoteById(long id);

    Brush getBrushById(long id);


    LiveData<List<FontItem>> observeVideos();

    FontItem getVideoByName(String name);

    FontItem getVideoById(long id);


    LiveData<List<VideoItem2>> observePlaylists();

    LiveData<VideoItem2> observePlaylistByName(String name);

    VideoItem2 getPlaylistById(long id);

    VideoItem2 getPlaylistByName(String name);


    /**
     * Takes a boxed Integer, so null can be passed here. DataViewModel always passes a boxed int.
     */
    LiveData<List<VideoItem2>> observePlaylistsFrom(Integer size);

    LiveData<List<VideoItem2>> observePlaylistsByName(String name);



    Template getTemplateById(long id);

    Template getTemplateByName(String name);



    LiveData<List<ImageItem2>> observeAllProjects();

    ImageItem2 getProjectById(long id);

    ImageItem2 getProjectByName(String name);

    LiveData<ImageItem2> observeProjectByName(String name);

    LiveData<List<ImageItem2>> observeProjectsByName(String name);

    LiveData<Template> observeTemplateByName(String name);

    LiveData<List<Template>> observeTemplatesByName(String name);
}
