package net.fenvaro.android.xmlparser.application;

import android.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import module.AppModule;

/**
 * STAND-IN for the base application of the maker's shared app library
 * (net.fenvaro.android.xmlparser), which can't be had here: it keeps the running application for code that has no
 * context at hand, and the app's modules, which the subclass names in getDefaultModules().
 */
public abstract class AbstractApplication extends Application {
    private static AbstractApplication application;

    private final List<AppModule> modules = new ArrayList<>();

    public static Application getApplication() {
        return application;
    }

    public abstract String getAppName();

    public abstract String getAppSuffix();

    public abstract boolean isLogEnabled();

    public abstract int getDefaultThemeId();

    public abstract List<AppModule> getDefaultModules();

    public List<AppModule> getModules() {
        return Collections.unmodifiableList(modules);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        modules.addAll(getDefaultModules());
        for (AppModule module : modules) {
            module.onCreate(this);
        }
    }
}
