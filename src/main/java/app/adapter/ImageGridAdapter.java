/*
 * Shows sticker items as fixed-size square grid cells or as material rows, chosen by gridMode when
 * each view is created. Each bind picks an image source from the item's state and the current
 * mode. Downloaded items pass the StickerItem itself to Glide, mode 4 loads the item's local path,
 * and every other case loads the download base path joined to the item's path. Clicks reach the
 * ItemListener only under the rule noted in onClick.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import app.R;
import entity.StickerItem;
import app.ui.listener.ItemListener;
import config.DownloadPaths;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageViewHolder> {

    private List<StickerItem> items;
    private LayoutInflater inflater;
    private ItemListener listener;
    private RequestBuilder imageRequests;
    private int imageSize;
    private boolean gridMode;
    private int mode;

    public ImageGridAdapter(Context context, RequestManager glideRequests, boolean gridMode) {
        items = new ArrayList<>();
        mode = 0;
        this.gridMode = gridMode;
        inflater = LayoutInflater.from(context);
        RequestOptions requestOptions = RequestOptions.centerCropTransform();
        // skipMemoryCache(true) means each bind decodes again from the disk cache or the source,
        // with a gray image as placeholder and on error.
        imageRequests = (RequestBuilder) ((RequestBuilder) glideRequests.asDrawable()
                .apply(requestOptions).skipMemoryCache(true)).placeholder(R.drawable.ic_transparent_gray_bg).error(R.drawable.ic_transparent_gray_bg)
                .apply(RequestOptions.noAnimation());
    }


    @Override
    public ImageGridAdapter.ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (gridMode) {
            view = inflater.inflate(R.layout.item_grid_cutout, parent, false);
            // Cells are square at imageSize, which is 0 until setImageSize is called, so set it
            // before the first views are created.
            view.getLayoutParams().width = getImageSize();
            view.getLayoutParams().height = getImageSize();
        } else {
            view = inflater.inflate(R.layout.item_material, parent, false);
        }

        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageGridAdapter.ImageViewHolder holder, int position) {
        StickerItem item = items.get(position);
        if (item != null) {
            if (item.isDownloaded()) {
                // The StickerItem object itself is the Glide model here, not a path string.
                imageRequests.load(item).into(holder.imageView);
            } else {
                if (mode == 4) {
                    imageRequests.load(item.getLocalPath()).into(holder.imageView);
                } else {
                    String localPath = DownloadPaths.getBasePath() + item.getPath();
                    imageRequests.load(localPath).into(holder.imageView);

                }
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }


    /**
     * No notify follows, so rows already bound show the new mode only once they are rebound.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    // Grid cells (sized by setImageSize) or material rows, for the views created from now on.
    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    public void setImageSize(int size) {
        this.imageSize = size;
    }

    protected int getImageSize() {
        return imageSize;
    }

    public void setOnImageClickListener(ItemListener listener) {
        this.listener = listener;
    }

    /**
     * A null list is ignored. Otherwise the entries are copied into the adapter's own list and
     * every row is rebound.
     */
    public void setItems(List<StickerItem> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    protected class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatImageView imageView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (AppCompatImageView) itemView.findViewById(R.id.image_view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && listener != null) {
                StickerItem item = items.get(position);
                if (item != null) {
                    // Only mode 4 or price type 0 items are passed on
                    if (mode == 4 || item.getPriceType() == 0) {
                        listener.onItemClick(item);
                    }
                }
            }
        }
    }
}
