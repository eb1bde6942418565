/*
 * Shows one numbered tab per shape group. setData replaces the groups, and setSelectPosition moves
 * the highlight. A tap on a tab runs the holder's onClick, which updates the highlight first and
 * then reports the position to OnItemClickListener. Every change rebinds all tabs.
 */
package shapeadapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import photoeditor.plus.nuts.R;
import shapemodel.CutoutItem;

/**
 * The shape groups of the shape cutout as numbered tabs, the selected one highlighted; a tap
 * reports its position.
 */
public class CutoutAdapter extends RecyclerView.Adapter<CutoutAdapter.Holder> {

    public interface OnItemClickListener {
        void onTitleItemClick(int position);
    }

    private final Activity activity;
    /**
     * Holds a copy of the groups passed to setData; only the count is used when binding.
     */
    private final List<CutoutItem> groups = new ArrayList<>();
    private OnItemClickListener listener;
    /**
     * Defaults to 0, so the first tab is highlighted until another is chosen. A position past the
     * end highlights no tab.
     */
    private int selected;

    public CutoutAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Copies the list, so later changes to the caller's list are not shown until the next setData.
     */
    public void setData(List<CutoutItem> data) {
        groups.clear();
        groups.addAll(data);
        notifyDataSetChanged();
    }

    public void setSelectPosition(int position) {
        selected = position;
        // Rebinds every tab so the old highlight is cleared along with setting the new one.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.editor_item_text, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The label is the position plus one (tab 0 shows "1") and does not come from the group.
        holder.title.setText(String.valueOf(position + 1));
        holder.itemView.setSelected(position == selected);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.editor_item_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION while the list is being laid out; the tap is dropped then.
            int position = getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                // The highlight moves before the listener runs, and it moves even when no listener
                // is set.
                setSelectPosition(position);
                if (listener != null) listener.onTitleItemClick(position);
            }
        }
    }
}
