package style;

/**
 * The style grouped brush items are built with (ItemProvider.buildGroupedItems).
 */
public class BrushStyle {
}
