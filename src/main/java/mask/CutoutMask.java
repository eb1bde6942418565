package mask;

/**
 * The shape mask a cutout was made with. CutoutParameter carries it (not parcelled); the shape
 * editor fills it in.
 */
public class CutoutMask {
}
