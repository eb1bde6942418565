package mask;

/**
 * One mask of the editor's mask history (MaskCallback).
 */
public class MaskItem {
}
