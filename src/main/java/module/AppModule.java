package module;

import android.app.Application;

/**
 * A part of the app that the application sets up when it is created.
 */
public interface AppModule {
    void onCreate(Application application);
}
