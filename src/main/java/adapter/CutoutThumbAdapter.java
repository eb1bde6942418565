/*
 * Renders each shape's path into a square bitmap when setData is called, then hands those bitmaps
 * to Glide as rows bind. All thumbnails are built at once on the calling thread before the list is
 * notified. A tap highlights its row through setSelectPosition, which rebinds all rows, and only
 * then reports the position.
 */
package adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;

import java.util.ArrayList;
import java.util.List;

import photoeditor.plus.nuts.R;
import model.CutoutShapeItem;

/**
 * The shapes of the shape cutout, each drawn as a filled outline, the selected one highlighted; a
 * tap reports its position.
 */
public class CutoutThumbAdapter extends RecyclerView.Adapter<CutoutThumbAdapter.Holder> {

    public interface OnItemClickListener {
        void onShapeItemClick(int position);
    }

    /**
     * Side length, in pixels, of each square thumbnail.
     */
    private static final int THUMB = 72;
    private final Activity activity;
    private final RequestBuilder<Drawable> requestBuilder;
    private final List<Bitmap> thumbs = new ArrayList<>();
    private OnItemClickListener listener;
    private int selected = -1;

    public CutoutThumbAdapter(Activity activity, RequestBuilder<Drawable> requestBuilder) {
        this.activity = activity;
        this.requestBuilder = requestBuilder;
    }

    public void setData(List<CutoutShapeItem> shapes) {
        thumbs.clear();
        // One light-grey, anti-aliased paint fills every shape.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.LTGRAY);
        for (CutoutShapeItem shape : shapes) {
            Bitmap thumb = Bitmap.createBitmap(THUMB, THUMB, Bitmap.Config.ARGB_8888);
            RectF bounds = new RectF();
            shape.getPath().computeBounds(bounds, true);
            // Scaling the longer side to THUMB - 8 leaves a 4-pixel margin on each side, and the
            // max with 1 avoids dividing by zero for an empty or flat path. Example: bounds of 200
            // x 100 give a scale of 64/200 = 0.32, so the shape spans 64 x 32.
            float scale = (THUMB - 8) / Math.max(1f, Math.max(bounds.width(), bounds.height()));
            Matrix matrix = new Matrix();
            // The matrix moves the bounds' centre to the origin, scales it there, and then moves
            // it to the thumbnail centre (36, 36), so every shape ends up centred whatever its
            // original position.
            matrix.setTranslate(-bounds.centerX(), -bounds.centerY());
            matrix.postScale(scale, scale);
            matrix.postTranslate(THUMB / 2f, THUMB / 2f);
            Path path = new Path();
            // Transforming into a new path leaves the shape's own path unchanged.
            shape.getPath().transform(matrix, path);
            new Canvas(thumb).drawPath(path, paint);
            thumbs.add(thumb);
        }
        notifyDataSetChanged();
    }

    public void setSelectPosition(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.editor_item_option, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Glide loads the prebuilt bitmap, and clone keeps per-row settings off the shared
        // builder.
        requestBuilder.clone().load(thumbs.get(position)).into(holder.icon);
        holder.label.setVisibility(View.GONE);
        holder.itemView.setSelected(position == selected);
    }

    @Override
    public int getItemCount() {
        return thumbs.size();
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
                // The highlight is updated before the listener is called.
                setSelectPosition(position);
                if (listener != null) listener.onShapeItemClick(position);
            }
        }
    }
}
