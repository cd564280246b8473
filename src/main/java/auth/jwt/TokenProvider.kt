/*
 * Request extension contract that supplies the signing secret and optional user tokens for JWT
 * headers.
 */
package auth.jwt

import app.network.http.HttpExtension

abstract class TokenProvider :HttpExtension{
    abstract fun getSecret():String
    abstract fun getUserToken():String?
    abstract fun getAltUserToken():String?
}
