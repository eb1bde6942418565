package config;

/**
 * Region the downloads are served for: domestic builds fetch from the domestic storage host,
 * all others from the international CDN with the international storage as fallback.
 */
public class RegionConfig {
    public static boolean isDomestic = false;
}
