/*
 * Tests the filter library behind the cutout editor on small bitmaps. FilterManager's static
 * tables build the filter list, FilterFactory turns an item's filter class into an ImageFilter,
 * and apply takes a bitmap plus a config. The edge filter and the shared FilterRegistry settings
 * are checked the same way. The last test calls DetailView.nativeLasso on a source and a cut
 * selection and reads back its return code and pixels.
 */
package com.fenvaro.cutoutfilterlib.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import com.fenvaro.cutout.view.DetailView;

import androidx.test.core.app.ApplicationProvider;

/** The filters behind the cutout editor's filter and edge panels, and the lasso step. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterLibraryTest {

    // A red square on a transparent ground.
    private static Bitmap square() {
        // The red covers 10 to 29 on both axes. That puts (20, 20) inside the square, (10, 20) on
        // its left edge and (2, 2) in the ground, the points the tests sample.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        for (int y = 10; y < 30; y++) {
            for (int x = 10; x < 30; x++) {
                bitmap.setPixel(x, y, Color.RED);
            }
        }
        return bitmap;
    }

    @Test
    public void theListHasOneFilterPerTableEntryAndEachTypeIsItsCategory() {
        // The tables run in parallel. Row i of filterTypes may hold only i and must have as many
        // file names as types. Summed over all rows, the lengths must equal the list size, and
        // categoryNames must have one name per row.
        List<ImageFilter.Item> filters = FilterManager.getFilters();
        int count = 0;
        for (int i = 0; i < FilterManager.filterTypes.length; i++) {
            for (int type : FilterManager.filterTypes[i]) {
                assertEquals(i, type);
            }
            assertEquals(FilterManager.filterTypes[i].length, FilterManager.filterFileNames[i].length);
            count += FilterManager.filterTypes[i].length;
        }
        assertEquals(count, filters.size());
        assertEquals(FilterManager.categoryNames.length, FilterManager.filterTypes.length);
    }

    @Test
    public void aMatrixFilterMixesWithThePictureByItsStrength() {
        // Entry 0 is expected to be a colour-matrix filter whose full strength turns red into a
        // dark grey with equal channels.
        ImageFilter.Item mono = FilterManager.getFilters().get(0);
        ImageFilter filter = new FilterFactory().getFilter(mono.getFilterClass());
        ColorMatrixFilter.MatrixConfig config = (ColorMatrixFilter.MatrixConfig) mono.getConfig();

        int full = filter.apply(square(), config).getPixel(20, 20);
        assertEquals(Color.red(full), Color.green(full));
        assertEquals(Color.red(full), Color.blue(full));
        assertTrue(Color.red(full) < 100);
        // At strength 0 the pixel stays pure red, so strength blends between the original colour
        // and the filtered one.
        assertEquals(Color.RED, filter.apply(square(), config.withStrength(0f)).getPixel(20, 20));
        // Alpha stays: the ground stays transparent.
        assertEquals(0, Color.alpha(filter.apply(square(), config).getPixel(2, 2)));
    }

    @Test
    public void theEdgeFilterFadesTheOutlineByItsRadius() {
        ImageFilter edge = new FilterFactory().getEdgeFilter();
        assertTrue(edge instanceof ImageEdge);
        // Radius 0 leaves the edge pixel at (10, 20) fully opaque.
        Bitmap none = edge.apply(square(), new ImageEdge.EdgeConfig(0));
        assertEquals(255, Color.alpha(none.getPixel(10, 20)));

        // With radius 4 the edge pixel drops below 200 alpha. The centre stays at 255 and the
        // ground at 0, and only alpha changes, so the RGB is still red.
        Bitmap soft = edge.apply(square(), new ImageEdge.EdgeConfig(4));
        assertTrue(Color.alpha(soft.getPixel(10, 20)) < 200);
        assertEquals(255, Color.alpha(soft.getPixel(20, 20)));
        assertEquals(0, Color.alpha(soft.getPixel(2, 2)));
        assertEquals(Color.RED & 0xFFFFFF, soft.getPixel(10, 20) & 0xFFFFFF);
    }

    @Test
    public void theRegistryHoldsTheSharedEdgeSettings() {
        ImageFilter.Settings settings = FilterRegistry.getSettingsList().get(0);
        assertEquals("ImageEdge", settings.getName());
        // A second call returns the same object, so these settings are shared rather than rebuilt
        // on each call.
        assertSame(settings, FilterRegistry.getSettingsList().get(0));
    }

    @Test
    public void theLassoKeepsTheSourceWhereTheSelectionWasCleared() {
        DetailView view = new DetailView(ApplicationProvider.getApplicationContext(), null, 0) {
        };
        Bitmap source = square();
        Bitmap selection = square();
        // The lasso cleared the left half of the square.
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 20; x++) {
                selection.setPixel(x, y, Color.TRANSPARENT);
            }
        }
        // A return of 1 means the call succeeded. Where the selection was cleared, the source
        // shows through (red at 15, 20). Where the selection was still red, the pixel becomes
        // transparent (25, 20), and the ground stays transparent.
        assertEquals(1, view.nativeLasso(source, selection, 40, 40));
        assertEquals(Color.RED, selection.getPixel(15, 20));
        assertEquals(0, Color.alpha(selection.getPixel(25, 20)));
        assertEquals(0, Color.alpha(selection.getPixel(2, 2)));
        // Both an immutable copy (copy with isMutable false) and a width that does not match the
        // bitmaps (41 against 40) return 2.
        assertEquals(2, view.nativeLasso(source, selection.copy(Bitmap.Config.ARGB_8888, false), 40, 40));
        assertEquals(2, view.nativeLasso(source, selection, 41, 40));
    }
}
