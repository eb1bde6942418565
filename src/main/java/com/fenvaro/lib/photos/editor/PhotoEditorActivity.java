package com.fenvaro.lib.photos.editor;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The photo editor's screen, started by EditorConfig.EditorLauncher with the images to edit
 * ("extra-image-uris") and the editor's options as extras.
 */
public class PhotoEditorActivity extends AppCompatActivity {
}
