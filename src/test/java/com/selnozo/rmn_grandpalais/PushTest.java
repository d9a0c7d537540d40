/*
 * Checks what an opened push notification does: the open broadcast must make Parse post an
 * AppOpened event to the push server and start HomeActivity in a new task. Each test first runs
 * with the network state permission granted and a fresh Parse event queue.
 */
package com.selnozo.rmn_grandpalais;

import android.Manifest;
import android.content.Intent;

import com.selnozo.rmn_grandpalais.activity.HomeActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppHost {

    /**
     * A device grants the network state permission at install, Robolectric's host does not, and
     * Parse's queue of analytics events made without it never sends: it is made anew once granted.
     */
    @Before
    public void grantNetworkState() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // eventuallyQueue is a private static field of Parse, read and cleared through reflection.
        // Because it is static, get and set take null for the object.
        Field queue = Class.forName("com.parse.Parse").getDeclaredField("eventuallyQueue");
        queue.setAccessible(true);
        // Waits until Parse has built the queue, so the queue built without the permission is
        // there to be dropped rather than appearing after the reset.
        waitFor(() -> {
            try {
                return queue.get(null) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        queue.set(null, null);
    }

    @Test
    public void openedPushRecordsAppOpenedAndStartsHome() {
        // The push payload is JSON text under com.parse.Data, and the broadcast goes only to the
        // app's own package.
        Intent push = new Intent("com.parse.push.intent.OPEN").setPackage(app().getPackageName())
                .putExtra("com.parse.Data", "{\"push_hash\": \"4b1d\", \"alert\": \"Nouvelle exposition\"}");
        app().sendBroadcast(push);
        // The request log holds entries as "METHOD path", so this looks for a POST whose path ends
        // in the event name.
        waitFor(() -> standIn.requests.stream().anyMatch(r -> r.startsWith("POST") && r.endsWith("/events/AppOpened")));
        Intent home = nextStarted();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Masking checks only that the new-task flag is set, whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
