/*
 * Feeds a RecyclerView from a LayoutSparseArray of SplicingLayout entries, and reads them by
 * position through valueAt rather than by key. setData swaps the array and the selection together,
 * while setSelectPosition moves only the highlight; both rebind every row. Each bind clones the
 * shared Glide request, so one row's load leaves the shared builder untouched. A tap builds a
 * StickerItem from the layout at that position and passes it to the listener, without moving the
 * highlight itself.
 */
package adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;

import collection.LayoutSparseArray;
import entity.StickerItem;
import photoeditor.plus.nuts.R;
import splicing.SplicingLayout;

/**
 * The centre stickers of the free layout: one thumbnail per sticker layout, the selected one
 * highlighted; a tap reports the sticker (its image as local path) and its position.
 */
public class CenterStickerAdapter extends RecyclerView.Adapter<CenterStickerAdapter.Holder> {

    public interface Listener {
        void onCenterStickerSelected(StickerItem sticker, int position);
    }

    private final Context context;
    private final RequestBuilder<Drawable> requestBuilder;
    private LayoutSparseArray<SplicingLayout> layouts = new LayoutSparseArray<>();
    private Listener listener;
    /**
     * -1 leaves every row unhighlighted until setData or setSelectPosition supplies a position.
     */
    private int selected = -1;

    public CenterStickerAdapter(Context context, RequestBuilder<Drawable> requestBuilder) {
        this.context = context;
        this.requestBuilder = requestBuilder;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setData(LayoutSparseArray<SplicingLayout> data, int selectPosition) {
        // The array is kept by reference, not copied, so later changes to it appear on the next
        // bind.
        layouts = data;
        selected = selectPosition;
        notifyDataSetChanged();
    }

    public void setSelectPosition(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.editor_item_option, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // valueAt reads by index, so position 0 is the first stored entry whatever its key.
        requestBuilder.clone().load(layouts.valueAt(position).getAssetUri()).into(holder.icon);
        // The shared option layout has a label, but this list shows only the thumbnail.
        holder.label.setVisibility(View.GONE);
        holder.itemView.setSelected(position == selected);
    }

    @Override
    public int getItemCount() {
        return layouts.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;
        final TextView label;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.editor_item_icon);
            label = itemView.findViewById(R.id.editor_item_label);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getBindingAdapterPosition();
            // A NO_POSITION tap, which happens while a layout change is pending or after removal,
            // is dropped, as is any tap with no listener set.
            if (position != RecyclerView.NO_POSITION && listener != null) {
                SplicingLayout layout = layouts.valueAt(position);
                // The layout id serves as the sticker id and, prefixed with "center", as the third
                // argument; for id 7 that gives "center7".
                StickerItem sticker = new StickerItem(layout.getId(), "sticker", "center" + layout.getId());
                sticker.setLocalPath(layout.getAssetUri());
                // The highlight is left to the caller, which can push it back through
                // setSelectPosition.
                listener.onCenterStickerSelected(sticker, position);
            }
        }
    }
}
