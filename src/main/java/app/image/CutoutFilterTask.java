/*
 * Applies image filters to a style source's bitmap as a cutout task. An optional edge effect runs
 * first, then an optional selected filter, each taken from the filter factory. Each step replaces
 * the held bitmap with its result, so compute returns the filtered image, or the original when no
 * step applies.
 */
package app.image;

import android.graphics.Bitmap;

import androidx.core.util.Pair;

import config.FilterConfig;
import app.cutout.CutoutTask;
import style.StyleSource;

import com.fenvaro.cutoutfilterlib.filter.FilterFactory;
import com.fenvaro.cutoutfilterlib.filter.ImageEdge;
import com.fenvaro.cutoutfilterlib.filter.ImageFilter;

public class CutoutFilterTask extends CutoutTask<Bitmap> {

    private Pair<Class<? extends ImageFilter>, ? extends FilterConfig> filterConfig;
    private FilterFactory filterFactory;
    private Pair<Class<? extends ImageFilter>, ? extends FilterConfig> edgeConfig;
    private Bitmap bitmap;
    private boolean filterDisabled = false;

    public CutoutFilterTask(StyleSource source, FilterFactory filterFactory, Pair<Class<? extends ImageFilter>, ? extends FilterConfig> filterConfig) {
        this.bitmap = source.getBitmap();
        this.filterConfig = filterConfig;
        this.filterFactory = filterFactory;
    }

    @Override
    public Bitmap compute() {
        // The edge effect is applied first, then the selected filter.
        if (bitmap != null && edgeConfig != null && filterFactory != null) {
            ImageFilter imageFilter = filterFactory.getEdgeFilter();
            // The edge settings come from the second half of the pair; the class in the first half
            // is not used here.
            ImageEdge.EdgeConfig config = (ImageEdge.EdgeConfig) edgeConfig.second;
            bitmap = imageFilter.apply(bitmap, config);
        }
        if (bitmap != null && filterConfig != null && filterFactory != null && !filterDisabled) {
            // The class in the first half of the pair selects the filter, and the second half
            // supplies its settings.
            ImageFilter imageFilter = filterFactory.getFilter(filterConfig.first);
            FilterConfig config = filterConfig.second;
            bitmap = imageFilter.apply(bitmap, config);
        }
        return bitmap;
    }

    /**
     * Must be called before compute for the edge step to run.
     */
    public void setEdgeConfig(Pair<Class<? extends ImageFilter>, ? extends FilterConfig> edgeConfig) {
        this.edgeConfig = edgeConfig;
    }
}
