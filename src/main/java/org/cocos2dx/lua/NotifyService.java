/*
 * Runs as a foreground service that keeps polling AppActivity's static fields to post a delayed
 * notification once the app is in the background. onCreate starts the poll thread and then enters
 * the foreground with a blank notification from getNotification, and onDestroy interrupts the
 * thread and leaves the foreground. The thread fires when isEnterBackGround is set, NotifyHtmlStr
 * is non-null and NotifyCountDown milliseconds have passed since SystemTimeMills. Clearing
 * isEnterBackGround afterwards makes it fire once for each entry into the background.
 */
package org.cocos2dx.lua;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.lxcy.djcck.R;

public class NotifyService extends Service {
    public static final  String TAG = "ForegroundService";
    // startForeground takes no id 0: with it the service is not put in the foreground.
    private  final int PID = 1;
    private Notification notification = null;
    /**
     * The polling thread; onDestroy interrupts it, which ends its loop.
     */
    private Thread thread = null;


    @Override
    public void onCreate() {
        super.onCreate();

        CreatePopNotifyThread();
        startForeground(PID, getNotification());
    }



    public void CreatePopNotifyThread(){

        thread = new Thread(new Runnable() {

            public void run() {
                // Busy loop with no sleep, so it keeps one core spinning until onDestroy
                // interrupts it.
                while (!Thread.currentThread().isInterrupted()) {

                    if (AppActivity.isEnterBackGround && null != AppActivity.NotifyHtmlStr)
                    {
                        // Elapsed milliseconds: with NotifyCountDown 60000, a dt of 60001 posts
                        // the notification and smaller values keep waiting.
                        long dt = System.currentTimeMillis() - AppActivity.SystemTimeMills;
                        System.out.println("dt: " + dt);

                        if (dt >= AppActivity.NotifyCountDown)
                        {
                            AppActivity.instance.createNotify(AppActivity.NotifyHtmlStr);
                            AppActivity.isEnterBackGround = false;
                        }

                    }
                }


            }
        });

        thread.start();
    }

    private Notification getNotification() {
        /**发送通知 8.0新增 需要建立消息通道 设置优先级等*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // API 26 and later need a channel; its id "message" must match the id given to the
            // builder below.
            NotificationChannel channel = new NotificationChannel("message","Channel One", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
        Intent resultIntent = new Intent(this, AppActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);
        notification = new NotificationCompat.Builder(this, "message")
                .setSmallIcon(R.drawable.icon)
                .setContentTitle("")
                .setContentText("")
                .setAutoCancel(true)
                .setSound(null)
                .setContentIntent(resultPendingIntent)
                .setOngoing(false).build();
        // Marks the notification as belonging to a foreground service.
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        return notification;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        thread.interrupt();
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs when started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY makes the system restart the service after killing it, and onCreate then
        // starts a new poll thread.
        return START_STICKY;
    }
}
