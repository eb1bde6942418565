/*
 * Reports a newly chosen Uri source or a changed index position.
 */
package app.ui.listener;

import android.net.Uri;

public interface SourceListener {
    void onSourceChanged(Uri item);

    void onIndexChanged(int position);
}
