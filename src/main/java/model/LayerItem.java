package model;

/**
 * A layer as LayerCallback.getLayer reports it.
 */
public class LayerItem {
}
