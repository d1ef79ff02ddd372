package com.iflytek.smartcity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.iflytek.hydra.framework.Hydra;
import com.iflytek.smartcity.application.MyApplication;
import com.iflytek.smartcity.hydra.ScBaseWebActivity;
import com.iflytek.smartcity.hydra.ScWebActivity;
import com.iflytek.smartcity.hydra.control.HydraConfig;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the app as Robolectric starts it from the manifest, a local server
 * standing in for the backend hosts (reached through a proxy, with a certificate the JVM trusts),
 * pages started the way HydraManager starts them, and bridge calls made as a page makes them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static final HeldCertificate CERT = new HeldCertificate.Builder()
            .addSubjectAlternativeName("shop.example").addSubjectAlternativeName("portal.example")
            .addSubjectAlternativeName("upload.example").addSubjectAlternativeName("localhost").build();

    /** Answers by path; a path with no answer gets 404. */
    protected final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    protected final List<RecordedRequest> requests = Collections.synchronizedList(new ArrayList<>());
    /** The https hosts of the backend, through a proxy tunnel; plain serves url(). */
    protected MockWebServer server;
    private MockWebServer plain;
    protected MyApplication app;
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
        File trust = File.createTempFile("trust", ".p12");
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("backend", CERT.certificate());
        try (FileOutputStream out = new FileOutputStream(trust)) {
            store.store(out, "changeit".toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        HttpsURLConnection.setDefaultSSLSocketFactory(new HandshakeCertificates.Builder()
                .addTrustedCertificate(CERT.certificate()).build().sslSocketFactory());
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("CONNECT".equals(request.getMethod())) {
                    return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
                }
                requests.add(request);
                MockResponse answer = answers.get(request.getPath().replaceFirst("\\?.*", ""));
                if (answer != null && "HEAD".equals(request.getMethod())) {
                    return new MockResponse().setHeaders(answer.getHeaders());
                }
                return answer != null ? answer : new MockResponse().setResponseCode(404);
            }

            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        };
        server = new MockWebServer();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(CERT).build().sslSocketFactory(), true);
        server.setDispatcher(dispatcher);
        server.start();
        plain = new MockWebServer();
        plain.setDispatcher(dispatcher);
        plain.start();
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", server.getPort());
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(uri.getHost().endsWith(".example")
                        ? new Proxy(Proxy.Type.HTTP, address) : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    @After
    public void stopAll() throws IOException {
        for (ActivityController<? extends Activity> c : started) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        server.shutdown();
        plain.shutdown();
        EventBus.getDefault().unregister(app); // the next test's app registers itself again
    }

    /**
     * The device's media provider, only its scan, which Intent calls below target 30 to turn a
     * file:// EXTRA_OUTPUT into a content uri: here it hands the file's own uri back (the camera
     * of a test writes the file itself).
     */
    public static class MediaScan extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** An answer for a path of the backend (or of http://localhost:port as served by url()). */
    protected void answer(String path, String body) {
        answers.put(path, new MockResponse().setBody(body));
    }

    /** A plain-http url of the local server, as pages and the backend hand out file urls. */
    protected String url(String path) {
        return "http://127.0.0.1:" + plain.getPort() + path;
    }

    /** The first request to a path the server got, waiting for it. */
    protected RecordedRequest request(String path) {
        waitFor(() -> find(path) != null);
        return find(path);
    }

    private RecordedRequest find(String path) {
        synchronized (requests) {
            for (RecordedRequest r : requests) {
                if (r.getPath().startsWith(path)) return r;
            }
        }
        return null;
    }

    /** Stores the consent as PrivacyAgreementDialog does. */
    protected void consent() {
        app.setString("USER_AUTHORIZATION", "authorization");
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        idle();
        return c.get();
    }

    /** A page opened by HydraManager with this url and title (header shown). */
    protected ScWebActivity page(String url, String title) {
        HydraConfig config = new HydraConfig.Builder().setWebParam(url, "1", "1", title).create();
        return start(ScWebActivity.class, new Intent(app, ScWebActivity.class).putExtra(HydraConfig.HYDRA_THIS_CONFIG, config));
    }

    /** The next activity the app started, started for real. */
    protected Activity next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue("an activity was started", intent != null);
        try {
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls the bridge as a page does: window.HydraBridge.exec(json). */
    protected void call(ScBaseWebActivity page, String plugin, String method, String parameters) {
        Hydra.Bridge bridge = (Hydra.Bridge) shadowOf(page.mHydraWebView).getJavascriptInterface("HydraBridge");
        bridge.exec("{\"plugin\":\"" + plugin + "\",\"method\":\"" + method + "\",\"callbackId\":\"c1\",\"parameters\":" + parameters + "}");
        idle();
    }

    protected String lastUrl(ScBaseWebActivity page) {
        return shadowOf(page.mHydraWebView).getLastLoadedUrl();
    }

    /** The last bridge answer the page got: {"callbackId","code","text","keep"}. */
    protected JSONObject result(ScBaseWebActivity page) throws Exception {
        String url = lastUrl(page);
        String prefix = "javascript:HydraBridge_callback(";
        assertTrue(url, url.startsWith(prefix));
        return new JSONObject(url.substring(prefix.length(), url.length() - 1).replace("\\u0025", "%"));
    }

    /** Waits (real time, running the main looper) for what another thread brings. */
    protected void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    protected static WebView web(ScBaseWebActivity page) {
        return page.mHydraWebView;
    }
}
