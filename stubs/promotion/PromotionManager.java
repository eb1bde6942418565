package promotion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenvaro.promotion.ads.helper.AdsInitCallback;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the promotion library: it reads its list of promoted apps from a resource on the
 * class path (stubs/PhotoAppList.xml) instead of the promotion server, initialises no ad network
 * (ads "succeed" at once, banners stay), shows no promotion dialog on its own, and lets back
 * finish the activity with no exit ad.
 */
public class PromotionManager {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static ArrayList<AppItem> appList;
    private static AppListListener appListListener;

    public static void loadAppList(Activity activity, String path) {
        executor.execute(() -> {
            ArrayList<AppItem> list = readAppList(path);
            mainHandler.post(() -> {
                appList = list;
                notifyListener();
            });
        });
    }

    public static void setAppListListener(Activity activity, AppListListener listener) {
        appListListener = listener;
        notifyListener();
    }

    public static void updateAppList(ArrayList<AppItem> list) {
        appList = list;
    }

    public static void handleBackPressed(Activity activity) {
        activity.finish();
    }

    public static void release(Application application) {
        appListListener = null;
    }

    public static void initAds(Activity activity, AdsInitCallback callback) {
        callback.onSuccess();
    }

    public static void refresh(Activity activity) {
    }

    public static boolean shouldHideBanner(Activity activity) {
        return false;
    }

    public static boolean shouldShowDialog() {
        return false;
    }

    public static void showDialog(Activity activity) {
        ArrayList<AppItem> list = appList != null ? appList : new ArrayList<>();
        String[] names = new String[list.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = list.get(i).getName();
        }
        new AlertDialog.Builder(activity).setItems(names, null).show();
    }

    private static void notifyListener() {
        if (appList != null && appListListener != null) {
            appListListener.onAppListLoaded(appList);
        }
    }

    private static ArrayList<AppItem> readAppList(String path) {
        ArrayList<AppItem> list = new ArrayList<>();
        try (InputStream in = PromotionManager.class.getResourceAsStream(path)) {
            if (in == null) {
                return list;
            }
            NodeList apps = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName("app");
            for (int i = 0; i < apps.getLength(); i++) {
                Element app = (Element) apps.item(i);
                list.add(new AppItem(app.getAttribute("name"), app.getAttribute("package")));
            }
        } catch (Exception e) {
            Log.e("PromotionManager", "cannot read " + path, e);
        }
        return list;
    }
}
