/*
 * Loads one background image through Glide as a Drawable, sized to 500 by 500 pixels and
 * optionally blurred, and waits for the result. The constructor fixes every input, and
 * loadDrawable, the ImageLoadTask override, builds the request options, submits the load and
 * blocks on its Future.
 */
package app.editor.background;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.RequestOptions;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import tasks.ImageLoadTask;
import transforms.BlurTransform;

public class BackgroundImageLoader extends ImageLoadTask<Drawable> {

    private String url;
    private Context context;
    private String type;
    private int blurRadius;
    private boolean blurEnabled;

    public BackgroundImageLoader(Context context, String type, String url, int blurRadius, boolean blurEnabled){
        this.url = url;
        this.type = type;
        this.context = context;
        this.blurRadius = blurRadius;
        this.blurEnabled = blurEnabled;
    }

    @Override
    public Drawable loadDrawable() {
        RequestOptions options;
        // Blur is added only when blurRadius is nonzero and blurEnabled is true; radius 10 with
        // blurEnabled false gives the plain resized image.
        if(blurRadius != 0 && blurEnabled){
            int size = 500;
            options = new RequestOptions().override(size,size);
            options = options.transform(
                    new BlurTransform(blurRadius, 3));
        } else {
            int size = 500;
            options = new RequestOptions().override(size,size);
        }
        Future<Drawable> future;
        // Both branches build the same request, so the type value does not change what is loaded.
        if("photo".equals(type)){

            future = com.bumptech.glide.Glide.with(context)
                    .asDrawable()
                    .load(url)
                    .apply(options)
                    .submit();
        }else {
            future = com.bumptech.glide.Glide.with(context)
                    .asDrawable()
                    .load(url)
                    .apply(options)
                    .submit();
        }
        // get() blocks the current thread until Glide finishes, and a failed or interrupted load
        // returns null, so callers must handle null.
        try {
            return future.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            return null;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        }
    }

}
