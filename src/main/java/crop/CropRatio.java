package crop;

/**
 * A crop ratio choice (CropCallback.onCropRatio).
 */
public class CropRatio {
}
