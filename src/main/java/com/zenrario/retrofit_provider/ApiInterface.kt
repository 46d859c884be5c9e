/*
 * POSTs a caller-built body to checkUsername under the base URL; the reply stays unparsed.
 */
package com.zenrario.retrofit_provider

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface ApiInterface {
    @POST("checkUsername")
    fun checkUsername(@Body body: RequestBody): Call<ResponseBody>
}
