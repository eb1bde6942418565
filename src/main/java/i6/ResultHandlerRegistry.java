package i6;

/**
 * Where the app registers the editor's ResultHandlerProvider for the shop screens; null until it
 * does.
 */
public class ResultHandlerRegistry {
    private static ResultHandlerProvider provider;

    public static ResultHandlerProvider getProvider() {
        return provider;
    }

    public static void setProvider(ResultHandlerProvider resultHandlerProvider) {
        provider = resultHandlerProvider;
    }
}
