/*
 * Wraps any Drawable as a Glide Resource. wrap turns null into null, getResourceClass reports the
 * drawable's runtime class, and recycle does nothing.
 */
package media.decode;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;

final class DrawableResource extends com.bumptech.glide.load.resource.drawable.DrawableResource<Drawable> {

    private DrawableResource(Drawable drawable) {
        super(drawable);
    }

    static Resource<Drawable> wrap(Drawable drawable) {
        return (drawable != null) ? new DrawableResource(drawable) : null;
    }

    @Override
    public Class<Drawable> getResourceClass() {
        return (Class<Drawable>) drawable.getClass();
    }

    @Override
    public int getSize() {
        // Estimates four bytes per intrinsic pixel, floored at 1, so a drawable with zero or -1
        // intrinsic size never reports a zero or negative size.
        return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
    }

    @Override
    public void recycle() {
    }
}
