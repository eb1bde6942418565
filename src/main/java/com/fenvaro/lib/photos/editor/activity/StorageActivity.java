/*
 * Lets the user walk the shared storage folder tree one level at a time and hands the chosen
 * folder back to the caller. onCreate sets the colours and wires the list, the up button and the
 * select button. It then calls show(root). show is the one place that changes current and refills
 * dirNames, which the list adapter was built over, so the path label, the rows and the folder that
 * select returns stay together. Tapping a row goes down into that folder, and up climbs to the
 * parent but stops at root.
 */
package com.fenvaro.lib.photos.editor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import photoeditor.plus.nuts.R;

/**
 * Folder picker for where the editor saves: browses the folders of the shared storage from its
 * root and returns the chosen one as "storagePath" with RESULT_OK. "key_style_type" ("white" or
 * "default", the dark one) sets the colours.
 */
public class StorageActivity extends AppCompatActivity {

    /**
     * Top of the tree that the up button stops at.
     */
    private File root;
    /**
     * The folder on display and the one the select button returns; null until show(root) runs at
     * the end of onCreate.
     */
    private File current;
    private TextView pathText;
    private final List<String> dirNames = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage);
        boolean white = "white".equals(getIntent().getStringExtra("key_style_type"));
        int background = getResources().getColor(white ? R.color.editor_white : R.color.black);
        int foreground = getResources().getColor(white ? R.color.editor_white_mode_color : R.color.white);
        findViewById(R.id.ll_storage).setBackgroundColor(background);
        ((TextView) findViewById(R.id.tv_storage_title)).setTextColor(foreground);
        pathText = findViewById(R.id.tv_storage_path);
        pathText.setTextColor(foreground);

        ListView list = findViewById(R.id.lv_storage_dirs);
        // foreground is captured here so that every row, new or recycled, is recoloured after
        // ArrayAdapter has bound its text.
        adapter = new ArrayAdapter<String>(this, R.layout.item_storage_dir, R.id.tv_storage_dir, dirNames) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(foreground);
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> show(new File(current, dirNames.get(position))));

        findViewById(R.id.btn_storage_up).setOnClickListener(v -> {
            // Comparing with root keeps the user inside the storage tree; without it, up could
            // climb to the filesystem root, where getParentFile gives null.
            if (!current.equals(root)) {
                show(current.getParentFile());
            }
        });
        findViewById(R.id.btn_storage_select).setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra("storagePath", current.getAbsolutePath());
            setResult(RESULT_OK, data);
            finish();
        });

        // Set before show(root) so the up button's check has something to compare with; show needs
        // pathText and adapter, which is why this runs last.
        root = Environment.getExternalStorageDirectory();
        show(root);
    }

    /** Shows dir's path and its sub-folders (hidden ones left out), sorted by name. */
    private void show(File dir) {
        current = dir;
        pathText.setText(dir.getAbsolutePath());
        dirNames.clear();
        // listFiles gives null when dir can't be read, so a folder that can't be read just shows
        // an empty list.
        File[] children = dir.listFiles(File::isDirectory);
        if (children != null) {
            for (File child : children) {
                if (!child.getName().startsWith(".")) {
                    dirNames.add(child.getName());
                }
            }
        }
        // A null comparator sorts by String's natural order, which is case-sensitive: "Zeta" comes
        // before "alpha".
        dirNames.sort(null);
        adapter.notifyDataSetChanged();
    }
}
