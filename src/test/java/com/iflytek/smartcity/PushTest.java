/*
 * Follows a push message from its body to the web page. MyPushIntentService turns a body into a
 * notification whose tap is a broadcast carrying that body. With the app in the foreground the tap
 * becomes a getPushMessage_app javascript call on the open page, and with the app in the
 * background it starts a new ScWebActivity holding the body as an extra. MfrMessageActivity takes
 * the same body and always opens a new page. Malformed bodies produce nothing.
 */
package com.iflytek.smartcity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.iflytek.smartcity.hydra.ScWebActivity;
import com.iflytek.smartcity.utils.push.MfrMessageActivity;
import com.iflytek.smartcity.utils.push.MyPushIntentService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {
    private static final String BODY = "{\"body\":{\"title\":\"T\",\"text\":\"X\",\"custom\":\"\"},\"extra\":{\"url\":\"u\"}}";
    /**
     * JSONObject.quote turns the body into a quoted, escaped string literal, and this whole url is
     * what the page must load.
     */
    private static final String JS = "javascript:getPushMessage_app(" + JSONObject.quote(BODY) + ")";

    /**
     * Runs one start command of the service with the body as an extra, and idles so posted work
     * finishes. Returns every notification posted so far, not only the new one.
     */
    private List<Notification> push(String body) {
        Robolectric.buildService(MyPushIntentService.class, new Intent(app, MyPushIntentService.class).putExtra("body", body))
                .create().startCommand(0, 1);
        idle();
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void aPushBecomesANotificationWhoseTapGivesTheBodyToTheOpenPage() throws Exception {
        ScWebActivity page = page(url("/p"), "t");
        List<Notification> all = push(BODY);
        assertEquals(1, all.size());
        Notification n = all.get(0);
        assertEquals("T", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("X", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        PendingIntent tap = n.contentIntent;
        // The tap must be a broadcast whose saved intent carries the unchanged body under
        // event_app_running_to_detail.
        assertTrue(shadowOf(tap).isBroadcast());
        Intent saved = shadowOf(tap).getSavedIntent();
        assertEquals("notification_clicked_dhgx", saved.getAction());
        assertEquals(BODY, saved.getStringExtra("event_app_running_to_detail"));
        // With the page in the foreground, sending the tap delivers the body to it as the JS url.
        tap.send();
        idle();
        assertEquals(JS, lastUrl(page));
    }

    @Test
    public void aTapWithTheAppInTheBackgroundOpensAPageWithTheBody() throws Exception {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        // IMPORTANCE_CACHED makes the ActivityManager shadow report the app as in the background.
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(info));
        ScWebActivity unseen = page(url("/p"), "t");
        push(BODY).get(0).contentIntent.send();
        idle();
        // In the background the open page must not receive the body. A new page must be started
        // with the body instead.
        assertNotEquals(JS, lastUrl(unseen));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ScWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(BODY, next.getStringExtra(ScWebActivity.EXTRA_PUSH_BODY));
        // The page is started from a broadcast rather than an activity, so it needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aMalformedPushMakesNoNotification() {
        // Truncated JSON and JSON without a body object must both produce no notification.
        assertTrue(push("{\"title\":\"T\"").isEmpty());
        assertTrue(push("{\"extra\":{}}").isEmpty());
    }

    @Test
    public void aVendorPushOpensAPageWithTheBody() {
        ScWebActivity open = page(url("/p"), "t");
        Activity mfr = start(MfrMessageActivity.class, new Intent(app, MfrMessageActivity.class).putExtra("body", BODY));
        // MfrMessageActivity finishes itself at once and only forwards the body.
        assertTrue(mfr.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ScWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(BODY, next.getStringExtra(ScWebActivity.EXTRA_PUSH_BODY));
        ActivityController<ScWebActivity> c = Robolectric.buildActivity(ScWebActivity.class, next).create();
        // The new page loads the JS url during create, while the page already open stays
        // unchanged.
        assertEquals(JS, lastUrl(c.get()));
        assertNotEquals("the body arrives once", JS, lastUrl(open));
        c.destroy();

        // A body that is not JSON still finishes the activity but starts no page.
        mfr = start(MfrMessageActivity.class, new Intent(app, MfrMessageActivity.class).putExtra("body", "nope"));
        assertTrue(mfr.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
