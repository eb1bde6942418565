package loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import entity.StickerItem;

/**
 * Glide's loader for a downloaded sticker: a StickerItem gives the picture of its file on disk
 * (its local path) as a Drawable.
 */
public class StickerLoaderFactory implements ModelLoaderFactory<StickerItem, Drawable> {
    private final Context context;

    public StickerLoaderFactory(Context context) {
        this.context = context.getApplicationContext();
    }

    @NonNull
    @Override
    public ModelLoader<StickerItem, Drawable> build(@NonNull MultiModelLoaderFactory multiFactory) {
        return new ModelLoader<StickerItem, Drawable>() {
            @Override
            public LoadData<Drawable> buildLoadData(@NonNull StickerItem model, int width, int height, @NonNull Options options) {
                return new LoadData<>(new ObjectKey(String.valueOf(model.getLocalPath())), new StickerFetcher(model.getLocalPath()));
            }

            @Override
            public boolean handles(@NonNull StickerItem model) {
                return true;
            }
        };
    }

    @Override
    public void teardown() {
    }

    private class StickerFetcher implements DataFetcher<Drawable> {
        private final String path;

        StickerFetcher(String path) {
            this.path = path;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Drawable> callback) {
            Bitmap bitmap = null;
            if (path != null) {
                try (InputStream in = new FileInputStream(path)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    callback.onLoadFailed(e);
                    return;
                }
            }
            if (bitmap == null) {
                callback.onLoadFailed(new FileNotFoundException("no sticker picture at " + path));
            } else {
                callback.onDataReady(new BitmapDrawable(context.getResources(), bitmap));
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
            return DataSource.LOCAL;
        }
    }
}
