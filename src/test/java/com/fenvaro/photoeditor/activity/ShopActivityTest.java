/*
 * Opens the sticker shop activity over three stored sticker groups, with both theme preferences
 * written first. The tests check the background colour, the theme and follow flag the shop records
 * in ShopPrefs, and the extras sent when a group is tapped. Screens.idleUntil serves both as a
 * bounded wait for a condition and, given a condition that is never true, as a plain wait.
 */
package com.fenvaro.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static photoeditor.plus.nuts.ShopTestSupport.COLORS;
import static photoeditor.plus.nuts.ShopTestSupport.picture;
import static photoeditor.plus.nuts.ShopTestSupport.row;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.fenvaro.lib.photos.stickershop.activity.StickerShowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import data.viewmodel.DataDao;
import entity.StickerGroup;
import k6.ShopPrefs;
import photoeditor.plus.nuts.R;
import photoeditor.plus.nuts.Screens;
import photoeditor.plus.nuts.ShopTestSupport;

/**
 * The sticker shop screen in the theme the settings chose: it lists the sticker groups, and a tap
 * opens the group's stickers with the same background type.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopActivityTest {
    private Context context;
    private DataDao dao;
    /**
     * Kept in a field so tearDown can destroy whichever activity the test opened.
     */
    private ActivityController<ShopActivity> controller;

    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        dao = ShopTestSupport.setUp(context).getDao();
        // Adds groups 1 to 3, named Group1 to Group3, each with download state 2 and a picture in
        // COLORS[i], one insert per group.
        for (int i = 1; i <= 3; i++) {
            StickerGroup group = new StickerGroup(i, "sticker", "Group" + i);
            group.setGroupName("Group" + i);
            group.setDownloadState(2);
            group.setLocalPath(picture(context, "group" + i, COLORS[i]));
            dao.insertTags(Arrays.asList(group));
        }
    }

    @After
    public void tearDown() {
        // The controller is null when a test fails before open() runs.
        if (controller != null) controller.pause().stop().destroy();
    }

    private ShopActivity open(boolean followTheme, String editorStyle) {
        // Both keys are written with commit() before the activity is built, so the shop sees them
        // when it is created.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("follow_theme", followTheme).putString("key_editor_style", editorStyle).commit();
        controller = Robolectric.buildActivity(ShopActivity.class).setup();
        Screens.idleUntil(() -> false, 300);
        return controller.get();
    }

    private static RecyclerView groups(ShopActivity shop) {
        RecyclerView list = shop.findViewById(R.id.shop_cover_list);
        // Waits, up to a limit of 3000, until the adapter holds all three groups and at least one
        // row is laid out; if that does not happen in time, the assertion fails.
        assertTrue(Screens.idleUntil(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() > 0, 3000));
        return list;
    }

    @Test
    public void theDarkEditorStyleGivesADarkShopWhoseGroupsOpenDark() throws Exception {
        ShopActivity shop = open(false, "default");
        RecyclerView list = groups(shop);
        assertEquals(Color.BLACK, ((ColorDrawable) shop.findViewById(R.id.shop_layout).getBackground()).getColor());
        assertEquals("default", ShopPrefs.getTheme());
        // The dark choice is recorded as theme "default" with follow off.
        assertFalse(ShopPrefs.isFollowSystem());
        Screens.idleUntil(() -> false, 400);
        Screens.saveAllWindows("shop-dark");

        // Row 2 is the third group, so the intent must carry "Group3"; background type 1 matches
        // the dark shop, and the fallback of -1 makes a missing extra fail.
        row(list, 2).performClick();
        Intent show = shadowOf(shop).getNextStartedActivity();
        assertEquals(StickerShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("Group3", show.getStringExtra("key-group-name"));
        assertEquals(1, show.getIntExtra("key-background-type", -1));
    }

    @Test
    public void followingTheSystemByDayGivesAWhiteShop() throws Exception {
        // Follow is on and the qualifiers are not night, so the saved "default" style is
        // overridden and the shop records "white".
        ShopActivity shop = open(true, "default");
        RecyclerView list = groups(shop);
        assertEquals(Color.WHITE, ((ColorDrawable) shop.findViewById(R.id.shop_layout).getBackground()).getColor());
        assertEquals("white", ShopPrefs.getTheme());
        assertTrue(ShopPrefs.isFollowSystem());
        Screens.idleUntil(() -> false, 400);
        Screens.saveAllWindows("shop-white");

        row(list, 0).performClick();
        Intent show = shadowOf(shop).getNextStartedActivity();
        // A white shop sends background type 0.
        assertEquals(0, show.getIntExtra("key-background-type", -1));

        // The back icon finishes the shop.
        shop.findViewById(R.id.iv_shop_back).performClick();
        assertTrue(shop.isFinishing());
    }
}
