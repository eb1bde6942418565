/*
 * Lists font items with a thumbnail, a name and a download indicator, and highlights one position
 * through the thumbnail's background drawable. The thumbnail loads from the icon resource when it
 * is non-zero, otherwise from the download base path joined to the thumb path, and is then tinted
 * with a fixed colour. updateItem copies download fields from a fresh FontItem into the held item
 * and asks for a rebind of that row. Taps on a row's container report the item and its position to
 * the TaskClickListener.
 */
package app.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.R;
import config.DownloadPaths;
import entity.FontItem;

import java.util.ArrayList;
import java.util.List;

public class TaskListAdapter extends RecyclerView.Adapter<TaskListAdapter.TaskViewHolder> {

    private List<FontItem> items;
    private LayoutInflater inflater;
    private Context context;
    private AssetManager assets;
    private TaskClickListener listener;
    private int selectedPosition;
    private int previousPosition;

    public TaskListAdapter(Context context, AssetManager assets){
        items = new ArrayList<>();
        // The first row starts highlighted.
        selectedPosition = 0;
        previousPosition = 0;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.assets = assets;
    }

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.item_task_layout, parent, false);
        return new TaskViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TaskViewHolder holder, int position) {
        FontItem fontItem = items.get(position);
        if (position != RecyclerView.NO_POSITION) {
            holder.titleView.setText(fontItem.getName());

            if (position == selectedPosition) {
                holder.thumbnail.setBackgroundResource(R.drawable.item_task_bg_select);

            } else {
                holder.thumbnail.setBackgroundResource(R.drawable.item_task_bg_normal);
            }

            if (fontItem.getIconRes() != 0) {
                // Glide.with(context) runs on every bind; the same default image serves as
                // placeholder and error for both sources.
                Glide.with(context).load(fontItem.getIconRes()).placeholder(R.drawable.ic_background_default).error(R.drawable.ic_background_default).into(holder.thumbnail);
            }else {
                String assetPath = DownloadPaths.getBasePath() + fontItem.getThumbPath();
                Glide.with(context).load(assetPath).placeholder(R.drawable.ic_background_default).error(R.drawable.ic_background_default).into(holder.thumbnail);
            }
            // The tint is applied whichever source was loaded.
            holder.thumbnail.setColorFilter(ContextCompat.getColor(context, R.color.color_FF56647A));

            // Status 1 is the only state that shows progress, as either the percent text or the
            // status icon depending on getNeedDownload. Any other status hides both.
            if (fontItem.getDownloadState() == 1) {
                // The text is the raw progress value plus a percent sign, e.g. 42 gives "42%".
                holder.percentView.setText(fontItem.getProgress() + "%");
                if (fontItem.getNeedDownload() == 1) {
                    holder.percentView.setVisibility(View.VISIBLE);
                    holder.statusIcon.setVisibility(View.GONE);
                } else {
                    holder.percentView.setVisibility(View.GONE);
                    holder.statusIcon.setVisibility(View.VISIBLE);

                }
            } else {
                holder.statusIcon.setVisibility(View.GONE);
                holder.percentView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public int getItemCount() {
        if (items != null) return  items.size();
        return 0;
    }

    /**
     * A null list is ignored. Otherwise the entries are copied into the adapter's own list.
     */
    public void setItems(List<FontItem> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(TaskClickListener listener) {
        this.listener = listener;
    }

    /**
     * There is no equality check, so passing the current position rebinds that row twice.
     */
    public void setSelectedPosition(int position) {
        previousPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);
    }



    protected class TaskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatImageView thumbnail;
        private AppCompatTextView titleView;
        private AppCompatTextView percentView;
        private AppCompatImageView statusIcon;
        private ConstraintLayout container;

        public TaskViewHolder(View itemView) {
            super(itemView);
            thumbnail = (AppCompatImageView) itemView.findViewById(R.id.iv_task_item_image);
            titleView = (AppCompatTextView) itemView.findViewById(R.id.tv_task_item_title);
            statusIcon = (AppCompatImageView) itemView.findViewById(R.id.ic_status);
            percentView = (AppCompatTextView) itemView.findViewById(R.id.tv_task_item_percent);
            container = (ConstraintLayout) itemView.findViewById(R.id.task_container_item);

            // Only the container takes clicks; the rest of itemView has no listener.
            container.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && listener != null) {
                listener.onItemClick(items.get(position), position);
            }
        }
    }

    public void updateItem(FontItem fontItem, int position) {
        // Only the upper bound of position is checked. The four fields are written onto the
        // existing object, so anything else holding that FontItem sees the change too. This
        // adapter overrides only the two-argument onBindViewHolder, so the payload reaches
        // RecyclerView's default three-argument version, which ignores it and runs the full bind.
        if (fontItem != null && items != null && position < items.size()) {
            FontItem item = items.get(position);
            item.setProgress(fontItem.getProgress());
            item.setNeedDownload(fontItem.getNeedDownload());
            item.setLocalPath(fontItem.getLocalPath());
            item.setDownloadState(fontItem.getDownloadState());

            // Partial rebind keyed by the percent view id
            notifyItemChanged(position, R.id.tv_task_item_percent);
        }
    }

    /**
     * The callback gets the held FontItem and its adapter position at click time.
     */
    public interface TaskClickListener {
        void onItemClick(FontItem item, int position);
    }
}
