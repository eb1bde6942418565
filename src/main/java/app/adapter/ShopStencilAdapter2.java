/*
 * Shows VideoItem2 entries whose images come from a fixed asset base URL plus each item's image
 * path. All images load through one Glide request built in the constructor, with a placeholder and
 * error drawable, center-inside scaling and rounded corners. The purchase status decides which
 * overlay views are hidden. A click on the item calls onStencilTapped, and a click on its add
 * button calls onStencilSelected. updateStencil copies download state and progress into the stored
 * item and rebinds that one position.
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
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.fenvaro.cutoutbackgroud.view.CircleProgressView;

import java.util.ArrayList;
import java.util.List;

import entity.VideoItem2;
import app.res.DimenRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class ShopStencilAdapter2 extends RecyclerView.Adapter<ShopStencilAdapter2.StencilViewHolder>  {

    public interface OnStencilClickListener {
        void onStencilSelected(VideoItem2 stencil, int position);
        void onStencilTapped(VideoItem2 stencil, int position);
    }

    private final String tag = "ShopStencilAdapter";
    private OnStencilClickListener listener;
    private List<VideoItem2> stencils = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    private com.bumptech.glide.request.RequestOptions imageOptions;
    private com.bumptech.glide.RequestBuilder imageRequest;
    private int itemWidth;

    public ShopStencilAdapter2(Context context, RequestManager imageManager, List<VideoItem2> stencils) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // A null or empty list leaves the adapter empty. Any other list is copied.
        if (stencils != null && stencils.size() > 0) {
            this.stencils.clear();
            this.stencils.addAll(stencils);
        }
        // getDimensionPixelOffset truncates the dimension to whole pixels for the corner radius.
        int cornerRadius = context.getResources().getDimensionPixelOffset(DimenRes.stencilCornerRadius);
        imageOptions = new com.bumptech.glide.request.RequestOptions()
                .transform(new MultiTransformation<>(new CenterInside(), new RoundedCorners(cornerRadius)));

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Half the display width, for example 540 px on a 1080 px display.
        itemWidth = metrics.widthPixels / 2;

        imageRequest = imageManager.asDrawable()
                .error(DrawableRes.stencilPlaceholder)
                .placeholder(DrawableRes.stencilPlaceholder)
                .apply(imageOptions);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, and RecyclerView reuses holders only within a view
        // type. So a holder is only ever rebound to the position it was created for.
        return position;
    }

    @Override
    public ShopStencilAdapter2.StencilViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(LayoutRes.itemShopStencil, parent, false);
        return new StencilViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ShopStencilAdapter2.StencilViewHolder holder, int position) {
        VideoItem2 stencil = stencils.get(position);
        if (stencil != null) {
            int purchaseStatus = stencil.getPurchaseStatus();
            // The path is appended as it is, so a null path produces a URL ending in "null".
            String url = "https://assets.example/library/" + stencil.getImagePath();
            imageRequest
                    .load(url)
                    .into(holder.image);

            // Status 0 or 2 hides the whole container. Status 1 hides only the label, the progress
            // view and the add button. Any other value leaves the views unchanged.
            if (purchaseStatus == 2) {
                holder.container.setVisibility(View.GONE);

            }else if (purchaseStatus == 0) {
                holder.container.setVisibility(View.GONE);
            } else if(purchaseStatus == 1) {
                holder.label.setVisibility(View.GONE);
                holder.progressView.setVisibility(View.GONE);
                holder.addButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (stencils != null) {
            return stencils.size();
        }
        return 0;
    }

    public void setStencils(List<VideoItem2> stencils) {
        // A null or empty list is ignored, so this method cannot clear the adapter.
        if (stencils != null && stencils.size() > 0) {
            this.stencils.clear();
            this.stencils.addAll(stencils);

            notifyDataSetChanged();
        }
    }

    public void setOnStencilClickListener(ShopStencilAdapter2.OnStencilClickListener listener) {
        this.listener = listener;
    }

    public void updateStencil( VideoItem2 stencil, int position) {
        // Calls with a null item or a position past the end are ignored.
        if (stencil == null || stencils == null || position >= stencils.size()) {
            return;
        }
        // Only the download state and progress are copied into the stored item, and its other
        // fields stay. onBindViewHolder has no payload override, so the payload notify below still
        // leads to the full bind, which reloads the image.
        int purchaseStatus = stencil.getDownloadState();

        stencils.get(position).setDownloadState(purchaseStatus);
        stencils.get(position).setProgress(stencil.getProgress());
        // the progress view id serves as the partial-update payload
        notifyItemChanged(position, IdRes.stencilProgress);
    }

    /**
     * The holder looks up its image, add button, progress view, label and container once.
     */
    protected class StencilViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatImageView image;
        private AppCompatImageView addButton;
        private CircleProgressView progressView;
        private AppCompatTextView label;
        private RelativeLayout container;

        public StencilViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(IdRes.stencilImage);
            addButton = itemView.findViewById(IdRes.stencilAddButton);
            progressView = itemView.findViewById(IdRes.stencilProgress);
            label = itemView.findViewById(IdRes.stencilLabel);
            container = itemView.findViewById(IdRes.stencilContainer);

            itemView.setOnClickListener(this);
            // The add button has its own listener, so a click on it raises onStencilSelected
            // instead of the item's onStencilTapped.
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position != -1) {
                        if (ShopStencilAdapter2.this.listener != null) {
                            VideoItem2 stencil = stencils.get(position);
                            if (stencil != null) {
                                if (ShopStencilAdapter2.this.listener != null) {
                                    ShopStencilAdapter2.this.listener.onStencilSelected(stencil, position);
                                }
                            }
                        }
                    }
                }
            });
        }


        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Clicks on a holder with no adapter position, or with no listener set, are dropped.
            if (position != -1) {
                if (ShopStencilAdapter2.this.listener != null) {
                    VideoItem2 stencil = stencils.get(position);
                    if (stencil != null) {
                        if (ShopStencilAdapter2.this.listener != null) {
                            ShopStencilAdapter2.this.listener.onStencilTapped(stencil, position);
                        }
                    }
                }
            }
        }
    }
}
