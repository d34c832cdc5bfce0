/*
 * Turns Volley string requests into suspending calls that return the response body, sending any
 * JSON body with a JSON content type. Cancelling the calling coroutine cancels the Volley request.
 */
package com.weldaza.fma.core.data.remote

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.weldaza.corephysiopilates.R
import com.weldaza.fma.core.data.remote.exception.ServiceException
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The app's client of its server (base URL: the `api_base_url` setting). An answer with an error
 * status becomes a [ServiceException] carrying the server's text; an unreachable server gives
 * Volley's NoConnectionError.
 */
class ApiClient(context: Context) {
    /**
     * Also used directly by Avatar for image requests, through the same Koin singleton.
     */
    val queue: RequestQueue = Volley.newRequestQueue(context, HurlStack())
    private val baseUrl = context.getString(R.string.api_base_url)

    suspend fun get(path: String): String = send(Request.Method.GET, path, null)

    suspend fun post(path: String, body: JSONObject = JSONObject()): String = send(Request.Method.POST, path, body)

    /**
     * Base URL and path are joined as is; the shown callers pass paths without a leading slash,
     * such as "users/5/visits".
     */
    private suspend fun send(method: Int, path: String, body: JSONObject?): String =
        suspendCancellableCoroutine { continuation ->
            val request = object : StringRequest(method, baseUrl + path, { continuation.resume(it) }, { error ->
                val response = error.networkResponse
                // The body bytes are decoded with the platform charset, and a response with no
                // data yields an empty message; errors without a response pass through unchanged.
                continuation.resumeWithException(
                    if (response != null) ServiceException(String(response.data ?: byteArrayOf())) else error
                )
            }) {
                override fun getBody(): ByteArray? = body?.toString()?.toByteArray()
                override fun getBodyContentType() = "application/json; charset=utf-8"
            }
            // Caching is off, so every call reaches the server.
            request.setShouldCache(false)
            queue.add(request)
            continuation.invokeOnCancellation { request.cancel() }
        }
}
