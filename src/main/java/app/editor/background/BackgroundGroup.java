/*
 * Holds one group of editor backgrounds as a Room row: id, name and icon are stored columns, while
 * the BackgroundItem list is ignored by Room and lives only in memory, filled through
 * addBackground or through the returned list.
 */
package app.editor.background;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Entity(tableName = "BackgroundGroup")
public class BackgroundGroup {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    private  final int id;
    private  final String name;
    private final String icon;
    @Ignore
    private final List<BackgroundItem> backgrounds;

    public BackgroundGroup(int id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        backgrounds = new ArrayList<>();
    }

    public void addBackground(BackgroundItem item){
        backgrounds.add(item);
    }

    public List<BackgroundItem> getBackgrounds(){
        return backgrounds;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconPath() {
        return "file:///android_asset/editor_backgrounds" + File.separatorChar + name + File.separatorChar + icon;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
