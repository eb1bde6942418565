/*
 * Shows sticker group covers with one position highlighted by the container's background colour.
 * The cover loads from the download base path joined to the group path when source type is 1, from
 * the group path directly when it is 0, and not at all for other types. A click moves the
 * highlight, rebinds the old and new rows and reports to the SelectListener. setSelectedPosition
 * moves the highlight without reporting.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import app.R;
import config.DownloadPaths;
import entity.StickerGroup;

import java.util.List;

public class SelectableAdapter extends RecyclerView.Adapter<SelectableAdapter.SelectViewHolder> {

    private List<StickerGroup> items;
    private LayoutInflater inflater;
    private SelectListener listener;
    private int selectedPosition;
    private Context context;
    private RequestBuilder glideRequests;

    public SelectableAdapter(Context context, RequestManager glideRequests, List<StickerGroup> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
        BaseRequestOptions requestBuilder = glideRequests.asDrawable();
        // Placeholder and error use the gray image; DiskCacheStrategy.NONE stores nothing on disk,
        // and animations are off.
        this.glideRequests = (RequestBuilder) ((RequestBuilder) ((RequestBuilder) requestBuilder.placeholder(R.drawable.ic_transparent_gray_bg)
                .error(R.drawable.ic_transparent_gray_bg)).diskCacheStrategy(DiskCacheStrategy.NONE)).apply(RequestOptions.noAnimation());
        // Starts at 1, so the second row is highlighted before any selection is made.
        selectedPosition = 1;
    }

    @Override
    public SelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_branding_cover, parent, false);
        return new SelectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SelectViewHolder holder, int position) {
        if (position != RecyclerView.NO_POSITION && items != null) {
            StickerGroup group = items.get(position);
            if (group != null) {
                int sourceType = group.getSourceType();
                // For any other source type the thumbnail is left as the holder had it.
                if (sourceType == 1) {
                    String localPath = DownloadPaths.getBasePath() + group.getPath();
                    glideRequests.load(localPath).into(holder.thumbnail);
                } else if (sourceType == 0) {
                    glideRequests.load(group.getPath()).into(holder.thumbnail);
                }
            }

            if (selectedPosition == position) {
                // The selected row gets the lighter colour and every other row the darker one, set
                // on each bind so recycled holders are correct.
                holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.color_FF405065));
            } else {
                holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.color_FF334155));
            }
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) return  items.size();
        return 0;
    }

    public void setItems(List<StickerGroup> items) {
        // The caller's list is kept by reference, not copied.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        // The block runs when the position changes, or whenever the position is below the last
        // index even if unchanged. With 5 items and 2 selected, setSelectedPosition(2) still
        // rebinds row 2 twice. With 4 selected, setSelectedPosition(4) does nothing.
        if (selectedPosition != position || position < getItemCount() - 1) {
            int previousPosition = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(previousPosition);
            notifyItemChanged(selectedPosition);
        }
    }

    public void setOnSelectListener(SelectListener listener) {
        this.listener = listener;
    }

    public class SelectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatImageView thumbnail;
        private RelativeLayout container;

        private SelectViewHolder(View itemView) {
            super(itemView);
            thumbnail = (AppCompatImageView) itemView.findViewById(R.id.iv_cover_thumb);
            container = (RelativeLayout) itemView.findViewById(R.id.item_container);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                // Tapping the row that is already selected neither rebinds nor calls the listener.
                if (selectedPosition != position) {
                    int previousSelected = selectedPosition;
                    selectedPosition = position;
                    notifyItemChanged(previousSelected);
                    notifyItemChanged(selectedPosition);
                    if (listener != null) {
                        listener.onSelected(position);
                    }
                }
            }
        }
    }

    public interface SelectListener {
        void onSelected(int position);
    }
}
