package com.zenrario.retrofit_provider

import android.content.Context
import retrofit2.Response

/**
 * Receives the outcome of one call made through AuthHeaderRetrofitService.getServerResponse.
 */
abstract class WebResponse(val context: Context) {
    abstract fun onResponseSuccess(result: Response<*>?)
    abstract fun onResponseFailed(error: String?)
    /**
     * Receives the next attempt number; the implementation starts the new call itself.
     */
    abstract fun retryHandler(attemptNo: Int)
}
