package startup;

import android.content.Context;

import com.fenvaro.cutoutbackgroud.download.CutoutBackgroundConfigParserWorker;
import com.fenvaro.cutoutbackgroud.download.FontConfigParserWorker;
import com.fenvaro.lib.photos.download.remote.DownLoadConfigFileWorker;
import com.fenvaro.lib.photos.download.remote.ShopConfigParserWorker;

import config.DownloadPaths;

/**
 * The work the app starts once at process start: the catalogue sync, which fetches the shop's
 * remote configs (CDN first, then the origin storage) and fills the shop database from them.
 */
public class StartupTask {
    private final Context context;
    private final boolean debug;

    private StartupTask(Context context, boolean debug) {
        this.context = context.getApplicationContext();
        this.debug = debug;
    }

    public static StartupTask create(Context context, Boolean debug) {
        return new StartupTask(context, Boolean.TRUE.equals(debug));
    }

    public void start() {
        enqueueConfig("config/shop.json", "shop", ShopConfigParserWorker.class);
        enqueueConfig("config/cutout_background.json", "cutout_background", CutoutBackgroundConfigParserWorker.class);
        enqueueConfig("config/font.json", "font", FontConfigParserWorker.class);
    }

    private void enqueueConfig(String path, String type, Class<? extends DownLoadConfigFileWorker> parser) {
        DownLoadConfigFileWorker.enqueueDownload(context, DownloadPaths.getBaseUrl() + path,
                DownloadPaths.getBasePath() + path, type, parser);
    }
}
