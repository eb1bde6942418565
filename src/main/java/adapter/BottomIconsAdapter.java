/*
 * Shows a row of drawable icons from setData, with the label under each icon hidden. The item at
 * the selected position is marked as selected. A tap reports its adapter position to the listener,
 * which may be set or replaced at any time. The caller decides what "selected" means by calling
 * setSelectPosition.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import photoeditor.plus.nuts.R;

/**
 * The bottom icons of the layouts panel, the selected one highlighted; a tap reports its position.
 */
public class BottomIconsAdapter extends RecyclerView.Adapter<BottomIconsAdapter.Holder> {

    public interface Listener {
        void onBottomIconSelected(int position);
    }

    private final Context context;
    /**
     * Each value is a drawable resource id passed to setImageResource.
     */
    private final List<Integer> icons = new ArrayList<>();
    private Listener listener;
    /**
     * Defaults to 0, so the first icon shows as selected until setSelectPosition is called.
     */
    private int selected;

    public BottomIconsAdapter(Context context) {
        this.context = context;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setData(List<Integer> data) {
        icons.clear();
        icons.addAll(data);
        notifyDataSetChanged();
    }

    public void setSelectPosition(int position) {
        selected = position;
        // All rows are rebound so that both the old and the new selected row update.
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.editor_item_option, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.icon.setImageResource(icons.get(position));
        // The shared option layout has a label, but this adapter shows icons only.
        holder.label.setVisibility(View.GONE);
        holder.itemView.setSelected(position == selected);
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;
        final TextView label;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.editor_item_icon);
            label = itemView.findViewById(R.id.editor_item_label);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION is skipped, as are taps with no listener set.
            int position = getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION && listener != null) {
                listener.onBottomIconSelected(position);
            }
        }
    }
}
