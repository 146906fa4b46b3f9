// Stand-in for the Google Maps web services (Geocoding, Directions, Place Details): a small local
// server that answers from places.tsv. This file: the redirect of https://maps.googleapis.com to it.
package webservices;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * Its https handler opens, for host maps.googleapis.com, a plain HTTP connection to the running
 * MapsWebServer with the same path and query; other https hosts go to the JDK's own handler, and
 * other protocols are left to the JDK (the factory returns null for them). With no server running
 * a redirected request fails to connect.
 */
public final class MapsRedirect implements URLStreamHandlerFactory {
    /**
     * Robolectric loads this class once per sandbox, while URL takes one factory per JVM; a system
     * property is seen by every sandbox.
     */
    private static final String INSTALLED_PROPERTY = "webservices.MapsRedirect.installed";

    /** A URL holding the JDK's https handler, made before the factory is set. */
    private final URL jdkHttps;
    private final URLStreamHandler https = new Handler();

    private MapsRedirect(URL jdkHttps) {
        this.jdkHttps = jdkHttps;
    }

    /**
     * Sets the factory once per JVM; later calls do nothing. Throws Error if some other factory
     * was set before.
     */
    public static void install() {
        // URL is loaded outside the sandboxes, so this lock is JVM-wide too.
        synchronized (URL.class) {
            if (System.getProperty(INSTALLED_PROPERTY) != null) return;
            URL jdkHttps;
            try {
                jdkHttps = new URL("https://" + MapsWebServer.HOST + "/");
            } catch (MalformedURLException ex) {
                throw new IllegalStateException(ex);
            }
            URL.setURLStreamHandlerFactory(new MapsRedirect(jdkHttps));
            System.setProperty(INSTALLED_PROPERTY, "true");
        }
    }

    @Override
    public URLStreamHandler createURLStreamHandler(String protocol) {
        return protocol.equals("https") ? https : null;
    }

    private final class Handler extends URLStreamHandler {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            return openConnection(url, null);
        }

        @Override
        protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
            if (!MapsWebServer.HOST.equalsIgnoreCase(url.getHost())) {
                // The spec takes the context's handler when it has the same protocol.
                URL real = new URL(jdkHttps, url.toExternalForm());
                return proxy == null ? real.openConnection() : real.openConnection(proxy);
            }
            String port = System.getProperty(MapsWebServer.PORT_PROPERTY);
            if (port == null) return new Refused(url);
            // An http URL gets the JDK's handler, as the factory answers only for https.
            return new URL("http", "127.0.0.1", Integer.parseInt(port), url.getFile()).openConnection(Proxy.NO_PROXY);
        }

        @Override
        protected int getDefaultPort() {
            return 443;
        }
    }

    /** The connection of a redirected request while no server runs: it fails as a refused one. */
    private static final class Refused extends HttpURLConnection {
        Refused(URL url) {
            super(url);
        }

        @Override
        public void connect() throws IOException {
            throw new ConnectException("Connection refused: the stand-in maps server is not running");
        }

        @Override
        public InputStream getInputStream() throws IOException {
            connect();
            return null;
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
