/*
 * Maps adapter positions onto the ratio array, shifted by one when an "original" entry leads the
 * list. The selection is kept as an adapter position, not a ratio index, so with showOriginal
 * position 0 is the original entry and position 1 is the first ratio. Taps only report their
 * position, while setSelected moves the highlight and rebinds all rows.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import photoeditor.plus.nuts.R;
import ratio.AspectRatio;

/**
 * The canvas ratios of the collage panel, shown as "w:h", the selected one highlighted; a tap
 * reports its position. With showOriginal an "original" entry comes first.
 */
public class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.Holder> {

    public interface RatioListener {
        void onRatioSelected(int position);
    }

    private final Context context;
    private final AspectRatio[] ratios;
    private final boolean showOriginal;
    private RatioListener listener;
    /**
     * Adapter position of the highlighted row; it starts at 0, the first row.
     */
    private int selected;

    public RatioAdapter(Context context, AspectRatio[] ratios, boolean showOriginal) {
        this.context = context;
        this.ratios = ratios;
        this.showOriginal = showOriginal;
    }

    public void setListener(RatioListener listener) {
        this.listener = listener;
    }

    public void setSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.editor_item_text, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Example: with showOriginal, position 0 gives index -1, the original label, and position
        // 3 gives ratios[2]; without it, positions and indices match.
        int index = showOriginal ? position - 1 : position;
        if (index < 0) {
            holder.title.setText(R.string.editor_ratio_original);
        } else {
            // The numbers are joined as given, so 16 and 9 show as "16:9" and 32 and 18 as
            // "32:18", with no reduction.
            holder.title.setText(ratios[index].getWidth() + ":" + ratios[index].getHeight());
        }
        holder.itemView.setSelected(position == selected);
    }

    @Override
    public int getItemCount() {
        // One extra row is added for the original entry, so an empty array with showOriginal still
        // yields one row.
        return ratios.length + (showOriginal ? 1 : 0);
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
            int position = getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION && listener != null) {
                listener.onRatioSelected(position);
            }
        }
    }
}
