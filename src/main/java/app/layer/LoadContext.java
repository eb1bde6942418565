package app.layer;

/**
 * Where a layer restored from the project JSON loads its images from.
 */
public class LoadContext {
}
