/*
 * General touch listener: raw MotionEvents, a picked image Uri, ImageSticker selection changes and
 * a chosen RequestBase filter.
 */
package app.editor.callback;

import android.net.Uri;
import android.view.MotionEvent;

import app.request.RequestBase;
import sticker.ImageSticker;

public interface TouchListener {
    void onTouch(MotionEvent event);

    void onImageSelected(Uri uri);

    void onItemChanged(ImageSticker sticker, boolean selected);

    void onFilterSelected(RequestBase request);
}
