/*
 * Parses the preset colour strings into ints once at construction and shows each one as an oval
 * swatch that is drawn fresh on every bind. The selected swatch gets a thick accent ring and the
 * others a thin grey one. A tap first moves the highlight through setSelectedPosition, which
 * rebinds all rows, and then reports the parsed colour and its index. getColorAt lets callers read
 * a preset without going through the list.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import photoeditor.plus.nuts.R;

/**
 * The preset background colours (array editor_background_colors) as round swatches, the selected
 * one ringed; a tap reports the colour and its position.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.Holder> {

    public interface OnColorSelectedListener {
        void onColorSelected(int color, int position);
    }

    private final Context context;
    private final int[] colors;
    private OnColorSelectedListener listener;
    private int selected = -1;

    public ColorAdapter(Context context) {
        this.context = context;
        // Color.parseColor throws IllegalArgumentException on an entry it cannot parse, so a bad
        // array entry makes construction fail.
        String[] values = context.getResources().getStringArray(R.array.editor_background_colors);
        colors = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            colors[i] = Color.parseColor(values[i]);
        }
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * -1 selects none (a custom colour is in use).
     */
    public void setSelectedPosition(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    /**
     * The preset colour at position; white outside the presets.
     */
    public int getColorAt(int position) {
        // -1, the value used for a custom colour, therefore maps to white instead of throwing.
        return position >= 0 && position < colors.length ? colors[position] : Color.WHITE;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.editor_item_color, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // A new drawable per bind keeps recycled rows from sharing one mutable background.
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setColor(colors[position]);
        boolean isSelected = position == selected;
        // Stroke widths are raw pixels, not dp: 6 for the selected swatch and 2 otherwise.
        swatch.setStroke(isSelected ? 6 : 2, isSelected ? context.getResources().getColor(R.color.editor_accent) : Color.GRAY);
        holder.swatch.setBackground(swatch);
        holder.itemView.setSelected(isSelected);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final View swatch;

        Holder(View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.editor_item_color);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                // The highlight is set before the listener runs, so a listener that calls
                // setSelectedPosition(-1) has the last word.
                setSelectedPosition(position);
                if (listener != null) {
                    listener.onColorSelected(colors[position], position);
                }
            }
        }
    }
}
