/*
 * Shows a list of named photo entries with a checkmark on the one at selectedPosition, like a
 * radio group. Tapping a row reports its adapter position to the listener. The checkmark moves
 * only when setSelectedPosition rebinds the previously checked row and the newly checked one.
 * setItems replaces the whole list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.style.PhotoItem;

import java.util.ArrayList;
import java.util.List;

public class RadioIdPhotoAdapter extends RecyclerView.Adapter<RadioIdPhotoAdapter.PhotoViewHolder>{

    private final String tag = "RadioIdPhotoAdapter";

    private List<PhotoItem> photos = new ArrayList<>();
    private OnPhotoSelectedListener photoListener;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Starts at 0, so the first entry is checked once items are present.
     */
    private int selectedPosition = 0;
    private int previousPosition = 0;


    public RadioIdPhotoAdapter(Context context, com.bumptech.glide.RequestBuilder glideManager) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        if (photos != null && photos.size() > 0)
            return photos.size();
        return 0;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = inflater.inflate(res.LayoutRes.item_radio_id_photo, viewGroup, false);

        return new PhotoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        holder.nameText.setText(photos.get(position).getName());

        // The checkmark is toggled both ways, because recycled holders would otherwise keep a
        // check from another row.
        if (position == selectedPosition) {
            holder.checkmark.setVisibility(View.VISIBLE);
        } else {
            holder.checkmark.setVisibility(View.GONE);

        }
        previousPosition = selectedPosition;
    }

    /**
     * A null list is ignored. Otherwise the contents are copied and every row is redrawn.
     */
    public void setItems(List<PhotoItem> items) {
        if (items != null) {
            this.photos.clear();
            this.photos.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void setOnPhotoSelectedListener(OnPhotoSelectedListener listener) {
        this.photoListener = listener;
    }

    /**
     * For example, moving from 1 to 4 rebinds rows 4 and 1; the same position passed twice redraws
     * just that row.
     */
    public void setSelectedPosition(int position) {
        previousPosition = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
        notifyItemChanged(previousPosition);
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatTextView nameText;
        private AppCompatImageView checkmark;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(res.IdRes.radio_photo_name);
            checkmark = itemView.findViewById(res.IdRes.radio_photo_check);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // Taps with no adapter position or no registered listener produce no callback.
            if (position != RecyclerView.NO_POSITION && photoListener != null) {
                photoListener.onPhotoSelected(position);
            }
        }
    }

    public interface OnPhotoSelectedListener {
        void onPhotoSelected(int id);
    }
}
