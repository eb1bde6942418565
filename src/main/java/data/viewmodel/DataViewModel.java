/*
 * Exposes read-only, observable queries to the UI. Each public method fetches the DataDao through
 * DatabaseHolder using the Application and returns the DAO's LiveData unchanged. Because the
 * results are LiveData backed by Room, observers receive fresh data whenever the underlying tables
 * change, and Room runs those queries off the main thread. No inserts, updates or deletes go
 * through this class. Each call yields a separate LiveData, so a screen should keep and observe
 * the one it receives rather than calling again on every update.
 */
package data.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import entity.Asset;
import entity.Category;
import entity.Folder;
import entity.FontItem;
import entity.Genre;
import entity.ImageItem2;
import entity.Label;
import entity.StickerGroup;
import entity.StickerItem;
import entity.Template;
import entity.VideoItem2;

import java.util.List;

public class DataViewModel extends AndroidViewModel {
    public DataViewModel(Application application) {
        super(application);
    }

    /**
     * The DAO is looked up on every call rather than cached in a field. getApplication() supplies
     * the Application given to the constructor, so no Activity context reaches the database
     * holder.
     */
    private DataDao getDao() {
        return DatabaseHolder.getInstance(getApplication()).getDao();
    }

    /**
     * Highest StickerGroup id first.
     */
    public LiveData<List<StickerGroup>> observeRecentTags() {
        return getDao().observeTagsRecent();
    }

    /**
     * The DAO filters on the groupName column, so name here is a group name.
     */
    public LiveData<List<StickerItem>> observeArtistsByName(String name) {
        return getDao().observeArtistsByName(name);
    }

    public LiveData<List<StickerGroup>> observeTagList() {
        return getDao().observeTagList();
    }


    public LiveData<ImageItem2> observeProjectByName(String query) {
        return getDao().observeProjectByName(query);
    }

    public LiveData<List<ImageItem2>> observeAllProjects() {
        return getDao().observeAllProjects();
    }

    public LiveData<List<Asset>> observeAssets() {
        return getDao().observeAssets();
    }


    public LiveData<List<ImageItem2>> observeProjectsByName(String name) {
        return getDao().observeProjectsByName(name);
    }

    public LiveData<VideoItem2> observePlaylistByName(String name) {
        return getDao().observePlaylistByName(name);
    }


    /**
     * The int is boxed to the DAO's Integer; 2, for example, observes playlists at position 2 and
     * above.
     */
    public LiveData<List<VideoItem2>> observePlaylistsFrom(int size) {
        return getDao().observePlaylistsFrom(size);
    }

    public LiveData<List<VideoItem2>> observePlaylists() {
        return getDao().observePlaylists();
    }

    public LiveData<List<Folder>> observeFolders() {
        return getDao().observeFolders();
    }

    /**
     * Like observeProjectsByName and observeTemplatesByName, this matches groupName rather than
     * name.
     */
    public LiveData<List<VideoItem2>> observePlaylistsByName(String name) {
        return getDao().observePlaylistsByName(name);
    }

    public LiveData<List<FontItem>> observeVideos() {
        return getDao().observeVideos();
    }

    public LiveData<List<Category>> observeCategories() {
        return getDao().observeCategories();
    }

    public LiveData<List<Label>> observeLabels() {
        return getDao().observeLabels();
    }

    public LiveData<Genre> observeGenreByName(String name) {
        return getDao().observeGenreByName(name);
    }

    public LiveData<List<Genre>> observeGenresByName(String tag) {
        return getDao().observeGenresByName(tag);
    }

    public LiveData<List<Genre>> observeGenres() {
        return getDao().observeGenres();
    }

    public LiveData<Template> observeTemplateByName(String name) {
        return getDao().observeTemplateByName(name);
    }

    public LiveData<List<Template>> observeTemplatesByName(String name) {
        return getDao().observeTemplatesByName(name);
    }

    /**
     * Matches the StickerGroup name column, not groupName; for a lookup by groupName the DAO has
     * observeTagByTitle.
     */
    public LiveData<StickerGroup> observeTagByName(String title) {
        return getDao().observeTagByName(title);
    }

    public LiveData<List<StickerGroup>> observeTagsSorted() {
        return getDao().observeTagsSorted();
    }


}
