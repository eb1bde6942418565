/*
 * Gives the groups to the title adapter, then runs dynamic segmentation, starts AI segmentation,
 * or marks ready and posts message 1 after 100 ms.
 */
package com.fenvaro.aicutoutlib

internal fun AiCutout2DialogFragment.updateAdapterSuspend() {
    getTitleAdapter()!!.setGroupList(getShapeGroups())
    handler?.removeMessages(2)
    if (!aiEnabled) {
        runSegmentationDynamic()
    } else {
        if (getAiBitmap() == null) {
            startSegmentation()
        } else {
            if (handler != null) {
                setReady(true)
                handler!!.sendEmptyMessageDelayed(1, 100)
            }
        }
    }

}
