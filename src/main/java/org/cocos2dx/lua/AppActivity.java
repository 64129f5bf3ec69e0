/*
 * Bridges the Lua game to Android. onCreate stores the activity in a static field, sets up the
 * video player and starts NotifyService. onPause and onResume keep the background flag and pause
 * time up to date. setNotify stores a reminder's text and countdown in volatile statics, and
 * createNotify posts that text as a tappable notification. showTips and hideTips go through the
 * static instance, so onCreate must have run first, and they add or remove a JavaTips overlay on
 * the UI thread.
 */
package org.cocos2dx.lua;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.view.ViewGroup;

import com.lxcy.djcck.R;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate and never cleared here; showTips and hideTips dereference it without a null
     * check.
     */
    public static AppActivity instance = null;

    // Read by NotifyService's watcher thread, which spins on them.
    public static volatile boolean isEnterBackGround = false;
    public static volatile String NotifyHtmlStr = null;
    public static volatile long SystemTimeMills = 0;
    public static volatile long NotifyCountDown = 0;

    // 1 is NotifyService's foreground notification.
    private static final int NOTIFY_ID = 2;

    /**
     * Touched only inside runOnUiThread runnables; null while no panel is attached.
     */
    private JavaTips javaTips = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        NelpVideoCore.InitNELivePlayer();
        // Runs on every onCreate; starting a service that is already running only delivers another
        // start command to it.
        startService(new Intent(this, NotifyService.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Written before the flag: with both fields volatile, a reader that sees isEnterBackGround
        // true also sees this time.
        SystemTimeMills = System.currentTimeMillis();
        isEnterBackGround = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isEnterBackGround = false;
    }

    /** Called from Lua: the reminder shown once the app has been in the background countDown ms. */
    public static void setNotify(String htmlStr, int countDown) {
        // The int is widened to long, so a countdown of 300 is stored as 300 ms.
        NotifyCountDown = countDown;
        NotifyHtmlStr = htmlStr;
    }

    public void createNotify(String htmlStr) {
        Intent intent = new Intent(this, AppActivity.class);
        // Request code 0 with an equal intent yields the same PendingIntent each time; tapping
        // reopens AppActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        // Html.fromHtml strips the markup, so "<b>Come back</b>" shows as "Come back".
        Notification notification = new NotificationCompat.Builder(this, "message")
                .setSmallIcon(R.drawable.icon)
                .setContentText(Html.fromHtml(htmlStr))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id means a new reminder replaces the previous one rather than stacking.
        manager.notify(NOTIFY_ID, notification);
    }

    /** Called from Lua: lays a full-screen tips panel drawn from jsonData over the game. */
    public static void showTips(final String jsonData) {
        instance.runOnUiThread(new Runnable() {
            public void run() {
                // The first call creates the view and adds it full screen; later calls reuse it
                // and only swap the data.
                if (null == instance.javaTips) {
                    instance.javaTips = new JavaTips(instance);
                    instance.addContentView(instance.javaTips, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                instance.javaTips.setData(jsonData);
                instance.javaTips.invalidate();
            }
        });
    }

    public static void hideTips() {
        instance.runOnUiThread(new Runnable() {
            public void run() {
                if (null != instance.javaTips) {
                    ((ViewGroup) instance.javaTips.getParent()).removeView(instance.javaTips);
                    instance.javaTips = null;
                }
            }
        });
    }
}
