package config;

/**
 * Stand-in for the promotion library's switch of the gift button on album screens: off, there are
 * no promoted apps.
 */
public class GiftConfig {
    public static boolean isEnabled() {
        return false;
    }

    public static boolean isGiftVisible() {
        return isEnabled();
    }
}
