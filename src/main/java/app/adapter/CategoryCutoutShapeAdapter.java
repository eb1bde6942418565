/*
 * Lists category titles and marks one as selected by coloring its title and showing its indicator
 * view. A tap goes straight from the holder to the listener with the adapter position. The
 * selection changes only through setSelectedPosition, which rebinds the previous row first and
 * then the new one. setItems copies the list and redraws every row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.style.CategoryItem;

import java.util.ArrayList;
import java.util.List;

public class CategoryCutoutShapeAdapter extends RecyclerView.Adapter<CategoryCutoutShapeAdapter.CategoryViewHolder> {
    private final String tag = "CategoryCutoutShapeAdapter";

    private List<CategoryItem> items = new ArrayList<>();
    private OnShapeSelectedListener shapeListener;
    private LayoutInflater inflater;
    private Context context;
    private int selectedPosition = 0;
    private int previousPosition = 0;


    public CategoryCutoutShapeAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        if (items != null && items.size() > 0)
            return items.size();
        return 0;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = inflater.inflate(res.LayoutRes.item_cutout_shape_category, viewGroup, false);
        return new CategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        // The item provides a string resource id for the title.
        holder.title.setText(items.get(position).getTitleRes());

        // Both branches set the color and the indicator visibility, since a reused holder may
        // carry the other state from an earlier bind.
        if (position == selectedPosition) {
            holder.title.setTextColor(context.getResources().getColor(res.ColorRes.category_text_selected));
            holder.subtitle.setVisibility(View.VISIBLE);
        } else {
            holder.subtitle.setVisibility(View.GONE);
            holder.title.setTextColor(context.getResources().getColor(res.ColorRes.text_unselected));
        }
    }

    /**
     * A null list leaves the current items in place. Otherwise the contents are copied into the
     * adapter's own list.
     */
    public void setItems(List<CategoryItem> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void setOnShapeSelectedListener(OnShapeSelectedListener listener) {
        this.shapeListener = listener;
    }

    /**
     * For example, moving from 2 to 0 rebinds row 2 and then row 0, so the old indicator is hidden
     * and the new one is shown.
     */
    public void setSelectedPosition(int position) {
        previousPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatTextView title;
        private AppCompatTextView subtitle;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(res.IdRes.category_title);
            subtitle = itemView.findViewById(res.IdRes.category_indicator);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // The tap is dropped when no listener is registered or when the row has no adapter
            // position, as during removal.
            if (position != RecyclerView.NO_POSITION && shapeListener != null) {
                shapeListener.onShapeSelected(position);
            }
        }
    }

    public interface OnShapeSelectedListener {
        void onShapeSelected(int id);
    }

}
