package com.fenvaro.cutoutbackgroud.fragment

import android.util.Log
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Fault tolerance handling
 *
 * @property fragment Fragment reference
 */
class ExceptionLogger(private val fragment: TextEditFragment) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    /**
     * 收到异常回调
     *
     * @param exception 异常
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // The exception and its stack trace are logged. Nothing is
        // rethrown.
        Log.e(fragment.getTag(), "error  =$exception", exception)
    }
}
