/*
 * Lists category names as selectable tabs, styled by the themeMode and themeStyle strings given to
 * the constructor. A click only reports the adapter position to the listener. The highlight
 * changes only when the caller calls selectPosition.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.editor.style.CategoryShape;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;

public class CategoryShapeAdapter extends RecyclerView.Adapter<CategoryShapeAdapter.CategoryViewHolder> {

    public interface OnCategoryClickListener {
        void onCategorySelected(int position);
    }

    private final String tag = "CategoryCutoutShapeAdapter";
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the adapter's own copy of the shapes. setShapes replaces its contents but never
     * replaces the list itself.
     */
    private List<CategoryShape> shapes = new ArrayList<>();
    private OnCategoryClickListener listener;
    private int selectedPosition = 0;
    private int previousPosition = 0;
    private String themeStyle;
    private String themeMode;

    public CategoryShapeAdapter(Context context, String themeStyle, String themeMode) {
        this.context = context;
        this.themeStyle = themeStyle;
        this.themeMode = themeMode;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(LayoutRes.itemCategoryShape, parent, false);
        return new CategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        holder.titleView.setText(shapes.get(position).getName());
        // The comparison is exact and case-sensitive, and a null themeMode takes the other branch.
        // In "Dark" mode the subtitle is always hidden, and the selected item is marked by a
        // container background and text color. Unselected items then depend on whether themeStyle
        // is exactly "default".
        if ("Dark".equals(themeMode)) {
            holder.subtitleView.setVisibility(View.GONE);
            if (position == selectedPosition) {
                holder.container.setBackgroundResource(DrawableRes.categorySelectedBackground);
                holder.titleView.setTextColor(context.getResources().getColor(ColorRes.categorySelectedTextDark));
            } else {
                if ("default".equals(themeStyle)) {
                    holder.container.setBackgroundResource(DrawableRes.categoryDefaultBackground);
                    holder.titleView.setTextColor(context.getResources().getColor(ColorRes.categoryTextNormal));
                } else {
                    holder.container.setBackgroundResource(DrawableRes.categoryStyledBackground);
                    holder.titleView.setTextColor(context.getResources().getColor(ColorRes.categoryTextStyled));
                }
            }
        } else {
            // In any mode other than "Dark" the container has no background. Selection is shown by
            // the title color and a visible subtitle instead.
            holder.container.setBackground(null);
            if (position == selectedPosition) {
                holder.titleView.setTextColor(context.getResources().getColor(ColorRes.categorySelectedTextLight));
                holder.subtitleView.setVisibility(View.VISIBLE);
            } else {
                holder.subtitleView.setVisibility(View.GONE);
                holder.titleView.setTextColor(context.getResources().getColor(ColorRes.categoryTextNormal));
            }
        }
    }

    @Override
    public int getItemCount() {
        if (shapes != null && shapes.size() > 0) {
            return shapes.size();
        }
        return 0;
    }

    /**
     * A null list is ignored. Otherwise the contents are copied and every item is rebound, while
     * selectedPosition keeps its old index.
     */
    public void setShapes(List<CategoryShape> shapes) {
        if (shapes != null) {
            this.shapes.clear();
            this.shapes.addAll(shapes);

            notifyDataSetChanged();
        }
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.listener = listener;
    }

    /**
     * Not range-checked. The old and then the new position are rebound. Selecting the current
     * tab passes the same position twice.
     */
    public void selectPosition(int position) {
        previousPosition = selectedPosition;
        selectedPosition = position;

        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);
    }

    /**
     * The holder looks up the title, subtitle and container once, and handles clicks on the whole
     * item view.
     */
    class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatTextView titleView;
        private AppCompatTextView subtitleView;
        private LinearLayout container;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(IdRes.categoryTitle);
            subtitleView = itemView.findViewById(IdRes.categorySubtitle);
            container = itemView.findViewById(IdRes.categoryContainer);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A holder with no adapter position (-1) ignores the click, for example while its item
            // is being removed.
            int position = getAdapterPosition();
            if (position != -1) {
                notifySelected(position);
            }
        }
    }

    /**
     * The listener is optional. The adapter does not change the selection itself when an item is
     * clicked.
     */
    private void notifySelected(int position) {
        if (listener != null) {
            listener.onCategorySelected(position);
        }
    }
}
