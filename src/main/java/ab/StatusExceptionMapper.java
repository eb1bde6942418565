package ab;

import com.google.android.gms.common.api.Status;

public class StatusExceptionMapper implements ExceptionMapper {

    /**
     * 将 {@link Status} 映射为异常
     *
     * @param status 状态码
     * @return 对应的异常
     */
    @Override
    public final Exception toException(Status status) {
        return cb.a_2.a(status);
    }
}
