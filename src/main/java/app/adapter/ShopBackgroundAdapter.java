/*
 * Shows downloadable background images, each row with a preview, label, download button and
 * progress ring. The constructor builds one Glide request, with center-inside scaling, rounded
 * corners and a placeholder, and every bind reuses it to load a preview URL. Each row's visibility
 * follows the item's download state. updateItemData copies new state and progress into the stored
 * item and rebinds that row. Row taps and download-button taps go to separate listener callbacks
 * with the item and its position.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import entity.ImageItem2;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.fenvaro.cutoutbackgroud.view.CircleProgressView;

import java.util.ArrayList;
import java.util.List;

public class ShopBackgroundAdapter extends RecyclerView.Adapter<ShopBackgroundAdapter.ShopBackgroundViewHolder> {
    private final String tag = "ShopBackgroundAdapter";

    private List<ImageItem2> items;
    private OnBackgroundActionListener actionListener;
    private LayoutInflater inflater;
    private com.bumptech.glide.request.RequestOptions requestOptions;
    private com.bumptech.glide.RequestBuilder requestBuilder;
    private Context context;
    private int halfWidth;

    /**
     * A non-null, non-empty list is copied into the adapter's own list. Null or empty input leaves
     * the adapter empty.
     */
    public ShopBackgroundAdapter(Context context, RequestManager glide, List<ImageItem2> items) {
        this.items = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
        }
        // The corner radius comes from a dimension resource, converted to whole pixels.
        int gradius = context.getResources().getDimensionPixelOffset(res.DimenRes.shop_item_radius);
        // MultiTransformation applies its transforms in order, so the image is scaled by
        // CenterInside first and the corners are then rounded on the scaled bitmap.
        requestOptions = new com.bumptech.glide.request.RequestOptions()
                .transform(new MultiTransformation<>(new CenterInside(), new RoundedCorners(gradius)));
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Half the display width in pixels; for example, 1080 gives 540.
        this.halfWidth = metrics.widthPixels / 2;
        // The same drawable is shown while the image loads and in place of a failed load. The
        // builder is created once and reused for every row.
        requestBuilder = glide.asDrawable()
                .error(res.DrawableRes.shop_item_placeholder)
                .placeholder(res.DrawableRes.shop_item_placeholder)
                .apply(requestOptions);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders never move between positions. Bind
        // makes every view visible again before applying the item's status.
        return position;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public ShopBackgroundViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = inflater.inflate(res.LayoutRes.item_shop_background, viewGroup, false);
        return new ShopBackgroundViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ShopBackgroundViewHolder holder, int position) {
        ImageItem2 imageItem = items.get(position);
        // A null entry skips the whole bind and leaves the holder as it was last drawn.
        if (imageItem != null) {
            int status = imageItem.getDownloadState();
            // The preview URL is a fixed base followed by the thumbnail path. When the thumbnail
            // path is empty or null (TextUtils.isEmpty treats both as empty), the full image path
            // is used instead.
            String path =  "https://cdn.example/library/";
            if (!TextUtils.isEmpty(imageItem.getThumbPath())) {
                path += imageItem.getThumbPath();
            } else {
                path += imageItem.getPath();
            }

            requestBuilder.load(path).into(holder.preview);
            holder.container.setVisibility(View.VISIBLE);
            holder.label.setVisibility(View.VISIBLE);
            holder.progressView.setVisibility(View.VISIBLE);
            // A status other than 0, 1 or 2 keeps all four views visible.
            holder.downloadButton.setVisibility(View.VISIBLE);
            // Statuses 2 and 0 hide the whole container. Status 1 hides the label and download
            // button and shows the download's progress over the preview.
            if (status == 2) {
                holder.container.setVisibility(View.GONE);
            } else if (status == 0) {
                holder.container.setVisibility(View.GONE);
            } else if (status == 1) {
                holder.label.setVisibility(View.GONE);
                holder.progressView.setProgress(imageItem.getProgress());
                holder.downloadButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Null or empty lists are ignored, so this cannot clear the adapter. Otherwise the contents
     * are copied and every row is redrawn.
     */
    public void setItems(List<ImageItem2> items) {
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void setOnBackgroundActionListener(OnBackgroundActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Only the download state and progress are copied into the item already held at index. An
     * index at or past the end is ignored. The payload reaches notifyItemChanged, but only the
     * two-argument onBindViewHolder is overridden, so the row is fully rebound, including a fresh
     * preview load.
     */
    public void updateItemData(ImageItem2 imageItem, int index) {
        if (imageItem != null) {
            if (items != null && index < items.size()) {
                int status = imageItem.getDownloadState();
                items.get(index).setDownloadState(status);
                items.get(index).setProgress(imageItem.getProgress());
                notifyItemChanged(index, res.IdRes.download_progress);
            }
        }
    }

    /**
     * Holds one row's views. The download button has its own click listener, so a tap on it is
     * reported as a download request rather than as a row click.
     */
    protected class ShopBackgroundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatImageView preview;
        private AppCompatImageView downloadButton;
        private CircleProgressView progressView;
        private AppCompatTextView label;
        private RelativeLayout container;

        public ShopBackgroundViewHolder(View itemView) {
            super(itemView);
            preview = (AppCompatImageView) itemView.findViewById(res.IdRes.shop_background_preview);
            downloadButton = (AppCompatImageView) itemView.findViewById(res.IdRes.shop_background_download);
            progressView = itemView.findViewById(res.IdRes.download_progress);
            label = itemView.findViewById(res.IdRes.shop_background_label);
            container = itemView.findViewById(res.IdRes.shop_background_container);
            itemView.setOnClickListener(this);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it reflects the row's current place in
                    // the list rather than where it was when bound.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && actionListener != null) {
                        // A null entry at this position produces no callback.
                        ImageItem2 item = items.get(position);
                        if (item != null) {
                            if (actionListener != null) {
                                actionListener.onBackgroundDownloadRequested(item, position);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && actionListener != null) {
                // A null entry at this position produces no callback.
                ImageItem2 item = items.get(position);
                if (item != null) {
                    if (actionListener != null) {
                        actionListener.onBackgroundClicked(item, position);
                    }
                }
            }
        }
    }

    /**
     * In both callbacks, id receives the adapter position of the tapped row.
     */
    public interface OnBackgroundActionListener {
        void onBackgroundDownloadRequested(ImageItem2 item, int id);

        void onBackgroundClicked(ImageItem2 item, int id);
    }
}
