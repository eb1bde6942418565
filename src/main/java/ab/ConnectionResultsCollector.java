package ab;

import androidx.collection.ArrayMap;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.AvailabilityException;
import com.google.android.gms.common.api.HasApiKey;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Map;
import java.util.Set;

/**
 * 记录 API 客户端连接与服务的结果
 */

public final class ConnectionResultsCollector {

    /** 由 API 库的连接结果组成的映射 */
    private ArrayMap<ApiKey<?>, ConnectionResult> connectionResults;

    /** 由 API 库的错误信息组成的映射 */
    private ArrayMap<ApiKey<?>, String> errorMessages;

    /** 设置 API 库连接结果的结果类 */
    private TaskCompletionSource<Map<ApiKey<?>, String>> completionSource;

    /** 尚未返回结果的 API 连接数 */
    private int pendingCount;

    /** 存在未成功连接的结果，标志位 */
    private boolean hasError;

    /**
     * 为每个 API 客户端留一条记录，等待它们全部返回结果
     */
    public ConnectionResultsCollector(Iterable<? extends HasApiKey<?>> apis) {
        connectionResults = new ArrayMap<>();
        errorMessages = new ArrayMap<>();
        completionSource = new TaskCompletionSource<>();
        for (HasApiKey<?> api : apis) {
            connectionResults.put(api.getApiKey(), null);
        }
        pendingCount = connectionResults.keySet().size();
    }

    /**
     * 获取已记录结果的 API 客户端
     *
     * @return 已记录结果的 API 客户端的 {@link ApiKey} 集合
     */
    public final Set<ApiKey<?>> getConnections() {
        return connectionResults.keySet();
    }

    /**
     * 记录单个 API 客户端的底层连接结果
     */
    public final void recordResult(ApiKey<?> api, ConnectionResult result, String message) {
        // 记录结果
        connectionResults.put(api, result);
        errorMessages.put(api, message);

        // 减去等待的 API 客户端数量
        pendingCount--;

        // 记录未成功的连接
        if (!result.isSuccess()) {
            hasError = true;
        }

        // 检查是否所有 API 客户端已经有了结果
        if (pendingCount == 0) {
            if (hasError) {
                // 存在失败，设置异常信息
                AvailabilityException exception = new AvailabilityException(connectionResults);
                completionSource.setException(exception);
            } else {
                // 全部成功，设置结果
                completionSource.setResult(errorMessages);
            }
        }
    }
}
