package pair;

/**
 * Base class holding a key and a value.
 * @param  <K> the type of key.
 * @param  <V> the type of value.
 */
public abstract class KeyValuePair<K, V> {

    /**
     * The fields have no setters here, so subclasses read them only through getKey and getValue.
     */
    private K key;
    private V value;

    /**
     * Constructs a new key-value pair.
     * @param key the key of the pair.
     * @param value the value of the pair.
     */
    protected KeyValuePair(final K key, final V value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Returns the key.
     * @return the key.
     */
    public K getKey() {
        return key;
    }

    /**
     * Returns the value.
     * @return the value.
     */
    public V getValue() {
        return value;
    }

    @Override
    public String toString() {
        // A null key or value prints as "null", for example "a=null".
        return(getKey() + "=" + getValue());
    }

}
