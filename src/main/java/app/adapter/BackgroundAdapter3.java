/*
 * Shows a row of PaintConfig thumbnails, each one sixth of the screen wide, and loads each
 * thumbnail through the Glide request builder the caller passes in. Items come from
 * setBackgrounds, which copies the given list into the adapter's own list. A click only reports
 * the adapter position to the registered listener. The check mark moves only when the caller then
 * calls selectPosition, which rebinds the newly selected item and the previously selected one.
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
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.editor.style.PaintConfig;
import app.res.IdRes;
import app.res.LayoutRes;

public class BackgroundAdapter3 extends RecyclerView.Adapter<BackgroundAdapter3.BackgroundViewHolder> {
    public interface OnBackgroundClickListener {
        void onBackgroundSelected(int position);
    }

    private final String tag = "BackgroundAdapter";
    private Context context;
    private LayoutInflater inflater;
    private List<PaintConfig> backgrounds = new ArrayList<>();
    private OnBackgroundClickListener listener;
    private int selectedPosition = 0;
    private int previousPosition = 0;
    private com.bumptech.glide.RequestBuilder imageManager;
    private int itemWidth;

    public BackgroundAdapter3(Context context, com.bumptech.glide.RequestBuilder imageManager) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // The width is taken from the display once, at construction. For example, a 1080 px wide
        // display gives 180 px per item.
        itemWidth = metrics.widthPixels / 6;
        this.imageManager = imageManager;
    }

    @Override
    public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(LayoutRes.itemStrokeStyle, parent, false);
        // This replaces the width from the inflated layout, so six items together span the display
        // width.
        itemView.getLayoutParams().width = itemWidth;
        return new BackgroundViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BackgroundViewHolder holder, int position) {
        // Glide receives whatever getStrokeWidth returns as its model and picks a loader from that
        // value's type.
        imageManager
                .load(backgrounds.get(position).getStrokeWidth())
                .into(holder.thumbnail);

        // Both branches set the selected state and the check mark, because holders are recycled. A
        // reused view would otherwise keep the check mark of the item it showed before.
        if (position == selectedPosition) {
            holder.thumbnail.setSelected(true);
            holder.checkMark.setVisibility(View.VISIBLE);
        } else {
            holder.thumbnail.setSelected(false);
            holder.checkMark.setVisibility(View.INVISIBLE);
        }

        previousPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        if (backgrounds != null && backgrounds.size() > 0) {
            return backgrounds.size();
        }
        return 0;
    }

    public void setBackgrounds(List<PaintConfig> backgrounds) {
        // A null list is ignored, and the current items stay. A non-null list is copied, so later
        // edits to the caller's list have no effect until setBackgrounds is called again. Every
        // item is then rebound.
        if (backgrounds != null) {
            this.backgrounds.clear();
            this.backgrounds.addAll(backgrounds);

            notifyDataSetChanged();
        }
    }

    public void setOnBackgroundClickListener(OnBackgroundClickListener listener) {
        this.listener = listener;
    }

    /**
     * The position is not range-checked. For example, with 2 selected, selectPosition(5) rebinds
     * item 5 and then item 2. Selecting the current position rebinds that one item twice.
     */
    public void selectPosition(int position) {
        previousPosition = selectedPosition;
        selectedPosition = position;

        notifyItemChanged(selectedPosition);
        notifyItemChanged(previousPosition);
    }

    /**
     * The holder looks up its views by id once and handles clicks on the whole item view.
     */
    class BackgroundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatImageView thumbnail;
        private AppCompatImageView checkMark;
        private RelativeLayout container;
        private AppCompatImageView lockIcon;

        public BackgroundViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(IdRes.backgroundThumbnail);
            checkMark = itemView.findViewById(IdRes.backgroundCheckMark);
            container = itemView.findViewById(IdRes.backgroundContainer);
            lockIcon = itemView.findViewById(IdRes.backgroundLockIcon);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // -1 is RecyclerView's NO_POSITION. It is returned while the holder is not tied to an
            // adapter item, and such clicks are dropped.
            int position = getAdapterPosition();
            if (position != -1) {
                notifySelected(position);
            }
        }
    }

    /**
     * The listener is optional, so a click with no listener set does nothing.
     */
    private void notifySelected(int position) {
        if (listener != null) {
            listener.onBackgroundSelected(position);
        }
    }
}
