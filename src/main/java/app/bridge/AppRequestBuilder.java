package app.bridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import imageload.CacheKey;
import imageload.ImageTransform;
import imageload.LoadOption;

/**
 * Builder counterpart of AppRequestOptions. Every override only narrows the return type to
 * AppRequestBuilder, so a typed chain started from AppRequestManager stays typed. The raw casts
 * compile with an unchecked warning. They hold only while the superclass returns this builder or a
 * copy of the same runtime class.
 */
public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {
    /**
     * Package-private, so only classes in app.bridge can create one. AppRequestManager.c is where
     * that happens.
     */
    AppRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public AppRequestBuilder<TranscodeType> s0(RequestListener<TranscodeType> listener) {
        return (AppRequestBuilder) super.s0(listener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(BaseRequestOptions<?> options) {
        return (AppRequestBuilder) super.a(options);
    }

    @Override
    public AppRequestBuilder<TranscodeType> c() {
        return (AppRequestBuilder) super.c();
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        // Object.clone keeps the runtime class, so the cast holds for copies too.
        return (AppRequestBuilder) super.clone();
    }

    @Override
    public AppRequestBuilder<TranscodeType> f(Class<?> resourceClass) {
        return (AppRequestBuilder) super.f(resourceClass);
    }

    @Override
    public AppRequestBuilder<TranscodeType> g(DiskCacheStrategy strategy) {
        return (AppRequestBuilder) super.g(strategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> h() {
        return (AppRequestBuilder) super.h();
    }

    @Override
    public AppRequestBuilder<TranscodeType> j(DownsampleStrategy strategy) {
        return (AppRequestBuilder) super.j(strategy);
    }

    @Override
    public AppRequestBuilder<TranscodeType> k(int resourceId) {
        return (AppRequestBuilder) super.k(resourceId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> l(Drawable drawable) {
        return (AppRequestBuilder) super.l(drawable);
    }

    @Override
    public AppRequestBuilder<TranscodeType> n() {
        return (AppRequestBuilder) super.n();
    }

    @Override
    public AppRequestBuilder<TranscodeType> o(long value) {
        return (AppRequestBuilder) super.o(value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> F0(RequestListener<TranscodeType> listener) {
        return (AppRequestBuilder) super.F0(listener);
    }

    @Override
    public AppRequestBuilder<TranscodeType> G0(Bitmap bitmap) {
        return (AppRequestBuilder) super.G0(bitmap);
    }

    @Override
    public AppRequestBuilder<TranscodeType> H0(Uri uri) {
        return (AppRequestBuilder) super.H0(uri);
    }

    @Override
    public AppRequestBuilder<TranscodeType> I0(Integer resourceId) {
        return (AppRequestBuilder) super.I0(resourceId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> J0(Object model) {
        return (AppRequestBuilder) super.J0(model);
    }

    @Override
    public AppRequestBuilder<TranscodeType> K0(String string) {
        return (AppRequestBuilder) super.K0(string);
    }

    @Override
    public AppRequestBuilder<TranscodeType> U() {
        return (AppRequestBuilder) super.U();
    }

    @Override
    public AppRequestBuilder<TranscodeType> V() {
        return (AppRequestBuilder) super.V();
    }

    @Override
    public AppRequestBuilder<TranscodeType> W() {
        return (AppRequestBuilder) super.W();
    }

    @Override
    public AppRequestBuilder<TranscodeType> X() {
        return (AppRequestBuilder) super.X();
    }

    @Override
    public AppRequestBuilder<TranscodeType> a0(int size) {
        return (AppRequestBuilder) super.a0(size);
    }

    @Override
    public AppRequestBuilder<TranscodeType> b0(int width, int height) {
        return (AppRequestBuilder) super.b0(width, height);
    }

    @Override
    public AppRequestBuilder<TranscodeType> c0(int resourceId) {
        return (AppRequestBuilder) super.c0(resourceId);
    }

    @Override
    public AppRequestBuilder<TranscodeType> d0(Drawable drawable) {
        return (AppRequestBuilder) super.d0(drawable);
    }

    @Override
    public AppRequestBuilder<TranscodeType> e0(Priority priority) {
        return (AppRequestBuilder) super.e0(priority);
    }

    @Override
    public <Y> AppRequestBuilder<TranscodeType> j0(LoadOption<Y> option, Y value) {
        return (AppRequestBuilder) super.j0(option, value);
    }

    @Override
    public AppRequestBuilder<TranscodeType> k0(CacheKey key) {
        return (AppRequestBuilder) super.k0(key);
    }

    @Override
    public AppRequestBuilder<TranscodeType> l0(float multiplier) {
        return (AppRequestBuilder) super.l0(multiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> m0(boolean skip) {
        return (AppRequestBuilder) super.m0(skip);
    }

    /**
     * Still marked deprecated, so callers keep getting the warning the superclass gives.
     */
    @Override
    @Deprecated
    public AppRequestBuilder<TranscodeType> P0(float multiplier) {
        return (AppRequestBuilder) super.P0(multiplier);
    }

    @Override
    public AppRequestBuilder<TranscodeType> p0(ImageTransform<Bitmap> transformation) {
        return (AppRequestBuilder) super.p0(transformation);
    }

    @Override
    public AppRequestBuilder<TranscodeType> r0(boolean flag) {
        return (AppRequestBuilder) super.r0(flag);
    }
}
