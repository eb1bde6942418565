package resids;

/**
 * Container class for resources with integer IDs.
 */
public final class ResourceIdsPrimary {
    /**
     * These are compile-time constants, so callers inline them and must be recompiled when a value
     * changes.
     */
    public static final int primaryId = 2131099821;
    public static final int secondaryId = 2131099822;
}
