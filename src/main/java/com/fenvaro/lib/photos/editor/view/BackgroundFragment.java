/*
 * Lets the user pick the collage background and passes each choice straight to the host's grid
 * controller. The controller is looked up once in onCreate and may be null, so every call to it is
 * guarded. onViewCreated restores the colour row, the blur slider and the blur section from the
 * arguments. After that, choosing a preset hides the blur section, while choosing a custom picture
 * clears the preset highlight and shows it. The blur radius is sent only when the user lets go of
 * the slider.
 */
package com.fenvaro.lib.photos.editor.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.ColorAdapter;
import app.editor.callback.ColorCallback;
import app.editor.callback.EditorController;
import photoeditor.plus.nuts.R;

/**
 * The background page of the collage panel: a preset colour (ColorCallback.onColorRange), or a
 * picture from the gallery (onColorCancel) with a blur radius (onColorIndex). It opens on the
 * background's current state ("isShowColor", "colorPosition", "isCustomImage", "blurRadius").
 */
public class BackgroundFragment extends Fragment implements ColorAdapter.OnColorSelectedListener,
        SeekBar.OnSeekBarChangeListener {
    /**
     * Null when the host activity isn't an EditorController; the page then still works but reports
     * nothing.
     */
    private ColorCallback callback;
    private ColorAdapter colorAdapter;
    private View blurLayout;
    private TextView blurValue;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof EditorController) {
            callback = ((EditorController) getActivity()).getGridController();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_background, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments are treated as an empty bundle, so every key below falls back to its
        // default.
        Bundle arguments = getArguments() == null ? new Bundle() : getArguments();
        RecyclerView colors = view.findViewById(R.id.editor_background_colors);
        colors.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        colorAdapter = new ColorAdapter(requireContext());
        colorAdapter.setOnColorSelectedListener(this);
        colors.setAdapter(colorAdapter);
        // A preset is highlighted only when the background is a colour that isn't a custom one;
        // isShowColor defaults to true, and a colorPosition of -1 highlights nothing.
        if (arguments.getBoolean("isShowColor", true) && !arguments.getBoolean("isCustomColor")) {
            colorAdapter.setSelectedPosition(arguments.getInt("colorPosition", -1));
        }
        blurLayout = view.findViewById(R.id.editor_background_blur_layout);
        blurValue = view.findViewById(R.id.editor_background_blur_value);
        SeekBar blur = view.findViewById(R.id.editor_background_blur);
        int radius = arguments.getInt("blurRadius", 5);
        // The listener is attached only after setProgress, so onProgressChanged doesn't run for
        // this value and the next line fills the label by hand; with no argument, both show 5.
        blur.setProgress(radius);
        blurValue.setText(String.valueOf(radius));
        blur.setOnSeekBarChangeListener(this);
        // The blur slider only applies to a gallery picture, so it starts visible only when a
        // picture is already the background.
        blurLayout.setVisibility(arguments.getBoolean("isCustomImage") ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.editor_background_custom).setOnClickListener(v -> {
            // Clearing the highlight stops the row from suggesting that a preset colour is still
            // in use once a picture is chosen.
            colorAdapter.setSelectedPosition(-1);
            blurLayout.setVisibility(View.VISIBLE);
            if (callback != null) callback.onColorCancel();
        });
    }

    @Override
    public void onColorSelected(int color, int position) {
        blurLayout.setVisibility(View.GONE);
        if (callback != null) callback.onColorRange(color, position);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the label follows the drag; the radius goes to the callback in onStopTrackingTouch,
        // once per gesture, rather than on every step.
        blurValue.setText(String.valueOf(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (callback != null) callback.onColorIndex(seekBar.getProgress());
    }
}
