package y4;

/**
 * The kind of a cutout computation job; cutout tasks run without one.
 */
public enum Mode {
}
