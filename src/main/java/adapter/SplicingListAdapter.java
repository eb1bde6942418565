/*
 * Lists the titles of SplicingGroups in a RecyclerView and highlights the selected row in one of
 * two colour schemes, chosen by styleName. Each title is the group's name resource formatted with
 * its image size. Selection lives in two fields: selectedPosition drives the highlight, and
 * previousPosition is the last position reported to the listener. A tap updates both fields and
 * calls the SplicingItemListener with the old position, the new position and the group's own
 * listener, but it does not rebind. setSelectedPosition and restoreSelectedPosition set both
 * fields without calling the listener; only setSelectedPosition rebinds.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import model.SplicingGroups;
import photoeditor.plus.nuts.R;

/**
 * The home shop's splicing group strip: lists the group titles, highlights the selected one and
 * reports a change of selection to the listener.
 */
public class SplicingListAdapter extends RecyclerView.Adapter<SplicingListAdapter.SplicingViewHolder> {

    public interface SplicingItemListener {
        void onSplicingItemSelected(int center, int position, SplicingGroups.SplicingGroupListener listener);
    }

    private final Context context;
    private final List<SplicingGroups> groups;
    private final SplicingItemListener listener;
    private final String styleName;
    /**
     * Both positions start at 0, so the first row is highlighted at first, and a tap on row 0
     * reports nothing until another row has been chosen.
     */
    private int previousPosition;
    private int selectedPosition;

    public SplicingListAdapter(Context context, List<SplicingGroups> groups, SplicingItemListener listener, String styleName) {
        this.context = context;
        // The list is kept by reference, so the caller's changes appear only after a notify call.
        this.groups = groups;
        this.listener = listener;
        this.styleName = styleName;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty strip.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public SplicingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_edit_cutout_item, parent, false);
        return new SplicingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SplicingViewHolder holder, int position) {
        SplicingGroups group = groups.get(position);
        // getString formats the group's name resource with getImageSize as its argument.
        holder.text.setText(context.getString(group.getNameRes(), group.getImageSize()));
        boolean selected = selectedPosition == position;
        // Only the style named "default" gets the background shapes. Any other style keeps the
        // row's background and changes only the text colour.
        if ("default".equals(styleName)) {
            holder.text.setBackgroundResource(selected ? R.drawable.sticker_adpater_title_default_select_shape : R.drawable.sticker_adpater_title_default_shape);
            holder.text.setTextColor(context.getResources().getColor(selected ? R.color.sticker_shop_title_select_default_color : R.color.sticker_shop_title_default_color));
        } else {
            holder.text.setTextColor(context.getResources().getColor(selected ? R.color.sticker_shop_title_select_color : R.color.sticker_shop_title_default_white_color));
        }
        // The container's selected state lets any selector in the item layout follow the highlight
        // as well.
        holder.layout.setSelected(selected);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Takes over a selection restored after recreation, without reporting or rebinding.
     */
    public void restoreSelectedPosition(int position) {
        // previousPosition is set too, so that a later tap on this same row is not reported as a
        // change.
        previousPosition = position;
        selectedPosition = position;
    }

    /**
     * Moves the highlight to position and rebinds the rows; the listener is not called.
     */
    public void setSelectedPosition(int position) {
        previousPosition = position;
        selectedPosition = position;
        notifyDataSetChanged();
    }

    class SplicingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ConstraintLayout layout;
        private final TextView text;

        SplicingViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.cutout_item_layout);
            text = itemView.findViewById(R.id.cutout_item_text);
            layout.setOnClickListener(this);
        }

        /**
         * A tap on another group than the last reported one reports the previous and the new
         * position; the caller refreshes both rows.
         */
        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Example: previousPosition is 0 and the user taps row 3. The listener gets (0, 3,
            // group 3's listener) and previousPosition becomes 3. A second tap on row 3 reports
            // nothing.
            selectedPosition = position;
            if (previousPosition != selectedPosition) {
                if (listener != null) {
                    listener.onSplicingItemSelected(previousPosition, selectedPosition, groups.get(position).getListener());
                }
                // previousPosition advances even when there is no listener, so that change is
                // never reported later.
                previousPosition = selectedPosition;
            }
        }
    }
}
