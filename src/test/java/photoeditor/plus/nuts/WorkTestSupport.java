package photoeditor.plus.nuts;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * WorkManager under Robolectric, for tests and the start host. Robolectric's default network is
 * not connected, so works with a network constraint never start: {@link #goOnline} connects it.
 * {@link #freshWorkManager} gives each test its own WorkManager (in-memory database) on the app's
 * configuration, whose executors are real threads as on a device (the works use the shop
 * database, which refuses the main thread), and records the progress every work publishes;
 * {@link #await} runs the main looper until a work has finished.
 */
public final class WorkTestSupport {
    private static final Map<UUID, List<Data>> progress = new ConcurrentHashMap<>();

    private WorkTestSupport() {
    }

    /**
     * A connected, validated Wi-Fi network; when notify is set, the network callbacks registered
     * so far (the app's WorkManager's among them) are told, as when a device comes online.
     */
    public static void goOnline(Context context, boolean notify) {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Network network = connectivity.getActiveNetwork();
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities);
        if (notify) {
            for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
                callback.onAvailable(network);
                callback.onCapabilitiesChanged(network, capabilities);
            }
        }
    }

    /**
     * Makes a new WorkManager the one WorkManager.getInstance returns; {@link #reset} after the
     * test hands back the app's own.
     */
    public static WorkManager freshWorkManager(Context context) {
        Context app = context.getApplicationContext();
        Configuration appConfig = ((Configuration.Provider) app).getWorkManagerConfiguration();
        Configuration config = new Configuration.Builder()
                .setExecutor(appConfig.getExecutor())
                .setTaskExecutor(appConfig.getTaskExecutor())
                .setWorkerFactory(new ProgressRecorder())
                .build();
        WorkManagerImpl.setDelegate(null);
        WorkManagerImpl impl = new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(config.getTaskExecutor()), true);
        WorkManagerImpl.setDelegate(impl);
        return impl;
    }

    public static void reset() {
        WorkManagerImpl.setDelegate(null);
    }

    /**
     * The progress the work published, in order (works of the fresh WorkManager only).
     */
    public static List<Data> progressOf(UUID id) {
        List<Data> list = progress.get(id);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /**
     * The work's final info, running the main looper meanwhile; fails after timeoutMs.
     */
    public static WorkInfo await(Context context, UUID id, long timeoutMs) throws Exception {
        WorkManager workManager = WorkManager.getInstance(context);
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            WorkInfo info = workManager.getWorkInfoById(id).get();
            if (info != null && info.getState().isFinished()) {
                return info;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("work " + id + " did not finish in " + timeoutMs + " ms");
    }

    /**
     * The final infos of the works under a unique name, as {@link #await(Context, UUID, long)}.
     */
    public static List<WorkInfo> awaitUnique(Context context, String name, long timeoutMs) throws Exception {
        List<WorkInfo> finished = new ArrayList<>();
        for (WorkInfo info : WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get()) {
            finished.add(await(context, info.getId(), timeoutMs));
        }
        return finished;
    }

    /**
     * Creates workers as WorkManager does, with a progress updater that also records.
     */
    private static final class ProgressRecorder extends WorkerFactory {
        @Override
        public ListenableWorker createWorker(Context context, String className, WorkerParameters params) {
            WorkerParameters recording = new WorkerParameters(params.getId(), params.getInputData(), params.getTags(),
                    params.getRuntimeExtras(), params.getRunAttemptCount(), params.getGeneration(),
                    params.getBackgroundExecutor(), params.getTaskExecutor(), params.getWorkerFactory(),
                    (ctx, id, data) -> {
                        progress.computeIfAbsent(id, key -> new CopyOnWriteArrayList<>()).add(data);
                        return params.getProgressUpdater().updateProgress(ctx, id, data);
                    },
                    params.getForegroundUpdater());
            try {
                return Class.forName(className).asSubclass(ListenableWorker.class)
                        .getConstructor(Context.class, WorkerParameters.class).newInstance(context, recording);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
