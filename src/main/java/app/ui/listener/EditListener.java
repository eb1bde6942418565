/*
 * Callbacks an editor screen receives. They cover added GradientConfig items, scale changes
 * flagged by user origin, selected ImageItem2 or VideoItem2 entries, undo and redo, apply, cancel
 * and dismiss, progress, and position or tab changes.
 */
package app.ui.listener;

import app.editor.style.BackgroundConfig;
import app.editor.style.GradientConfig;

import entity.ImageItem2;
import entity.VideoItem2;

public interface EditListener {
    void onItemAdded(GradientConfig item);

    void onScaleChanged(float scale, boolean fromUser);

    void onCancel();

    void onProjectSelected(ImageItem2 projects);

    void onPositionChanged(int position);

    void onDismiss();

    void onUndo();

    void onRedo();

    void onPlaylistChanged(VideoItem2 video);

    void onApply();

    void onProgressChanged(int progress);

    void onEffectSelected(BackgroundConfig item);

    void onTabSelected(int position);
}
