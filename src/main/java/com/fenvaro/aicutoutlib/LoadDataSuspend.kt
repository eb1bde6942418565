/*
 * On the IO dispatcher, the code rebuilds the fragment's shape groups and flat shape list from
 * string-array resources, loads the source image once, and segments it when a segmenter exists.
 * Group i takes its ids from shapeIds[i], its title from titleIds[i] and its path data from the
 * i-th of the six resource arrays, so each id array must be no longer than its path array.
 * Readiness is cleared at the start and is not set back here. The bitmap is decoded synchronously
 * on the IO thread and handed to the view on Main.
 */
package com.fenvaro.aicutoutlib

import android.media.ExifInterface
import android.text.TextUtils
import androidx.core.graphics.PathParser
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.CutoutGroupItem
import model.CutoutShapeItem
import app.image2.CutoutUtils
import util.BitmapSizeUtils
import java.io.IOException
import java.util.ArrayList

internal suspend fun AiCutout2DialogFragment.loadDataSuspend() = withContext(Dispatchers.IO) {
    setLastTimeUpTime(System.currentTimeMillis())
    setReady(false)
    val shapeBase = resources.getStringArray(R.array.cutout_shape_base)
    val shapeAnimal = resources.getStringArray(R.array.cutout_shape_animal)
    val shapePlant = resources.getStringArray(R.array.cutout_shape_plant)
    val shapeLetter = resources.getStringArray(R.array.cutout_shape_letter)
    val shapeVehicle = resources.getStringArray(R.array.cutout_shape_vehicle)
    val shapeFruit = resources.getStringArray(R.array.cutout_shape_fruit)
    val shapeArray = arrayOf(
        shapeBase,
        shapeAnimal,
        shapePlant,
        shapeLetter,
        shapeVehicle,
        shapeFruit
    )
    // Clearing first keeps repeated calls from adding the groups twice.
    getShapeGroups().clear()
    // Index of the first shape of the current group in the flat shape list
    var startPosition = 0
    for (i in 0 until shapeIds.size) {
        val shapeIdArray = shapeIds[i]
        //初始化组缓存数据
        val group = CutoutGroupItem()
        group.setTitle(titleIds[i])
        val shapes: MutableList<CutoutShapeItem> = ArrayList()
        //初始化形状缓存数据
        val strings: Array<String> = shapeArray[i]
        for (j in shapeIdArray.indices) {
            val splitStencilItem = CutoutShapeItem()
            splitStencilItem.setPath(PathParser.createPathFromPathData(strings[j]))
            splitStencilItem.setShapeId((shapeIdArray[j]))
            splitStencilItem.setGroupStartPosition(startPosition)
            shapes.add(splitStencilItem)
        }
        group.setStartPosition(startPosition)
        // With groups of 10 and 8 shapes, the starts are 0 and 10, and a third group would start
        // at 18.
        startPosition += shapeIdArray.size
        group.setCutoutShapeItem(shapes)
        getShapeGroups().add(group)
    }
    // Groups are concatenated in order, so a shape's flat index is its group start plus its index
    // inside the group.
    getShapeDatas().clear()
    for (group in getShapeGroups()) {
        getShapeDatas().addAll(group.cutoutShapeItem)
    }

    var path: String? = null
    // The image is only loaded while no original bitmap exists, but segmentation below runs on
    // every call.
    if (getOriginalBitmap() == null) {
        if (imageUri != null) {
            path = CutoutUtils.getPathFromUri(activity, imageUri)
        }

        // A non-empty imagePath overrides the path resolved from the URI.
        if (!TextUtils.isEmpty(imagePath)) {
            path = imagePath
        }
        if (!TextUtils.isEmpty(path)) {
            try {
                //加载原始图像
                val exifInterface = ExifInterface(path!!)
                lastIndex = Integer.valueOf(
                    exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH)
                )
                lastAiIndex = Integer.valueOf(
                    exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH)
                )
            } catch (e: IOException) {
                // On IOException, or when the picture has no size in its EXIF data (a PNG),
                // lastIndex and lastAiIndex keep their previous values.
                e.printStackTrace()
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
            // The target size comes from the EXIF width and height, the theme mode and the screen
            // width, computed by BitmapSizeUtils.
            val glideWH: Int = BitmapSizeUtils.getGlideSize(lastIndex, lastAiIndex, themeMode, screenWidth, false, 1920)
            val options1 = RequestOptions.centerInsideTransform()
            val future2 = Glide.with(activity!!)
                .asBitmap()
                .apply(options1)
                .load(path)
                .apply(
                    RequestOptions.centerInsideTransform()
                        .override(glideWH, glideWH)
                        .fitCenter() as RequestOptions
                )
                .submit()
            // get() blocks until Glide finishes decoding; a failed load throws here, and nothing
            // in this method catches it.
            setOriginalBitmap(future2.get())
            // View updates must run on the main thread.
            withContext(Dispatchers.Main) {
                getAiCutoutView().setBitmap(getOriginalBitmap())
            }
        }
    }
    // With no segmenter the AI bitmap is left as it was; with one, the !! throws if no original
    // bitmap could be loaded.
    segmenter?.let {
        it.prepareSeg(requireContext())
        setAiBitmap(it.segment(getOriginalBitmap()!!))
    }
}
