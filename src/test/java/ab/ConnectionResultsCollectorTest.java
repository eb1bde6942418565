/*
 * Checks under Robolectric how ConnectionResultsCollector completes its task as per-API results
 * arrive. Two helpers build real ApiKey values for named fake APIs and reach the collector's
 * private completion source by reflection, so the test reads the same Task the collector finishes.
 * The single test feeds a fresh collector one success and one failure, then feeds another
 * collector two successes. Between the two results of the first collector it checks that the task
 * is still pending.
 */
package ab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.AvailabilityException;
import com.google.android.gms.common.api.HasApiKey;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;

/**
 * The collector waits for a result from each API it was made for: the task ends only after the
 * last one, with the messages when all connected and with an AvailabilityException otherwise.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionResultsCollectorTest {
    /**
     * Builds a real Api from an empty client builder and a new client key, then wraps its shared
     * ApiKey in a lambda; the size check of 2 below relies on two calls giving two distinct keys.
     */
    private static HasApiKey<Api.ApiOptions.NoOptions> api(String name) {
        Api<Api.ApiOptions.NoOptions> api = new Api<>(name,
                new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
                }, new Api.ClientKey<>());
        ApiKey<Api.ApiOptions.NoOptions> key = ApiKey.getSharedApiKey(api, null, null);
        return () -> key;
    }

    /**
     * Reads the private completionSource field by reflection, so renaming that field in the
     * collector breaks every assertion here.
     */
    private static Task<Map<ApiKey<?>, String>> task(ConnectionResultsCollector collector) {
        TaskCompletionSource<Map<ApiKey<?>, String>> source = ReflectionHelpers.getField(collector, "completionSource");
        return source.getTask();
    }

    @Test
    public void theTaskEndsWithTheLastResultAndFailsWhenOneApiFailed() {
        HasApiKey<?> maps = api("maps");
        HasApiKey<?> drive = api("drive");
        ConnectionResultsCollector collector = new ConnectionResultsCollector(Arrays.asList(maps, drive));
        assertEquals(2, collector.getConnections().size());

        // After one of the two results the task must still be pending; the second result, a
        // SERVICE_MISSING failure, completes it.
        collector.recordResult(maps.getApiKey(), ConnectionResult.RESULT_SUCCESS, "ok");
        assertFalse(task(collector).isComplete());
        ConnectionResult failed = new ConnectionResult(ConnectionResult.SERVICE_MISSING);
        collector.recordResult(drive.getApiKey(), failed, null);
        assertTrue(task(collector).isComplete());
        // The failure's exception maps each API back to the very ConnectionResult object that was
        // recorded for it, hence assertSame rather than assertEquals.
        AvailabilityException error = (AvailabilityException) task(collector).getException();
        assertSame(failed, error.getConnectionResult(drive));

        // A second collector over the same keys covers the success path: its result map holds each
        // API's message, here "ok" for maps.
        ConnectionResultsCollector allConnected = new ConnectionResultsCollector(Arrays.asList(maps, drive));
        allConnected.recordResult(maps.getApiKey(), ConnectionResult.RESULT_SUCCESS, "ok");
        allConnected.recordResult(drive.getApiKey(), ConnectionResult.RESULT_SUCCESS, null);
        assertEquals("ok", task(allConnected).getResult().get(maps.getApiKey()));
    }
}
