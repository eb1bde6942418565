/*
 * Creates threads through the default executor factory and gives every thread the same fixed name,
 * so they can be picked out in thread dumps.
 */
package analytics.client;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

final class ScionThreadFactory implements ThreadFactory {
    private final ThreadFactory delegate;

    ScionThreadFactory(FrontendApi frontendApi) {
        this.delegate = Executors.defaultThreadFactory();
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread newThread = this.delegate.newThread(runnable);
        newThread.setName("ScionFrontendApi");
        return newThread;
    }
}
