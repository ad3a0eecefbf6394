/*
 * Builds the app's persistent status notification through one process-wide instance that holds the
 * notification manager. getInstance creates that instance on first use and afterwards only swaps
 * in the newest context. createInfoNotification builds an ongoing notification that opens
 * MainActivity when tapped and records it under a fixed id, but does not post it; the caller must
 * show it. clearNotification cancels whatever is posted under that id.
 */
package evbetra.app.modulebooster16;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.HashMap;

public class NotificationUtils {
    private static NotificationUtils instance;
    /**
     * Static so it outlives any single caller; later getInstance calls overwrite it, while manager
     * keeps the service fetched from the first context.
     */
    private static Context context;
    private NotificationManager manager;
    /**
     * Never changes, so every built notification is stored and cancelled under this same id.
     */
    private int lastId = 6516;

    private String boosterChannel = "module_booster16_channel"; // the channel ID
    private String boosterChannelName = "module_booster16_notification_channel"; // the channel Name
    private String boosterChannelDescription = "module booster channel"; // the channel description

    /**
     * Since the id is fixed, each new build replaces the previous entry, leaving at most one.
     */
    private HashMap<Integer,Notification> notifications;

    private NotificationUtils(Context c){
        context = c;
        manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = new HashMap<>();
    }

    public static NotificationUtils getInstance(Context c){
        if(instance==null){
            instance = new NotificationUtils(c);
        }
        else{
            context = c;
        }
        return instance;
    }

    public Notification createInfoNotification(String contentText) {

        String contentTitle = context.getString(R.string.app_name);

        Notification n;
        // Android 8.0 and later need a channel before a notification can be shown on it; creating
        // a channel whose id already exists does not add another, so repeated calls keep a single
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create a NotificationChannel
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel mChannel = new NotificationChannel(boosterChannel, boosterChannelName, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription(boosterChannelDescription);
            notificationManager.createNotificationChannel(mChannel);

            Intent i = new Intent(context, MainActivity.class);
            // Ongoing stops the user from swiping it away, and disabling auto-cancel keeps it
            // shown after a tap.
            n = new Notification.Builder(context, boosterChannel)
                    .setSmallIcon(R.drawable.speaker_notification)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setContentText(contentText)
                    .setContentIntent(PendingIntent.getActivity(context, 0, i, Intent.FLAG_ACTIVITY_NEW_TASK))
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(contentTitle)
                    .build();
            notifications.put(lastId,n);

        } else {
            Intent i = new Intent(context, MainActivity.class);
            n = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.speaker_notification)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setContentText(contentText)
                    .setContentIntent(PendingIntent.getActivity(context, 0, i, Intent.FLAG_ACTIVITY_NEW_TASK))
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(contentTitle)
                    .build();
            notifications.put(lastId,n);
        }
        return n;
    }

    public void clearNotification() {
        // Cancels only id 6516; a notification shown under any other id stays.
        manager.cancel(lastId);

    }


}
