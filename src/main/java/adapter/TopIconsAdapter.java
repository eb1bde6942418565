/*
 * Shows layout-mode icons with fixed names in a RecyclerView, highlights the row at selectedMode,
 * and reports a tapped row's position as the mode. The icons come from setData; without
 * isContainLayouts only the first icon is kept. NAMES gives each position its label by index, so
 * an icon's label depends only on its position in the list. setSelectedMode moves the highlight,
 * while taps only report.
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
 * The layout modes of the layouts panel (poster, collage, free, splicing) as icons, the current
 * one highlighted; a tap reports the mode. Without isContainLayouts only the first mode (poster)
 * is offered.
 */
public class TopIconsAdapter extends RecyclerView.Adapter<TopIconsAdapter.Holder> {

    public interface Listener {
        void onLayoutModeSelected(int mode);
    }

    private static final int[] NAMES = {
            R.string.editor_mode_poster,
            R.string.editor_mode_collage,
            R.string.editor_mode_free,
            R.string.editor_mode_splicing
    };

    private final Context context;
    private final boolean isContainLayouts;
    private final List<Integer> icons = new ArrayList<>();
    private Listener listener;
    /**
     * Starts at 0, so the first mode is highlighted until setSelectedMode is called.
     */
    private int selectedMode;

    public TopIconsAdapter(Context context, boolean isContainLayouts) {
        this.context = context;
        this.isContainLayouts = isContainLayouts;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setSelectedMode(int mode) {
        selectedMode = mode;
        notifyDataSetChanged();
    }

    public void setData(List<Integer> data) {
        icons.clear();
        // Math.min keeps the sublist end within range, so an empty list gives no rows instead of
        // throwing. For example, 4 icons give 1 row and 0 icons give none. The elements are copied
        // into icons, so later changes to data are not shown.
        icons.addAll(isContainLayouts ? data : data.subList(0, Math.min(1, data.size())));
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.editor_item_option, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.icon.setImageResource(icons.get(position));
        // The modulo keeps positions past the four names in range; position 4 would show the
        // poster name again.
        holder.label.setText(NAMES[position % NAMES.length]);
        holder.itemView.setSelected(position == selectedMode);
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
            int position = getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION && listener != null) {
                // The row position is reported as the mode, the same value that binding compares
                // with selectedMode.
                listener.onLayoutModeSelected(position);
            }
        }
    }
}
