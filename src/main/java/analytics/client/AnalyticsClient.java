package analytics.client;

/**
 * The analytics client that ClientHolder hands out; NoOpClient is the one it starts with.
 */
public interface AnalyticsClient {
}
