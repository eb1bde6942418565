/*
 * Three int ID constants set in a static initializer, so they are read at run time instead of
 * being inlined into callers.
 */
package resource.ids;

public final class ResourceIds {

    public static final int ID_FIRST;
    public static final int ID_SECOND;
    public static final int ID_THIRD;

    static {
        ID_FIRST = 2131296370;
        ID_SECOND = 2131296371;
        ID_THIRD = 2131296374;
    }
}
