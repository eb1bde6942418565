/*
 * Shows background groups as vertical rows. Each row has a title and a horizontal inner list,
 * driven by its own BackgroundAdapter that is given the group's items. Selection is kept at two
 * levels. selectItem sets the current group and child. selectEffect or selectAdjust stores a
 * pending image or video item, which is pushed into the matching row's inner adapter each time
 * that row is bound. Every mutator edits the shared BackgroundGroup objects in place and then
 * calls notifyItemChanged on the affected group rows, so the next bind reads the new state. Inner
 * item clicks reach the single SubItemClickListener set on this adapter.
 */
package app.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import app.R;
import app.editor.style.BackgroundGroup;
import app.editor.style.BackgroundItem;
import entity.ImageItem2;
import entity.VideoItem2;

import java.util.ArrayList;
import java.util.List;

public class BackgroundAdapter2 extends RecyclerView.Adapter<BackgroundAdapter2.GroupViewHolder> {

    private final String tag = "BackgroundAdapter";
    private List<BackgroundGroup> items;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Group and child from the last selectItem call; onBindViewHolder marks currentChild only
     * inside row currentGroup.
     */
    private int currentGroup;
    private int currentChild;
    private int previousGroup;
    private int previousChild;
    private int itemWidth;
    private SubItemClickListener listener;
    private int thumbSize;
    /**
     * Offset that scrollToPositionWithOffset uses to put the selected thumbnail near screen
     * centre: half the screen width minus half a thumbnail, e.g. 1080 px wide with a 200 px
     * thumbnail gives 540 - 100 = 440 px.
     */
    private int thumbOffset;
    private RequestBuilder thumbRequest;
    private RequestBuilder glideRequests;
    /**
     * Group and child of the pending image or video item. They stay -1 until selectEffect or
     * selectAdjust accepts a call, so no row matches before then.
     */
    private int selectedGroup;
    private int selectedChild;
    private ImageItem2 selectedEffect;
    private VideoItem2 selectedAdjust;

    /**
     * The context feeds the inflater, the display metrics and a Glide request; glideRequests is
     * handed unchanged to every inner adapter a holder creates.
     */
    public BackgroundAdapter2(Context context, RequestBuilder glideRequests) {
        items = new ArrayList<>();
        currentGroup = 0;
        currentChild = 0;
        previousGroup = 0;
        previousChild = 0;
        selectedGroup = -1;
        selectedChild = -1;
        this.context = context;
        inflater = LayoutInflater.from(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        itemWidth = metrics.widthPixels / 5;

        this.glideRequests = glideRequests;
        thumbSize = context.getResources().getDimensionPixelSize(R.dimen.background_size);
        thumbOffset = metrics.widthPixels / 2 - thumbSize / 2;

        int radius = context.getResources().getDimensionPixelSize(R.dimen.folder_radius);
        // Center crop first, then round the corners by folder_radius, with a translucent colour as
        // both placeholder and error image.
        RequestOptions requestOptions = RequestOptions.centerCropTransform().transform(new MultiTransformation<>(new CenterCrop(),
                new RoundedCorners(radius)));
        thumbRequest = (RequestBuilder) (Glide.with(context).asDrawable()
                .apply(requestOptions).override(thumbSize)).placeholder(R.drawable.color_24FFFFFF).error(R.drawable.color_24FFFFFF);
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_background_group, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        BackgroundGroup group = items.get(position);
        // Row 0 hides its title and every other row shows it; the text is still set below so a
        // recycled holder never keeps a stale title.
        if (position == 0) {
            holder.titleView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
        }
        holder.titleView.setText(group.getTitle());
        holder.subAdapter.setItems(group.getItems());
        // Only the current group is told which child is selected; other rows get no
        // setSelectedPosition call here.
        if (currentGroup == position) {
            holder.subAdapter.setSelectedPosition(currentChild);
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) holder.recyclerView.getLayoutManager();
        // Every bind scrolls the inner list so the group's stored selected index sits thumbOffset
        // pixels from the start.
        layoutManager.scrollToPositionWithOffset(group.getSelectedIndex(), thumbOffset);

        // The pending item is replayed on every bind of selectedGroup, not only once. selectEffect
        // and selectAdjust each null the other, so at most one of these two branches runs.
        if (position == selectedGroup) {
            if (selectedEffect != null) {
                holder.subAdapter.updateImageItem(selectedEffect, selectedChild);
            }

            if (selectedAdjust != null) {
                holder.subAdapter.updateVideoItem(selectedAdjust, selectedChild);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (items != null && items.size() > 0)  return  items.size();
        return 0;
    }

    public void setOnSubItemClickListener(SubItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the entries are copied into this
     * adapter's own list, so later edits to the caller's list are not seen.
     */
    public void setItems(List<BackgroundGroup> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Sets the absorb colour and enabled flag on one child in place and rebinds its whole group
     * row. Only the upper bound of parent is checked; position is passed straight to get.
     */
    public void updateSubItem(int value, int position, int parent, boolean enabled) {
        if (items != null && parent < items.size()) {
            items.get(parent).getItems().get(position).setAbsorbColor(value);
            items.get(parent).getItems().get(position).setEnabled(enabled);
            notifyItemChanged(parent);
        }
    }

    /**
     * Clears any pending adjust first, even when the call is then rejected for a null item or
     * out-of-range parent. Copies the download state and progress into the child's image item and
     * keeps the item for the next bind of that group.
     */
    public void selectEffect(ImageItem2 item, int position, int parent) {
        selectedAdjust = null;
        if (item != null && items != null && parent < items.size()) {
            selectedGroup = parent;
            selectedEffect = item;
            selectedChild = position;
            int effectId = item.getDownloadState();
            items.get(parent).getItems().get(position).getImageItem().setDownloadState(effectId);
            items.get(parent).getItems().get(position).getImageItem().setProgress(item.getProgress());
            notifyItemChanged(parent);
        }
    }

    /**
     * Counterpart of selectEffect for the video item. It clears the pending effect first, even
     * when the call is rejected.
     */
    public void selectAdjust(VideoItem2 item, int position, int parent) {
        selectedEffect = null;
        if (item != null && items != null && parent < items.size()) {
            selectedAdjust = item;
            selectedChild = position;
            selectedGroup = parent;
            int adjustId = item.getDownloadState();
            items.get(parent).getItems().get(position).getVideoItem().setDownloadState(adjustId);
            items.get(parent).getItems().get(position).getVideoItem().setProgress(item.getProgress());
            notifyItemChanged(parent);
        }
    }

    /**
     * Deselects every child of the given group, and also the first child of group 0. It does not
     * notify, so callers must rebind; selectItem does so afterwards.
     */
    public void clearSelection(int currentGroup) {
        if (items != null && currentGroup < items.size()) {
            for (BackgroundItem backgroundItem : items.get(currentGroup).getItems()) {
                backgroundItem.setSelected(false);
            }

            if (items.size() > 0) {
                List<BackgroundItem> items1 = items.get(0).getItems();
                if (items1 != null && items1.size() > 0) {
                    items.get(0).getItems().get(0).setSelected(false);
                }
            }
        }
    }

    /**
     * Example: current group 2, then selectItem(1, 0). Group 2 is cleared, group 0 records index 1
     * and marks that child, currentGroup becomes 0 and previousGroup 2, and rows 0 and 2 are
     * rebound. When both groups are the same, that row is notified twice.
     */
    public void selectItem(int position, int parent) {
        if (items != null && parent < items.size()) {
            clearSelection(currentGroup);
            if (parent >= 0 && parent < items.size()) {
                items.get(parent).setSelectedIndex(position);
            }

            List<BackgroundItem> subItems = items.get(parent).getItems();
            if (parent >= 0 && position >= 0 && position < subItems.size()) {
                items.get(parent).getItems().get(position).setSelected(true);
            }
        }
        // This bookkeeping and the notifications run even when the guard above rejected parent.
        previousChild = currentChild;
        currentChild = position;
        previousGroup = currentGroup;
        currentGroup = parent;
        notifyItemChanged(parent);
        notifyItemChanged(previousGroup);
    }

    /**
     * Each holder builds its inner RecyclerView and adapter once and keeps them across binds;
     * onBindViewHolder only swaps in the bound group's items.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatTextView titleView;
        private RecyclerView recyclerView;
        private BackgroundAdapter subAdapter;

        public GroupViewHolder(View itemView) {
            super(itemView);
            titleView = (AppCompatTextView) itemView.findViewById(R.id.tv_background_title);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_background);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
            subAdapter = new BackgroundAdapter(context, glideRequests);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(subAdapter);
            // The outer listener field is read at click time, so setting it after holders exist
            // still takes effect.
            subAdapter.setOnItemClickListener(new BackgroundAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, BackgroundItem item) {
                    if (listener != null) {
                        listener.onSubItemClick(position, item);
                    }
                }
            });

            // Row clicks land in onClick, which takes no action; item clicks arrive through the
            // inner adapter instead.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * The callback gets the child position within its group and the item itself; the group index
     * is not passed.
     */
    public interface SubItemClickListener {
        void onSubItemClick(int position, BackgroundItem item);
    }
}
