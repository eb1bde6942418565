/*
 * Keeps its own copy of the items. setItems replaces all of them and rebinds, while updateItem
 * swaps one row and rebinds only that row. Binding picks the image source and the visibility of
 * the button and the progress bar from each item's download state. Each holder's listeners look up
 * the item at its current adapter position when clicked and pass it to ClickListener.
 */
package shoplist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import config.DownloadPaths;
import entity.DownloadItem;
import photoeditor.plus.nuts.R;

/**
 * The shop's grid of downloadable items (free backgrounds, poster and splicing covers, sticker
 * groups): each cell shows the item (the local copy once downloaded, else the remote preview)
 * with a download button, or the progress while it downloads (download state 1).
 */
public class StickerAdapter<T extends DownloadItem> extends RecyclerView.Adapter<StickerAdapter<T>.StickerViewHolder> {

    public interface ClickListener<T> {
        void onDownloadClick(T sticker, int position);

        void onStickerClick(T sticker, int position);
    }

    private final Context context;
    private final RequestManager glide;
    /**
     * A private copy, so changes to the caller's list only show after setItems.
     */
    private final List<T> items = new ArrayList<>();
    private final boolean gridMode;
    private ClickListener<T> clickListener;

    /**
     * A null list starts the grid empty.
     */
    public StickerAdapter(Context context, RequestManager glide, List<T> items, boolean gridMode) {
        this.context = context;
        this.glide = glide;
        this.gridMode = gridMode;
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public void setClickListener(ClickListener<T> clickListener) {
        this.clickListener = clickListener;
    }

    public void setItems(List<T> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the row at position with item and rebinds it; positions outside the list are
     * ignored.
     */
    public void updateItem(T item, int position) {
        // Out-of-range positions are ignored, which keeps a late download update from failing
        // after the list shrank.
        if (position >= 0 && position < items.size()) {
            items.set(position, item);
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_shop_free_background, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        T item = items.get(position);
        if (gridMode) {
            // Square cells in the grid.
            int size = holder.itemView.getResources().getDisplayMetrics().widthPixels / 2;
            // Only the height is set, to half the screen width; on a screen 1080 px wide that is
            // 540 px.
            holder.image.getLayoutParams().height = size;
        }
        String localPath = item.getLocalPath();
        // A local copy is used only when the state is 2 and the file still exists. Otherwise the
        // cell falls back to the remote preview built from the base path and the file name.
        if (item.getDownloadState() == 2 && !TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            glide.load(new File(localPath)).into(holder.image);
        } else {
            glide.load(DownloadPaths.getBasePath() + item.getFileName()).into(holder.image);
        }
        // State 1 means downloading: the progress bar is shown and the button is hidden.
        boolean downloading = item.getDownloadState() == 1;
        holder.progress.setVisibility(downloading ? View.VISIBLE : View.GONE);
        // Progress is set even when the bar is hidden, so a recycled cell never shows the old
        // value when it next shows the bar.
        holder.progress.setProgress(item.getProgress());
        // The button shows only when the state is neither 1 nor 2, for example 0. A downloaded
        // item shows neither the button nor the bar.
        holder.download.setVisibility(!downloading && item.getDownloadState() != 2 ? View.VISIBLE : View.GONE);
    }

    class StickerViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final ImageView download;
        final ProgressBar progress;

        StickerViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.free_background_image);
            download = itemView.findViewById(R.id.free_background_download);
            progress = itemView.findViewById(R.id.free_background_progress);
            itemView.setOnClickListener(v -> {
                // Reads the position at click time, so the item passed is whatever setItems or
                // updateItem last put there. NO_POSITION during layout drops the click.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && clickListener != null) {
                    clickListener.onStickerClick(items.get(position), position);
                }
            });
            // The download button has its own listener and sends the same lookup to
            // onDownloadClick instead of onStickerClick.
            download.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && clickListener != null) {
                    clickListener.onDownloadClick(items.get(position), position);
                }
            });
        }
    }
}
