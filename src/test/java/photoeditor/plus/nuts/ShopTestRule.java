package photoeditor.plus.nuts;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkInfo;

import data.viewmodel.DataDao;
import data.viewmodel.DatabaseHolder;
import startup.StartupTask;

import static org.junit.Assert.assertEquals;

import org.junit.rules.ExternalResource;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * For tests of the shop's downloads and sync: the content server stand-in running, the network
 * connected, a fresh WorkManager, and the shop database emptied; the app's WorkManager is handed
 * back after the test.
 */
public class ShopTestRule extends ExternalResource {
    private Context context;
    private DataDao dao;

    @Override
    protected void before() throws Throwable {
        StandInServer.start();
        context = ApplicationProvider.getApplicationContext();
        WorkTestSupport.goOnline(context, false);
        WorkTestSupport.freshWorkManager(context);
        dao = onWorker(() -> {
            DatabaseHolder.getInstance(context).clearAllTables();
            return DatabaseHolder.getInstance(context).getDao();
        });
    }

    @Override
    protected void after() {
        WorkTestSupport.reset();
    }

    public Context context() {
        return context;
    }

    public DataDao dao() {
        return dao;
    }

    /**
     * The app's start-up catalogue sync from the stand-in, waited for; each config's work succeeds.
     */
    public void sync() throws Exception {
        StartupTask.create(context, false).start();
        for (String config : new String[]{"shop", "cutout_background", "font"}) {
            List<WorkInfo> works = WorkTestSupport.awaitUnique(context, "https://storage-intl.example/photolib/config/" + config + ".json", 20000);
            assertEquals(1, works.size());
            assertEquals(WorkInfo.State.SUCCEEDED, works.get(0).getState());
        }
    }

    /**
     * Runs call off the main thread, where the shop database allows queries.
     */
    public static <T> T onWorker(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }
}
