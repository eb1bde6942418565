package provider;

import android.app.Application;

import module.AppModule;

/**
 * Hands the application its module. The base application calls the module once, when the
 * application is created; this app has no start-up work beyond what HomeApplication does itself.
 */
public class ModuleProvider {
    private static ModuleProvider instance;

    private final AppModule module = new AppModule() {
        @Override
        public void onCreate(Application application) {
        }
    };

    public static synchronized ModuleProvider getInstance() {
        if (instance == null) {
            instance = new ModuleProvider();
        }
        return instance;
    }

    public AppModule provide() {
        return module;
    }
}
