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
        // Only the cause is logged, so an exception without one prints "null". Nothing is
        // rethrown.
        Log.e(fragment.getTag(), "error  =${exception.cause}")
    }
}
