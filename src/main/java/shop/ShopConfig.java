package shop;

/**
 * The shop's configuration as handed to its pages; it carries no settings yet.
 */
public class ShopConfig {
}
