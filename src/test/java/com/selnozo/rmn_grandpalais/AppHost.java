/*
 * Base class for the Robolectric screen tests. Before each test it makes the app's HTTP go through
 * a local WebStandIn by setting the JVM proxy properties, and after each test it resets Parse's
 * static state. Work the app posts from background threads only runs when the main looper is
 * idled, so waitFor polls a condition while idling, and the other helpers read what Robolectric's
 * shadows recorded: started intents, HTML given to a WebView and the latest alert.
 * leaveBeforeAnswers and settle let a screen be destroyed before its responses arrive and then let
 * those responses be handled.
 */
package com.selnozo.rmn_grandpalais;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.selnozo.rmngrandpalais.R;
import com.selnozo.stubs.WebStandIn;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the web stand-in once, points the app at it, and waits for the app's responses. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
    /**
     * Static, so the first test starts the server and every later test in the same JVM reuses it.
     */
    protected static WebStandIn standIn;

    @Before
    public void pointAtStandIn() throws IOException {
        if (standIn == null) {
            // Unlike Start, there is no default here: the stubs.data property must be set, or new
            // File(null) throws NullPointerException.
            standIn = WebStandIn.start(0, new File(System.getProperty("stubs.data")));
        }
        // Set on every test, because a test may have pointed the proxy at another server.
        useProxyPort(standIn.getPort());
    }

    /**
     * Only the http. properties are set, so HTTPS connections are not routed through this port.
     */
    protected static void useProxyPort(int port) {
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** A device creates the Application once; Robolectric creates one per test. */
    @After
    public void forgetParse() throws Exception {
        // destroy is not public, so it is looked up by name and opened with setAccessible.
        Method destroy = Class.forName("com.parse.Parse").getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        try {
            destroy.invoke(null);
        } catch (InvocationTargetException e) {
            // Its queue, made without the network state permission that Robolectric withholds,
            // fails to stop; the queue is dropped by then, and a second call resets the rest.
            destroy.invoke(null);
        }
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Up to 500 rounds of an idle and a 20 ms sleep, roughly ten seconds of real time; the
        // sleep lets network threads post their results before the next idle.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is evaluated once more, so one that became true during the last sleep
        // still passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Opens the screen behind a slow network, leaves it at once, then lets the answers to the paths arrive. */
    protected static void leaveBeforeAnswers(Class<? extends Activity> screen, Intent intent, String... paths) throws IOException {
        // A separate WebStandIn reading the same data, so its request log records only this
        // screen's requests.
        WebStandIn server = WebStandIn.start(0, new File(System.getProperty("stubs.data")));
        HttpServer slow = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The app sends absolute URLs to a proxy, so the request URI here is the full URL; it is
        // fetched again through the WebStandIn as its proxy.
        slow.createContext("/", exchange -> {
            try {
                // Every answer is held back 500 ms, long enough for the activity to be destroyed
                // before it arrives.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", server.getPort()));
            byte[] body = exchange.getRequestURI().toURL().openConnection(proxy).getInputStream().readAllBytes();
            // The body is forwarded with status 200 and its exact length; the WebStandIn's headers
            // and status are not passed on.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // A cached pool lets concurrent requests sleep in parallel rather than one after another.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.start();
        useProxyPort(slow.getAddress().getPort());
        // The whole lifecycle, up to destroy, runs synchronously here, before any delayed answer
        // can come back.
        Robolectric.buildActivity(screen, intent).setup().pause().stop().destroy();
        settle(server, paths);
        // Stopped with no delay only after settle, so every listed request has had its answer.
        slow.stop(0);
        server.stop();
    }

    /** Waits until the server has had a GET of each path, then lets the app handle the answers. */
    protected static void settle(WebStandIn server, String... paths) {
        for (String path : paths) {
            // Log entries are a method and a path joined by a space, for example GET /json.
            waitFor(() -> server.requests.contains("GET " + path));
        }
        // After the last request is seen, the looper keeps being idled for one more second of real
        // time, so callbacks for the answers run before the caller continues.
        long handled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > handled);
    }

    /** Waits for the error alert with that message. */
    protected static void assertAlert(int messageId) {
        // A ProgressDialog is an AlertDialog too: wait for the alert shown after it.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The title must be the error string, and the message the given resource.
        assertEquals(app().getString(R.string.erreur), shadowOf(alert).getTitle().toString());
        assertEquals(app().getString(messageId), shadowOf(alert).getMessage().toString());
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    protected static String html(WebView webView) {
        // An empty string instead of null while no HTML has been loaded, so conditions such as
        // contains can be polled from the start.
        return shadowOf(webView).getLastLoadDataWithBaseURL() == null ? ""
                : shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }

    /** Follows a link of the page as the WebView would. */
    protected static void tap(WebView webView, String url) {
        // The returned boolean is ignored; the client's reaction, such as starting an intent or
        // showing a dialog, is what callers check.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }
}
