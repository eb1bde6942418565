/*
 * Pairs a listener with a key so holders compare by listener identity plus key value.
 */
package ab;

/**
 * A holder for a listener.
 */
public final class ListenerHolder<L> {

    private L listener;

    private String key;

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ListenerHolder)) {
            return false;
        }
        ListenerHolder<?> that = (ListenerHolder<?>) object;
        // The listener is compared by reference and the key by value; hashCode mirrors this with
        // identityHashCode.
        return (listener == that.listener) && key.equals(that.key);
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(listener) * 31 + key.hashCode();
    }
}
