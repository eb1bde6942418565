package app.bridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request manager whose builders and stored options are the app subclasses. Without it, the casts
 * in AppRequestBuilder and AppRequestOptions would fail.
 */
public class AppRequestManager extends RequestManager {
    public AppRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    protected void C(RequestOptions requestOptions) {
        // Options of the subclass pass through unchanged. Any other RequestOptions are first
        // copied into a new AppRequestOptions, so only that type reaches super.C from here.
        if (requestOptions instanceof AppRequestOptions) {
            super.C(requestOptions);
        } else {
            super.C(new AppRequestOptions().a(requestOptions));
        }
    }

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> c(Class<ResourceType> resourceClass) {
        // Every builder made here is an AppRequestBuilder. The casts below hold only while the
        // superclass methods create their builders through c.
        return new AppRequestBuilder<>(this.glide, this, resourceClass, this.context);
    }

    @Override
    public AppRequestBuilder<Drawable> i() {
        return (AppRequestBuilder) super.i();
    }

    @Override
    public AppRequestBuilder<Drawable> r(Bitmap bitmap) {
        return (AppRequestBuilder) super.r(bitmap);
    }

    @Override
    public AppRequestBuilder<Drawable> s(Uri uri) {
        return (AppRequestBuilder) super.s(uri);
    }

    @Override
    public AppRequestBuilder<Drawable> t(Integer resourceId) {
        return (AppRequestBuilder) super.t(resourceId);
    }

    @Override
    public AppRequestBuilder<Drawable> u(Object model) {
        return (AppRequestBuilder) super.u(model);
    }

    @Override
    public AppRequestBuilder<Drawable> v(String stringUrl) {
        return (AppRequestBuilder) super.v(stringUrl);
    }

    @Override
    public AppRequestBuilder<Bitmap> h() {
        return (AppRequestBuilder) super.h();
    }
}
