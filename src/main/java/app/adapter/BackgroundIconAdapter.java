/*
 * Shows a list of icon-and-label items and highlights one of them. The row at selectedPosition is
 * drawn with the item's thumbnail and the selected text color, and every other row uses its icon
 * and the unselected color. A tap only reports the tapped adapter position to the registered
 * listener. The highlight moves only when setSelectedPosition is called, which rebinds the old row
 * and the new one.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.style.IconItem;

import java.util.ArrayList;
import java.util.List;

public class BackgroundIconAdapter extends RecyclerView.Adapter<BackgroundIconAdapter.IconViewHolder> {
    private final String tag = "BackgroundAdapter";

    /**
     * The adapter's own list starts empty and is never set to null, so getItemCount returns 0
     * until setItems supplies data.
     */
    private List<IconItem> items = new ArrayList<>();
    private OnIconSelectedListener iconListener;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Starts at 0, so the first row is highlighted as soon as items exist.
     */
    private int selectedPosition = 0;
    private int previousPosition = 0;
    private com.bumptech.glide.RequestBuilder glideManager;

    public BackgroundIconAdapter(Context context, com.bumptech.glide.RequestBuilder glideManager) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.glideManager = glideManager;
    }

    @Override
    public int getItemCount() {
        if (items != null && items.size() > 0)
            return items.size();
        return 0;
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = inflater.inflate(res.LayoutRes.item_background_icon, viewGroup, false);
        return new IconViewHolder(v);
    }

    @Override
    public void onBindViewHolder(IconViewHolder holder, int position) {
        // The item supplies a string resource id here, not the text itself.
        holder.label.setText(items.get(position).getNameRes());

        // Both branches set the image and the color, because a reused holder may still show the
        // other state from an earlier bind.
        if (position == selectedPosition) {
            holder.icon.setImageResource(items.get(position).getThumbnail());
            holder.label.setTextColor(context.getResources().getColor(res.ColorRes.icon_text_selected));
        } else {
            holder.icon.setImageResource(items.get(position).getIconRes());
            holder.label.setTextColor(context.getResources().getColor(res.ColorRes.text_unselected));

        }
        previousPosition = selectedPosition;
    }

    /**
     * A null list is ignored and the current items stay. Otherwise the contents are copied, so
     * later changes to the caller's list are not seen until setItems is called again.
     */
    public void setItems(List<IconItem> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void setOnIconSelectedListener(OnIconSelectedListener listener) {
        this.iconListener = listener;
    }

    /**
     * Rebinds the new row and the old one. For example, moving from 0 to 3 redraws rows 3 and 0,
     * and passing the current position redraws that one row twice.
     */
    public void setSelectedPosition(int position) {
        previousPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
        notifyItemChanged(previousPosition);
    }

    class IconViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatImageView icon;
        private AppCompatTextView label;
        private LinearLayoutCompat container;

        public IconViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(res.IdRes.background_icon_image);
            label = itemView.findViewById(res.IdRes.background_icon_label);
            container = itemView.findViewById(res.IdRes.background_icon_container);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns NO_POSITION while the row is being removed or a layout
            // update is pending, so such taps are dropped.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                notifySelected(position);
            }
        }
    }

    public interface OnIconSelectedListener {
        void onIconSelected(int id);
    }

    private void notifySelected(int position) {
        if (iconListener != null) {
            iconListener.onIconSelected(position);
        }
    }
}
