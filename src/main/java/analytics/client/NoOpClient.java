/*
 * An AnalyticsClient with no behaviour of its own, used as ClientHolder's default.
 */
package analytics.client;

final class NoOpClient implements AnalyticsClient {
    NoOpClient() {
    }
}
