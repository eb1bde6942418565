package com.fenvaro.photoeditor.puzzle;

import android.content.Context;
import android.graphics.drawable.Drawable;

import entity.StickerItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

import loader.StickerLoaderFactory;

@GlideModule
public class StickerModel extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // The parent's components are registered first; then a StickerLoaderFactory is passed to
        // the registry for StickerItem and Drawable.
        super.registerComponents(context, glide, registry);
        registry.append(StickerItem.class, Drawable.class, new StickerLoaderFactory(context));
    }
}
