package auth.jwt

import auth.jwt.claims.AbstractClaims

/**
 * Serializes JWT claim maps when building tokens in RequestExecutor.
 */
class JwtClaims : AbstractClaims<Map<String, Any>>() {
}
