package imageloader;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Base of the app's Glide module: Glide's own components; subclasses add the app's loaders.
 */
public abstract class ImageLoaderModule extends AppGlideModule {
}
