/*
 * Builds an AppRequestManager directly with a stub lifecycle and checks that Glide's fluent API
 * keeps the app's subclasses. Drawable and bitmap request chains, including apply and clone, must
 * end as exactly AppRequestBuilder. Default options passed in as plain RequestOptions must be
 * stored as AppRequestOptions.
 */
package app.bridge;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.test.core.app.ApplicationProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.request.RequestOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/**
 * The typed request API: every builder an AppRequestManager makes is an AppRequestBuilder and
 * stays one through a chain of options, and its default options are AppRequestOptions.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRequestManagerTest {

    @Test
    public void chainsStayTypedAndDefaultOptionsBecomeAppOptions() {
        Context context = ApplicationProvider.getApplicationContext();
        // The lifecycle starts each listener as soon as it is added, so the manager acts as if its
        // screen had already started; removing a listener does nothing.
        Lifecycle lifecycle = new Lifecycle() {
            @Override
            public void addListener(LifecycleListener listener) {
                listener.onStart();
            }

            @Override
            public void removeListener(LifecycleListener listener) {
            }
        };
        // Collections::emptySet serves as a request manager tree node with no descendants.
        AppRequestManager manager = new AppRequestManager(Glide.get(context), lifecycle,
                Collections::emptySet, context);

        AppRequestBuilder<Drawable> drawable = manager.load("file:///android_asset/sample_1.webp")
                .centerCrop().placeholder(android.R.color.darker_gray).override(64, 64).useAnimationPool(true);
        AppRequestBuilder<Bitmap> bitmap = manager.asBitmap().load(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
                .apply(new AppRequestOptions().fitCenter().skipMemoryCache(true)).clone();
        // The exact class is compared rather than using instanceof, so a chain step that returned
        // a plain RequestBuilder or another subclass would fail.
        assertTrue(drawable.getClass() == AppRequestBuilder.class);
        assertTrue(bitmap.getClass() == AppRequestBuilder.class);

        manager.setDefaultRequestOptions(new RequestOptions().circleCrop());
        // The stored options are read by reflection from the private requestOptions field.
        Object stored = ReflectionHelpers.getField(manager, "requestOptions");
        assertTrue(stored instanceof AppRequestOptions);
    }
}
