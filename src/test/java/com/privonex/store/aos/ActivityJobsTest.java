/*
 * Tests AppActivity's static calls for purchase tracing, locale, hashing, outgoing intents and
 * daily notifications, all against Robolectric's shadows. Results are read from three places:
 * NativeCalls.calls, which AppTestCase clears before each test; the shadow activity's queue of
 * started intents; and the shadow alarm and notification managers. Adjust is the only SDK
 * replaced, by a recording proxy installed before tracking.
 */
package com.privonex.store.aos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.IActivityHandler;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Locale;

public class ActivityJobsTest extends AppTestCase {
    /**
     * Adjust's tracker is a service: the app's placeholder token leaves Adjust off, so the test
     * starts it with a tracker that records the events it is given.
     */
    private static void adjustRecordsEvents() {
        // The dynamic proxy answers every IActivityHandler method, but only trackEvent leaves a
        // record, written as adjust(token, revenue, currency).
        AdjustFactory.setActivityHandler((IActivityHandler) Proxy.newProxyInstance(IActivityHandler.class.getClassLoader(),
                new Class<?>[]{IActivityHandler.class}, (proxy, method, args) -> {
                    if (method.getName().equals("trackEvent")) {
                        AdjustEvent event = (AdjustEvent) args[0];
                        NativeCalls.record("adjust", event.eventToken, event.revenue, event.currency);
                    }
                    // Boolean methods get false, because returning null where a primitive boolean
                    // is expected would throw; all other methods get null.
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                }));
        Adjust.onCreate(new AdjustConfig(RuntimeEnvironment.getApplication(), "abcdefghijkl", AdjustConfig.ENVIRONMENT_SANDBOX));
    }

    private AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void purchasesAreTracedToFirebaseAndAdjust() {
        adjustRecordsEvents();
        // A purchase of gem_100 at 4 is expected to give two records: a Firebase ADD_PAYMENT_INFO
        // event in USD, and an Adjust event with revenue 4.0 USD under the app's fixed token.
        // RunAdjust adds a third record with no revenue or currency.
        AppActivity.TracePurchase("gem_100", 4);
        AppActivity.RunAdjust("abc123");
        assertEquals(Arrays.asList("firebase " + FirebaseAnalytics.Event.ADD_PAYMENT_INFO + "(gem_100, USD, 4.0)",
                "adjust(v6b7f8, 4.0, USD)", "adjust(abc123, null, null)"), NativeCalls.calls);
    }

    @Test
    public void localeDigestAndUnknownInterface() {
        Locale before = Locale.getDefault();
        // The default locale is changed only for this call and restored in finally, so later tests
        // keep the JVM's own locale.
        Locale.setDefault(Locale.KOREA);
        try {
            AppActivity.GetLocaleLanguage();
        } finally {
            Locale.setDefault(before);
        }
        assertEquals(Arrays.asList("SetLanguage(ko, KR)"), NativeCalls.calls);
        assertEquals("KR", AppActivity.location_Key);
        // The digest is expected as 32 lowercase hex digits. An unknown interface name gives an
        // empty MAC string rather than an exception.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AppActivity.MD5("abc"));
        assertEquals("", AppActivity.getMACAddress("no-such-interface"));
    }

    @Test
    public void urlsShareMailAndSmsStartTheirActivities() {
        // An empty URL starts no activity, while a non-empty one becomes an ACTION_VIEW intent
        // with the URL as its data.
        AppActivity.openWebURL("");
        assertNull(shadowOf(activity).getNextStartedActivity());
        AppActivity.openWebURL("https://example.com/notice");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://example.com/notice", web.getDataString());

        AppActivity.callShare();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());

        AppActivity.callMail("Report", "It crashed");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@studio.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It crashed", mail.getStringExtra(Intent.EXTRA_TEXT));

        // without the mail app the intent names, the chooser offers any other
        shadowOf(app).checkActivities(true);
        // With activity checking on, only intents that have a registered resolver can start.
        // Registering one for ACTION_CHOOSER alone forces both mail calls through a chooser.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), new ResolveInfo());
        AppActivity.callMail("Report", "It crashed");
        AppActivity.callSupportMail("Help", "Stuck");
        // The subjects are expected in reverse call order, Help and then Report, because the
        // shadow hands back the most recent start first. Neither chosen intent is tied to a
        // package.
        for (String subject : new String[]{"Help", "Report"}) {
            Intent chosen = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(subject, chosen.getStringExtra(Intent.EXTRA_SUBJECT));
            assertNull(chosen.getPackage());
        }
        // Checking is switched off again so the SMS intent below is not rejected for lacking a
        // resolver.
        shadowOf(app).checkActivities(false);

        AppActivity.callSms("join me");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals("smsto:", sms.getDataString());
        assertEquals("join me", sms.getStringExtra("sms_body"));
    }

    @Test
    public void notificationAlarmShowsAndRepeatsDailyUntilCancelled() throws Exception {
        long now = ShadowSystem.currentTimeMillis();
        // The third argument, 3600, is expected to show up as an alarm 3,600,000 ms after now,
        // within 60,000 ms of slack.
        AppActivity.Notification("Your shop has visitors", 3, 3600, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
        assertTrue(Math.abs(alarm.getTriggerAtMs() - (now + 3600_000L)) < 60_000L);

        // Sending the alarm's PendingIntent delivers it as the alarm would, and idle lets the
        // posted work finish before the notification is read.
        alarm.operation.send();
        idle();
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Store Tycoon", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your shop has visitors", shown.extras.getString(Notification.EXTRA_TEXT));
        ShadowAlarmManager.ScheduledAlarm next = shadowOf(alarms()).getNextScheduledAlarm();
        // Firing the alarm must schedule the next one at least 86,400,000 ms, one day, after the
        // start.
        assertTrue(next.getTriggerAtMs() - now >= 86400_000L);

        // Cancelling with 3, the id the alarm was scheduled with, must leave no alarm scheduled.
        AppActivity.CancelNotification(3);
        assertEquals(0, shadowOf(alarms()).getScheduledAlarms().size());
    }
}
