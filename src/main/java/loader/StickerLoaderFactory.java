/*
 * Glide calls build to get the loader. The loader accepts only stickers that have a local path,
 * keys each load by that path and makes one StickerFetcher per request. The fetcher reads the file
 * in a single loadData call and hands Glide's callback either a Drawable or the exception. It
 * holds nothing but the item, so cleanup and cancel have nothing to release.
 */
package loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Xml;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import entity.StickerItem;
import vector.VectorImage;

/**
 * Lets Glide load a downloaded sticker given as its StickerItem: a vector sticker is parsed from
 * its XML, any other is decoded from its file.
 */
public class StickerLoaderFactory implements ModelLoaderFactory<StickerItem, Drawable> {
    // Sticker files are read by path; the context is not needed for that.
    public StickerLoaderFactory(Context context) {
    }

    @NonNull
    @Override
    public ModelLoader<StickerItem, Drawable> build(@NonNull MultiModelLoaderFactory multiFactory) {
        return new ModelLoader<StickerItem, Drawable>() {
            @Override
            public LoadData<Drawable> buildLoadData(@NonNull StickerItem item, int width, int height, @NonNull Options options) {
                // The cache key is the local path alone; width, height and options play no part,
                // so every request for the same path shares one key.
                return new LoadData<>(new ObjectKey(item.getLocalPath()), new StickerFetcher(item));
            }

            @Override
            public boolean handles(@NonNull StickerItem item) {
                // TextUtils.isEmpty is true for null as well as for an empty path, so such items
                // are declined before any file is opened.
                return !TextUtils.isEmpty(item.getLocalPath());
            }
        };
    }

    @Override
    public void teardown() {
    }

    private static class StickerFetcher implements DataFetcher<Drawable> {
        private final StickerItem item;

        StickerFetcher(StickerItem item) {
            this.item = item;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Drawable> callback) {
            try {
                if (item.isSvg()) {
                    // try-with-resources closes the stream after parsing, whether or not parsing
                    // throws; the null encoding lets the parser work out the file's encoding.
                    try (InputStream is = new FileInputStream(item.getLocalPath())) {
                        XmlPullParser parser = Xml.newPullParser();
                        parser.setInput(is, null);
                        callback.onDataReady(VectorImage.parse(parser, true));
                    }
                } else {
                    Drawable drawable = Drawable.createFromPath(item.getLocalPath());
                    // createFromPath returns null when the file cannot be decoded; throwing here
                    // sends that case to the same onLoadFailed call as every other failure.
                    if (drawable == null) throw new IOException("cannot decode " + item.getLocalPath());
                    callback.onDataReady(drawable);
                }
            } catch (Exception e) {
                // Exceptions from opening, parsing or decoding are all reported to Glide here
                // instead of leaving loadData.
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<Drawable> getDataClass() {
            return Drawable.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // LOCAL tells Glide the data was read from the device rather than fetched remotely.
            return DataSource.LOCAL;
        }
    }
}
