/*
 * Keeps its own copy of the help items, which setItems replaces wholesale, and binds each item to
 * an image whose selected state marks the current page. Taps only report the position. The mark
 * moves when the owner calls setSelectedPosition, which rebinds just the old and the new row
 * rather than the whole strip.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import item.CutoutItem;
import photoeditor.plus.nuts.R;

/**
 * The thumbnail strip of the cutout help: one thumbnail per page, the current one marked; a tap
 * asks the listener for that page.
 */
public class CutoutItemAdapter extends RecyclerView.Adapter<CutoutItemAdapter.ThumbHolder> {

    public interface ItemSelectListener {
        void selectPage(int position);
    }

    private final LayoutInflater inflater;
    private final List<CutoutItem> items = new ArrayList<>();
    private ItemSelectListener listener;
    /**
     * This starts at 0, so the first thumbnail is marked before any call.
     */
    private int selectedPosition;

    public CutoutItemAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<CutoutItem> items) {
        // Copying into the adapter's own list means later changes to the caller's list do not
        // reach the adapter.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setItemSelectListener(ItemSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        // Both rows are refreshed, the old one to drop its mark and the new one to gain it; if the
        // two are equal, that row is notified twice.
        notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbHolder(inflater.inflate(R.layout.item_help_thumb, parent, false));
    }

    @Override
    public void onBindViewHolder(ThumbHolder holder, int position) {
        holder.image.setImageResource(items.get(position).getImageRes());
        // The selected state goes on the image, not on the item view, so only a selector on the
        // image reacts to it.
        holder.image.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ThumbHolder extends RecyclerView.ViewHolder {
        private final ImageView image;

        ThumbHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.help_thumb);
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && listener != null) {
                    listener.selectPage(position);
                }
            });
        }
    }
}
