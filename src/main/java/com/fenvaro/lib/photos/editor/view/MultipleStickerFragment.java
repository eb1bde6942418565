/*
 * Shows the bundled sticker images as a five-column grid and turns a tap into a sticker added
 * through the host activity's split controller. onCreate builds the list of asset URIs once. The
 * adapter made in onViewCreated reads that same list for both its count and its images, and each
 * holder's click goes back to onStickerClick with its bound position. Everything that reaches the
 * editor goes through controller, which is only set when the activity implements EditorController;
 * otherwise taps and the check button do nothing.
 */
package com.fenvaro.lib.photos.editor.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.editor.callback.EditorController;
import app.editor.callback.StickerCallback;
import app.editor.data.StickerData;
import photoeditor.plus.nuts.R;

/**
 * The sticker panel: the stickers in the assets' editor_stickers folder as a grid; a tap adds the
 * sticker to the picture (EditorController.getSplitController().onStickerAdded), the check button
 * closes the panel.
 */
public class MultipleStickerFragment extends Fragment {
    private static final String FOLDER = "editor_stickers";
    /**
     * Null when the host activity is not an EditorController; every use checks for that.
     */
    private EditorController controller;
    /**
     * Filled once in onCreate, before any view exists, so the adapter's count stays fixed; an
     * unreadable folder leaves it empty and the grid blank.
     */
    private final List<String> stickers = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof EditorController) {
            controller = (EditorController) getActivity();
        }
        try {
            String[] names = requireContext().getAssets().list(FOLDER);
            if (names != null) {
                for (String name : names) {
                    stickers.add("file:///android_asset/" + FOLDER + "/" + name);
                }
            }
        } catch (IOException e) {
            Log.e("MultipleStickerFragment", "stickers " + e.getMessage());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_sticker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView list = view.findViewById(R.id.editor_sticker_list);
        list.setLayoutManager(new GridLayoutManager(requireContext(), 5));
        list.setAdapter(new RecyclerView.Adapter<Holder>() {
            @NonNull
            @Override
            public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.editor_item_option, parent, false));
            }

            @Override
            public void onBindViewHolder(@NonNull Holder holder, int position) {
                // Passing the fragment to Glide ties each load to the fragment's lifecycle.
                Glide.with(MultipleStickerFragment.this).load(stickers.get(position)).into(holder.icon);
                // The shared option item has a label, but stickers are shown as images only.
                holder.label.setVisibility(View.GONE);
            }

            @Override
            public int getItemCount() {
                return stickers.size();
            }
        });
        view.findViewById(R.id.editor_sticker_ok).setOnClickListener(v -> {
            if (controller != null) controller.showFragment(this);
        });
    }

    private void onStickerClick(int position) {
        StickerCallback callback = controller == null ? null : controller.getSplitController();
        if (callback != null) {
            String path = stickers.get(position);
            callback.onStickerAdded(new StickerData(path), path.substring(path.lastIndexOf('/') + 1), position);
        }
    }

    private class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.editor_item_icon);
            label = itemView.findViewById(R.id.editor_item_label);
            itemView.setOnClickListener(v -> {
                // NO_POSITION comes back while the item is being removed or rebound, when there is
                // no sticker to add.
                int position = getBindingAdapterPosition();
                if (position != RecyclerView.NO_POSITION) onStickerClick(position);
            });
        }
    }
}
