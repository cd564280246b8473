/*
 * Claim-map serializer type that the JWT builder is given when signing request tokens.
 */
package auth.jwt

import auth.jwt.claims.GsonSerializer

class ClaimsSerializer : GsonSerializer<Map<String, Any>>() {
}
