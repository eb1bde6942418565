package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The tone-curve view of the editor (EditorController.getCurvesView); the editor has no curve
 * panel that shows it.
 */
public class EditorCurvesView extends View {
    public EditorCurvesView(Context context) {
        super(context);
    }

    public EditorCurvesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
