/*
 * Shows library items that are either a video or an image, each with a preview loaded through one
 * shared Glide request. For an ItemModel, type 0 reads the video item and type 1 reads the image
 * item; any other type leaves the holder unbound. The chosen sub-item's download state decides
 * whether the row's container is shown. updateItemData writes new state and progress into the held
 * sub-item and rebinds that row. Row taps and download taps go to separate callbacks with the
 * ItemModel and its position.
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

import app.editor.style.ItemModel;
import entity.ImageItem2;
import entity.VideoItem2;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.fenvaro.cutoutbackgroud.view.CircleProgressView;

import java.util.ArrayList;
import java.util.List;

public class ShopStencilAdapter extends RecyclerView.Adapter<ShopStencilAdapter.StencilViewHolder> {
    private final String tag = "ShopStencilAdapter";

    private List<ItemModel> items;
    private OnStencilActionListener actionListener;
    private LayoutInflater inflater;
    private com.bumptech.glide.request.RequestOptions requestOptions;
    private com.bumptech.glide.RequestBuilder requestBuilder;
    private Context context;
    private int halfWidth;

    /**
     * A non-null, non-empty list is copied into the adapter's own list. Null or empty input leaves
     * the adapter empty.
     */
    public ShopStencilAdapter(Context context, RequestManager glide, List<ItemModel> items) {
        this.items = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
        }
        // The corner radius comes from a dimension resource in whole pixels. Scaling with
        // CenterInside runs before the corners are rounded.
        int gradius = context.getResources().getDimensionPixelOffset(res.DimenRes.shop_item_radius);
        requestOptions = new com.bumptech.glide.request.RequestOptions()
                .transform(new MultiTransformation<>(new CenterInside(), new RoundedCorners(gradius)));
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Half the display width in pixels; for example, 1080 gives 540.
        this.halfWidth = metrics.widthPixels / 2;
        // The placeholder drawable is shown both while loading and when a load fails. The builder
        // is built once and reused for every row.
        requestBuilder = glide.asDrawable()
                .error(res.DrawableRes.shop_item_placeholder)
                .placeholder(res.DrawableRes.shop_item_placeholder)
                .apply(requestOptions);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only ever reused for the position it
        // was made for. Bind also returns the container to its inflated visibility for statuses
        // other than 2 and 0.
        return position;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public StencilViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = inflater.inflate(res.LayoutRes.item_shop_stencil, viewGroup, false);
        return new StencilViewHolder(v);
    }

    @Override
    public void onBindViewHolder(StencilViewHolder holder, int i) {
        // getType is called without a null check, so every stored ItemModel must be non-null.
        ItemModel item = items.get(i);
        int type = item.getType();
        if (type == 0) {
            VideoItem2 videoItem = item.getVideoItem();
            if (videoItem != null) {
                int status = videoItem.getDownloadState();
                // The video preview always uses the thumbnail path, with no fallback to another
                // path.
                String path = "https://cdn.example/library/" + videoItem.getThumbPath();
                requestBuilder.load(path).into(holder.preview);
                // Statuses 2 and 0 both hide the container. Any other status leaves it as
                // inflated, with the download's progress in place of the download button.
                if (status == 2) {
                    holder.container.setVisibility(View.GONE);
                } else if (status == 0) {
                    holder.container.setVisibility(View.GONE);
                } else {
                    holder.container.setVisibility(holder.containerVisibility);
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.progressView.setProgress(videoItem.getProgress());
                }
            }
        } else if (type == 1) {
            ImageItem2 imageItem = item.getImageItem();
            if (imageItem != null) {
                int status = imageItem.getDownloadState();
                // The image preview uses the thumbnail path when it is non-empty; a null or empty
                // thumbnail path falls back to the full image path.
                String path = "https://cdn.example/library/";
                if (!TextUtils.isEmpty(imageItem.getThumbPath())) {
                    path += imageItem.getThumbPath();
                } else {
                    path += imageItem.getPath();
                }
                requestBuilder.load(path).into(holder.preview);
                if (status == 2) {
                    holder.container.setVisibility(View.GONE);
                } else if (status == 0) {
                    holder.container.setVisibility(View.GONE);
                } else {
                    holder.container.setVisibility(holder.containerVisibility);
                    holder.downloadButton.setVisibility(View.GONE);
                    holder.progressView.setProgress(imageItem.getProgress());
                }
            }
        }
    }

    /**
     * Null or empty lists are ignored, so this cannot clear the adapter. Otherwise the contents
     * are copied and all rows are redrawn.
     */
    public void setItems(List<ItemModel> items) {
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void setOnStencilActionListener(OnStencilActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * The type argument picks which sub-item is updated: 0 for video, 1 for image. The list must
     * be non-empty, i must be in range, and the item at i must hold a non-null sub-item of that
     * type. A null argument for the chosen type does nothing. Only the two-argument bind is
     * overridden, so the payload does not narrow the update and the row is fully rebound.
     */
    public void updateItemData(VideoItem2 videoItem, ImageItem2 imageItem, int i, int type) {
        if (items != null && items.size() > 0) {
            if (type == 0) {
                if (videoItem != null) {
                    int status = videoItem.getDownloadState();
                    items.get(i).getVideoItem().setDownloadState(status);
                    items.get(i).getVideoItem().setProgress(videoItem.getProgress());
                    notifyItemChanged(i, res.IdRes.download_progress);
                }
            } else if (type == 1) {
                if (imageItem != null) {
                    int status = imageItem.getDownloadState();
                    items.get(i).getImageItem().setDownloadState(status);
                    items.get(i).getImageItem().setProgress(imageItem.getProgress());
                    notifyItemChanged(i, res.IdRes.download_progress);
                }
            }
        }
    }

    protected class StencilViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatImageView preview;
        private AppCompatImageView downloadButton;
        private CircleProgressView progressView;
        private AppCompatTextView label;
        private RelativeLayout container;
        /**
         * The container's visibility as inflated, so that bind can restore it after an earlier
         * bind set it to GONE.
         */
        private int containerVisibility;

        public StencilViewHolder(View itemView) {
            super(itemView);
            preview = (AppCompatImageView) itemView.findViewById(res.IdRes.stencil_preview);
            downloadButton = (AppCompatImageView) itemView.findViewById(res.IdRes.stencil_download);
            progressView = itemView.findViewById(res.IdRes.download_progress);
            label = itemView.findViewById(res.IdRes.stencil_label);
            container = itemView.findViewById(res.IdRes.stencil_container);
            // This is read in the constructor, before any bind has changed the container.
            containerVisibility = container.getVisibility();
            itemView.setOnClickListener(this);
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION && actionListener != null) {
                        // A null entry at this position produces no download callback.
                        ItemModel item = items.get(position);
                        if (item != null) {
                            if (actionListener != null) {
                                actionListener.onStencilDownloadRequested(item, position);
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
                // A null entry at this position produces no click callback.
                ItemModel item = items.get(position);
                if (item != null) {
                    if (actionListener != null) {
                        actionListener.onStencilClicked(item, position);
                    }
                }
            }
        }
    }

    /**
     * In both callbacks, id receives the adapter position of the tapped row, alongside its
     * ItemModel.
     */
    public interface OnStencilActionListener {
        void onStencilDownloadRequested(ItemModel item, int id);

        void onStencilClicked(ItemModel item, int id);
    }
}
