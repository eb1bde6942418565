/*
 * Loads a bitmap for a cutout task from one of three sources, checked in order: a sticker item, a
 * URL or a URI. Vector sticker items are parsed from XML and drawn into a bitmap. Other sticker
 * items, URLs and URIs are fetched through Glide within the requested square size. compute blocks
 * until loading finishes, and any load or parse failure is logged and yields null.
 */
package app.image;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Xml;

import app.cutout.CutoutTask;
import entity.StickerItem;
import app.image2.CutoutUtils;
import vector.VectorImage;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BitmapSourceLoader extends CutoutTask<Bitmap> {

    private String url;
    private Context context;
    private int width;
    private int height;
    private Uri uri;
    private StickerItem source;
    private AssetManager assets;

    /**
     * Width and height both take size, so every Glide request is bounded by a size-by-size box.
     */
    public BitmapSourceLoader(Context context, String url, int size) {
        this.url = url;
        this.context = context;
        this.width = size;
        this.height = size;
    }

    @Override
    public Bitmap compute() {
        // A set sticker item takes precedence, and url and uri are then ignored.
        if (source != null) {
            if (source.isSvg()) {
                // Vector sources are parsed from XML; storage type 0 means bundled assets.
                try {
                    InputStream is;
                    if (source.getStorageType() == 0) {
                        is = assets.open(source.getPath());
                    } else {
                        is = new FileInputStream(source.getPath());
                    }
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(is, null);
                    VectorImage vectorCompat = VectorImage.parse(parser, true);
                    return CutoutUtils.drawableToBitmap(vectorCompat);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }
            } else {
                // Raster sticker items load by path with the same size bound as URL and URI loads.
                RequestOptions requestOptions = RequestOptions.noTransformation().override(width, height);
                Future<Bitmap> future = Glide.with(context)
                        .asBitmap().load(source.getPath()).apply(requestOptions).submit();
                try {
                    // get blocks until Glide finishes. An interrupt or a failed load falls through
                    // to the final return null.
                    return future.get();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } else {
            RequestOptions requestOptions = RequestOptions.noTransformation().override(width, height);
            Future<Bitmap> future;
            // A non-empty url wins; otherwise the uri field is loaded.
            if (!TextUtils.isEmpty(url)) {
                future = Glide.with(context)
                        .asBitmap().load(url).apply(requestOptions).submit();
            } else {
                future = Glide.with(context)
                        .asBitmap().load(uri).apply(requestOptions).submit();
            }
            try {
                return future.get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Reached only after one of the caught exceptions.
        return null;
    }
}
