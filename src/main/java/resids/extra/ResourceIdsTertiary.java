package resids.extra;

/**
 * Container class for resources with integer IDs.
 */
public final class ResourceIdsTertiary {
    /**
     * This is a compile-time constant, so callers inline it and must be recompiled when it
     * changes.
     */
    public static final int resourceId = 2131298480;
}
