package app.bridge;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import imageload.CacheKey;
import imageload.ImageTransform;
import imageload.LoadOption;

/**
 * Overrides each chainable option of RequestOptions only to narrow its return type to
 * AppRequestOptions, so a chain keeps the subclass type. Each cast holds only while the superclass
 * returns this object or a copy of the same runtime class. The class is final, so no other subtype
 * can reach these casts.
 */
public final class AppRequestOptions extends RequestOptions {
    @Override
    public AppRequestOptions b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    public AppRequestOptions c() {
        return (AppRequestOptions) super.c();
    }

    @Override
    public AppRequestOptions d() {
        return (AppRequestOptions) super.d();
    }

    @Override
    public AppRequestOptions clone() {
        // Object.clone keeps the runtime class, so this cast holds.
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions f(Class<?> resourceClass) {
        return (AppRequestOptions) super.f(resourceClass);
    }

    @Override
    public AppRequestOptions g(DiskCacheStrategy strategy) {
        return (AppRequestOptions) super.g(strategy);
    }

    @Override
    public AppRequestOptions h() {
        return (AppRequestOptions) super.h();
    }

    @Override
    public AppRequestOptions j(DownsampleStrategy strategy) {
        return (AppRequestOptions) super.j(strategy);
    }

    @Override
    public AppRequestOptions k(int resourceId) {
        return (AppRequestOptions) super.k(resourceId);
    }

    @Override
    public AppRequestOptions l(Drawable drawable) {
        return (AppRequestOptions) super.l(drawable);
    }

    @Override
    public AppRequestOptions n() {
        return (AppRequestOptions) super.n();
    }

    @Override
    public AppRequestOptions U() {
        return (AppRequestOptions) super.U();
    }

    @Override
    public AppRequestOptions V() {
        return (AppRequestOptions) super.V();
    }

    @Override
    public AppRequestOptions W() {
        return (AppRequestOptions) super.W();
    }

    @Override
    public AppRequestOptions X() {
        return (AppRequestOptions) super.X();
    }

    @Override
    public AppRequestOptions b0(int width, int height) {
        return (AppRequestOptions) super.b0(width, height);
    }

    @Override
    public AppRequestOptions c0(int resourceId) {
        return (AppRequestOptions) super.c0(resourceId);
    }

    @Override
    public AppRequestOptions d0(Drawable drawable) {
        return (AppRequestOptions) super.d0(drawable);
    }

    @Override
    public AppRequestOptions e0(Priority priority) {
        return (AppRequestOptions) super.e0(priority);
    }

    @Override
    public <Y> AppRequestOptions j0(LoadOption<Y> option, Y value) {
        return (AppRequestOptions) super.j0(option, value);
    }

    @Override
    public AppRequestOptions k0(CacheKey key) {
        return (AppRequestOptions) super.k0(key);
    }

    @Override
    public AppRequestOptions l0(float multiplier) {
        return (AppRequestOptions) super.l0(multiplier);
    }

    @Override
    public AppRequestOptions m0(boolean skip) {
        return (AppRequestOptions) super.m0(skip);
    }

    @Override
    public AppRequestOptions p0(ImageTransform<Bitmap> transformation) {
        return (AppRequestOptions) super.p0(transformation);
    }

    @Override
    public AppRequestOptions r0(boolean flag) {
        return (AppRequestOptions) super.r0(flag);
    }

    /**
     * AppRequestManager calls this on a fresh instance to turn plain RequestOptions into
     * AppRequestOptions.
     */
    @Override
    public AppRequestOptions a(BaseRequestOptions<?> options) {
        return (AppRequestOptions) super.a(options);
    }
}
