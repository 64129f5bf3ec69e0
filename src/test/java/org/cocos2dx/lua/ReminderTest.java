/*
 * Real-time tests of the background reminder. setNotify arms a text and countdown, pausing the
 * activity raises the background flag, and a NotifyService watcher thread is expected to post one
 * notification once the countdown has passed. Resuming in time, or giving no text, must post
 * nothing. Because the watcher runs on its own thread, the tests sleep and poll the shadow
 * NotificationManager.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    // One for the class: each NotifyService starts a watcher thread that spins until the service is destroyed.
    private static NotifyService watcher;
    private ActivityController<AppActivity> controller;
    private NotificationManager manager;

    @Before
    public void startApp() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        if (watcher == null)
            watcher = Robolectric.buildService(NotifyService.class).create().get();
        manager = (NotificationManager) controller.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // the tray holds only what the watcher posts: not the service's foreground notification
        manager.cancelAll();
    }

    /**
     * Sleeps, then lists every notification the shadow manager still holds.
     */
    private List<Notification> postedAfter(long millis) throws InterruptedException {
        Thread.sleep(millis);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void oneReminderOnceTheCountdownHasPassedInTheBackground() throws Exception {
        AppActivity.setNotify("<b>Come back</b>", 300);
        // Taken before pause, so the elapsed time measured at the end is a lower bound on the
        // background time.
        long pausedBefore = System.currentTimeMillis();
        controller.pause();
        List<Notification> posted = postedAfter(0);
        // Polls in 10 ms steps, up to about 5 s.
        for (int turn = 0; posted.isEmpty() && turn < 500; turn++)
            posted = postedAfter(10);
        assertTrue(System.currentTimeMillis() - pausedBefore >= 300);
        assertEquals(1, posted.size());
        Notification reminder = posted.get(0);
        // The HTML tags are gone from the posted text.
        assertEquals("Come back", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("message", reminder.getChannelId());
        // not posted again on the next loop turns
        assertSame(reminder, postedAfter(200).get(0));
    }

    @Test
    public void noReminderBackInTheForegroundOrWithoutText() throws Exception {
        AppActivity.setNotify("<b>Come back</b>", 300);
        controller.pause();
        // Resuming well inside the 300 ms countdown clears the flag, and the 500 ms wait outlasts
        // the countdown.
        controller.resume();
        assertTrue(postedAfter(500).isEmpty());

        // No text and a zero countdown: pausing must post nothing.
        AppActivity.setNotify(null, 0);
        controller.pause();
        assertTrue(postedAfter(200).isEmpty());
    }
}
