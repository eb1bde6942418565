/*
 * Robolectric tests of the UiUtils singleton: byte counts formatted as K, M or G, the status bar
 * height, and the fallback colour for a theme attribute that gives no colour.
 */
package app.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UiUtilsTest {

    @Test
    public void formatsSizesInKiloMegaAndGigaBytes() {
        // Sizes count in units of 1024. 5000 / 1024 is about 4.88, which shows as "4 K" with no
        // decimals. 3 500 000 / 1048576 is about 3.34, and 1537 MiB / 1024 is about 1.501, which
        // shows as "1.50 G".
        assertEquals("4 K", UiUtils.INSTANCE.formatFileSize(5_000));
        assertEquals("3.34 M", UiUtils.INSTANCE.formatFileSize(3_500_000));
        assertEquals("1.50 G", UiUtils.INSTANCE.formatFileSize(1536L * 1024 * 1024 + 1024 * 1024));
    }

    @Test
    public void readsPlatformDimenAndFallsBackToMagentaForMissingAttr() {
        android.content.Context app = ApplicationProvider.getApplicationContext();
        assertTrue(UiUtils.INSTANCE.getStatusBarHeight(app) > 0);
        // textSize is a dimension attribute, so no colour is found and the magenta fallback comes
        // back.
        assertEquals(Color.MAGENTA, UiUtils.INSTANCE.getAttrColor(app, android.R.attr.textSize));
    }
}
