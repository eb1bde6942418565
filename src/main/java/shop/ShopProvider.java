package shop;

/**
 * Gives the shop pages the process-wide ShopManager.
 */
public class ShopProvider {
    private static final ShopManager shopManager = new ShopManager();

    public static ShopManager getShopManager() {
        return shopManager;
    }
}
