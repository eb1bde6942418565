package provider;

import android.app.Application;

import app.bridge.AiCutoutLibraryLauncher;
import app.bridge.EditorBridge;
import app.bridge.PhotoEditorLauncher;
import i6.ResultHandlerRegistry;
import module.AppModule;
import proxy.EditorProxyProvider;
import shop.ApplyHandlers;

/**
 * Hands the application its module. The base application calls the module once, when the
 * application is created; it registers the app's bridges: the photo editor's PhotoEditorLauncher
 * as the shop's (and the editor's) ResultHandler, AiCutoutLibraryLauncher as the ApplyHandler
 * that takes a downloaded cutout background on to the cutout screen, and EditorBridge, the
 * editor's hooks into the app, as the gallery's proxy.
 */
public class ModuleProvider {
    private static ModuleProvider instance;

    private final AppModule module = new AppModule() {
        @Override
        public void onCreate(Application application) {
            PhotoEditorLauncher editorLauncher = new PhotoEditorLauncher();
            editorLauncher.onAttach(application);
            ResultHandlerRegistry.setProvider(() -> editorLauncher);
            AiCutoutLibraryLauncher cutoutLauncher = new AiCutoutLibraryLauncher();
            ApplyHandlers.setProvider(() -> cutoutLauncher);
            EditorProxyProvider.INSTANCE.setProxy(new EditorBridge());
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
