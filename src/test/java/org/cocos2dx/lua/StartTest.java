/*
 * Replays an app launch: it resolves the package's launcher intent, builds AppActivity from it and
 * checks that onCreate made it the static instance and asked for NotifyService. It then starts the
 * service from the captured intent and checks that it went to the foreground on the "message"
 * channel, printing each result.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowService;

/** The start, as the README runs it: it prints what came up. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsAppActivityAndForegroundNotifyService() {
        Application app = RuntimeEnvironment.getApplication();
        // Null when the manifest declares no launcher activity for the package.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.lxcy.djcck");
        assertNotNull(launch);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
        assertSame(activity, AppActivity.instance);
        System.out.println("Launched " + launch.getComponent().getClassName() + ", instance set: " + (AppActivity.instance == activity));

        // Robolectric only records startService intents, so the service is built and started by
        // hand from the captured one.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotifyService.class.getName(), started.getComponent().getClassName());
        // startCommand passes flags 0 and start id 1.
        NotifyService service = Robolectric.buildService(NotifyService.class, started).create().startCommand(0, 1).get();
        ShadowService shadow = shadowOf(service);
        Notification notification = shadow.getLastForegroundNotification();
        assertNotNull(notification);
        // The platform rejects id 0 for startForeground.
        assertNotEquals(0, shadow.getLastForegroundNotificationId());
        assertEquals("message", notification.getChannelId());
        System.out.println("Started " + started.getComponent().getClassName() + ", in the foreground with notification "
                + shadow.getLastForegroundNotificationId() + " on channel \"" + notification.getChannelId() + "\"");
    }
}
