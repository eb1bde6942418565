package ye;

/**
 * Stand-in for the promotion library's switch of the gift menu: off, there are no promoted apps.
 */
public class GiftConfig {
    public static boolean isGiftEnabled() {
        return false;
    }
}
