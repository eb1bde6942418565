/*
 * Keeps a copy of the mosaic Labels and binds each one to an icon and an optional progress text. A
 * label with a non-zero icon resource shows that resource; otherwise its local path is loaded
 * through Glide with the options given at construction. updateItem replaces a single label in
 * place and rebinds only that row. A tap moves the highlight itself and then reports the position.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import entity.Label;
import photoeditor.plus.nuts.R;

/**
 * The mosaic styles of the mosaic panel: built-in styles show their icon, downloaded ones their
 * pattern image; a style still to download shows its download progress. The selected one is
 * highlighted; a tap reports its position.
 */
public class MosaicAdapter extends RecyclerView.Adapter<MosaicAdapter.Holder> {

    public interface Callback {
        void onMosaicSelected(int position);
    }

    private final Context context;
    private final RequestOptions options;
    private final List<Label> items = new ArrayList<>();
    private Callback callback;
    private int selected;

    public MosaicAdapter(Context context, RequestOptions options) {
        this.context = context;
        // Null options fall back to defaults, so binding can apply them unconditionally.
        this.options = options == null ? new RequestOptions() : options;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void updateItems(List<Label> labels) {
        items.clear();
        items.addAll(labels);
        notifyDataSetChanged();
    }

    public void updateItem(Label label, int position) {
        // Out-of-range positions are ignored instead of throwing.
        if (position >= 0 && position < items.size()) {
            items.set(position, label);
            notifyItemChanged(position);
        }
    }

    /**
     * -1 highlights none (the eraser is on).
     */
    public void setSelectedIndex(int index) {
        selected = index;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.editor_item_option, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Label label = items.get(position);
        if (label.getIconRes() != 0) {
            // Clearing first cancels any Glide load still pending for this recycled view, which
            // could otherwise replace the resource icon when it finishes.
            Glide.with(context).clear(holder.icon);
            holder.icon.setImageResource(label.getIconRes());
        } else {
            Glide.with(context).load(label.getLocalPath()).apply(options).into(holder.icon);
        }
        // Only a value of exactly 1 shows the progress text; any other value hides the label.
        if (label.getNeedDownload() == 1) {
            holder.label.setVisibility(View.VISIBLE);
            // The progress value fills the format argument of editor_download_progress.
            holder.label.setText(context.getString(R.string.editor_download_progress, label.getProgress()));
        } else {
            holder.label.setVisibility(View.GONE);
        }
        holder.itemView.setSelected(position == selected);
    }

    @Override
    public int getItemCount() {
        return items.size();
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
            if (position != RecyclerView.NO_POSITION) {
                // The highlight moves before the callback runs, so a callback that calls
                // setSelectedIndex(-1) overrides it.
                selected = position;
                notifyDataSetChanged();
                if (callback != null) callback.onMosaicSelected(position);
            }
        }
    }
}
