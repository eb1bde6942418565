/*
 * Renders each layout template, a list of rectangles in fractions of the frame, into a small
 * thumbnail once at construction. It then lists those thumbnails followed by cover images in one
 * RecyclerView. Positions below getTemplateCount are templates and the rest index into covers,
 * which is how getCover and onBindViewHolder tell them apart. A tap moves the highlight through
 * setSelected and then tells the listener the position.
 */
package com.fenvaro.lib.photos.editor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import photoeditor.plus.nuts.R;

/**
 * The picture layouts of the collage and poster pages: each built-in arrangement drawn as grey
 * slots on white, followed by poster covers (image files); the selected one highlighted. A tap
 * reports its position.
 */
class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.Holder> {

    interface Listener {
        void onTemplateSelected(int position);
    }

    /**
     * Thumbnail side in pixels; the template rectangles are scaled by it.
     */
    private static final int THUMB = 96;
    private final Context context;
    private final List<Bitmap> thumbs = new ArrayList<>();
    private final List<String> covers = new ArrayList<>();
    private Listener listener;
    /**
     * Starts at 0, so the first template is highlighted until setSelected or a tap changes it.
     */
    private int selected;

    TemplateAdapter(Context context, List<List<RectF>> templates) {
        this.context = context;
        Paint slot = new Paint();
        slot.setColor(Color.GRAY);
        for (List<RectF> template : templates) {
            Bitmap thumb = Bitmap.createBitmap(THUMB, THUMB, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(thumb);
            canvas.drawColor(Color.WHITE);
            for (RectF r : template) {
                // Each slot is inset by 3 pixels on every side, leaving a 6-pixel gap between
                // touching slots; a half-width slot (0,0,0.5,1) is drawn from (3,3) to (45,93).
                canvas.drawRect(r.left * THUMB + 3, r.top * THUMB + 3, r.right * THUMB - 3, r.bottom * THUMB - 3, slot);
            }
            thumbs.add(thumb);
        }
    }

    void setListener(Listener listener) {
        this.listener = listener;
    }

    void setCovers(List<String> paths) {
        covers.clear();
        covers.addAll(paths);
        // Covers follow the templates, so the whole list is rebound.
        notifyDataSetChanged();
    }

    void setSelected(int position) {
        selected = position;
        // Both the old and the new selected item need rebinding to move the highlight; notifying
        // the full set covers both.
        notifyDataSetChanged();
    }

    int getTemplateCount() {
        return thumbs.size();
    }

    String getCover(int position) {
        // Takes an adapter position, not a cover index: with 4 templates, position 5 returns the
        // second cover. A position below getTemplateCount gives a negative index and throws.
        return covers.get(position - thumbs.size());
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.editor_item_option, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        if (position < thumbs.size()) {
            holder.icon.setImageBitmap(thumbs.get(position));
        } else {
            Glide.with(context).load(covers.get(position - thumbs.size())).into(holder.icon);
        }
        holder.label.setVisibility(View.GONE);
        // Every bind sets the flag, so a recycled view never keeps an old highlight.
        holder.itemView.setSelected(position == selected);
    }

    @Override
    public int getItemCount() {
        return thumbs.size() + covers.size();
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
            if (position != RecyclerView.NO_POSITION) {
                // The highlight moves before the listener runs, so the listener sees the adapter
                // already updated.
                setSelected(position);
                if (listener != null) listener.onTemplateSelected(position);
            }
        }
    }
}
