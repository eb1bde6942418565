package shop;

/**
 * Holds the shop's configuration.
 */
public class ShopManager {
    private final ShopConfig shopConfig = new ShopConfig();

    public ShopConfig getShopConfig() {
        return shopConfig;
    }
}
