/*
 * Shows items whose backgrounds are drawable resource ids taken from the given Integer list. A
 * click selects the item through selectIndex and then reports the index to the listener. Each
 * selection change rebinds every item.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.res.IdRes;
import app.res.LayoutRes;

public class TextBackgroundAdapter extends RecyclerView.Adapter<TextBackgroundAdapter.TextBackgroundViewHolder> {

    public interface OnTextBackgroundClickListener {
        void onTextBackgroundSelected(int position);
    }

    private final String tag = "TextBackgroundAdapter";
    private Context context;
    private LayoutInflater inflater;
    private List<Integer> colors;
    private OnTextBackgroundClickListener listener;
    /**
     * -1 means no item is selected until the first click or selectIndex call.
     */
    private int selectedIndex = -1;
    private int itemWidth;
    private int defaultColor = Color.BLACK;

    public TextBackgroundAdapter(Context context, List<Integer> colors) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        this.colors = new ArrayList<Integer>();
        if (colors != null) {
            this.colors.clear();
            this.colors.addAll(colors);
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // For example, 1080 px / 5.3 is about 203.8, which truncates to 203 px, so five items and
        // part of a sixth fit in the display width.
        itemWidth = (int) (metrics.widthPixels / 5.3f);
    }

    @Override
    public TextBackgroundAdapter.TextBackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(LayoutRes.itemTextBackground, parent, false);
        return new TextBackgroundViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TextBackgroundAdapter.TextBackgroundViewHolder holder, int position) {
        // Each Integer is used as a drawable resource id. If that yields no background, such as
        // with id 0, the selected state is left as the reused view had it.
        holder.image.setBackgroundResource(colors.get(position));

        if (holder.image.getBackground() != null) {
            if (position == selectedIndex) {
                holder.image.setSelected(true);
            } else {
                holder.image.setSelected(false);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (colors != null) {
            return colors.size();
        }
        return 0;
    }

    public void setColors(List<Integer> colors) {
        // A null list is ignored. Otherwise the contents are copied, while selectedIndex keeps its
        // old value.
        if (colors != null) {
            this.colors.clear();
            this.colors.addAll(colors);
            notifyDataSetChanged();
        }
    }

    /**
     * The index is not range-checked. A full notifyDataSetChanged rebinds every item, not only the
     * old and new ones.
     */
    public void selectIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public void setOnBackgroundClickListener(OnTextBackgroundClickListener listener) {
        this.listener = listener;
    }

    public class TextBackgroundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatImageView image;
        private LinearLayout container;

        public TextBackgroundViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(IdRes.textBackgroundImage);
            container = itemView.findViewById(IdRes.textBackgroundContainer);

            // The computed width is applied to the inner container, not the item root, once per
            // holder.
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.width = itemWidth;
            container.setLayoutParams(params);

            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int index = getAdapterPosition();
            // With no listener set, a click does not select the item either. The selection is
            // updated before the listener runs.
            if (listener != null && index != RecyclerView.NO_POSITION) {
                selectIndex(index);
                listener.onTextBackgroundSelected(index);
            }
        }
    }
}
