/*
 * Loads a drawable by resource id. It tries AppCompatResources first, so vector resources inflate,
 * applying an optional theme, then falls back to ResourcesCompat with the override theme or the
 * app context's theme. A NoClassDefFoundError from the AppCompat path clears a shared static flag,
 * after which every call goes straight to ResourcesCompat. A Resources.NotFoundException from the
 * first attempt is swallowed and the lookup retried the second way, where a truly missing id
 * throws again.
 */
package media.decode;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

public final class ResourceDrawables {
    /**
     * Volatile, so a clear made on one thread is seen by the others; nothing ever sets it back to
     * true.
     */
    private static volatile boolean vectorSupported = true;

    public static Drawable loadDrawable(Context context, int resId, Resources.Theme theme) {
        return loadDrawableInternal(context, context, resId, theme);
    }

    /**
     * No theme override, so the fallback path uses appContext's own theme.
     */
    public static Drawable loadDrawableFromContext(Context activity, Context app,  int resId) {
        return loadDrawableInternal(activity, app, resId, null);
    }

    private static Drawable loadDrawableInternal(
            Context activityContext,
            Context appContext,
            int resourceId,
            Resources.Theme themeOverride) {
        try {
            if (vectorSupported) {
                return loadVectorDrawable(appContext, resourceId, themeOverride);
            }
        } catch (
                NoClassDefFoundError e) {
            vectorSupported = false;
        }catch (IllegalStateException e) {
            // IllegalStateException is handled separately from the other failures and does not
            // fall through to the ResourcesCompat path.
            return handleIllegalState(activityContext, appContext, resourceId, e);
        } catch (Resources.NotFoundException ignored) {

        }
        Resources.Theme theme = (themeOverride != null) ? themeOverride : appContext.getTheme();
        return loadFromResources(appContext, resourceId, theme);
    }
    private static Drawable handleIllegalState(Context activityContext, Context appContext, int resourceId, IllegalStateException e) {
        // When both contexts share a package, the error is rethrown. Otherwise the drawable is
        // loaded from appContext through ContextCompat, without a theme.
        if (activityContext.getPackageName().equals(appContext.getPackageName())) {
            throw e;
        }
        return ContextCompat.getDrawable(appContext, resourceId);
    }

    private static Drawable loadFromResources(Context context, int resourceId, Resources.Theme theme) {
        Resources resources = context.getResources();
        return ResourcesCompat.getDrawable(resources, resourceId, theme);
    }

    private static Drawable loadVectorDrawable(Context context, int resourceId, Resources.Theme theme) {
        Context themedContext = context;
        if (theme != null) {
            ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, theme);
            // A ContextThemeWrapper accepts an override configuration only before its resources
            // are first used, which holds here because the wrapper was just created.
            themeWrapper.applyOverrideConfiguration(theme.getResources().getConfiguration());
            themedContext = themeWrapper;
        }
        return AppCompatResources.getDrawable(themedContext, resourceId);
    }
}
