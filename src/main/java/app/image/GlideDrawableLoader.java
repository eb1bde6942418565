/*
 * Loads a drawable through Glide for a cutout task, from the URL when it is non-empty and from the
 * URI otherwise, and blocks until it arrives. Failures are logged and produce null.
 */
package app.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import app.cutout.CutoutTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class GlideDrawableLoader extends CutoutTask<Drawable> {

    private String url;
    private Context context;
    private Uri uri;
    /**
     * Requests are bounded to 1500 by 1500 pixels.
     */
    private int width = 1500;
    private int height = 1500;

    public GlideDrawableLoader(Context context, String url) {
        this.url = url;
        this.context = context;
    }

    @Override
    public Drawable compute() {
        RequestOptions requestOptions = RequestOptions.noTransformation().override(width, height);
        Future<Drawable> future;
        if (!TextUtils.isEmpty(url)) {
            future = Glide.with(context)
                    .asDrawable().load(url).apply(requestOptions).submit();
        } else {
            future = Glide.with(context)
                    .asDrawable().load(uri).apply(requestOptions).submit();
        }
        try {
            // Blocks the calling thread, and Glide does not allow this on the main thread.
            return future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }
}
