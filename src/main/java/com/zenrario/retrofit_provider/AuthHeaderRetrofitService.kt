package com.zenrario.retrofit_provider

import android.app.Dialog
import android.content.Context
import androidx.core.content.ContextCompat
import com.zenrario.constant.Constant
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

object AuthHeaderRetrofitService {

    /**
     * This counts every attempt, including the first. Starting at attemptNo 1 gives three calls:
     * attempts 1 and 2 retry, and attempt 3 reports the failure.
     */
    private const val MAX_ATTEMPTS = 3

    fun getRetrofit(context: Context): ApiInterface {
        // No converter is added, so calls can only send a RequestBody and receive a ResponseBody.
        return Retrofit.Builder()
            .baseUrl(Constant.BASE_URL)
            // Callbacks run on the main thread, where the alerts and screens they open belong.
            .callbackExecutor(ContextCompat.getMainExecutor(context))
            .build()
            .create(ApiInterface::class.java)
    }

    /**
     * Shows the dialog while the call runs; a call that fails is handed to retryHandler with the
     * next attempt number until MAX_ATTEMPTS, then reported through onResponseFailed.
     */
    fun getServerResponse(dialog: Dialog, call: Call<ResponseBody>?, webResponse: WebResponse, attemptNo: Int) {
        // A null call shows no dialog and never reaches webResponse.
        call ?: return
        dialog.show()
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                dialog.dismiss()
                // HTTP error codes arrive here as responses, so they are reported once and never
                // retried.
                if (response.isSuccessful) webResponse.onResponseSuccess(response)
                else webResponse.onResponseFailed("${response.code()} ${response.message()}")
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                dialog.dismiss()
                // retryHandler must enqueue a new Call, because a Retrofit Call can be enqueued
                // only once.
                if (attemptNo < MAX_ATTEMPTS) webResponse.retryHandler(attemptNo + 1)
                else webResponse.onResponseFailed(t.message)
            }
        })
    }
}
