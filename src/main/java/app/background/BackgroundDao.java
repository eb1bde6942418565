/*
 * Declares the reads and writes for background items and their groups. Reads return observable
 * lists, and writes take whole lists at once.
 */
package app.background;

import androidx.lifecycle.LiveData;

import app.editor.background.BackgroundGroup;
import app.editor.background.BackgroundItem;

import java.util.List;

public interface BackgroundDao {

    LiveData<List<BackgroundGroup>> getBackgroundGroups();

    void insertBackgrounds(List<BackgroundItem> backgrounds);

    LiveData<List<BackgroundItem>> getBackgrounds(String groupName);

    void insertBackgroundGroups(List<BackgroundGroup> groups);

}
