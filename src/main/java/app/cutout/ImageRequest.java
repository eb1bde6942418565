/*
 * Job at the Final stage that carries the bitmap to save and the Naming that decides its path,
 * format, quality and size. ImageSaveTask reads both through the getters and reports to this job's
 * callback.
 */
package app.cutout;

import android.graphics.Bitmap;
import android.net.Uri;

import app.editor.style.Naming;

import y4.Job;
import y4.Stage;

public class ImageRequest extends Job<Stage, Uri, Void> {
    private v4.EditorDelegate settings;
    private final x4.Refreshable callback;
    private final Naming naming;
    private Bitmap bitmap;
    public ImageRequest(v4.EditorDelegate settings, x4.Refreshable callback, Naming naming, Bitmap bitmap) {
        super(Stage.Final);
        this.settings = settings;
        this.callback = callback;
        this.naming = naming;
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Naming getNaming() {
        return naming;
    }


}
