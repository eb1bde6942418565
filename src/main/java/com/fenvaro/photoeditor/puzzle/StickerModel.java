package com.fenvaro.photoeditor.puzzle;

import android.content.Context;
import android.graphics.drawable.Drawable;

import sticker.StickerItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

import loader.StickerLoaderFactory;

import imageloader.ImageLoaderModule;

public class StickerModel extends ImageLoaderModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // The parent's components are registered first; then a StickerLoaderFactory is passed to
        // the registry for StickerItem and Drawable.
        super.registerComponents(context, glide, registry);
        registry.b(StickerItem.class, Drawable.class, new StickerLoaderFactory(context));
    }
}
