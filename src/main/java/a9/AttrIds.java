/*
 * Holds two fixed theme attribute identifiers as compile-time integer constants.
 */
package a9;

public final class AttrIds {
    public static final int attrPrimary = 2130969246;
    public static final int attrSecondary = 2130969279;
}
