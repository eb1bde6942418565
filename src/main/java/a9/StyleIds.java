package a9;

/**
 * Fixed resource IDs. They must match the compiled resource table.
 */
public final class StyleIds {
    public static final int styleDefault = 2131820824;
    public static final int styleDialog = 2131821023;
}
