/*
 * Describes one background as a row in the Room table Background, taken either from the bundled
 * asset catalog or, with type photo, from a local file. Its path getters turn stored file names
 * into asset URLs under the group's folder.
 */
package app.editor.background;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.File;

@Entity(tableName = "Background")
public class BackgroundItem implements task.ResultTask<Void> {

    private final String groupName;
    private final String icon;
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    private final int id;
    private final String name;
    private final String highRes;
    private final String type;
    /**
     * Stored in the column localPath rather than under the field name.
     */
    @ColumnInfo(name = "localPath")
    private final String photoPath;

    public BackgroundItem(int id, String name, String icon, String highRes, String groupName, String type, String photoPath) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.highRes = highRes;
        this.groupName = groupName;
        this.type = type;
        this.photoPath = photoPath;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getHighRes() {
        return highRes;
    }

    public String getIcon() {
        return icon;
    }

    public String getIconPath() {
        return "file:///android_asset/editor_backgrounds" + File.separatorChar + groupName + File.separatorChar + icon;
    }

    public String getType() {
        return type;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    /**
     * Example: type photo returns photoPath unchanged, while any other type with groupName nature
     * and highRes b.jpg gives a URL ending editor_backgrounds/nature/b.jpg. A null type throws
     * NullPointerException.
     */
    public String getImagePath() {
        if(type.equals("photo")) {
            return photoPath;
        }
        return "file:///android_asset/editor_backgrounds" + File.separatorChar + groupName + File.separatorChar + highRes;
    }

}
