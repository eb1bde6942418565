/*
 * Shows a settings screen for the quality, format and resolution of saved images, the save folder
 * and the editor style. onCreate sets up the window, inflates the layout, binds views, loads
 * preferences and then builds the lists, in that order, because setupLists reads the loaded values
 * to preselect items and to pick colors. Tapping a quality, format or resolution option writes
 * that preference immediately and sets isChanged. A style tap first changes editorStyle and is
 * committed or reverted through a confirmation dialog. Pressing back returns the current values to
 * the caller in a RESULT_OK intent, and the save folder is picked through StorageActivity for a
 * result.
 */
package com.fenvaro.photoeditor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.SettingOptionAdapter;

import com.fenvaro.lib.photos.editor.EditorConfig;
import com.fenvaro.lib.photos.editor.activity.StorageActivity;
import com.fenvaro.lib.photos.editor.view.TipDialog;

import java.util.ArrayList;
import java.util.List;

import model.SettingOption;

import photoeditor.plus.nuts.R;

import util.DisplayUtils;

public class EditorSettingActivity extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = EditorSettingActivity.class.getSimpleName();
    private RecyclerView qualityList;
    private RecyclerView formatList;
    private RecyclerView resolutionList;
    private RecyclerView styleList;
    private AppCompatTextView titleText;
    private AppCompatImageView backIcon;
    private AppCompatImageView rightIcon;
    /**
     * These lists back the four adapters; they are filled once in setupLists and read by position
     * in the click listeners.
     */
    private List<SettingOption> qualityItems = new ArrayList<>();
    private List<SettingOption> formatItems = new ArrayList<>();
    private List<SettingOption> resolutionItems = new ArrayList<>();
    private List<SettingOption> styleItems = new ArrayList<>();
    private SettingOptionAdapter qualityAdapter;
    private SettingOptionAdapter formatAdapter;
    private SettingOptionAdapter resolutionAdapter;
    private SettingOptionAdapter styleAdapter;
    private LinearLayout settingLayout;
    private LinearLayout globalLayout;
    private TextView qualityLabel;
    private TextView formatLabel;
    private TextView resolutionLabel;
    private TextView pathLabel;
    private TextView styleLabel;
    private LinearLayout pathLayout;
    private AppCompatTextView savePathText;
    private AppCompatImageView selectPathIcon;
    /**
     * Request code matched in onActivityResult for the folder picker.
     */
    private final int REQUEST_STORAGE_PATH = 33;
    private String savePath;
    private String[] qualityNames;
    private String[] styleNames;
    /**
     * The names double as the stored format strings, so a tap saves "JPEG", "PNG" or "WEBP"
     * exactly as shown.
     */
    private String[] formatNames = new String[]{"JPEG", "PNG", "WEBP"};
    /**
     * Parallel to standardResolutionValues: names[i] is the label of values[i], and
     * restoreSelections matches positions by that shared index.
     */
    private String[] standardResolutionNames = new String[]{"2048", "1920", "1660", "1080", "1024", "720"};
    /**
     * Same order as the standard set, with 4096 and 3200 added in front, so every index is shifted
     * by two between the sets.
     */
    private String[] largeResolutionNames = new String[]{"4096", "3200", "2048", "1920", "1660", "1080", "1024", "720"};
    private SharedPreferences prefs;
    private int[] standardResolutionValues = new int[]{2048, 1920, 1660, 1080, 1024, 720};
    private int[] largeResolutionValues = new int[]{4096, 3200, 2048, 1920, 1660, 1080, 1024, 720};
    /**
     * Defaults that are used when loadPreferences finds no stored value: quality 100, JPEG, size
     * 1920.
     */
    private int imageQuality = 100;
    private String imageFormat = "JPEG";
    private int imageSize = 1920;
    /**
     * Sent back as the "isChange" extra when leaving the screen.
     */
    private boolean isChanged = false;
    private boolean isSaved = false;
    /**
     * Takes the value "white" or "default"; the style taps and the confirmation dialog switch
     * between them.
     */
    private String editorStyle = "white";
    /**
     * Only assigned in loadPreferences when the style is "white"; in every other case both stay 0.
     */
    private int backgroundColor, foregroundColor;
    /**
     * Position of the last confirmed style, restored in the adapter when the confirmation dialog
     * is cancelled; it is 1 for "white".
     */
    private int styleIndex = 0;
    /**
     * While false, the style label and list are hidden in setupLists, although their adapter is
     * still built.
     */
    private boolean showStyleOption = false;

    /**
     * setupLists needs this flag and a positive resolutionLevel to use the large set, while
     * restoreSelections checks only this flag; with the values as set, the standard set is used.
     */
    private boolean useLargeResolution = false;
    private int resolutionLevel = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.activity_setting);
        bindViews();
        loadPreferences();
        setupLists();
    }


    private void setupLists() {
        // The folder row is hidden on API levels above Q, that is from API 30 on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            pathLayout.setVisibility(View.GONE);
            pathLabel.setVisibility(View.GONE);
        }
        if (!showStyleOption) {
            styleLabel.setVisibility(View.GONE);
            styleList.setVisibility(View.GONE);
        }

        qualityNames = new String[]{
                getString(R.string.editor_setting_hd),
                getString(R.string.editor_setting_ordinary),
                getString(R.string.editor_setting_low)
        };
        styleNames = new String[]{
                getString(R.string.fenvaro_setting_dark_dialog_title),
                getString(R.string.editor_white)
        };
        // All items start unselected; restoreSelections marks the stored choice once the adapters
        // exist.
        for (String name : qualityNames) {
            SettingOption qualityItem = new SettingOption();
            qualityItem.setName(name);
            qualityItem.setSelected(false);
            qualityItems.add(qualityItem);
        }
        for (String name : formatNames) {
            SettingOption formatItem = new SettingOption();
            formatItem.setName(name);
            formatItem.setSelected(false);
            formatItems.add(formatItem);
        }
        if (useLargeResolution && resolutionLevel > 0) {
            for (int i = 0; i < largeResolutionNames.length; i++) {
                SettingOption resolutionItem = new SettingOption();
                resolutionItem.setName(largeResolutionNames[i]);
                resolutionItem.setValue(largeResolutionValues[i]);
                resolutionItem.setSelected(false);
                resolutionItems.add(resolutionItem);
            }
        } else {
            for (int i = 0; i < standardResolutionNames.length; i++) {
                SettingOption resolutionItem = new SettingOption();
                resolutionItem.setName(standardResolutionNames[i]);
                resolutionItem.setValue(standardResolutionValues[i]);
                resolutionItem.setSelected(false);
                resolutionItems.add(resolutionItem);
            }
        }
        for (String name : styleNames) {
            SettingOption styleItem = new SettingOption();
            styleItem.setName(name);
            styleItem.setSelected(false);
            styleItems.add(styleItem);
        }
        qualityAdapter = new SettingOptionAdapter(this, qualityItems, editorStyle);
        // Four columns put the three quality items on one row and split the six standard
        // resolutions as 4 and 2.
        qualityList.setLayoutManager(new GridLayoutManager(this, 4));
        qualityList.setAdapter(qualityAdapter);
        qualityAdapter.setOnItemClickListener(new SettingOptionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int vId) {
                isChanged = true;
                isSaved = false;
                // Positions map to quality 100, 60 and 30; any other position keeps the previous
                // value but still marks the screen changed and rewrites it.
                switch (vId) {
                    case 0:
                        imageQuality = 100;
                        break;
                    case 1:
                        imageQuality = 60;
                        break;
                    case 2:
                        imageQuality = 30;
                        break;
                }
                putIntPreference("save_image_quality", imageQuality);
            }
        });
        formatAdapter = new SettingOptionAdapter(this, formatItems, editorStyle);
        formatList.setLayoutManager(new GridLayoutManager(this, 4));
        formatList.setAdapter(formatAdapter);

        formatAdapter.setOnItemClickListener(new SettingOptionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                isChanged = true;
                isSaved = false;
                // The tapped item's name is stored as is, so position 2 saves "WEBP".
                imageFormat = formatItems.get(position).getName();
                putStringPreference("save_image_format", imageFormat);
            }
        });
        resolutionAdapter = new SettingOptionAdapter(this, resolutionItems, editorStyle);
        resolutionList.setLayoutManager(new GridLayoutManager(this, 4));
        resolutionList.setAdapter(resolutionAdapter);

        resolutionAdapter.setOnItemClickListener(new SettingOptionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int vId) {
                isChanged = true;
                isSaved = false;
                // The size comes from the item's value, not its label: in the standard list
                // position 1 gives 1920.
                imageSize = resolutionItems.get(vId).getValue();
                // The same size is written under both keys.
                putIntPreference("save_image_size", imageSize);
                putIntPreference("save_single_image_size", imageSize);
            }
        });
        styleAdapter = new SettingOptionAdapter(this, styleItems, editorStyle);
        styleList.setLayoutManager(new GridLayoutManager(this, 4));
        styleList.setAdapter(styleAdapter);
        styleAdapter.setOnItemClickListener(new SettingOptionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int vId) {
                // editorStyle is changed before the user confirms, so the cancel path in
                // confirmEditorStyle must restore it from preferences.
                switch (vId) {
                    case 0:
                        editorStyle = "default";
                        break;
                    case 1:
                        editorStyle = "white";
                        break;
                }
                // Neither isChanged nor the preference changes until the user confirms in the
                // dialog.
                confirmEditorStyle(vId);
            }
        });
        // With no stored folder, the default is the Camera folder under the public DCIM directory.
        if (TextUtils.isEmpty(savePath)) {
            savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera";
        }
        savePathText.setText(savePath);
        // Must come after all four adapters are created, since it sets their selected positions.
        restoreSelections();
        setupInsetsListener();
        // With isInit false, the colors and the light status bar are applied only when the style
        // is not "default".
        applyEditorStyle(false);

    }

    private void restoreSelections() {
        // A stored quality other than 100, 60 or 30 leaves no quality item selected.
        switch (imageQuality) {
            case 100:
                qualityAdapter.setSelectedPosition(0);
                break;
            case 60:
                qualityAdapter.setSelectedPosition(1);
                break;
            case 30:
                qualityAdapter.setSelectedPosition(2);
                break;
        }
        if (!TextUtils.isEmpty(imageFormat)) {
            // The match is case-sensitive, so a stored "jpeg" selects nothing.
            if (imageFormat.equals("JPEG")) {
                formatAdapter.setSelectedPosition(0);
            } else if (imageFormat.equals("PNG")) {
                formatAdapter.setSelectedPosition(1);
            } else if (imageFormat.equals("WEBP")) {
                formatAdapter.setSelectedPosition(2);
            }
        }
        // A stored size missing from the active set, such as 4096 while the standard set is shown,
        // leaves no resolution selected.
        if (useLargeResolution) {
            for (int i = 0; i < largeResolutionValues.length; i++) {
                if (imageSize == largeResolutionValues[i]) {
                    resolutionAdapter.setSelectedPosition(i);
                    break;
                }
            }
        } else {
            for (int j = 0; j < standardResolutionValues.length; j++) {
                if (imageSize == standardResolutionValues[j]) {
                    resolutionAdapter.setSelectedPosition(j);
                    break;
                }
            }
        }

    }

    private void setupInsetsListener() {
        getWindow().getDecorView().setOnApplyWindowInsetsListener((v, insets) -> handleWindowInsets(v, insets));
    }

    private void confirmEditorStyle(int position) {
        TipDialog dialog = new TipDialog(EditorSettingActivity.this, Color.WHITE, Color.BLACK, getString(R.string.fenvaro_tooltip),
                getString(R.string.editor_style_tip), false, false, "", Color.WHITE, false);
        dialog.setOnTipClickListener(new TipDialog.OnTipClickListener() {
            @Override
            public void onCancel() {
                // Both buttons check that the activity is still alive before touching the adapter
                // or the dialog.
                if (!isFinishing() && !isDestroyed()) {
                    // Cancelling puts the selection back on the last confirmed style and rereads
                    // the stored style, undoing the change made in the click listener.
                    styleAdapter.setSelectedPosition(styleIndex);
                    if (prefs != null) editorStyle = prefs.getString("key_editor_style", "white");
                    dialog.dismiss();
                }
            }

            @Override
            public void onConfirm() {
                if (!isFinishing() && !isDestroyed()) {
                    isChanged = true;
                    isSaved = false;
                    // Confirming makes the tapped position the new fallback for later cancels and
                    // applies the style to EditorConfig before saving it.
                    styleIndex = position;
                    EditorConfig.setStyle(editorStyle);
                    putStringPreference("key_editor_style", editorStyle);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    private void applyEditorStyle(boolean isInit) {
        // Paints every section background with backgroundColor and tints the icons and labels with
        // foregroundColor, then selects style position 1; for "default" this block runs only when
        // isInit is true.
        if (!"default".equals(editorStyle) || isInit) {
            setLightStatusBar(true);
            settingLayout.setBackgroundColor(backgroundColor);
            globalLayout.setBackgroundColor(backgroundColor);
            formatList.setBackgroundColor(backgroundColor);
            qualityList.setBackgroundColor(backgroundColor);
            resolutionList.setBackgroundColor(backgroundColor);
            styleList.setBackgroundColor(backgroundColor);
            backIcon.setColorFilter(foregroundColor);
            titleText.setTextColor(foregroundColor);
            qualityLabel.setTextColor(foregroundColor);
            formatLabel.setTextColor(foregroundColor);
            resolutionLabel.setTextColor(foregroundColor);
            pathLabel.setTextColor(foregroundColor);
            savePathText.setTextColor(foregroundColor);
            selectPathIcon.setColorFilter(foregroundColor);
            styleLabel.setTextColor(foregroundColor);
            styleAdapter.setSelectedPosition(1);
        }
        // The "default" style always ends with the light status bar flag cleared, even after the
        // block above set it.
        if ("default".equals(editorStyle))
            setLightStatusBar(false);
    }

    private WindowInsets handleWindowInsets(View view, WindowInsets insets) {
        if (insets != null) {
            insets.getSystemWindowInsetBottom();
            DisplayUtils.getBottomInset(this);
        }
        return insets;
    }

    private void setupWindow() {
        Window window = getWindow();
        // The fullscreen and translucent-navigation flags are cleared so that the status and
        // navigation bar colors set below can apply.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR only exists from API 26 (O), so older versions get
        // the same flags without it; LAYOUT_STABLE with LAYOUT_FULLSCREEN lets the content extend
        // under the transparent status bar.
        int visibilityFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                : View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        window.getDecorView().setSystemUiVisibility(visibilityFlags);
        // Without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, the window ignores the bar colors set below.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setNavigationBarColor(Color.parseColor("#96FFFFFF"));
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public void setLightStatusBar(boolean lightStatusBar) {
        View decorView = getWindow().getDecorView();
        // Only the light status bar bit is changed, so the other flags set in setupWindow are
        // kept.
        int systemUiVisibility = decorView.getSystemUiVisibility();
        if (lightStatusBar) {
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(systemUiVisibility);
    }


    private void bindViews() {
        qualityList = findViewById(R.id.editor_setting_quality);
        formatList = findViewById(R.id.editor_setting_format);
        resolutionList = findViewById(R.id.editor_setting_resolution);
        styleList = findViewById(R.id.editor_setting_style);
        pathLayout = findViewById(R.id.ll_setting_path);
        selectPathIcon = findViewById(R.id.iv_setting_select_path);
        savePathText = findViewById(R.id.tv_setting_save_path);
        titleText = findViewById(R.id.tv_global_title);
        backIcon = findViewById(R.id.iv_global_back);
        rightIcon = findViewById(R.id.iv_global_right);
        settingLayout = findViewById(R.id.ll_setting);
        globalLayout = findViewById(R.id.ll_global);
        qualityLabel = findViewById(R.id.tv_setting_quality);
        formatLabel = findViewById(R.id.tv_setting_format);
        resolutionLabel = findViewById(R.id.tv_setting_resolution);
        pathLabel = findViewById(R.id.tv_setting_path);
        styleLabel = findViewById(R.id.tv_setting_style);
        // The right icon is hidden but still receives this activity as click listener, like the
        // other two.
        rightIcon.setVisibility(View.GONE);

        backIcon.setOnClickListener(this);
        selectPathIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
    }

    private void loadPreferences() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        if (prefs != null) {
            // Each read falls back to the field's current value, so a missing key keeps the
            // defaults; savePath has no default and stays null, which setupLists then fills in.
            savePath = prefs.getString("save_path", savePath);
            imageSize = prefs.getInt("save_image_size", imageSize);
            imageQuality = prefs.getInt("save_image_quality", imageQuality);
            imageFormat = prefs.getString("save_image_format", imageFormat);
            // The style falls back to "white" rather than the field's current value.
            editorStyle = prefs.getString("key_editor_style", "white");

        }
        // Colors and styleIndex are set here only for "white"; for "default" the colors stay 0 and
        // styleIndex stays 0.
        if ("white".equals(editorStyle)) {
            foregroundColor = getResources().getColor(R.color.editor_white_mode_color);
            backgroundColor = getResources().getColor(R.color.editor_white);
            styleIndex = 1;
        }
    }

    /**
     * apply() commits the change in memory at once and writes it to disk in the background; when
     * prefs is null the call does nothing.
     */
    private void putIntPreference(String key, int value) {
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt(key, value);
                edit.apply();
            }
        }
    }

    private void putStringPreference(String key, String value) {
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString(key, value);
                edit.apply();
            }
        }
    }

    private void savePreferences() {
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("save_path", savePath);
                edit.putString("save_image_format", imageFormat);
                edit.putInt("save_image_quality", imageQuality);
                edit.putInt("save_image_size", imageSize);
                // This goes through a separate editor that applies on its own, apart from the
                // batch committed by edit.apply() below.
                putIntPreference("save_single_image_size", imageSize);
                edit.apply();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful folder pick with this request code is handled, and a missing
        // storagePath extra is ignored.
        if (resultCode == RESULT_OK && requestCode == REQUEST_STORAGE_PATH) {
            String storagePath = data.getStringExtra("storagePath");
            if (storagePath != null) {
                isChanged = true;
                isSaved = false;
                savePath = storagePath;
                savePathText.setText(storagePath);
                putStringPreference("save_path", storagePath);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // The result is always RESULT_OK; callers read "isChange" to know whether anything
        // changed, and the extras carry the in-memory values.
        Intent intent = new Intent();
        intent.putExtra("isChange", isChanged);
        intent.putExtra("save_path", savePath);
        intent.putExtra("save_image_format", imageFormat);
        intent.putExtra("save_image_quality", imageQuality);
        intent.putExtra("save_image_size", imageSize);
        // This also writes the single-image size preference before leaving.
        putIntPreference("save_single_image_size", imageSize);
        intent.putExtra("key_style_type", editorStyle);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_global_back) {
            onBackPressed();
        } else if (id == R.id.iv_setting_select_path) {
            Intent intent = new Intent(this, StorageActivity.class);
            intent.putExtra("key_style_type", editorStyle);
            startActivityForResult(intent, REQUEST_STORAGE_PATH);
        } else if (id == R.id.iv_global_right) {
            // The right icon saves all four values in one batch and confirms with a toast.
            isSaved = true;
            savePreferences();
            Toast.makeText(getApplication(), getResources().getString(R.string.fenvaro_results_page_save_complete), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
