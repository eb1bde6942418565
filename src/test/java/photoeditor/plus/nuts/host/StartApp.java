package photoeditor.plus.nuts.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.util.PermissionHelper;
import com.fenvaro.photos.gallery.FakeMediaStore;
import photoeditor.plus.nuts.Screens;
import photoeditor.plus.nuts.StandInServer;
import photoeditor.plus.nuts.WorkTestSupport;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app with Robolectric as its host, the way Android would (not part of the test suite;
 * surefire excludes host/**): `mvn -Pstart test`. It starts the content server stand-in, connects
 * the network, launches the manifest's launcher activity, lets the splash pass, opens the activity
 * the splash starts, waits for the works the app enqueued, prints what that screen shows and saves
 * target/screens/start.png (and start-splash.png).
 * -Dstart.media=DIR puts the pictures and videos of DIR into MediaStore first (ids 1, 2, ... in
 * the order of their names), with the media permissions granted, as a device's photos would be;
 * -Dstart.activity=CLASS (with -Dstart.data=URI where the screen reads one) opens that screen
 * instead of the launcher, as `am start -n ... -d URI` would; -Dstart.es.NAME=VALUE and
 * -Dstart.ei.NAME=N add a string and an int extra, as `--es` and `--ei`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /** The content server stand-in, up before the app starts (its catalogue sync needs it). */
    @BeforeClass
    public static void contentServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void start() throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        // Robolectric's network starts disconnected: connect it, so that the works the app has
        // enqueued (the catalogue sync) run, as on a device that is online.
        WorkTestSupport.goOnline(ctx, true);
        String media = System.getProperty("start.media");
        if (media != null) addMedia(ctx, new File(media));
        String screen = System.getProperty("start.activity");
        Activity home;
        if (screen != null) {
            Intent intent = new Intent().setClassName(ctx, screen);
            String data = System.getProperty("start.data");
            if (data != null) intent.setData(Uri.parse(data));
            for (String name : System.getProperties().stringPropertyNames()) {
                if (name.startsWith("start.es.")) intent.putExtra(name.substring(9), System.getProperty(name));
                if (name.startsWith("start.ei.")) intent.putExtra(name.substring(9), Integer.parseInt(System.getProperty(name)));
            }
            home = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            // let the screen's delayed work (the gallery's load) run on the main looper's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            System.out.println("=== " + screen + " started under Robolectric (sdk " + android.os.Build.VERSION.SDK_INT + ") ===");
        } else {
            home = launch(ctx);
        }
        WorkQuery pending = WorkQuery.Builder.fromStates(Arrays.asList(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING)).build();
        boolean synced = Screens.idleUntil(() -> pendingWorks(ctx, pending) == 0, 20000);
        Screens.idleUntil(() -> false, Long.getLong("start.settle", 1500L));

        StringBuilder tree = new StringBuilder();
        Screens.dump(home.getWindow().getDecorView(), "  ", tree);
        File png = Screens.saveAllWindows("start");
        System.out.println("catalogue   : " + (synced ? "synced from the content server stand-in" : "sync not finished"));
        System.out.println("activity    : " + home.getClass().getName() + " (resumed=" + !home.isFinishing() + ")");
        System.out.println("screen text : " + String.join(" | ", texts(home)));
        System.out.println("view tree   :\n" + tree);
        System.out.println("screenshot  : " + png.getAbsolutePath());
    }

    /** Launches the manifest's launcher activity, lets its splash pass and opens what it starts. */
    private static Activity launch(Context ctx) throws Exception {
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        if (launch == null) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");

        Activity splash = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
        Screens.idleUntil(() -> false, 300);
        Screens.saveAllWindows("start-splash");
        System.out.println("=== app started under Robolectric (sdk " + android.os.Build.VERSION.SDK_INT + ") ===");
        System.out.println("application : " + ctx.getClass().getName());
        System.out.println("splash      : " + splash.getClass().getName() + " | " + String.join(" | ", texts(splash)));

        // let the splash's delay pass on the main looper's clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) throw new IllegalStateException("the splash started no activity");
        return Robolectric.buildActivity(activityClass(next), next).setup().get();
    }

    /** The files of dir as the device's media: one album named after the folder. */
    private static void addMedia(Context ctx, File dir) {
        FakeMediaStore.install();
        shadowOf((android.app.Application) ctx).grantPermissions(PermissionHelper.getMediaPermissions());
        File[] files = dir.listFiles();
        if (files == null) throw new IllegalArgumentException("start.media: no folder " + dir);
        Arrays.sort(files);
        long id = 0;
        for (File file : files) {
            String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase();
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (mime == null || !(mime.startsWith("image/") || mime.startsWith("video/"))) continue;
            BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), size);
            FakeMediaStore.addFile(file, ++id, dir.getName().hashCode(), dir.getName(), mime, size.outWidth, size.outHeight);
            System.out.println("media       : content://media/external/" + (mime.startsWith("video/") ? "video" : "images")
                    + "/media/" + id + " " + file.getName());
        }
    }

    private static int pendingWorks(Context ctx, WorkQuery query) {
        try {
            return WorkManager.getInstance(ctx).getWorkInfos(query).get().size();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    private static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collectTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collectTexts(g.getChildAt(i), out);
        }
    }
}
