package shop;

/**
 * Where the app registers the provider of the shop's ApplyHandler; null until it does.
 */
public class ApplyHandlers {

    public interface Provider {
        ApplyHandler getHandler();
    }

    private static Provider provider;

    public static Provider getProvider() {
        return provider;
    }

    public static void setProvider(Provider applyProvider) {
        provider = applyProvider;
    }
}
