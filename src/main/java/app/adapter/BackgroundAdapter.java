/*
 * Feeds a RecyclerView of background choices from its own copy of a BackgroundItem list, using two
 * row layouts. Items of type 5 or 6 get a media row with a downloadable thumbnail, and every other
 * type gets an image row that can show a color circle instead of its icon. setItems replaces the
 * list, the update methods copy download progress into an item's image or video entry and rebind
 * its row, and setSelectedPosition rebinds the old and new selected rows. Rows read their selected
 * state from each item, so callers change item flags before asking for a refresh. Taps are
 * debounced and then passed to the registered click listener.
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

import app.editor.style.BackgroundItem;
import app.image2.CutoutUtils;

import entity.ImageItem2;
import entity.VideoItem2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.cutoutbackgroud.view.BackgroundImageView;

import config.DownloadPaths;

import java.util.ArrayList;
import java.util.List;

import util.DensityUtils;

import app.res.DimenRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;

public class BackgroundAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String TAG = "BackgroundAdapter";
    private Context context;
    private LayoutInflater inflater;
    private RequestOptions options;
    private OnItemClickListener listener;
    /**
     * setItems copies the entries of the given list into this one, so later changes to the
     * caller's list do not change the rows, though the item objects themselves are shared.
     */
    private List<BackgroundItem> items = new ArrayList<>();
    /**
     * -1 means no row has been selected yet; setSelectedPosition moves the old value to
     * previousPosition before overwriting it.
     */
    private int selectedPosition = -1;
    private int previousPosition = 0;
    private int itemWidth;
    private int size;
    /**
     * Used for image rows and sized to previewSize.
     */
    private RequestBuilder fullRequests;
    /**
     * Used for media-row thumbnails and sized to thumbSize.
     */
    private RequestBuilder thumbRequests;
    private RequestBuilder requestManager;

    /**
     * View types returned by getItemViewType and matched in onCreateViewHolder.
     */
    private final int typeImage = 1;
    private final int typeText = 2;

    public BackgroundAdapter(Context context, RequestBuilder requestManager) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        itemWidth = dm.widthPixels / 6;
        this.requestManager = requestManager;
        size = context.getResources().getDimensionPixelSize(DimenRes.thumbSize);
        int cornerSize = context.getResources().getDimensionPixelSize(DimenRes.cornerRadius);
        // Center-crops and then rounds the corners by cornerRadius pixels. Both request builders
        // below share these options and show the placeholder drawable while loading and on
        // failure.
        options = RequestOptions.centerCropTransform().transform(new MultiTransformation<>(new CenterCrop(),
                new RoundedCorners(cornerSize)));
        this.thumbRequests = Glide.with(context).asDrawable()
                .apply(options).override(size).placeholder(DrawableRes.placeholder).error(DrawableRes.placeholder);
        this.fullRequests = Glide.with(context).asDrawable()
                .apply(options).override(context.getResources().getDimensionPixelSize(DimenRes.previewSize))
                .placeholder(DrawableRes.placeholder).error(DrawableRes.placeholder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any view type other than typeImage inflates the media layout.
        if (viewType == typeImage) {
            View view = inflater.inflate(LayoutRes.itemBackground, parent, false);
            holder = new ImageViewHolder(view);
        } else {
            View view = inflater.inflate(LayoutRes.itemBackgroundMedia, parent, false);
            holder = new TextViewHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        BackgroundItem r = items.get(position);
        // Types 5 and 6 carry video and image entries with download state, so they need the media
        // row; every other type uses the image row.
        if (r.getType() == 5 || r.getType() == 6) {
            return typeText;
        }
        return typeImage;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageHolder = (ImageViewHolder) holder;
            BackgroundItem res = items.get(position);
            // The icon is loaded even for type 1, whose image view is then hidden in favor of the
            // color circle.
            fullRequests.load(res.getIcon()).into(imageHolder.imageView);
            // Each branch sets the visibility of both views either way, because a recycled holder
            // keeps whatever a previous item left on it.
            if (res.isSelected()) {
                imageHolder.checkIcon.setVisibility(View.VISIBLE);
                // Type 1 shows the circle filled with the item's absorbed color. When the row is
                // selected, the enabled flag picks the selected icon, otherwise the default one is
                // used.
                if (res.getType() == 1) {
                    imageHolder.backgroundImage.setCircleBackgroundColor(res.getAbsorbColor());
                    imageHolder.backgroundImage.setVisibility(View.VISIBLE);
                    imageHolder.imageView.setVisibility(View.GONE);
                    if (!res.isEnabled()) {
                        imageHolder.backgroundImage.setImageResource(DrawableRes.colorIconDefault);
                    } else {
                        imageHolder.backgroundImage.setImageResource(DrawableRes.colorIconSelected);
                    }
                } else {
                    imageHolder.backgroundImage.setVisibility(View.GONE);
                    imageHolder.imageView.setVisibility(View.VISIBLE);
                }
            } else {
                imageHolder.checkIcon.setVisibility(View.GONE);
                // An unselected type 1 row always uses the default icon, whatever its enabled flag
                // says.
                if (res.getType() == 1) {
                    imageHolder.backgroundImage.setCircleBackgroundColor(res.getAbsorbColor());
                    imageHolder.backgroundImage.setVisibility(View.VISIBLE);
                    imageHolder.imageView.setVisibility(View.GONE);
                    imageHolder.backgroundImage.setImageResource(DrawableRes.colorIconDefault);
                } else {
                    imageHolder.backgroundImage.setVisibility(View.GONE);
                    imageHolder.imageView.setVisibility(View.VISIBLE);
                }
            }
        } else if (holder instanceof TextViewHolder) {
            TextViewHolder textHolder = (TextViewHolder) holder;
            BackgroundItem r = items.get(position);
            // Both download views start hidden so that a recycled row does not keep another item's
            // progress.
            textHolder.statusIcon.setVisibility(View.GONE);
            textHolder.percentText.setVisibility(View.GONE);
            if (r.getType() == 6) {
                ImageItem2 ii = r.getImageItem();
                if (ii != null) {
                    // A needDownload of 1 shows the download icon. The percentage appears only
                    // while downloadState is 1; for example, progress 42 shows "42%".
                    if (ii.getNeedDownload() == 1) {
                        int progress = ii.getProgress();
                        if (ii.getDownloadState() == 1) {
                            textHolder.percentText.setText(progress + "%");
                            textHolder.percentText.setVisibility(View.VISIBLE);
                        }
                        textHolder.statusIcon.setVisibility(View.VISIBLE);
                        // The file path is the shared download base path followed by the entry's
                        // file name.
                        String ful = DownloadPaths.getBasePath() + ii.getFileName();
                        thumbRequests.load(ful).into(textHolder.thumbnail);
                    } else {
                        // A stored thumbnail is used only when one exists and the network is
                        // unavailable; otherwise the path built from the file name is loaded.
                        if (!TextUtils.isEmpty(ii.getThumbPath()) && !CutoutUtils.isNetworkAvailable(context)) {
                            thumbRequests.load(ii.getThumbPath()).into(textHolder.thumbnail);
                        } else {
                            String ful = DownloadPaths.getBasePath() + ii.getFileName();
                            thumbRequests.load(ful).into(textHolder.thumbnail);
                        }
                    }
                }
            } else if (r.getType() == 5) {
                VideoItem2 vi = items.get(position).getVideoItem();
                if (vi != null) {
                    if (vi.getNeedDownload() == 1) {
                        int progress = vi.getProgress();
                        if (vi.getDownloadState() == 1) {
                            textHolder.percentText.setText(progress + "%");
                            textHolder.percentText.setVisibility(View.VISIBLE);
                        }
                        textHolder.statusIcon.setVisibility(View.VISIBLE);
                        String ful = DownloadPaths.getBasePath() + vi.getFileName();
                        thumbRequests.load(ful).into(textHolder.thumbnail);
                    } else {
                        // Unlike image entries, video entries use their stored thumbnail whenever
                        // it is non-empty, whatever the network state.
                        if (TextUtils.isEmpty(vi.getThumbPath())) {
                            String ful = DownloadPaths.getBasePath() + vi.getFileName();
                            thumbRequests.load(ful).into(textHolder.thumbnail);
                        } else {
                            thumbRequests.load(vi.getThumbPath()).into(textHolder.thumbnail);
                        }
                    }
                }
            } else {
                requestManager.load(items.get(position).getIcon()).into(textHolder.thumbnail);
            }
            if (r.isSelected()) {
                textHolder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                textHolder.selectedIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reports 0 for an empty list.
        if (items != null && items.size() > 0) {
            return items.size();
        }
        return 0;
    }

    //点击
    private void dispatchClick(int pos, BackgroundItem res) {
        if (listener != null) {
            listener.onItemClick(pos, res);
        }
    }

    //点击事件
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    //设置背景数据源
    public void setItems(List<BackgroundItem> items) {
        // A null list is ignored and the current rows stay. Otherwise the whole list is replaced
        // and every row is rebound.
        if (null != items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Copies progress and download state from the given entry onto the image entry at position,
     * then rebinds that row. Out-of-range positions and rows without an image entry are ignored.
     * The payload reaches RecyclerView's payload overload of onBindViewHolder, which is not
     * overridden here, so the full bind runs and redraws the percentage.
     */
    public void updateImageItem(ImageItem2 imageItem, int position) {
        if (imageItem != null && items != null && position < items.size()) {
            int progress = imageItem.getProgress();
            ImageItem2 img = items.get(position).getImageItem();
            if (img != null) {
                img.setProgress(progress);
                img.setDownloadState(imageItem.getDownloadState());
                notifyItemChanged(position, IdRes.mediaProgress);
            }
        }
    }

    /**
     * Works like updateImageItem but for video entries, except that the row is rebound even when
     * it has no video entry.
     */
    public void updateVideoItem(VideoItem2 videoItem, int position) {
        if (videoItem != null && items != null && position < items.size()) {
            int progress = videoItem.getProgress();
            VideoItem2 vi = items.get(position).getVideoItem();
            if (vi != null) {
                vi.setProgress(progress);
                vi.setDownloadState(videoItem.getDownloadState());
            }
            notifyItemChanged(position, IdRes.mediaProgress);
        }
    }

    /**
     * Rebinds both the new and the previously selected rows. The visible check mark comes from
     * each item's isSelected flag, so the caller must set those flags first. For example,
     * selecting 3 after 1 rebinds rows 3 and 1.
     */
    public void setSelectedPosition(int position) {
        this.previousPosition = selectedPosition;
        this.selectedPosition = position;
        notifyItemChanged(selectedPosition);
        notifyItemChanged(previousPosition);
    }

    /**
     * Holds the image layout's icon view, color-circle view and check mark, and reports taps on
     * the whole row.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatImageView imageView;
        private BackgroundImageView backgroundImage;
        private AppCompatImageView checkIcon;

        public ImageViewHolder(View itemView) {
            super(itemView);
            backgroundImage = itemView.findViewById(IdRes.backgroundColorView);
            imageView = itemView.findViewById(IdRes.backgroundImage);
            checkIcon = itemView.findViewById(IdRes.backgroundCheck);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the row's item is gone or not yet laid out, so there is nothing to
            // report.
            int pos = getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                // ignore taps repeated within 399 ms
                if (DensityUtils.isClickAllowed(399)) {
                    dispatchClick(pos, items.get(pos));
                }
            }
        }
    }

    /**
     * Holds the media layout's thumbnail, selection mark, download icon and percentage text, and
     * reports taps on the whole row.
     */
    class TextViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatImageView badgeIcon;
        private AppCompatImageView thumbnail;
        private AppCompatImageView selectedIcon;
        private RelativeLayout container;

        private AppCompatImageView statusIcon;
        private AppCompatTextView percentText;

        public TextViewHolder(View itemView) {
            super(itemView);
            badgeIcon = itemView.findViewById(IdRes.mediaBadge);
            thumbnail = itemView.findViewById(IdRes.mediaThumb);
            selectedIcon = itemView.findViewById(IdRes.mediaCheck);
            container = itemView.findViewById(IdRes.mediaContainer);
            statusIcon = itemView.findViewById(IdRes.mediaDownload);
            percentText = itemView.findViewById(IdRes.mediaProgress);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                // ignore taps repeated within 399 ms
                if (DensityUtils.isClickAllowed(399)) {
                    dispatchClick(pos, items.get(pos));
                }
            }
        }
    }

    /**
     * Receives the adapter position and the item that was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, BackgroundItem res);
    }
}
