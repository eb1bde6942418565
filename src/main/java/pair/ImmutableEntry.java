package pair;

import org.apache.commons.collections4.Unmodifiable;
import org.apache.commons.collections4.keyvalue.AbstractMapEntry;

/**
 * An immutable key-value pair implementing the {@link Unmodifiable}
 * interface.
 * @param  <K> the type of key.
 * @param  <V> the type of value.
 */
public final class ImmutableEntry<K, V> extends AbstractMapEntry<K, V>
        implements Unmodifiable {

    /**
     * Constructs a new immutable key-value pair.
     * @param key the key.
     * @param value the value.
     */
    public ImmutableEntry(final K key, final V value) {
        super(key, value);
    }

    /**
     * Not supported.
     * @param value the value.
     * @throws UnsupportedOperationException always.
     */
    @Override
    public V setValue(final V value) {
        // Throws on every call, whatever the value, so this method never replaces the value given
        // to the constructor.
        throw new UnsupportedOperationException("setValue() is not supported");
    }

}
