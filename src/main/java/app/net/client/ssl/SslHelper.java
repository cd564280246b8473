/*
 * Builds a TLS socket factory together with the X509TrustManager used to create it. buildSslConfig
 * loads client keys from a BKS store and trust anchors from X.509 certificate streams. When no
 * trust managers are produced, it falls back to the platform's default trust manager before
 * initialising a TLS SSLContext. A separate static field holds the platform trust manager, created
 * at class load. Checked algorithm and keystore exceptions become AssertionError.
 */
package app.net.client.ssl;

import app.network.http.HttpLog;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * HTTPS 请求SSL相关配置
 */
public class SslHelper {
    /**
     * Keeps the socket factory and its trust manager together, so callers can pass the same trust
     * manager the context was built with.
     */
    public static class SslConfig {
        public SSLSocketFactory socketFactory;
        public X509TrustManager trustManager;
    }

    public static SslConfig buildSslConfig() {
        // With no certificates, createTrustManagers returns null; with no BKS stream or password,
        // createKeyManagers returns null. So the context below gets default key managers and the
        // platform trust manager.
        InputStream[] certificates = new InputStream[0];
        InputStream bksFile = null;
        String password = null;

        SslConfig config = new SslConfig();
        try {
            KeyManager[] keyManagers = createKeyManagers(bksFile, password);

            TrustManager[] tms = createTrustManagers(certificates);
            X509TrustManager trustManager = null;
            // When custom trust managers exist, the first X509TrustManager among them is taken.
            if (tms != null) {
                for (TrustManager tm : tms) {
                    if (tm instanceof X509TrustManager) {
                        trustManager = (X509TrustManager) tm;
                        break;
                    }
                }
            } else {
                // 未配置证书时使用系统默认的信任管理器
                TrustManagerFactory defaultFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // Initialising with a null KeyStore loads the platform's default trusted CA store.
                defaultFactory.init((KeyStore) null);
                for (TrustManager tm : defaultFactory.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        trustManager = (X509TrustManager) tm;
                        break;
                    }
                }
            }

            SSLContext sslContext = SSLContext.getInstance("TLS");
            // A null key manager array makes the context use the default key managers, and a null
            // SecureRandom lets the provider pick its own.
            sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);
            config.socketFactory = sslContext.getSocketFactory();
            config.trustManager = trustManager;
        } catch (NoSuchAlgorithmException e) {
            // These checked exceptions are treated as unrecoverable and rethrown as
            // AssertionError.
            throw new AssertionError(e);
        } catch (KeyManagementException e) {
            throw new AssertionError(e);
        } catch (KeyStoreException e) {
            throw new AssertionError(e);
        }
        return config;
    }

    /**
     * The platform default trust manager, which is created when the class is loaded.
     */
    public static X509TrustManager systemTrustManager = defaultTrustManager();

    /**
     * Returns the first X509TrustManager from the default factory, or throws
     * IllegalStateException. Since this runs in a static initialiser, a throw here surfaces as
     * ExceptionInInitializerError.
     */
    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        } catch (KeyStoreException e) {
            throw new AssertionError(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    public static KeyManager[] createKeyManagers(InputStream bksFile, String password) {
        // Both the stream and the password are required; without either, null is returned and the
        // caller falls back to default key managers.
        if (bksFile == null || password == null) return null;

        KeyManager[] keyManagers = null;
        try {
            // The same password unlocks the BKS store and its private keys. Any failure is logged
            // and null is returned.
            KeyStore clientKeyStore = KeyStore.getInstance("BKS");
            clientKeyStore.load(bksFile, password.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory
                    .getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(clientKeyStore, password.toCharArray());
            keyManagers = kmf.getKeyManagers();
        } catch (Exception e) {
            HttpLog.log(e.getMessage());
        }

        return keyManagers;
    }

    public static TrustManager[] createTrustManagers(InputStream... certificates) {
        // With no certificates it returns null, so buildSslConfig falls back to the default trust
        // manager.
        if (certificates == null || certificates.length <= 0) return null;

        TrustManager[] tms = null;
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty keystore, which must happen before entries can be
            // added.
            keyStore.load(null);

            int index = 0;
            for (InputStream certificate : certificates) {
                // Aliases are the stream positions "0", "1", and so on, so each certificate gets
                // its own entry.
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));
                // Each stream is closed after its certificate is read; a close failure is only
                // logged.
                try {
                    if (certificate != null)
                        certificate.close();
                } catch (IOException e) {
                    HttpLog.log(e.getMessage());
                }
            }

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The resulting trust managers trust only the certificates loaded above, not the
            // system CAs.
            trustManagerFactory.init(keyStore);

            tms = trustManagerFactory.getTrustManagers();
        } catch (Exception e) {
            // Any failure is logged and null is returned, which sends buildSslConfig to the
            // default trust manager.
            HttpLog.log(e.getMessage());
        }

        return tms;
    }
}
