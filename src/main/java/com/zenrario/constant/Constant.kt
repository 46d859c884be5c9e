package com.zenrario.constant

import okhttp3.MediaType.Companion.toMediaType

/**
 * BASE_URL is read again on every access, so a later property change still applies.
 */
object Constant {
    val MEDIA_TYPE_JSON_UTF8 = "application/json; charset=utf-8".toMediaType()

    /** The app's server; the system property zenrario.server points it elsewhere. */
    val BASE_URL: String
        get() = System.getProperty("zenrario.server", "http://localhost:8080/")
}
