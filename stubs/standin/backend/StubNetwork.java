// Stand-in network setting: every https host the app names (and Picasso's OkHttp requests) goes to the backend stand-in on 127.0.0.1.
package standin.backend;

import android.content.Context;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * https://app.example/android/client/x.php becomes http://127.0.0.1:PORT/app.example/android/client/x.php:
 * the original host is the first path segment (BackendServer dispatches on the rest). The port lives
 * in a system property, read at each connection, because the URL handler can be set only once per
 * JVM while each Robolectric sandbox loads this class anew. 127.0.0.1 and localhost keep the JDK's
 * own handler.
 */
public final class StubNetwork {
    private static final String PORT = "standin.backend.port";
    private static boolean picassoSet;

    private StubNetwork() {
    }

    /** Points https URLs (Volley's HurlStack, the app's own HttpURLConnections) at the server on this port. */
    public static synchronized void install(int port) throws IOException {
        boolean first = System.getProperty(PORT) == null;
        System.setProperty(PORT, String.valueOf(port));
        if (first) {
            URL plain = new URL("https://127.0.0.1/");
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    return isLocal(url.getHost()) ? new URL(plain, url.toExternalForm()).openConnection()
                            : new URL(server(url.getHost(), url.getFile())).openConnection();
                }
            });
        }
    }

    /** Makes Picasso.get() fetch through the server too (OkHttp bypasses URL handlers); once per sandbox. */
    public static synchronized void picasso(Context context) {
        if (picassoSet) {
            return;
        }
        picassoSet = true;
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            HttpUrl url = chain.request().url();
            if (isLocal(url.host())) {
                return chain.proceed(chain.request());
            }
            String file = url.encodedPath() + (url.encodedQuery() == null ? "" : "?" + url.encodedQuery());
            return chain.proceed(chain.request().newBuilder().url(server(url.host(), file)).build());
        }).build();
        Picasso.setSingletonInstance(new Picasso.Builder(context).downloader(new OkHttp3Downloader(client)).build());
    }

    private static boolean isLocal(String host) {
        return host.equals("127.0.0.1") || host.equals("localhost");
    }

    private static String server(String host, String file) {
        return "http://127.0.0.1:" + System.getProperty(PORT) + "/" + host + file;
    }
}
