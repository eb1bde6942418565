package app.theme;

/**
 * The theme name ("Dark" or "default") the cutout editor screens are shown in.
 */
public final class ThemeUtil {
    private static String theme = "default";

    public static void setTheme(String name) {
        theme = name;
    }

    public static String getTheme() {
        return theme;
    }
}
