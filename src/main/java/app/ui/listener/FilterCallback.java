package app.ui.listener;

import com.fenvaro.cutoutfilterlib.filter.FilterType;
import com.fenvaro.cutoutfilterlib.filter.ImageFilter;

import java.util.List;

public interface FilterCallback {
    void onRangeChanged(int min, int max);

    /**
     * Receives the whole adjust list along with the selected index, not a single item.
     */
    boolean applyFilters(List<ImageFilter.AdjustItem> adjustFilters, int selectedIndex, float strength, FilterType type, int newProgress);
}
