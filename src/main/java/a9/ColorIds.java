/*
 * Holds four fixed color resource identifiers as compile-time integer constants for lookup
 * elsewhere.
 */
package a9;

public final class ColorIds {
    public static final int colorBackground = 2131623941;
    public static final int colorText = 2131623944;
    public static final int colorAccent = 2131623951;
    public static final int colorDivider = 2131623952;
}
