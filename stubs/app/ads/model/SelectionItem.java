package app.ads.model;

/**
 * STAND-IN for the ad library's loaded ad (the ad SDK can't be had here); no ad ever loads.
 */
public class SelectionItem {
}
