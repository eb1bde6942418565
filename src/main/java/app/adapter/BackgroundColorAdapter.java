/*
 * Shows a palette of color swatches read from the asset file color.json, drawn as circles or
 * rounded rectangles depending on the constructor flag. A click parses the item's hex code and
 * passes the int color, its index and the code string to the listener, but it does not move the
 * check mark. The caller moves the mark with selectIndex, or with setSelectedColor, which finds a
 * palette entry by matching the hex text of an int color. Positions 0 and 3 always show fixed
 * drawables instead of their own color.
 */
package app.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.image2.RoundOutlineProvider;
import app.res.ColorRes;
import app.res.DimenRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import org.apache.commons.io.IOUtils;

public class BackgroundColorAdapter extends RecyclerView.Adapter<BackgroundColorAdapter.ColorViewHolder> {

    public interface OnColorSelectedListener {
        void onColorPicked(int color, int index, String colorCode);
    }

    private final String tag = "BackgroundColorAdapter";
    private Context context;
    private LayoutInflater inflater;
    private List<String> colors;
    private OnColorSelectedListener listener;
    /**
     * Index 3 starts out checked. This is the same position whose swatch uses the default drawable
     * in onBindViewHolder.
     */
    private int selectedIndex = 3;
    private int previousIndex;
    private int selectedColor = Color.parseColor("#898989");
    private boolean circleShape;
    private boolean selectable = true;
    private int defaultColor;
    private int itemWidth;

    public BackgroundColorAdapter(Context context, boolean circleShape) {
        this.context = context;
        this.circleShape = circleShape;
        this.inflater = LayoutInflater.from(context);

        defaultColor = context.getResources().getColor(ColorRes.colorItemDefault);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // Circle items are one eighth of the display width and the others one tenth. For example,
        // 1080 px gives 135 px or 108 px.
        if (circleShape) {
            itemWidth = width / 8;
        } else {
            itemWidth = width / 10;
        }

        // The palette is read synchronously inside the constructor, so getItemCount is already
        // correct before the first layout.
        loadColors(context);
    }

    private void loadColors(Context context) {
        colors = new ArrayList<String>();

        AssetManager assetManager = context.getAssets();
        if (assetManager != null) {
            String jsonStr;
            // The whole asset is read as UTF-8 and parsed as a flat JSON object. Keys are probed
            // as color0, color1 and so on, up to the object's size minus one. For example, with
            // {"color0":…, "color2":…} the size is 2, so color0 is read, color1 is absent and
            // skipped, and color2 is never read. Any exception is swallowed, so a missing or
            // malformed file leaves the palette empty and the adapter shows no items.
            try (InputStream inputStream = assetManager.open("color.json")) {
                jsonStr = IOUtils.toString(inputStream, "UTF-8");
                JSONObject jsonObject = JSON.parseObject(jsonStr);
                if (jsonObject != null) {
                    for (int i = 0; i < jsonObject.size(); i++) {
                        String color = jsonObject.getString("color"+i);
                        if (color != null) {
                            colors.add(color);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public BackgroundColorAdapter.ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        if (circleShape) {
            itemView = inflater.inflate(LayoutRes.itemColorCircle, parent, false);
        } else {
            itemView = inflater.inflate(LayoutRes.itemColor, parent, false);
        }
        itemView.getLayoutParams().width = itemWidth;
        return new ColorViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(BackgroundColorAdapter.ColorViewHolder holder, int position) {
        String colorCode = colors.get(position);
        // Color.parseColor throws IllegalArgumentException on a malformed code, so each JSON entry
        // must be a valid color string such as "#RRGGBB". The code is parsed even for positions 0
        // and 3, where the result is not used.
        int color = Color.parseColor(colorCode);

        if (position == selectedIndex) {
            holder.checkMark.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so an unchecked swatch lays out without the check view.
            holder.checkMark.setVisibility(View.GONE);
        }

        // Positions 0 and 3 are special cases that ignore the palette color.
        if (position == 0) {
            holder.swatch.setBackgroundResource(DrawableRes.colorFirstSwatch);
        } else if (position == 3) {
            holder.swatch.setBackgroundResource(DrawableRes.colorDefaultSwatch);
        } else {
            holder.swatch.setBackgroundColor(color);
        }
    }

    @Override
    public int getItemCount() {
        if (colors != null) {
            return colors.size();
        }
        return 0;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;

        // Integer.toHexString yields lowercase digits with no leading zeros. For an opaque color
        // such as 0xFF12AB56 it gives "ff12ab56", and replacing the first two characters gives
        // "#12ab56".
        String colorCode = Integer.toHexString(color);
        StringBuilder builder = new StringBuilder(colorCode);
        // replace the alpha byte with '#'
        builder.replace(0, 2, "#");
        colorCode = builder.toString();

        for (int i = 0, size = colors.size(); i < size; i++) {
            // The palette entry must appear as an exact substring of the built code, and case
            // matters, so uppercase entries never match. The first matching entry wins. If nothing
            // matches, the check mark stays where it is, though selectedColor has already changed.
            if (colorCode.contains(colors.get(i))) {
                // Choosing the color that is already checked triggers no rebind. Otherwise the old
                // item is refreshed before selectedIndex moves, and then the new one is refreshed.
                if (selectedIndex != i) {
                    previousIndex = selectedIndex;

                    notifyItemChanged(selectedIndex);

                    selectedIndex = i;
                    notifyItemChanged(selectedIndex);
                }
                break;
            }
        }
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The index is not range-checked. The new index is rebound first and then the old one.
     */
    public void selectIndex(int position) {
        previousIndex = selectedIndex;
        selectedIndex = position;

        notifyItemChanged(selectedIndex);
        notifyItemChanged(previousIndex);
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatTextView swatch;
        private AppCompatTextView checkMark;

        public ColorViewHolder(View itemView) {
            super(itemView);
            swatch = itemView.findViewById(IdRes.colorSwatch);
            checkMark = itemView.findViewById(IdRes.colorCheckMark);
            itemView.setOnClickListener(this);

            // The swatch and the check overlay are clipped to the same outline, so the check mark
            // follows the swatch's circle or rounded shape.
            int cornerRadius;
            if (circleShape) {
                cornerRadius = context.getResources().getDimensionPixelSize(DimenRes.colorCircleRadius);
            } else {
                cornerRadius = context.getResources().getDimensionPixelSize(DimenRes.colorCornerRadius);
            }
            swatch.setOutlineProvider(new RoundOutlineProvider(cornerRadius));
            swatch.setClipToOutline(true);

            checkMark.setOutlineProvider(new RoundOutlineProvider(cornerRadius));
            checkMark.setClipToOutline(true);
        }

        @Override
        public void onClick(View v) {
            int index = getAdapterPosition();
            // A click needs both selectable and a listener. With no listener, selectedColor is not
            // updated either.
            if (index != -1 && selectable) {
                if (listener != null) {
                    String colorCode = colors.get(index);

                    int color = Color.parseColor(colorCode);
                    selectedColor = color;

                    listener.onColorPicked(color, index, colorCode);
                }
            }
        }
    }
}
