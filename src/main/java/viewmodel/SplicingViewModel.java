package viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import collection.LayoutSparseArray;
import splicing.BackgroundFragment;
import splicing.SplicingLayout;

/**
 * The built-in layouts of the layouts panel for a number of pictures: the splicing layouts (the
 * pictures stacked into one long picture, 1080 wide, in six variants of slot shape and spacing)
 * and the centre stickers of the free layout (images under editor_splicing/layouts2 in the
 * assets).
 */
public class SplicingViewModel extends ViewModel {
    private static final int WIDTH = 1080;
    // Slot height over width, and the gap and outer margin, of each splicing variant.
    private static final float[][] VARIANTS = {
            {1f, 0, 0},
            {1f, 20, 20},
            {0.75f, 30, 60},
            {1.333f, 30, 60},
            {0.5625f, 10, 10},
            {1.25f, 40, 80}
    };
    private static final String[] CENTER_STICKERS = {"center_1.png", "center_2.png", "center_3.png"};

    private final MutableLiveData<LayoutSparseArray<SplicingLayout>> stickers = new MutableLiveData<>();
    private final MutableLiveData<LayoutSparseArray<SplicingLayout>> layouts = new MutableLiveData<>();

    public LiveData<LayoutSparseArray<SplicingLayout>> observeStickers(int imageSize) {
        LayoutSparseArray<SplicingLayout> array = new LayoutSparseArray<>();
        for (int i = 0; i < CENTER_STICKERS.length; i++) {
            SplicingLayout layout = new SplicingLayout(i);
            layout.setAssetName(CENTER_STICKERS[i]);
            layout.setWidth(WIDTH);
            layout.setHeight(WIDTH);
            array.put(i, layout);
        }
        stickers.setValue(array);
        return stickers;
    }

    public LiveData<LayoutSparseArray<SplicingLayout>> observeSplicingLayouts(int imageSize) {
        int count = Math.max(1, imageSize);
        LayoutSparseArray<SplicingLayout> array = new LayoutSparseArray<>();
        for (int v = 0; v < VARIANTS.length; v++) {
            float slotWidth = WIDTH - 2 * VARIANTS[v][2];
            float slotHeight = slotWidth * VARIANTS[v][0];
            float gap = VARIANTS[v][1];
            float margin = VARIANTS[v][2];
            SplicingLayout layout = new SplicingLayout(v);
            layout.setWidth(WIDTH);
            layout.setTopHeight(margin);
            layout.setBottomHeight(margin);
            float y = margin;
            for (int i = 0; i < count; i++) {
                layout.addImage(new BackgroundFragment(i, margin, y, 0, slotWidth, slotHeight));
                y += slotHeight + (i < count - 1 ? gap : 0);
            }
            layout.setHeight(Math.round(y + margin));
            layout.setAssetName("splicing_" + count + "_" + (v + 1) + ".png");
            array.put(v, layout);
        }
        layouts.setValue(array);
        return layouts;
    }
}
