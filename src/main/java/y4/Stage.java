package y4;

/**
 * The kind of an image job: Final is the save of the finished picture.
 */
public enum Stage {
    Final
}
