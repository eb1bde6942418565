/*
 * Shows background thumbnails in cells that are each one sixth of the screen width. Glide loads
 * each item's image into its row. The row's background drawable depends on whether it is first,
 * last or in between, and an indicator marks the row at selectedPosition. Taps report the adapter
 * position to the listener. The indicator moves only through setSelectedPosition, which rebinds
 * the previous row and the new one.
 */
package app.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.style.BackgroundItem2;

import java.util.ArrayList;
import java.util.List;

public class BackgroundThumbAdapter extends RecyclerView.Adapter<BackgroundThumbAdapter.BackgroundViewHolder> {
    private final String tag = "BackgroundAdapter";

    private List<BackgroundItem2> items = new ArrayList<>();
    private OnItemSelectedListener selectionListener;
    private LayoutInflater inflater;
    private Context context;
    private int selectedPosition = 0;
    private int previousPosition = 0;
    private com.bumptech.glide.RequestBuilder glideManager;
    /**
     * Cell width in pixels, computed once in the constructor and applied to every holder as it is
     * created.
     */
    private int itemWidth;

    public BackgroundThumbAdapter(Context context, com.bumptech.glide.RequestBuilder glideManager) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Integer division of the display width: 1080 px gives 180 px per cell, and 1081 px also
        // gives 180, so six cells can fall a few pixels short of the full width.
        this.itemWidth = metrics.widthPixels / 6;
        this.glideManager = glideManager;
    }

    @Override
    public int getItemCount() {
        if (items != null && items.size() > 0)
            return items.size();
        return 0;
    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = inflater.inflate(res.LayoutRes.item_background_thumb, viewGroup, false);
        // inflate was given the parent with attachToRoot false, so the view already carries layout
        // params from that parent. Only the width is replaced; the height stays as inflated.
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        layoutParams.width = this.itemWidth;
        return new BackgroundViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BackgroundViewHolder holder, int position) {
        // Each bind starts a new Glide load into the same ImageView, replacing the earlier request
        // on it when the holder is reused.
        glideManager
                .load(items.get(position).getImage())
                .into(holder.thumbnail);

        // Position 0 is checked before the last-item test, so a one-item list gets the first-cell
        // background. With five items, row 0 is first, row 4 is last, and rows 1 to 3 are middle.
        if (position == 0) {
            holder.container.setBackgroundResource(res.DrawableRes.bg_thumb_first);
        } else if (position == (items.size() - 1)) {
            holder.container.setBackgroundResource(res.DrawableRes.bg_thumb_last);
        } else {
            holder.container.setBackgroundResource(res.DrawableRes.bg_thumb_middle);
        }

        // The indicator is set in both branches, because a recycled holder could otherwise keep
        // the mark from a row it showed before.
        if (position == selectedPosition) {
            holder.selectedIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIndicator.setVisibility(View.GONE);
        }

        previousPosition = selectedPosition;
    }

    /**
     * A null list is ignored. Otherwise the contents are copied and every row is redrawn.
     */
    public void setItems(List<BackgroundItem2> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Redraws the new row and then the old one. For example, moving from 2 to 5 rebinds rows 5 and
     * 2.
     */
    public void setSelectedPosition(int position) {
        previousPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
        notifyItemChanged(previousPosition);
    }

    class BackgroundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatImageView thumbnail;
        private AppCompatImageView selectedIndicator;
        private RelativeLayout container;
        private View overlay;

        public BackgroundViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(res.IdRes.background_thumb_image);
            selectedIndicator = itemView.findViewById(res.IdRes.background_thumb_selected);
            container = itemView.findViewById(res.IdRes.background_thumb_container);
            overlay = itemView.findViewById(res.IdRes.background_thumb_overlay);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // Taps during removal or a pending layout update have no adapter position and are
            // dropped.
            if (position != RecyclerView.NO_POSITION) {
                notifySelected(position);
            }
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int id);
    }


    private void notifySelected(int position) {
        if (selectionListener != null) {
            selectionListener.onItemSelected(position);
        }
    }
}
