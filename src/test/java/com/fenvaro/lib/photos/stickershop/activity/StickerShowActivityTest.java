/*
 * Starts StickerShowActivity with a group name and background type 0. It checks that the screen
 * lists only that group's stickers, or finishes at once when the name is missing. show builds the
 * launching intent both tests share, and stickers are seeded through the DataDao with pictures
 * from ShopTestSupport.picture. Activities here are run through setup and are not destroyed
 * afterwards.
 */
package com.fenvaro.lib.photos.stickershop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static photoeditor.plus.nuts.ShopTestSupport.COLORS;
import static photoeditor.plus.nuts.ShopTestSupport.picture;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import data.viewmodel.DataDao;
import entity.StickerItem;
import k6.ShopPrefs;
import photoeditor.plus.nuts.R;
import photoeditor.plus.nuts.Screens;
import photoeditor.plus.nuts.ShopTestSupport;

/**
 * The sticker group screen the home screen opens for a picked group (group name and int background
 * type): it lists that group's stickers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StickerShowActivityTest {
    private Context context;
    private DataDao dao;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        dao = ShopTestSupport.setUp(context).getDao();
        ShopPrefs.setDarkTheme(false);
        ShopPrefs.setBackgroundType("white");
    }

    /**
     * groupName may be null, and the second test passes null to check that the screen closes.
     */
    private static Intent show(Context context, String groupName) {
        Intent intent = new Intent(context, StickerShowActivity.class);
        intent.putExtra("key-background-type", 0);
        intent.putExtra("key-group-name", groupName);
        return intent;
    }

    @Test
    public void listsTheStickersOfTheGroup() throws Exception {
        // Three of the four stickers are in Cute and one is in Drip, so the Cute list must reach
        // exactly 3 items. Drip's sticker1 sits between them by position and must be left out.
        String[] groups = {"Cute", "Drip", "Cute", "Cute"};
        for (int i = 0; i < groups.length; i++) {
            StickerItem sticker = new StickerItem(i + 1, "sticker", "sticker" + i);
            sticker.setGroupName(groups[i]);
            sticker.setPosition(i);
            sticker.setDownloaded(true);
            sticker.setLocalPath(picture(context, "sticker" + i, COLORS[i]));
            dao.insertArtist(sticker);
        }

        StickerShowActivity activity = Robolectric.buildActivity(StickerShowActivity.class, show(context, "Cute")).setup().get();
        RecyclerView list = activity.findViewById(R.id.sticker_group_list);
        // This polls because the adapter may be set and filled after setup returns.
        assertTrue(Screens.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3, 2000));
        // The never-true condition gives a fixed wait, so pictures can load into the rows before
        // the windows are saved.
        Screens.idleUntil(() -> false, 400);
        Screens.saveAllWindows("sticker-show");
    }

    @Test
    public void withoutAGroupNameItCloses() {
        StickerShowActivity activity = Robolectric.buildActivity(StickerShowActivity.class, show(context, null)).setup().get();
        // isFinishing is already true right after setup, so the screen closes during its own
        // startup when the group name is null.
        assertTrue(activity.isFinishing());
    }
}
