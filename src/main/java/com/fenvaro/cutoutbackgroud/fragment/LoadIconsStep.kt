/*
 * Appends the style title values to colorIntList and the background icons to bgColorList on the IO
 * dispatcher, then passes both lists to their adapters on Main.
 */
package com.fenvaro.cutoutbackgroud.fragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 加载样式标题和背景图标
 *
 */
internal suspend fun TextEditFragment.loadIconsStep(styleTitle: IntArray, bgItemIcons: IntArray){
    withContext(Dispatchers.IO){
        // The lists are never cleared here, so each call appends the arrays again.
        styleTitle.forEach {
            colorIntList.add(it)
        }
        bgItemIcons.forEach {
            bgColorList.add(it)
        }
    }
    withContext(Dispatchers.Main){
        titleAdapter!!.setItems(colorIntList)
        bgAdapter!!.setColors(bgColorList)
    }
}
