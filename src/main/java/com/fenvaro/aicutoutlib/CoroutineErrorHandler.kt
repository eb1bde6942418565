/*
 * Registered under the CoroutineExceptionHandler key, it logs an uncaught coroutine exception's
 * message with the fragment's log tag and does nothing more.
 */
package com.fenvaro.aicutoutlib

import android.util.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class CoroutineErrorHandler(private val fragment: AiCutout2DialogFragment): AbstractCoroutineContextElement(
    CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.e(fragment.logTag, "exceptionHandler ${exception.message}")
    }

}
