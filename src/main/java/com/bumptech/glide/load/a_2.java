/*
 * Answers two questions, image orientation and image type, by asking an ordered list of header
 * parsers in turn. The source can be a rewindable file descriptor, an InputStream or a ByteBuffer.
 * Each public method wraps its source in a g_2 or h_2 callback, and d or h runs that callback on
 * each parser until one gives an answer other than -1 or UNKNOWN. After every parser, the callback
 * puts the source back where it started: it rewinds the descriptor, resets the stream to its mark
 * or rewinds the buffer. That way the next parser reads the same bytes. A null stream or buffer
 * yields -1 or UNKNOWN without asking any parser.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class a_2 {

    /**
     * Each parser gets its own FileInputStream on the descriptor, rewound first so reading starts
     * at the file's beginning, wrapped in a RecyclableBufferedInputStream that borrows its buffer
     * from byteArrayPool.
     */
    public static int a(List<ImageHeaderParser> parsers, ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final ArrayPool byteArrayPool) throws IOException {
        return d(parsers, new g_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                RecyclableBufferedInputStream pbs = null;
                try {
                    InputStream is = new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor());
                    pbs = new RecyclableBufferedInputStream(is, byteArrayPool);
                    return parser.getOrientation(pbs, byteArrayPool);
                } finally {
                    if (pbs != null) {
                        // Hands the borrowed buffer back to byteArrayPool; the null check covers a
                        // failure before the wrapper was built.
                        pbs.release();
                    }
                    // Rewinds again in finally, even when the parser threw, so the next parser and
                    // the caller find the descriptor at its start.
                    parcelFileDescriptorRewinder.rewindAndGet();
                }
            }
        });
    }

    public static int b(List<ImageHeaderParser> parsers, InputStream is, ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return -1;
        }
        // Parsers rely on mark and reset, so a stream without that support is wrapped in a pooled
        // buffered stream that provides it.
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // Let the parsers read up to 5 MB before the stream is reset.
        is.mark(5242880);
        // Effectively final copy for the anonymous callback to capture, since is may have been
        // reassigned above.
        final InputStream inputStream = is;
        return d(parsers, new g_2() {
            @Override
            public int a(ImageHeaderParser parser) {
                try {
                    try {
                        int b = parser.getOrientation(inputStream, byteArrayPool);
                        return b;
                    } finally {
                        // Returns the stream to the mark after each parser so the next one reads
                        // the same header bytes; if reset itself throws, that exception replaces
                        // the parser's result.
                        inputStream.reset();
                    }
                } catch (Throwable thrown) {
                    // Whatever getOrientation or reset throws, IOException included, is passed on
                    // unchanged rather than wrapped.
                    throw rethrow(thrown);
                }
            }

            // Rethrows a checked exception without declaring it.
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                // At the call site T is inferred as RuntimeException, so the caller needs no
                // throws clause, and the erased cast lets any Throwable through as it is; the
                // RuntimeException return type only lets the caller write throw so the catch block
                // ends there.
                throw (T) thrown;
            }
        });
    }

    public static int c(List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer, final ArrayPool byteArrayPool) throws IOException {
        if (byteBuffer == null) {
            return -1;
        }
        return d(parsers, new g_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                try {
                    int d = parser.getOrientation(byteBuffer, byteArrayPool);
                    return d;
                } finally {
                    // Puts the buffer position back to 0 even if the parser threw, so every parser
                    // reads from the start.
                    com.bumptech.glide.util.ByteBufferUtil.rewind(byteBuffer);
                }
            }
        });
    }

    // Returns the first orientation a parser reports, or -1 if none knows it.
    private static int d(List<ImageHeaderParser> parsers, g_2 operation) throws IOException {
        // Parsers are asked in list order and the first answer other than -1 wins: with parsers A
        // and B where A returns -1 and B returns 3, the result is 3. An empty list gives -1 at
        // once, and an IOException from any parser ends the loop.
        int parsersSize = parsers.size();
        for (int i = 0; i < parsersSize; i++) {
            int result = operation.a(parsers.get(i));
            if (result != -1) {
                return result;
            }
        }
        return -1;
    }

    /**
     * Same open, release and rewind cycle per parser as a, but each parser is asked for the image
     * type.
     */
    public static ImageHeaderParser.ImageType e(List<ImageHeaderParser> parsers, ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final ArrayPool byteArrayPool) throws IOException {
        return h(parsers, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                RecyclableBufferedInputStream pbs = null;
                try {
                    InputStream is = new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor());
                    pbs = new RecyclableBufferedInputStream(is, byteArrayPool);
                    ImageHeaderParser.ImageType imageType = parser.getType(pbs);
                    return imageType;
                } finally {
                    if (pbs != null) {
                        pbs.release();
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType f(List<ImageHeaderParser> parsers, InputStream is, ArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // Let the parsers read up to 5 MB before the stream is reset.
        is.mark(5242880);
        final InputStream inputStream = is;
        return h(parsers, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) {
                try {
                    try {
                        ImageHeaderParser.ImageType imageType = parser.getType(inputStream);
                        return imageType;
                    } finally {
                        // Resets to the 5 MB mark set above so each parser sees the stream from
                        // the same point.
                        inputStream.reset();
                    }
                } catch (Throwable thrown) {
                    // Passes on whatever getType or reset throws unchanged, as in b.
                    throw rethrow(thrown);
                }
            }

            // Rethrows a checked exception without declaring it.
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });
    }

    /**
     * Takes no pool, as getType on a ByteBuffer is given only the buffer.
     */
    public static ImageHeaderParser.ImageType g(List<ImageHeaderParser> parsers, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return h(parsers, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                try {
                    ImageHeaderParser.ImageType a = parser.getType(byteBuffer);
                    return a;
                } finally {
                    com.bumptech.glide.util.ByteBufferUtil.rewind(byteBuffer);
                }
            }
        });
    }

    // Returns the first known type a parser reports, or UNKNOWN.
    private static ImageHeaderParser.ImageType h(List<ImageHeaderParser> parsers, h_2 operation) throws IOException {
        // Same first-hit loop as d, with UNKNOWN as the no-answer value; an empty list gives
        // UNKNOWN.
        int parsersSize = parsers.size();
        for (int i = 0; i < parsersSize; i++) {
            ImageHeaderParser.ImageType type = operation.a(parsers.get(i));
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Callback that d runs once per parser; each implementation opens and restores its own source.
     */
    private interface g_2 {
        int a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * Type counterpart of g_2, run by h.
     */
    private interface h_2 {
        ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException;
    }
}
