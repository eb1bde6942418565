/*
 * Shows one thumbnail and name per Category in a RecyclerView and highlights one selected row;
 * each thumbnail is loaded with Glide from the category's local path. The list is the caller's
 * own, held by reference. setStickers either rebinds it as it is, or copies a different list into
 * it. setStyle chooses the label colour, where 0 stands for the layout's own colours; each Holder
 * captures those colours when it is created so that binding can restore them. A tap reports its
 * position to the OnStickerSelectedListener; the highlight moves only through setSelectedPosition.
 */
package adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import app.editor.callback.EditorController;
import entity.Category;
import photoeditor.plus.nuts.R;

/**
 * The free backgrounds of the background panel: one thumbnail per category (its downloaded file),
 * the selected one highlighted; a tap reports its position. The shop entry is not part of it.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.Holder> {

    public interface OnStickerSelectedListener {
        void onStickerSelected(int position);
    }

    private final Context context;
    private final List<Category> stickers;
    private OnStickerSelectedListener listener;
    private int selected = -1;
    private boolean shopVisible;
    private int textColor;

    public StickerAdapter(Context context, List<Category> stickers) {
        this.context = context;
        this.stickers = stickers;
    }

    public void setShopVisible(boolean shopVisible) {
        this.shopVisible = shopVisible;
    }

    /**
     * Non-default styles write the names in textColor.
     */
    public void setStyle(EditorController.BackgroundMode style, int textColor) {
        // 0 makes binding fall back to the layout's default colours. So a non-default style given
        // colour 0 also shows the defaults.
        this.textColor = style == EditorController.BackgroundMode.DEFAULT ? 0 : textColor;
        notifyDataSetChanged();
    }

    public void setOnStickerSelectedListener(OnStickerSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    /**
     * Shows the list again after the caller changed it.
     */
    public void setStickers(List<Category> list) {
        // When the caller passes the same list object, it has already been edited in place, and
        // clearing it would empty it; so only a different list is copied. That copy writes into
        // the list given to the constructor, which must therefore be mutable.
        if (list != stickers) {
            stickers.clear();
            stickers.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.editor_item_option, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Category category = stickers.get(position);
        Glide.with(context).load(category.getLocalPath()).into(holder.icon);
        holder.label.setText(category.getName());
        // Both branches set a colour, because a recycled row would otherwise keep the colour from
        // its last binding.
        if (textColor != 0) {
            holder.label.setTextColor(textColor);
        } else {
            holder.label.setTextColor(holder.defaultLabelColors);
        }
        holder.itemView.setSelected(position == selected);
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;
        final TextView label;
        final ColorStateList defaultLabelColors;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.editor_item_icon);
            label = itemView.findViewById(R.id.editor_item_label);
            // This is read before any setTextColor call, so it holds the layout's own colour state
            // list.
            defaultLabelColors = label.getTextColors();
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION && listener != null) {
                listener.onStickerSelected(position);
            }
        }
    }
}
