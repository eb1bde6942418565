/*
 * Shows a RecyclerView of tool entries from its own copy of a ColorItem list, each with a name and
 * an icon loaded through the caller's Glide builder. setColors replaces the list. setSelectable
 * and setWidthEnabled change flags that the bind step reads, and then rebind every row. Taps
 * report the position and the entry to the registered listener.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.style.ColorItem;

import java.util.ArrayList;
import java.util.List;

import util.DensityUtils;

import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutRes;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
    private final String TAG = "BackgroundAdapter";
    private Context context;
    private LayoutInflater inflater;
    private OnColorClickListener listener;
    private List<ColorItem> colors = new ArrayList<>();
    private int selectedPosition = 0;
    private int previousPosition = 0;
    private int itemWidth;
    private boolean enabled = false;
    private boolean widthEnabled = false;
    private boolean selectable = true;
    private com.bumptech.glide.RequestBuilder requestManager;
    /**
     * Tint and text color for type 0 entries when selectable is off; the constructor replaces the
     * white default with the itemHighlight color.
     */
    private int selectedColor = Color.WHITE;
    /**
     * Text color for rows that are not highlighted.
     */
    private int unselectedColor;

    public ColorAdapter(Context context, com.bumptech.glide.RequestBuilder requestManager) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // 72 dp converted to pixels; applyWidth gives this width to rows that stay visible.
        this.itemWidth = DensityUtils.dp2px(context, 72);
        this.requestManager = requestManager;
        selectedColor = context.getResources().getColor(ColorRes.itemHighlight);
        unselectedColor = context.getResources().getColor(ColorRes.itemNormal);
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(LayoutRes.itemTool, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        ColorItem res = colors.get(position);
        requestManager.load(res.getIconRes()).into(holder.icon);
        holder.label.setText(res.getName());

        // Only the first row shows the detail text and badge and hides the container; every other
        // row does the reverse.
        if (position == 0) {
            holder.detail.setVisibility(View.VISIBLE);
            holder.badge.setVisibility(View.VISIBLE);
            holder.container.setVisibility(View.GONE);
        } else {
            holder.detail.setVisibility(View.GONE);
            holder.badge.setVisibility(View.GONE);
            holder.container.setVisibility(View.VISIBLE);
        }
        // Type 0 entries get the highlight tint and text color only when selectable is false. All
        // other cases get the normal text color and no tint.
        if (res.getType() == 0) {
            if (selectable) {
                holder.label.setTextColor(unselectedColor);
                holder.icon.clearColorFilter();
            } else {
                holder.icon.setColorFilter(selectedColor);
                holder.label.setTextColor(selectedColor);
            }
        } else {
            holder.label.setTextColor(unselectedColor);
            holder.icon.clearColorFilter();
        }
        // With width control on, type 6 entries collapse to a width of 0 and the others get
        // itemWidth. With it off, widths are left unchanged.
        if (widthEnabled) {
            if (res.getType() == 6) {
                holder.applyWidth(false);
            } else {
                holder.applyWidth(true);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (colors != null && colors.size() > 0) {
            return colors.size();
        }
        return 0;
    }

    public void setOnColorClickListener(OnColorClickListener listener) {
        this.listener = listener;
    }

    //设置背景数据源
    public void setColors(List<ColorItem> colors) {
        if (colors != null) {
            this.colors.clear();
            this.colors.addAll(colors);
            notifyDataSetChanged();
        }
    }

    /**
     * Changes how type 0 entries are colored, then rebinds every row.
     */
    public void setSelectable(boolean selectable, int count) {
        this.selectable = selectable;
        notifyDataSetChanged();
    }

    public void setWidthEnabled(boolean widthEnabled) {
        this.widthEnabled = widthEnabled;
        notifyDataSetChanged();
    }

    class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayoutCompat container;
        private AppCompatImageView icon;
        private AppCompatImageView badge;
        private AppCompatTextView label;
        private AppCompatTextView detail;

        public ColorViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(IdRes.colorContainer);
            icon = itemView.findViewById(IdRes.colorIcon);
            label = itemView.findViewById(IdRes.colorLabel);
            badge = itemView.findViewById(IdRes.colorBadge);
            detail = itemView.findViewById(IdRes.colorDetail);
            itemView.setOnClickListener(this);
        }

        /**
         * Sets the row's layout width to itemWidth, or to 0, which collapses the row in the list.
         */
        public void applyWidth(boolean isApply) {
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (isApply) {
                lp.width = itemWidth;
            } else {
                lp.width = 0;
            }
            itemView.setLayoutParams(lp);
        }

        @Override
        public void onClick(View view) {
            // Ignores taps on rows whose position is no longer valid.
            int pos = getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                if (listener != null) {
                    listener.onColorClick(pos, colors.get(pos));
                }
            }
        }
    }

    public interface OnColorClickListener {
        void onColorClick(int position, ColorItem res);
    }
}
