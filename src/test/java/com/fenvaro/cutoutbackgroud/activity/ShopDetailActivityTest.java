/*
 * Opens ShopDetailActivity on a seeded stencil or background row and follows one download through
 * the UI. setUp installs an ApplyHandler provider that records every launch and handled result
 * into calls, and tearDown clears the provider before destroying the activity. A download click
 * enqueues work, and the tests drive that work by hand through ShopTestSupport: they find it by
 * file name, publish progress under a key and finish it with a chosen state. The open helper
 * always passes request code 1, which is the code the recorded launch carries.
 */
package com.fenvaro.cutoutbackgroud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.fenvaro.lib.photos.download.remote.DownLoadMultipleFileWork;
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import data.viewmodel.DataDao;
import entity.ImageItem2;
import entity.VideoItem2;
import photoeditor.plus.nuts.R;
import photoeditor.plus.nuts.Screens;
import photoeditor.plus.nuts.ShopTestSupport;
import shop.ApplyHandler;
import shop.ApplyHandlers;

/**
 * The cutout background / stencil detail screen, opened with the extras the home shop's cutout page
 * sends: it shows the item's row, downloads it with the worker's progress, and applies it through
 * the registered ApplyHandler.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopDetailActivityTest {
    private Context context;
    private DataDao dao;
    private ActivityController<ShopDetailActivity> controller;
    /**
     * Records handler calls in order: "launch <code>" for each launch, then the item name for each
     * handleResult. An empty list means nothing was applied.
     */
    private final List<Object> calls = new ArrayList<>();

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        dao = ShopTestSupport.setUp(context).getDao();
        // Each call to the provider builds a new handler, but every handler writes to this test's
        // single calls list.
        ApplyHandlers.setProvider(() -> new ApplyHandler() {
            @Override
            public void launch(Activity activity, int requestCode) {
                calls.add("launch " + requestCode);
            }

            @Override
            public void handleResult(Activity activity, VideoItem2 multipleFile, ImageItem2 singleFile, Intent data,
                                     FragmentManager fragmentManager, boolean immediatelyBackground, boolean fromResult) {
                // Records the stencil's name when a multiple-file item is passed, otherwise the
                // background's name.
                calls.add(multipleFile != null ? multipleFile.getName() : singleFile.getName());
            }
        });
    }

    @After
    public void tearDown() {
        // Cleared so that no handler from this test remains registered after it.
        ApplyHandlers.setProvider(null);
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * backgroundType 1 opens a background and 0 a stencil, matching the row type each test
     * inserts. The request code 1 set here is the code that later appears in "launch 1".
     */
    private ShopDetailActivity open(String fileName, int backgroundType) {
        Intent intent = new Intent(context, ShopDetailActivity.class);
        intent.putExtra("shopDetailRequestCode", 1);
        intent.putExtra("shopDetailFileName", fileName);
        intent.putExtra("key_background_type", backgroundType);
        intent.putExtra("key_shop_style_type", "default");
        controller = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup();
        // The condition never holds, so this only lets the new screen settle for 300 ms.
        Screens.idleUntil(() -> false, 300);
        return controller.get();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * During a download the apply view also serves as the percentage label, so progress is read
     * from its text.
     */
    private static String progress(Activity activity) {
        return ((TextView) activity.findViewById(R.id.iv_shop_detail_apply)).getText().toString();
    }

    @Test
    public void backgroundDownloadShowsProgressAndAppliesWhenTheWorkSucceeds() throws Exception {
        ImageItem2 background = new ImageItem2(1, "cutout_background", "cute1");
        background.setGroupName("Cute");
        background.setPreviewPath("cute1_preview.jpg");
        // With needDownload set to 1, the screen opens showing the download button and hiding the
        // use button.
        background.setNeedDownload(1);
        dao.insertProject(background);
        ShopDetailActivity activity = open("cute1", 1);
        assertEquals(View.VISIBLE, visibility(activity, R.id.bg_detail_download));
        assertEquals(View.GONE, visibility(activity, R.id.bg_detail_use));
        Screens.idleUntil(() -> false, 300);
        Screens.saveAllWindows("shop-detail-cutout");

        activity.findViewById(R.id.bg_detail_download).performClick();
        // The click enqueued work under the file name, tagged with the single-file worker class.
        // The label reads 0% before any progress is published.
        WorkInfo work = ShopTestSupport.work(context, "cute1");
        assertTrue(work.getTags().contains(DownLoadSingleFileWork.class.getName()));
        assertEquals("0%", progress(activity));
        // Single-file progress is published under this key. The label follows it to 42% while the
        // download button is hidden.
        ShopTestSupport.publishProgress(context, "cute1", "key-download-progress", 42);
        Screens.idleUntil(() -> "42%".equals(progress(activity)), 1000);
        assertEquals("42%", progress(activity));
        assertEquals(View.GONE, visibility(activity, R.id.bg_detail_download));
        Screens.saveAllWindows("shop-detail-cutout-downloading");

        // On success the screen launches the handler with request code 1 and shows the use button.
        // No result has arrived yet, so calls holds only the launch.
        ShopTestSupport.finish(context, "cute1", WorkInfo.State.SUCCEEDED);
        Screens.idleUntil(() -> !calls.isEmpty(), 1000);
        assertEquals(Arrays.asList("launch 1"), calls);
        assertEquals(View.VISIBLE, visibility(activity, R.id.bg_detail_use));

        // The photo picked for request 1 goes on with the shown background.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent());
        // Entry 1 is the handleResult call, named after the background shown.
        assertEquals("cute1", calls.get(1));
    }

    @Test
    public void stencilDownloadFollowsTheMultipleFileProgressAndOffersItAgainAfterAFailure() throws Exception {
        VideoItem2 stencil = new VideoItem2(1, "cutout_stencil", "neon1");
        stencil.setGroupName("Neon");
        stencil.setNeedDownload(1);
        dao.insertPlaylists(Arrays.asList(stencil));
        ShopDetailActivity activity = open("neon1", 0);

        activity.findViewById(R.id.bg_detail_download).performClick();
        // A stencil is downloaded by the multiple-file worker, and its label follows the
        // multiple-file progress key.
        assertTrue(ShopTestSupport.work(context, "neon1").getTags().contains(DownLoadMultipleFileWork.class.getName()));
        ShopTestSupport.publishProgress(context, "neon1", "key-download-multiple-progress", 30);
        Screens.idleUntil(() -> "30%".equals(progress(activity)), 1000);
        assertEquals("30%", progress(activity));

        // The worker's failure: its work fails and it resets the row.
        ShopTestSupport.finish(context, "neon1", WorkInfo.State.FAILED);
        // The row is written back unchanged, as the worker's reset would write it, before the
        // screen is checked.
        dao.updatePlaylist(dao.getPlaylistByName("neon1"));
        Screens.idleUntil(() -> visibility(activity, R.id.bg_detail_download) == View.VISIBLE, 1000);
        // The comparison is exact, including the trailing space in the toast text.
        assertEquals("Download failed ", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibility(activity, R.id.iv_shop_detail_apply));
        assertEquals(View.VISIBLE, visibility(activity, R.id.bg_detail_download));
        // A failed download never reaches the handler.
        assertTrue(calls.isEmpty());
    }

    @Test
    public void tappingDownloadForAFileNotInTheDatabaseDoesNothing() throws Exception {
        // No row named missing1 was inserted.
        ShopDetailActivity activity = open("missing1", 1);

        // The user taps download on a detail whose item is not in the database.
        activity.findViewById(R.id.bg_detail_download).performClick();
        Screens.idleUntil(() -> false, 300);
        // No work is enqueued under that file name, nothing is applied, and the screen stays open.
        assertTrue(WorkManager.getInstance(context).getWorkInfosByTag("missing1").get().isEmpty());
        assertTrue(calls.isEmpty());
        assertFalse(activity.isFinishing());
    }
}
