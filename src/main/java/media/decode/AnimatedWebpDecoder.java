/*
 * Adds animated WebP decoding to Glide through the platform ImageDecoder, which needs API level 28
 * or later. Each static factory wraps a new core object, holding the header parsers and the array
 * pool, in a ResourceDecoder for ByteBuffer or InputStream input. Glide first calls handles, which
 * sniffs the header and accepts only ANIMATED_WEBP, so static WebP and other formats are left to
 * other registered decoders. decode then builds an ImageDecoder.Source, decodes it at the
 * requested size and wraps the AnimatedImageDrawable in a Resource whose recycle stops the
 * animation.
 */
package media.decode;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.DefaultOnHeaderDecodedListener;
import com.bumptech.glide.util.ByteBufferUtil;
import com.bumptech.glide.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class AnimatedWebpDecoder {
    /**
     * Header parsers that ImageHeaderParserUtils tries in turn to detect the format.
     */
    private final List<ImageHeaderParser> parsers;
    /**
     * Supplies reusable byte arrays when the header is read from a stream; the ByteBuffer check
     * does not use it.
     */
    private final ArrayPool pool;

    private AnimatedWebpDecoder(List<ImageHeaderParser> parsers, ArrayPool pool) {
        this.parsers = parsers;
        this.pool = pool;
    }
    public static ResourceDecoder<ByteBuffer, Drawable> buildByteBufferDecoder(List<ImageHeaderParser> parsers, ArrayPool pool) {
        return new ByteBufferDecoder(new AnimatedWebpDecoder(parsers, pool));
    }
    private boolean isAnimatedWebp(ImageHeaderParser.ImageType type) {
        return type == ImageHeaderParser.ImageType.ANIMATED_WEBP;
    }

    public static ResourceDecoder<InputStream, Drawable> buildStreamDecoder(List<ImageHeaderParser> parsers, ArrayPool pool) {
        return new StreamDecoder(new AnimatedWebpDecoder(parsers, pool));
    }

    /**
     * DefaultOnHeaderDecodedListener sets the target size and decode options from width, height
     * and the Glide Options once the header has been read. A result that is not an
     * AnimatedImageDrawable fails the load with an IOException instead of causing a bad cast.
     */
    Resource<Drawable> decodeAnimated(ImageDecoder.Source source, int width, int height, Options options) throws IOException {
        Drawable drawable = ImageDecoder.decodeDrawable(
                source,
                new DefaultOnHeaderDecodedListener(width, height, options)
        );
        if (!(drawable instanceof AnimatedImageDrawable)) {
            throw new IOException("Received unexpected drawable type for animated webp, failing: " + drawable);
        }
        return new AnimatedDrawableResource((AnimatedImageDrawable) drawable);
    }

    /**
     * Reads header bytes with help from the pool; the result only says whether the type is
     * ANIMATED_WEBP.
     */
    boolean handlesStream(InputStream stream) throws IOException {
        ImageHeaderParser.ImageType type = com.bumptech.glide.load.ImageHeaderParserUtils.getType(parsers, stream, pool);
        return isAnimatedWebp(type);
    }

    boolean handlesBuffer(ByteBuffer buffer) throws IOException {
        ImageHeaderParser.ImageType type = com.bumptech.glide.load.ImageHeaderParserUtils.getType(parsers, buffer);
        return isAnimatedWebp(type);
    }

    private static final class ByteBufferDecoder implements ResourceDecoder<ByteBuffer, Drawable> {
        private final AnimatedWebpDecoder decoder;

        ByteBufferDecoder(AnimatedWebpDecoder decoder) {
            this.decoder = decoder;
        }

        @Override
        public Resource<Drawable> decode(ByteBuffer source, int width, int height, Options options) throws IOException {
            ImageDecoder.Source imageSource = ImageDecoder.createSource(source);
            return decoder.decodeAnimated(imageSource, width, height, options);
        }

        @Override
        public boolean handles(ByteBuffer source, Options options) throws IOException {
            return decoder.handlesBuffer(source);
        }
    }

    private static final class StreamDecoder implements ResourceDecoder<InputStream, Drawable> {
        private final AnimatedWebpDecoder decoder;

        StreamDecoder(AnimatedWebpDecoder decoder) {
            this.decoder = decoder;
        }

        @Override
        public Resource<Drawable> decode(InputStream source, int width, int height, Options options) throws IOException {
            // The whole stream is copied into a ByteBuffer before decoding, so memory use grows
            // with the file size.
            ImageDecoder.Source imageSource = ImageDecoder.createSource(ByteBufferUtil.fromStream(source));
            return decoder.decodeAnimated(imageSource, width, height, options);
        }

        @Override
        public boolean handles(InputStream source, Options options) throws IOException {
            return decoder.handlesStream(source);
        }
    }

    private static final class AnimatedDrawableResource implements Resource<Drawable> {
        private final AnimatedImageDrawable drawable;

        AnimatedDrawableResource(AnimatedImageDrawable drawable) {
            this.drawable = drawable;
        }

        @Override
        public Class<Drawable> getResourceClass() {
            return Drawable.class;
        }

        @Override
        public AnimatedImageDrawable get() {
            return drawable;
        }

        @Override
        public int getSize() {
            // Four bytes per pixel, doubled: a 100 by 50 drawable reports 100 * 50 * 4 * 2 =
            // 40000.
            int bytesPerPixel = Util.getBytesPerPixel(Bitmap.Config.ARGB_8888);
            return drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * bytesPerPixel * 2;
        }

        @Override
        public void recycle() {
            // Nothing is returned to a bitmap pool. Stopping the drawable and dropping its
            // callbacks keeps a recycled drawable from animating or notifying listeners.
            drawable.stop();
            drawable.clearAnimationCallbacks();
        }
    }
}
