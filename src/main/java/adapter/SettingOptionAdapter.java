/*
 * Keeps the selection inside the SettingOption objects themselves rather than in an index.
 * setSelectedPosition flags the option at that position, clears all the others, and rebinds every
 * row. The list is held by reference, so the caller that supplied it sees those flags. Binding
 * picks colours from each option's flag and from the style string, and it attaches a click handler
 * that selects the tapped position and then reports it.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import model.SettingOption;
import photoeditor.plus.nuts.R;

/**
 * A row of choices on the editor settings screen. One option is selected at a time; a tap selects
 * it and reports its position. The style ("white" or "default", the dark one) sets the colours.
 */
public class SettingOptionAdapter extends RecyclerView.Adapter<SettingOptionAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final List<SettingOption> options;
    private final String style;
    private OnItemClickListener listener;

    public SettingOptionAdapter(Context context, List<SettingOption> options, String style) {
        this.context = context;
        this.options = options;
        this.style = style;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        // A position outside the list clears every option, leaving none selected.
        for (int i = 0; i < options.size(); i++) {
            options.get(i).setSelected(i == position);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_setting_option, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SettingOption option = options.get(position);
        // Any style other than "white" gets the dark colours.
        boolean white = "white".equals(style);
        holder.name.setText(option.getName());
        // The selected colours are the same in both styles.
        if (option.isSelected()) {
            holder.name.setBackgroundColor(ContextCompat.getColor(context, R.color.setting_option_selected));
            holder.name.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.name.setBackgroundColor(ContextCompat.getColor(context,
                    white ? R.color.setting_option_light : R.color.setting_option_dark));
            holder.name.setTextColor(ContextCompat.getColor(context,
                    white ? R.color.editor_white_mode_color : R.color.white));
        }
        // The handler is set anew on each bind, replacing the one from the row's previous item,
        // and it reads the position at tap time, so it stays correct after items move.
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            // NO_POSITION comes while the row is being removed or a layout is pending, and such a
            // tap is ignored.
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            setSelectedPosition(pos);
            if (listener != null) {
                listener.onItemClick(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_setting_option);
        }
    }
}
