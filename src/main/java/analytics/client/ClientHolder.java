/*
 * Holds the process-wide analytics client, which starts as a no-op implementation and is volatile
 * so other threads see updates.
 */
package analytics.client;

public final class ClientHolder {
    private static final AnalyticsClient NO_OP_CLIENT;
    private static volatile AnalyticsClient client;

    static {
        client = new NoOpClient();
        NO_OP_CLIENT = client;
    }

    public static AnalyticsClient getClient() {
        return client;
    }
}
