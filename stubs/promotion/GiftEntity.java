package promotion;

/**
 * STAND-IN for the promotion library's promoted app ("gift") entry (the promotion server can't be
 * had here); no gift list is ever loaded.
 */
public class GiftEntity {
}
