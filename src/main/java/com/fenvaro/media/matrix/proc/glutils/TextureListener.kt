package com.fenvaro.media.matrix.proc.glutils

/**
 * Told by the native side about the textures it renders into: when to update the texture image,
 * when a texture id is created or destroyed and when a new frame is ready.
 */
interface TextureListener {
    fun updateTexImage()

    fun onTextureIdCreated(textureId: Int)

    fun onTextureIdDestroy(textureId: Int)

    fun onNewTextureFrame(target: Long, textureId: Int, width: Int, height: Int)
}
