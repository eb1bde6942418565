package ab;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ApiExceptionUtil;

public class StatusExceptionMapper implements com.google.android.gms.common.api.internal.StatusExceptionMapper {

    /**
     * 将 {@link Status} 映射为异常
     *
     * @param status 状态码
     * @return 对应的异常
     */
    @Override
    public final Exception getException(Status status) {
        return ApiExceptionUtil.fromStatus(status);
    }
}
