package com.selsatec.ikenTeacher.base

/**
 * Callers must handle all three cases. SuccessWithMessage carries no data, only the server code
 * and message.
 */
sealed class Result<out T : Any> {
    class SuccessWithMessage<out T : Any> (val code:Int, val message:String = "") : Result<T>()
    class Success<out T : Any>(val data: T, val message:String = "") : Result<T>()
    /**
     * The default message is the exception's localizedMessage, or "" for an exception without one.
     */
    class Error(val exception: Exception, val message:String = exception.localizedMessage ?: "", val code:Int = 500) : Result<Nothing>()
}
