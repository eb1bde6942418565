/*
 * Wraps one non-null value as a Glide Resource that reports the value's runtime class and a fixed
 * size of 1.
 */
package app.resource;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Preconditions;

public class SimpleResource<T> implements Resource<T> {
    protected final T value;

    public SimpleResource(T value) {
        this.value = Preconditions.checkNotNull(value);
    }

    @Override
    public Class<T> getResourceClass() {
        return  (Class<T>) this.value.getClass();
    }

    @Override
    public final T get() {
        return this.value;
    }

    @Override
    public final int getSize() {
        return 1;
    }

    /**
     * Nothing is released; the wrapped value stays referenced.
     */
    @Override
    public void recycle() {
    }

}
