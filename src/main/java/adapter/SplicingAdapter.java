/*
 * Shows one thumbnail per Template in a RecyclerView and highlights a single selected row. The
 * thumbnail is the template's local path, or its asset Uri when there is no local path. The
 * adapter keeps its own copy of the templates: the constructor fills it and setData replaces it.
 * setSelectPosition moves the highlight and rebinds every row. A tap goes from its Holder to the
 * Listener with userSelected true, but the adapter does not move the highlight itself, so a tap
 * shows only once the listener calls setSelectPosition.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import entity.Template;
import photoeditor.plus.nuts.R;

/**
 * The splicing covers of the layouts panel: one thumbnail per template (its downloaded cover, or
 * the layout's asset image), the selected one highlighted; a tap reports its position.
 */
public class SplicingAdapter extends RecyclerView.Adapter<SplicingAdapter.Holder> {

    public interface Listener {
        /**
         * userSelected is true for a tap in the list.
         */
        void onSplicingItemSelected(int position, boolean userSelected);
    }

    private final Context context;
    private final List<Template> templates = new ArrayList<>();
    private Listener listener;
    /**
     * -1 matches no position, so no row is highlighted until setSelectPosition is called.
     */
    private int selected = -1;

    public SplicingAdapter(Context context, List<Template> templates) {
        this.context = context;
        // The templates are copied into the adapter's own list, so later changes to the caller's
        // list are not shown until setData is called.
        this.templates.addAll(templates);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setData(List<Template> data) {
        templates.clear();
        templates.addAll(data);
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
        Template template = templates.get(position);
        // TextUtils.isEmpty treats null and an empty path alike, so a template without a usable
        // local path loads its asset Uri instead.
        String image = !TextUtils.isEmpty(template.getLocalPath()) ? template.getLocalPath() : template.getAssetUri();
        Glide.with(context).load(image).into(holder.icon);
        // The shared item layout has a label, which this list always hides; rebinding a recycled
        // row hides it again.
        holder.label.setVisibility(View.GONE);
        holder.itemView.setSelected(position == selected);
    }

    @Override
    public int getItemCount() {
        return templates.size();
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
            // NO_POSITION is returned while the row is being removed or its position is not yet
            // known; such taps are dropped.
            int position = getBindingAdapterPosition();
            if (position != RecyclerView.NO_POSITION && listener != null) {
                listener.onSplicingItemSelected(position, true);
            }
        }
    }
}
