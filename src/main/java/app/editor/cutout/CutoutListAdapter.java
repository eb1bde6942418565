/*
 * Shows one text row per sticker group, highlights the selected row, and tells a listener when the
 * user picks a different row. The view holders are inner objects, so they read and write the
 * adapter's styleName, selectedIndex and previousIndex directly. A click changes selectedIndex
 * and, if it differs from previousIndex, reports the old index, the new index and the group's
 * style, then stores the new index as previousIndex. A click does not rebind rows itself; the
 * highlight changes only when rows are rebound, for example through selectIndex.
 */
package app.editor.cutout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import photoeditor.plus.nuts.R;

public class CutoutListAdapter extends RecyclerView.Adapter<CutoutListAdapter.CutoutViewHolder> {

    private Context context;
    private List<StickerGroup> stickers;

    private String styleName;

    /**
     * Last index reported to the listener. Both indices start at 0, so row 0 is drawn as selected
     * at first, and a first click on row 0 reports nothing.
     */
    private int previousIndex;
    private int selectedIndex;

    public interface CutoutItemListener {
        void onItemChanged(int previous, int current, StickerGroup.StickerStyle style);
    }

    private CutoutItemListener listener;

    public CutoutListAdapter(Context context, List<StickerGroup> stickers, CutoutItemListener listener, String styleName) {
        this.context = context;
        this.stickers = stickers;
        this.listener = listener;
        this.styleName = styleName;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return stickers == null ? 0 : stickers.size();
    }

    @Override
    public void onBindViewHolder(CutoutViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public CutoutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sticker_edit_cutout_item, parent, false);
        // The holder keeps the same list reference the adapter holds, so positions used in bind
        // and onClick index into it.
        CutoutViewHolder holder = new CutoutViewHolder(view, context, stickers, listener);
        return holder;
    }

    /**
     * Non-static so that bind and onClick share the adapter's selection fields and style name.
     */
    class CutoutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ConstraintLayout layout;
        private TextView text;

        private Context context;
        private CutoutItemListener listener;

        private List<StickerGroup> stickers;

        public CutoutViewHolder(View itemView, Context context, List<StickerGroup> stickers, CutoutItemListener listener) {
            super(itemView);

            this.context = context;
            this.stickers = stickers;
            this.listener = listener;

            layout = (ConstraintLayout) itemView.findViewById(R.id.cutout_item_layout);
            text = itemView.findViewById(R.id.cutout_item_text);
            layout.setOnClickListener(this);
        }

        public void bind(int position) {
            // A non-null title wins; otherwise the group's string resource is shown.
            if (stickers.get(position).getTitle() == null) {
                text.setText(stickers.get(position).getNameRes());
            } else {
                text.setText(stickers.get(position).getTitle());
            }

            // The "default" style sets both the background shape and the text colour; any other
            // style name, null included, changes only the text colour.
            if("default".equals(styleName)){
                if (selectedIndex == position) {
                    text.setBackgroundResource(R.drawable.sticker_adpater_title_default_select_shape);
                    text.setTextColor(context.getResources().getColor(R.color.sticker_shop_title_select_default_color));
                } else {
                    text.setBackgroundResource(R.drawable.sticker_adpater_title_default_shape);
                    text.setTextColor(context.getResources().getColor(R.color.sticker_shop_title_default_color));
                }
            }else {
                if (selectedIndex == position) {
                    text.setTextColor(context.getResources().getColor(R.color.sticker_shop_title_select_color));
                } else {
                    text.setTextColor(context.getResources().getColor(R.color.sticker_shop_title_default_white_color));
                }
            }
            // Setting the selected state on the layout lets state-based drawables follow the
            // highlight too.
            layout.setSelected(selectedIndex == position);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION comes back while the holder is being removed or the data is changing, so
            // the click is dropped.
            if (position == RecyclerView.NO_POSITION) return;
            selectedIndex = position;

            // Example: previousIndex 2, click row 5 gives onItemChanged(2, 5, style) and
            // previousIndex becomes 5; clicking row 5 again calls nothing.
            if (previousIndex != selectedIndex) {
                StickerGroup group = stickers.get(position);
                StickerGroup.StickerStyle style = group.getStyle();
                if (listener != null) {
                    listener.onItemChanged(previousIndex, selectedIndex, style);
                }
                previousIndex = selectedIndex;
            }
        }
    }

    /**
     * Changes the selection only: previousIndex stays as it was and no row is rebound, so the
     * caller must notify the adapter for the highlight to move.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Makes index both the selection and the last reported row, and rebinds every row so the
     * highlight follows. The listener is not called.
     */
    public void selectIndex(int index) {
        previousIndex = index;
        selectedIndex = index;

        notifyDataSetChanged();
    }
}
