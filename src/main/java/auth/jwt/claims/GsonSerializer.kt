package auth.jwt.claims

import app.util.GsonUtils
import io.jsonwebtoken.io.Serializer

/**
 * JSON serializer for JWT headers and claims, written with Gson as UTF-8 bytes.
 */
abstract class GsonSerializer<T> : Serializer<T> {
    /**
     * Always UTF-8, whatever the platform default charset is.
     */
    override fun serialize(t: T): ByteArray = GsonUtils.toJson(t).toByteArray(Charsets.UTF_8)
}
