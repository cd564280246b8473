package lib.http.util

import okhttp3.HttpUrl
import okhttp3.Request

class HttpUtils {
    companion object {
        /**
         * Sets each param on the url's query, replacing a same-named parameter already there; other
         * query parts stay. Empty params return the url unchanged.
         */
        fun appendParams(url: String, params: Map<String, List<String>>): String {
            if (params.isEmpty()) {
                return url
            }
            // HttpUrl.get throws IllegalArgumentException on a malformed url.
            val builder = HttpUrl.get(url).newBuilder()
            for ((name, values) in params) {
                // Removing first makes a param replace rather than add, e.g. ?p=1 with p=[2] gives
                // ?p=2.
                builder.removeAllQueryParameters(name)
                for (value in values) {
                    builder.addQueryParameter(name, value)
                }
            }
            return builder.build().toString()
        }

        fun addHeaders(builder: Request.Builder, headers: Map<String, String>) {
            for ((name, value) in headers) {
                // header replaces any same-named header already set on the builder.
                builder.header(name, value)
            }
        }
    }
}
