package photoeditor.plus.nuts;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.WorkProgressUpdater;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.bumptech.glide.Glide;

import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.image2.CutoutUtils;
import data.viewmodel.DatabaseHolder;

/**
 * The shop screens' test ground: the shop database as an in-memory Room database that answers on
 * the calling thread, a validated network, and a WorkManager that records its work at once (enqueue,
 * RUNNING, progress, end state) but holds each worker's doWork in heldWork, so no download reaches
 * the network; a test plays the worker's part with publishProgress / finish and by writing the row.
 */
public final class ShopTestSupport {
    public static final List<Runnable> heldWork = new ArrayList<>();

    private ShopTestSupport() {}

    /**
     * Fresh shop database, WorkManager and network for one test; also drops the cutout page's
     * cached hot order and Glide, which outlive a test's application.
     */
    public static DatabaseHolder setUp(Context context) {
        Glide.tearDown();
        CutoutUtils.setItems(new ArrayList<>());
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        useHeldWorkManager(context);
        return useInMemoryDatabase(context);
    }

    public static DatabaseHolder useInMemoryDatabase(Context context) {
        DatabaseHolder database = Room.inMemoryDatabaseBuilder(context.getApplicationContext(), DatabaseHolder.class)
                .allowMainThreadQueries()
                .setQueryExecutor(Runnable::run)
                .setTransactionExecutor(Runnable::run)
                .build();
        ReflectionHelpers.setStaticField(DatabaseHolder.class, "instance", database);
        return database;
    }

    public static WorkManagerImpl useHeldWorkManager(Context context) {
        heldWork.clear();
        // The app's start enqueued the catalogue sync on its own WorkManager: it must not fill the
        // test's database once the test's network is up.
        WorkManager.getInstance(context).cancelAllWork();
        Configuration config = new Configuration.Builder()
                .setExecutor(heldWork::add)
                .setTaskExecutor(Runnable::run)
                .build();
        WorkManagerImpl.setDelegate(null);
        WorkManagerImpl impl = new WorkManagerImpl(context.getApplicationContext(), config,
                new WorkManagerTaskExecutor(config.getTaskExecutor()), true);
        WorkManagerImpl.setDelegate(impl);
        return impl;
    }

    /** The work tagged with tag (the download works tag by file name); fails when there is none or several. */
    public static WorkInfo work(Context context, String tag) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosByTag(tag).get();
        if (infos.size() != 1) throw new AssertionError("work tagged " + tag + ": " + infos);
        return infos.get(0);
    }

    /** What a running download worker publishes with setProgressAsync. */
    public static void publishProgress(Context context, String tag, String key, int progress) throws Exception {
        publishProgress(context, tag, new Data.Builder().putInt(key, progress).build());
    }

    public static void publishProgress(Context context, String tag, Data progress) throws Exception {
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(context);
        new WorkProgressUpdater(workManager.getWorkDatabase(), workManager.getWorkTaskExecutor())
                .updateProgress(context, work(context, tag).getId(), progress)
                .get();
    }

    /** The worker's end: its work turns SUCCEEDED or FAILED. */
    public static void finish(Context context, String tag, WorkInfo.State state) throws Exception {
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(context);
        workManager.getWorkDatabase().workSpecDao().setState(state, work(context, tag).getId().toString());
    }

    /** A downloaded file: a solid picture of the given colour under the app's files folder. */
    public static String picture(Context context, String name, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(context.getFilesDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    public static final int[] COLORS = {Color.rgb(0xE5, 0x39, 0x35), Color.rgb(0x1E, 0x88, 0xE5),
            Color.rgb(0x43, 0xA0, 0x47), Color.rgb(0xFB, 0x8C, 0x00), Color.rgb(0x8E, 0x24, 0xAA)};

    /** The row view at position of a laid-out list. */
    public static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) throw new AssertionError("no row " + position + " of " + list.getAdapter().getItemCount());
        return holder.itemView;
    }
}
