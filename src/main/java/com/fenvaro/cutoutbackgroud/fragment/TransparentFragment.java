/*
 * Lets the user set a transparency value with a seek bar, sending each change to the host's mask
 * controller and showing it as a percentage. The starting value comes from the arguments or a
 * sticker; cancel moves the bar back to it, and a change the controller rejects is undone when the
 * user lifts the finger. Both buttons then pass the fragment to the host's showFragment.
 */
package com.fenvaro.cutoutbackgroud.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.ui.listener.EditorHost;
import app.ui.listener.TransparencyProvider;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import app.sticker.StickerElement;

/**
 * Fragment to adjust transparency of a background.
 */
public class TransparentFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private final String tag = "TransparentFragment";

    private AppCompatImageView confirmView;
    private AppCompatImageView cancelView;
    private AppCompatSeekBar transparencySeekBar;
    private AppCompatTextView percentText;

    private TransparencyProvider transparencyProvider;
    private EditorHost host;

    /**
     * Value the bar starts from and returns to on cancel; 255 when no argument is given.
     */
    private int transparency = 255;
    /**
     * The controller's latest answer; stays true when there is no controller.
     */
    private boolean transparencyAccepted = true;
    /**
     * Progress when the current drag began, restored if the change is rejected.
     */
    private int lastProgress = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        if (activity instanceof EditorHost) {
            host = (EditorHost) activity;
        }
        if (host != null) {
            transparencyProvider = host.getMaskController();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragmentTransparent, container, false);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Confirm button pressed
        if (id == IdRes.transparentConfirm) {
            if (host != null) {
                host.showFragment(this);
            }

            // Cancel button pressed
        } else if (id == IdRes.transparentCancel) {
            // Setting the progress fires onProgressChanged when the value differs, which sends the
            // original value back to the controller.
            transparencySeekBar.setProgress(transparency);
            if (host != null) {
                host.showFragment(this);
            }

        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Update transparency based on seekbar
        if (transparencyProvider != null) {
            transparencyAccepted = transparencyProvider.onTransparencyChanged(progress);
        }
        // Integer percentage of 255: progress 128 gives 12800 / 255, shown as 50.
        int percent = progress * 100 / 255;
        percentText.setText("" + percent);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        lastProgress = seekBar.getProgress();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Show toast if transparency not accepted
        if (!transparencyAccepted && getActivity() != null) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(StringRes.applyFailed), Toast.LENGTH_SHORT).show();
            // Restoring the progress also passes through onProgressChanged, which sends the old
            // value to the controller again.
            transparencySeekBar.setProgress(lastProgress);
            percentText.setText("" + lastProgress * 100 / 255);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        confirmView = view.findViewById(IdRes.transparentConfirm);
        cancelView = view.findViewById(IdRes.transparentCancel);
        transparencySeekBar = view.findViewById(IdRes.transparentSeekBar);
        percentText = view.findViewById(IdRes.transparentValue);

        confirmView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        transparencySeekBar.setOnSeekBarChangeListener(this);

        // Arguments are loaded before updateSeekBar so the bar shows the passed value.
        loadArguments();
        updateSeekBar();
    }

    private void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            transparency = args.getInt("key_transparent_value", 255);
        }
    }

    private void updateSeekBar() {
        transparencySeekBar.setProgress(transparency);
    }

    public void restoreState(StickerElement stickerImage) {
        // Skipped before the view exists, since the seek bar is bound in onViewCreated; otherwise
        // the sticker's alpha becomes the value cancel returns to.
        if (stickerImage == null || transparencySeekBar == null) return;
        transparency = stickerImage.getAlpha();
        transparencySeekBar.setProgress(transparency);
    }
}
