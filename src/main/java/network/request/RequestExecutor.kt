/*
 * Runs HTTP requests over OkHttp and prepares them beforehand with params, identity headers and a
 * signed token. execute wraps the caller's ResponseCallback in a client callback picked by its
 * kind, then runs the call either blocking on the current thread or enqueued with a
 * RequestCallback. applyHeaders merges URL query params and global option headers into the
 * HttpRequest as params. When a TokenProvider extension is present, it adds an HS256 JWT and
 * device headers and turns the params into a JSON body if there is none. Finally it copies the
 * body onto MediaRequest instances. okHttpClient and options are mutable shared fields that are
 * set from outside.
 */
package network.request

import android.net.Uri
import app.executor.AppRuntime
import app.network.http.HttpConfig
import app.network.http.HttpEngine
import app.network.http.HttpRequest
import app.network.http.ResponseCallback
import app.common.core.http.callback.BitmapCallback as BitmapResponseCallback
import app.common.core.http.callback.FileCallback as FileResponseCallback
import app.util.GsonUtils
import app.util.PackageUtils
import auth.jwt.ClaimsSerializer
import auth.jwt.TokenProvider
import com.seldatra.android.network.ResponseResult
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm
import io.jsonwebtoken.io.Serializer
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.util.UUID
import app.net.client.body.MediaRequest
import app.net.client.callback.AnnotatedCallback
import app.net.client.callback.BaseCallback
import app.net.client.callback.BitmapCallback
import app.net.client.callback.FileCallback
import app.net.client.callback.ObjectCallback
import app.net.client.request.BaseRequest
import okhttp3.MediaType
import okhttp3.OkHttpClient

open class RequestExecutor : HttpEngine {

    /**
     * Passed as is to createCall for every request; nothing in this class assigns it.
     */
    @JvmField
    var okHttpClient: OkHttpClient? = null

    @JvmField
    var options: HttpConfig? = null

    fun <T> execute(sync: Boolean, request: BaseRequest<*, *>, callback: ResponseCallback<T>) {
        var responseCallback: BaseCallback<*>? = null
        if (callback is FileResponseCallback) {
            responseCallback = FileCallback(callback)
        } else if (callback is BitmapResponseCallback) {
            responseCallback = BitmapCallback(callback)
        } else {
            val type = callback.responseType()
            // Only a parameterized ResponseResult<...> type picks ObjectCallback; a raw
            // ResponseResult class or any other type goes to AnnotatedCallback.
            responseCallback = if (type is ParameterizedType && type.rawType == ResponseResult::class.java) {
                ObjectCallback(callback)
            } else {
                AnnotatedCallback(callback)
            }
        }

        if (sync) {
            val call = request.createCall(okHttpClient)
            try {
                call!!.request()
                // This blocks the calling thread; only IOException is routed to onFailure, and
                // other exceptions propagate to the caller.
                val response = call.execute()
                responseCallback.onResponse(response)
            } catch (e: IOException) {
                responseCallback.onFailure(e)
            }

        } else {
            val call = request.createCall(okHttpClient)
            call!!.request()
            // Results reach RequestCallback later on OkHttp's dispatcher thread, together with
            // this executor and the wrapped callback.
            call.enqueue(RequestCallback(this, responseCallback))
        }
    }

    fun applyHeaders(request: BaseRequest<*, *>, httpRequest: HttpRequest) {
        val uri = Uri.parse(httpRequest.url)
        val params = uri.queryParameterNames
        // Global option headers are merged only inside this branch and are added as params, not
        // HTTP headers, so they are skipped when queryParameterNames is null.
        if (params != null) {
            for (p in params) {
                httpRequest.addParam(p, uri.getQueryParameter(p))
            }
            //global params
            if (options?.headers != null) {
                for (p in options!!.headers!!.keys) {
                    httpRequest.addParam(p, options!!.headers!![p])
                }
            }
        }

        //Token
        httpRequest.extension?.let {
            // Any non-null extension must be a TokenProvider; another type makes this cast throw
            // ClassCastException.
            val tokenProvider = it as TokenProvider
            val headers: MutableMap<String, String> = HashMap()
            val existHeaders = httpRequest.headers

            // An Authorization header set by the caller wins; a new JWT with a fresh random jti is
            // built only when it is absent.
            if (!existHeaders.containsKey("Authorization")) {
                val claims: MutableMap<String, Any> = HashMap()
                claims["jti"] = UUID.randomUUID().toString()
                claims["iss"] = AppRuntime.getHirer()
                // iat is in whole seconds, for example 5999 ms becomes 5.
                claims["iat"] = System.currentTimeMillis() / 1000
                claims["v"] = "a@1"
                claims["did"] = AppRuntime.getDeviceId()

                // The elvis branch runs only when getUserToken returns null, because let yields
                // Unit otherwise, so an empty user token sets neither ut nor ut1.
                tokenProvider.getUserToken()?.let {
                    if(it.isNotEmpty()){
                        claims["ut"] = it
                    }
                }?:let {
                    tokenProvider.getAltUserToken()?.apply {
                        if(this.isNotEmpty()){
                            claims["ut1"] = this
                        }
                    }
                }

                // The UTF-8 bytes of the secret key the HMAC-SHA256 signature, and compact yields
                // the dotted header.payload.signature string.
                val token = Jwts.builder()
                    .serializeToJsonWith(ClaimsSerializer() as Serializer<Map<String, *>>)
                    .signWith(SignatureAlgorithm.HS256, tokenProvider.getSecret().toByteArray())
                    .addClaims(claims)
                    .compact()
                headers["Authorization"] = "Bearer $token"
            }
            // Each default header is added only when the caller has not already set that key.
            if(!existHeaders.containsKey("Grpc-Metadata-Igo-Caller")){
                headers["Grpc-Metadata-Igo-Caller"] = AppRuntime.getCaller()
            }
            if(!existHeaders.containsKey("Grpc-Metadata-Igo-Prd-Ver")){
                headers["Grpc-Metadata-Igo-Prd-Ver"] = PackageUtils.getVersionName()
            }
            if(!existHeaders.containsKey("Grpc-Metadata-Igo-Channel")){
                headers["Grpc-Metadata-Igo-Channel"] = AppRuntime.channel
            }
            if(!existHeaders.containsKey("user-agent")){
                headers["user-agent"] = AppRuntime.getUserAgent()
            }

            // Defaults are collected separately and merged in one step after all checks.
            httpRequest.headers.putAll(headers)

            // Without an explicit body, the params are sent as a JSON body
            var requestBody = httpRequest.body
            // When the body is empty, the params become a JSON object. Single values stay scalar,
            // and multi-value lists are nested as JSON strings, e.g. a=[1,2] becomes
            // "a":"[\"1\",\"2\"]".
            if (requestBody == null || requestBody.isEmpty()) {
                val body: MutableMap<String, Any> = HashMap()
                for (k in httpRequest.params.keys) {
                    val value = httpRequest.params[k.toString()]
                    if (value != null) {
                        if (value.size == 1) {
                            body[k] = value[0]
                        } else {
                            body[k] = GsonUtils.toJson(value as Any)
                        }
                    }
                }
                requestBody = GsonUtils.toJson(body as Any)
                httpRequest.body = requestBody
                // The body and the JSON content type are set together, so a request that already
                // had a body keeps its own content type.
                httpRequest.contentType = "application/json;charset=utf-8"
            }
        }

        // This runs with or without a TokenProvider; without one, only an explicit body is copied
        // onto the MediaRequest.
        if (request is MediaRequest<*, *>) {
            val body = httpRequest.body
            if (body != null) {
                // MediaType.get throws when the content type does not parse.
                val mediaType = MediaType.get(httpRequest.contentType)
                request.content = body
                request.contentType = mediaType
            }
        }
    }
}
