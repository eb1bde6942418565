/*
 * Shows each MenuModel entry as a checkable text row in a RecyclerView. The constructor registers
 * the adapter as the model's listener, so every change the model reports becomes the matching
 * RecyclerView notify call and rebinds the affected rows. Tapping a row's text passes its adapter
 * position to menuModel.select. Each row's checked and selected states come from the Layer status
 * codes 0, 4 and 8.
 */
package com.fenvaro.lib.photos.editor;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.res.EditorIds;
import app.res.EditorLayouts;

import menu.Layer;
import menu.MenuModel;

/**
 * 菜单adapter
 */
public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionHolder> implements MenuModel.MenuListener {

    private final LayoutInflater inflater;
    private final Resources resources;
    private final MenuModel menuModel;

    public OptionAdapter(Context context, MenuModel menuModel) {
        this.inflater = LayoutInflater.from(context);
        this.resources = context.getResources();
        this.menuModel = menuModel;
        // Without this registration, changes inside the model would not trigger any notify call
        // from this adapter, and the list would not redraw.
        menuModel.setMenuListener(this);
    }

    private void selectItem(final int position) {
        menuModel.select(position);
    }

    private void handleItemClick(final int position) {
        selectItem(position);
    }

    @Override
    public OptionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(EditorLayouts.view_option_item, parent, false);
        return new OptionHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OptionHolder holder, int position) {
        // Positions map one to one onto model indices, matching getItemCount, which returns
        // menuModel.size().
        Layer item = menuModel.get(position);
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return menuModel.size();
    }

    public final class OptionHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        private AppCompatCheckedTextView textView;
        private ImageButton expandButton;

        public OptionHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(EditorIds.text_view_menu);
            expandButton = itemView.findViewById(EditorIds.image_button_expand);
            // Only the text view gets this listener. The expand button has none, so onClick acts
            // on text taps only.
            textView.setOnClickListener(this);
        }

        public void bind(Layer item) {
            textView.setText(item.getTitle());
            // 0 clears both states, and 8 shows selected but unchecked. 4 sets checked but leaves
            // the selected flag as it was. Any other value changes neither state, so a recycled
            // holder can keep the look of the row it showed before.
            switch (item.getStatus()) {
                case 0:

                    textView.setSelected(false);
                    textView.setChecked(false);
                    break;
                case 4:

                    textView.setChecked(true);
                    break;
                case 8:
                    textView.setChecked(false);
                    textView.setSelected(true);
                    break;
            }
        }

        /**
         * Any visibility other than VISIBLE, including INVISIBLE, becomes VISIBLE.
         */
        public void toggleExpand(int position) {
            if (expandButton.getVisibility() == View.VISIBLE) {
                expandButton.setVisibility(View.GONE);
            } else {
                expandButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION comes back while the holder is being removed or a data change is waiting
            // for layout. Skipping the tap then avoids selecting an index that no longer matches.
            final int position = getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (v.getId() == EditorIds.text_view_menu) {
                handleItemClick(position);
            }
        }
    }

    @Override
    public void onItemChanged(int position) {
        notifyItemChanged(position);
    }

    @Override
    public void onDataChanged() {
        // Rebinds every visible row and drops item animations. The range and move callbacks below
        // keep them.
        notifyDataSetChanged();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        notifyItemRangeRemoved(positionStart, itemCount);
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        notifyItemRangeInserted(positionStart, itemCount);
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        notifyItemMoved(fromPosition, toPosition);
    }
}
