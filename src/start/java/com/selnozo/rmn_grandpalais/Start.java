/*
 * Runs the app once outside a device through a single JUnit method. The JVM's http.proxy
 * properties send all of the app's HTTP through a local WebStandIn, so its URLs need no change.
 * Loading is asynchronous, so the main looper is drained repeatedly until the dashboard pager and
 * the news text are filled, and then the virtual clock is advanced to let delayed work finish
 * before the decor view is drawn to a bitmap. Native graphics mode makes the drawing produce real
 * pixels.
 */
package com.selnozo.rmn_grandpalais;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.selnozo.rmn_grandpalais.activity.HomeActivity;
import com.selnozo.rmngrandpalais.R;
import com.selnozo.stubs.WebStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine, where Robolectric is the host: it starts the web stand-in on
 * a free loopback port, points the app at it, starts HomeActivity as Android would, lets the
 * responses arrive, writes a PNG of the screen under target/ and prints what the home tab shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Port 0 lets the OS choose a free port, read back with getPort; the data folder defaults
        // to stubs/data when the property is unset.
        WebStandIn standIn = WebStandIn.start(0, new File(System.getProperty("stubs.data", "stubs/data")));
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(standIn.getPort()));

        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.dashboard_pager);
        TextView news = (TextView) activity.findViewById(R.id.newsContentTextView);
        // Each round runs queued main-thread work and yields 10 ms to background threads; it ends
        // once the pager has at least two pages and the news text is set, or after 1000 rounds,
        // roughly ten seconds.
        for (int i = 0; i < 1000 && (pager.getAdapter().getCount() < 2 || news.getText().length() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fifty steps of 20 ms advance the looper's clock by a full second in total, running
        // delayed callbacks such as animations that plain idle would leave pending.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }

        View screen = activity.getWindow().getDecorView();
        // ARGB_8888 keeps full colour and alpha for the PNG; the size is the decor view's laid-out
        // size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The first drawing ends the pager's scroll to the first exhibition.
        screen.draw(new Canvas(bitmap));
        screen.draw(new Canvas(bitmap));
        File png = new File("target/home.png").getAbsoluteFile();
        // Quality 100 is ignored for PNG, which is lossless; the stream is closed even if compress
        // throws.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png);
        System.out.println("Home tab: Programme, " + pager.getAdapter().getCount() + " pages; news: " + news.getText());
        standIn.stop();
    }
}
