package app.ui.listener;

import com.fenvaro.cutoutfilterlib.filter.FilterManager;
import com.fenvaro.cutoutfilterlib.filter.ImageFilter;

import java.util.List;

public interface FilterCallback {
    void onRangeChanged(int min, int max);

    /**
     * Receives the whole filter list along with the selected index, not a single item.
     */
    boolean applyFilters(List<ImageFilter.Item> adjustFilters, int selectedIndex, float strength, FilterManager manager, int newProgress);
}
