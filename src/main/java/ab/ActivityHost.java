/*
 * Wraps an Activity, which must be non-null, as an untyped host and offers type checks plus casts
 * to Activity or FragmentActivity.
 */
package ab;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.internal.Preconditions;

public class ActivityHost {

    // Activity 或 FragmentActivity 实例
    private final Object host;

    public ActivityHost(Activity activity) {
        Preconditions.checkNotNull(activity, "Activity must not be null");
        host = activity;
    }

    /**
     * Casts without checking, so a plain Activity host throws ClassCastException; call
     * isFragmentActivity first.
     */
    public final FragmentActivity getFragmentActivity() {
        return (FragmentActivity) host;
    }

    public final boolean isActivity() {
        return host instanceof Activity;
    }

    public final boolean isFragmentActivity() {
        return host instanceof FragmentActivity;
    }

    public final Activity getActivity() {
        return (Activity) host;
    }
}
