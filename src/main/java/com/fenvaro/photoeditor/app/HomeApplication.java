/*
 * Application subclass that prepares process-wide state at launch. attachBaseContext, which
 * Android calls before onCreate, installs the crash handler and makes sure a mediapipe_asset_cache
 * folder exists under the cache directory. onCreate then hands the application to EditorConfig,
 * starts a StartupTask, initializes the Translator and sets the gallery mode. The other overrides
 * give AbstractApplication constant values and a one-module list, and WorkManager gets a default
 * configuration through Configuration.Provider.
 */
package com.fenvaro.photoeditor.app;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.work.Configuration;

import translate.Translator;

import startup.StartupTask;

import com.fenvaro.lib.photos.editor.EditorConfig;

import crash.CrashHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

import module.AppModule;

import provider.ModuleProvider;

public class HomeApplication extends AbstractApplication implements Configuration.Provider {

    private String logTag = "HomeApplication";

    /**
     * The exists check skips work when the folder is already there, and mkdirs also creates any
     * missing parent folders.
     */
    private void ensureMediapipeCacheDir(Context base) {
        File cacheRoot = new File(base.getCacheDir().getPath() + File.separator + "mediapipe_asset_cache");
        if (!cacheRoot.exists()) {
            cacheRoot.mkdirs();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This runs before onCreate, so the crash handler is installed before anything that
        // onCreate starts.
        CrashHandler.install(base);
        ensureMediapipeCacheDir(base);
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    @Override
    public String getAppName() {
        return "PhotoEditor3";
    }

    @Override
    public String getAppSuffix() {
        return "";
    }

    @Override
    public boolean isLogEnabled() {
        return false;
    }

    @Override
    public int getDefaultThemeId() {
        return 0;
    }

    @Override
    public List<AppModule> getDefaultModules() {
        List<AppModule> modules = new ArrayList<>();
        // Each call builds a new list that holds only the provider's module.
        modules.add(ModuleProvider.getInstance().provide());
        return modules;
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onCreate() {
        super.onCreate();
        EditorConfig.setContext(this);
        StartupTask.create(this, Boolean.FALSE).start();
        Translator.getInstance(this, Boolean.FALSE).init();
        com.fenvaro.photos.gallery.GalleryConfig.setMode(3);
    }
}
