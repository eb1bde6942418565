/*
 * Holds a copy of string resource ids and binds each one to a text row. The highlight is driven
 * from outside: a tap only reports its position, and setSelected moves the highlight and rebinds
 * every row. selected starts at 0, so the first tab is marked until the owner says otherwise.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import photoeditor.plus.nuts.R;

/**
 * The category tabs of the collage panel (border, background, ratio): one title per string id,
 * the selected one highlighted; a tap reports its position.
 */
public class EditItemAdapter extends RecyclerView.Adapter<EditItemAdapter.Holder> {

    public interface EditItemListener {
        void onCategorySelected(int position);
    }

    private final LayoutInflater inflater;
    /**
     * Each entry is a string resource id, not literal text.
     */
    private final List<Integer> items = new ArrayList<>();
    private EditItemListener listener;
    private int selected;

    public EditItemAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setListener(EditItemListener listener) {
        this.listener = listener;
    }

    public void setItems(List<Integer> titles) {
        items.clear();
        items.addAll(titles);
        notifyDataSetChanged();
    }

    public void setSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.editor_item_text, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The Integer unboxes to setText(int), which looks the string up as a resource, so a value
        // that is not a string resource throws Resources.NotFoundException.
        holder.title.setText(items.get(position));
        holder.itemView.setSelected(position == selected);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.editor_item_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getBindingAdapterPosition();
            // Without a listener a tap does nothing, since the highlight here never moves on its
            // own.
            if (position != RecyclerView.NO_POSITION && listener != null) {
                listener.onCategorySelected(position);
            }
        }
    }
}
