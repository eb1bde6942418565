/*
 * Robolectric tests of the static helpers in CutoutUtils, the parcelling and list setter of
 * CutoutParameter, and the time-based click guard in DensityUtils. The click test moves the
 * shadowed system clock, so it first jumps an hour ahead of any click that an earlier test in the
 * same process recorded.
 */
package app.image2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.fenvaro.cutout.model.CutoutData;
import com.fenvaro.cutout.model.CutoutParameter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cutout.ImageCutoutItem;
import cutout.TextCutoutItem;
import layers.CutoutEntry;
import mask.CutoutMask;
import util.DensityUtils;

/** The cutout helpers' rules: output sizes by quality, layer counting, parameter parcelling. */
@RunWith(RobolectricTestRunner.class)
public class CutoutUtilsTest {

    @Test
    public void qualityPicksFixedSizesOrClampsTheSize() {
        // Qualities 2 and 1 give fixed sizes whatever size is passed. Quality 0 clamps the size
        // into 720..1080: 500 rises to 720, 1500 falls to 1080, and 900 is kept as it is.
        assertEquals(1920, CutoutUtils.resolveImageSize(2, 500));
        assertEquals(1440, CutoutUtils.resolveImageSize(1, 500));
        assertEquals(720, CutoutUtils.resolveImageSize(0, 500));
        assertEquals(1080, CutoutUtils.resolveImageSize(0, 1500));
        assertEquals(900, CutoutUtils.resolveImageSize(0, 900));
        assertEquals(3000, CutoutUtils.resolveMaxSize(2));
        assertEquals(1920, CutoutUtils.resolveMaxSize(0));
        // At quality 2, a size of 201 gives a scale of 2 and a size of 200 gives 1, so the step
        // lies between those two sizes.
        assertEquals(2f, CutoutUtils.resolveScale(2, 201), 0f);
        assertEquals(1f, CutoutUtils.resolveScale(2, 200), 0f);
        assertEquals(1.5f, CutoutUtils.resolveScale(1, 300), 0f);
    }

    @Test
    public void countsOnlyImageAndTextLayers() {
        // This entry is neither an image nor a text item, so it is not counted. In the list of
        // four layers below, only the three cutout items count.
        CutoutEntry other = new CutoutEntry() {
            @Override
            public long getId() {
                return 0;
            }

            @Override
            public void apply() {
            }
        };
        List<CutoutEntry> layers = Arrays.asList(new ImageCutoutItem(1, null), other, new TextCutoutItem(2, null), new ImageCutoutItem(3, null));
        assertEquals(3, CutoutUtils.countCutoutItems(layers));
        assertEquals(0, CutoutUtils.countCutoutItems(Collections.emptyList()));
    }

    @Test
    public void countsLineFeedsOnly() {
        // Only '\n' characters are counted. The "\r\n" pair contributes its one '\n', the bare
        // '\n' adds a second, and the lone '\r' adds nothing, which gives 2.
        assertEquals(2, CutoutUtils.countNewlines("a\r\nb\nc\rd"));
        assertEquals(0, CutoutUtils.countNewlines(""));
    }

    @Test
    public void parameterSurvivesAParcelExceptMaskAndFlags() {
        CutoutParameter parameter = new CutoutParameter();
        parameter.setTitle("/pictures/a.jpg");
        parameter.setRemoveBackground(true);
        parameter.setMode(2);
        parameter.setOffset(12.5f);
        parameter.setCutoutList(Collections.singletonList(new CutoutData()));
        parameter.setMask(new CutoutMask());
        parameter.setInverted(true);
        parameter.setShowBorder(true);

        Parcel parcel = Parcel.obtain();
        parameter.writeToParcel(parcel, 0);
        // The parcel is rewound after writing, because createFromParcel reads from the current
        // data position.
        parcel.setDataPosition(0);
        CutoutParameter copy = CutoutParameter.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("/pictures/a.jpg", copy.getTitle());
        assertTrue(copy.isRemoveBackground());
        assertEquals(2, copy.getMode());
        assertEquals(12.5f, copy.getOffset(), 0f);
        assertEquals(1, copy.getCutoutList().size());
        // The mask and the two flags are not carried through the parcel, so the copy holds null
        // and false even though the source set all three.
        assertNull(copy.getMask());
        assertFalse(copy.isInverted());
        assertFalse(copy.isShowBorder());
    }

    @Test
    public void emptyOrNullListsLeaveTheCutoutListAsItIs() {
        CutoutParameter parameter = new CutoutParameter();
        CutoutData data = new CutoutData();
        parameter.setCutoutList(Collections.singletonList(data));
        // An empty list and a null list are both ignored. The first list's element is still there
        // afterwards as the very same instance.
        parameter.setCutoutList(new ArrayList<>());
        parameter.setCutoutList(null);
        assertEquals(1, parameter.getCutoutList().size());
        assertSame(data, parameter.getCutoutList().get(0));
    }

    @Test
    public void clickGuardLetsOneClickThroughPerInterval() {
        // Well past any click an earlier test made.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        // The first check after the hour passes. Three hundred ms later it is inside the 500 ms
        // interval and is refused. Three hundred ms after that, 600 ms have passed since the last
        // allowed click, so it passes, even though only 300 ms have passed since the refused one.
        assertTrue(DensityUtils.isClickAllowed(500));
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        assertFalse(DensityUtils.isClickAllowed(500));
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        assertTrue(DensityUtils.isClickAllowed(500));
    }
}
