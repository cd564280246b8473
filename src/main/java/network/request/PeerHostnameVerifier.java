package network.request;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * Singleton HostnameVerifier that passes every check to OkHttp's default hostname verifier, so it
 * accepts exactly the hosts that verifier accepts.
 */
public final class PeerHostnameVerifier implements HostnameVerifier {
    public static final PeerHostnameVerifier INSTANCE = new PeerHostnameVerifier();

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        return OkHostnameVerifier.INSTANCE.verify(hostname, session);
    }

    private PeerHostnameVerifier() {
    }
}
