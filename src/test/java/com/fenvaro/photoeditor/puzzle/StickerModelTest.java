/*
 * Puts three downloaded stickers of its own colour into the group "Cute", deletes the third one's
 * picture file, opens the sticker group screen on that group and compares each row's centre pixel
 * with the sticker's colour. setUp gets the dao from ShopTestSupport and fixes the theme and
 * background before the test inserts stickers and builds the screen. The color helper reads the
 * row's ImageView, so a row showing the placeholder or no bitmap differs from the colour its
 * sticker was drawn in.
 */
package com.fenvaro.photoeditor.puzzle;

import static org.junit.Assert.assertTrue;
import static photoeditor.plus.nuts.ShopTestSupport.COLORS;
import static photoeditor.plus.nuts.ShopTestSupport.picture;
import static photoeditor.plus.nuts.ShopTestSupport.row;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.fenvaro.lib.photos.stickershop.activity.StickerShowActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import data.viewmodel.DataDao;
import entity.StickerItem;
import k6.ShopPrefs;
import photoeditor.plus.nuts.R;
import photoeditor.plus.nuts.Screens;
import photoeditor.plus.nuts.ShopTestSupport;

/**
 * Glide finds the app's module, whose loader gives a downloaded sticker the picture of its file:
 * the sticker group screen shows each downloaded sticker's own picture, and the grey placeholder
 * for one whose file is gone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StickerModelTest {
    private Context context;
    private DataDao dao;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        // The stickers are inserted through this dao before the activity is built, so the screen
        // finds them when it first loads the group.
        dao = ShopTestSupport.setUp(context).getDao();
        // Theme and background are set each time so the rows and the saved screenshot do not
        // depend on preferences another test left behind.
        ShopPrefs.setDarkTheme(false);
        ShopPrefs.setBackgroundType("white");
    }

    @Test
    public void aDownloadedStickerShowsThePictureOfItsFile() throws Exception {
        for (int i = 0; i < 3; i++) {
            // For i = 2 this gives id 3, position 2 and a file filled with COLORS[2]; ids start at
            // 1 while positions start at 0.
            StickerItem sticker = new StickerItem(i + 1, "sticker", "sticker" + i);
            sticker.setGroupName("Cute");
            sticker.setPosition(i);
            sticker.setDownloaded(true);
            sticker.setLocalPath(picture(context, "sticker" + i, COLORS[i]));
            dao.insertArtist(sticker);
        }
        // Deleting the file keeps the database row, so the screen still lists three stickers, but
        // the entry at index 2 now points at nothing; the last assertion checks row 2 for it.
        new File(dao.getArtistsByName("Cute").get(2).getLocalPath()).delete();

        Intent intent = new Intent(context, StickerShowActivity.class)
                .putExtra("key-background-type", 0).putExtra("key-group-name", "Cute");
        StickerShowActivity activity = Robolectric.buildActivity(StickerShowActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.sticker_group_list);
        // Both counts must reach 3, because color() reads laid-out children and an adapter item
        // without a child view would give no row.
        assertTrue(Screens.idleUntil(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3, 2000));
        // The first two rows must reach their own colours first, which shows the image loads have
        // run before the missing file's row is judged.
        assertTrue(Screens.idleUntil(() -> color(list, 0) == COLORS[0] && color(list, 1) == COLORS[1], 3000));
        // The condition never holds, so this only keeps the loopers running for 400 ms, letting
        // row 2 settle before the screenshot and the check.
        Screens.idleUntil(() -> false, 400);
        Screens.saveAllWindows("sticker-model");

        // The sticker whose file is gone keeps the placeholder.
        assertTrue(color(list, 2) != COLORS[2]);
    }

    /**
     * Samples the centre of the shown bitmap, e.g. pixel (50, 50) of a 100 by 100 bitmap, away
     * from any edge or rounded corner.
     */
    private static int color(RecyclerView list, int position) {
        Drawable drawable = ((ImageView) row(list, position).findViewById(R.id.image_view)).getDrawable();
        // A drawable that is not a bitmap, or none at all, reads as 0.
        if (!(drawable instanceof BitmapDrawable)) return 0;
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
