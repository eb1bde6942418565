/*
 * Identifies an API client by its Api, its options and an account name, so it can serve as a map
 * or set key. Instances come only from create. Equality compares all three fields, and the hash
 * over the same fields is computed once at construction.
 */
package ab;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Objects;

public final class ApiKey<O extends Api.ApiOptions> {

    private final Api<O> api;

    private final O apiOptions;

    private final String accountName;

    private final int hash;

    private ApiKey(Api<O> api, O apiOptions, String accountName) {
        this.api = api;
        this.apiOptions = apiOptions;
        this.accountName = accountName;
        // Caching is valid because all three fields are final, and it agrees with equals because
        // both use the same fields.
        hash = Objects.hashCode(this.api, this.apiOptions, this.accountName);
    }

    public static <O extends Api.ApiOptions> ApiKey<O> create(Api<O> api, O apiOptions, String accountName) {
        return new ApiKey<>(api, apiOptions, accountName);
    }


    public final String getApiName() {
        return api.zad();
    }

    @Override
    public final boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (other == this) {
            return true;
        }

        if (!(other instanceof ApiKey)) {
            return false;
        }

        // The type argument is not compared, only the three fields, and Objects.equal accepts
        // nulls in any of them.
        ApiKey<?> o = (ApiKey<?>) other;
        return Objects.equal(this.api, o.api) &&
                Objects.equal(this.apiOptions, o.apiOptions) &&
                Objects.equal(this.accountName, o.accountName);
    }

    @Override
    public final int hashCode() {
        return hash;
    }
}
