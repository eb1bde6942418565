/*
 * RecyclerView adapter that shows a row of color swatches loaded from a color.json asset, each
 * one-eighth of the screen wide, and marks one as selected. A click reports the tapped color to
 * the listener. selectIndex and selectColor move the selection mark by notifying both the old and
 * the new position, so those rows are rebound and onBindViewHolder shows or hides their overlay.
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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.image2.RoundOutlineProvider;
import org.apache.commons.io.IOUtils;
import z3.ColorRes;
import z3.DimenRes;
import z3.DrawableRes;
import z3.IdRes;
import z3.LayoutRes;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ColorViewHolder> {

    private final String TAG = "TextColorAdapter";

    private Context context;
    private List<String> colorNames;
    private boolean selectable;
    private LayoutInflater inflater;
    private int itemWidth;
    /**
     * This is the position whose selected overlay is visible. It starts at 3, the swatch that also
     * gets a fixed drawable background.
     */
    private int selectedIndex = 3;
    private int selectedColor = Color.parseColor("#898989");
    /**
     * Remembers the last selected position so that the old row can be redrawn as well as the new
     * one.
     */
    private int previousIndex;
    private OnColorSelectedListener listener;
    private int defaultColor;
    private boolean enabled = true;

    public ColorPickerAdapter(Context context, boolean selectable) {
        this.context = context;
        this.selectable = selectable;
        inflater = LayoutInflater.from(context);
        defaultColor = context.getResources().getColor(ColorRes.defaultTextColor);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Eight swatches span the screen width; for example, 1080 px gives 135 px per item.
        itemWidth = dm.widthPixels / 8;
        loadColors(context);
    }

    private void loadColors(Context context) {
        colorNames = new ArrayList<>();
        AssetManager am = context.getAssets();
        if (am != null) {
            // Any failure while opening or parsing leaves the list empty or partly filled, so the
            // adapter may show no items.
            try (InputStream inputStream = am.open("color.json")) {
                String content = IOUtils.toString(inputStream, "UTF-8");
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(content);
                if (jsonObject != null) {
                    // For a size of 3 this reads color0, color1 and color2; keys with other names,
                    // or with indices at or past the size, are never loaded.
                    for (int index = 0; index < jsonObject.size(); index++) {
                        String colorName = jsonObject.getString("color" + index);
                        if (colorName != null) {
                            colorNames.add(colorName);
                        }
                    }
                }
            } catch (Exception e) {
                //no-op
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        // The color is parsed for every position but painted only outside positions 0 and 3, which
        // use fixed drawables; a malformed entry makes Color.parseColor throw.
        int color = Color.parseColor(colorNames.get(position));
        if (position == selectedIndex) {
            holder.secondaryText.setVisibility(View.VISIBLE);
        } else {
            holder.secondaryText.setVisibility(View.GONE);
        }
        if (position == 0) {
            holder.primaryText.setBackgroundResource(DrawableRes.firstColorBackground);
        } else if (position == 3) {
            holder.primaryText.setBackgroundResource(DrawableRes.fourthColorBackground);
        } else {
            holder.primaryText.setBackgroundColor(color);
        }
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = inflater.inflate(LayoutRes.itemTextColor, parent, false);
        root.getLayoutParams().width = itemWidth;
        return new ColorViewHolder(root);
    }

    public void selectColor(int color) {
        selectedColor = color;
        // For opaque gray 0xFF898989 the hex is ff898989, which becomes #898989 after the replace
        // below.
        String hex = Integer.toHexString(color);
        StringBuilder builder = new StringBuilder(hex);
        // replace the alpha byte with "#" to get the "#rrggbb" form
        builder.replace(0,2,"#");
        String s = builder.toString();
        for (int index = 0, size = colorNames.size(); index < size; index++) {
            // The first name contained in the built string wins. Matching is case-sensitive, so
            // names must use lowercase hex. No match leaves the selection as it is, and
            // reselecting the current index notifies nothing.
            if (s.contains(colorNames.get(index))) {
                if (selectedIndex != index) {
                    previousIndex = selectedIndex;
                    notifyItemChanged(previousIndex);
                    selectedIndex = index;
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
     * Unlike selectColor, this notifies both rows even when index is unchanged, and it does not
     * check the index range.
     */
    public void selectIndex(int index) {
        previousIndex = selectedIndex;
        selectedIndex = index;
        notifyItemChanged(selectedIndex);
        notifyItemChanged(previousIndex);
    }

    @Override
    public int getItemCount() {
        // colorNames is set in the constructor, so this is zero only when no colors loaded.
        return colorNames != null ? colorNames.size() : 0;
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private AppCompatTextView primaryText;
        private AppCompatTextView secondaryText;

        public ColorViewHolder(View view) {
            super(view);
            primaryText = view.findViewById(IdRes.colorView);
            secondaryText = view.findViewById(IdRes.selectedView);
            view.setOnClickListener(this);
            int radius = context.getResources().getDimensionPixelSize(DimenRes.colorCornerRadius);
            primaryText.setOutlineProvider(new RoundOutlineProvider(radius));
            primaryText.setClipToOutline(true);
            secondaryText.setOutlineProvider(new RoundOutlineProvider(radius));
            secondaryText.setClipToOutline(true);
        }

        @Override
        public void onClick(View view) {
            // -1 is RecyclerView.NO_POSITION for a holder no longer bound. Such clicks, clicks
            // while disabled and clicks without a listener are ignored.
            int position = getAdapterPosition();
            if (position != -1 && enabled && listener != null) {
                String hex = colorNames.get(position);
                int color = Color.parseColor(hex);
                // A click records and reports the color but does not move the selection mark; that
                // is left to selectIndex or selectColor.
                selectedColor = color;
                listener.onColorSelected(color, position, hex);
            }
        }

    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color, int position, String hex);
    }


}
