package com.fenvaro.lib.photos.editor.view

import android.util.Log
import androidx.core.graphics.g_2
import app.res.R
import data.CutoutShapeSource
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import model.CutoutItem
import model.CutoutShapeItem

class CutoutFragment : BaseControlFragment() {

    /**
     * Only logs the failure message under the fragment's tag.
     */
    class LoggingExceptionHandler(
        key: CoroutineExceptionHandler.Key,
        private val fragment: CutoutFragment
    ) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e(fragment.logTag, "exceptionHandler ${exception.message}")
        }
    }

    private fun loadCutoutShapes() {
        val shapeBaseName = resources.getStringArray(R.array.cutout_shape_base)
        val shapeAnimalName = resources.getStringArray(R.array.cutout_shape_animal)
        val shapePlantName = resources.getStringArray(R.array.cutout_shape_plant)
        val shapeLetterName = resources.getStringArray(R.array.cutout_shape_letter)
        val shapeVehicleName = resources.getStringArray(R.array.cutout_shape_vehicle)
        val shapeFoodName = resources.getStringArray(R.array.cutout_shape_fruit)
        // The order must match CutoutShapeSource.shapeIds and shapeIcons, because category i reads
        // its names from shapeNames[i], position by position.
        val shapeNames = arrayOf(
            shapeBaseName,
            shapeAnimalName,
            shapePlantName,
            shapeLetterName,
            shapeVehicleName,
            shapeFoodName
        )
        // Cleared first so a reload doesn't append duplicate categories.
        allShapes.clear()
        val shapeIds = CutoutShapeSource.shapeIds
        // Running offset of each category's first shape in the flat shape list
        var curIndex = 0
        shapeIds.forEachIndexed { index, ids ->
            val item = CutoutItem()
            item.icon = CutoutShapeSource.shapeIcons[index]
            val list = mutableListOf<CutoutShapeItem>()
            ids.forEachIndexed { index2, i ->
                list.add(CutoutShapeItem().apply {
                    name = g_2.e((shapeNames[index])[index2])
                    resId = i
                    categoryStartIndex = curIndex
                })
            }
            item.categoryStartIndex = curIndex
            curIndex += ids.size
            item.cutoutShapeItem = list
            allShapes.add(item)
        }
        // The flat list follows category order, so each item's position lines up with its
        // categoryStartIndex offset.
        allShapeResIds.clear()
        allShapes.forEach { cutoutItem ->
            allShapeResIds.addAll(cutoutItem.cutoutShapeItem)
        }
    }

    private fun applyCutoutShapes() {
        // titleAdapter must already be set, or this throws.
        titleAdapter!!.setData(allShapes)
        setCanSave(true)
        applyLoadedBitmap(sourceBitmap)
        cutoutView.setUseAi(false)
    }
}
