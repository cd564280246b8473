package network.request;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public final class PeerHostnameVerifier implements HostnameVerifier {
    public static final PeerHostnameVerifier INSTANCE = new PeerHostnameVerifier();

    @Override
    public final boolean verify(String hostname, SSLSession session) {
        return hostname.equals(session.getPeerHost());
    }

    private PeerHostnameVerifier() {
    }
}
