package lib.security.sign

/**
 * Signs the url of a request whose `signed` flag is set. No signing rule is defined for this
 * project, so the url is returned unchanged.
 */
object RequestSigner {
    fun sign(url: String, params: Map<String, List<String>>): String = url
}
