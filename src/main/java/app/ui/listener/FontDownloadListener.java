package app.ui.listener;

import android.text.Layout;

import app.editor.style.CustomColorItem;

/**
 * This is the type that EditorHost.getFilterController returns: the host's text panel side. Each
 * change of the text panel goes to the text layer being edited.
 */
public interface FontDownloadListener {
    void saveCustomColors(CustomColorItem text, CustomColorItem border, CustomColorItem background, CustomColorItem shadow);

    void onDestroyed();

    void onTextAlphaChanged(int alpha);

    void onBorderSizeChanged(int size);

    void onShadowSizeChanged(int size);

    void onLabelAlphaChanged(int alpha);

    void onTextSpacingChanged(float spacing);

    void onLineSpacingChanged(float spacing);

    void onShadowXChanged(int x);

    void onShadowYChanged(int y);

    void onEditClosed();

    void setKeyboardVisible(boolean visible);

    void onTextColorChanged(int color, int position, boolean custom);

    void onBorderColorChanged(int color, int position, boolean custom);

    void onShadowColorChanged(int color, int position, boolean custom);

    void onBackgroundColorChanged(int color, int position, boolean custom);

    void onAlignmentChanged(Layout.Alignment alignment);

    void onBackgroundTypeChanged(int type);

    void onFontSelected(String path, boolean download, int position);
}
