/*
 * Foreground service whose only visible work is an ongoing notification. Each start command
 * creates the channel (on Android O and later), builds a PendingIntent that opens StartActivity
 * with the extra close=true, and calls startForeground. onBind returns null, so the service can't
 * be bound, and onDestroy takes the notification down.
 */
package com.pelvavex.statusdownloader.savestatus;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.savestatus.statusdownloader.savestatus.R;

/**
 * The reels service that the drawer's switch starts and stops. While it runs it shows an ongoing
 * notification; a tap opens StartActivity with the extra "close", which stops it.
 */
public class InstoService extends Service {

    public static final String CHANNEL_ID = "reels";
    public static final int NOTIFICATION_ID = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Reels", NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        Intent closeIntent = new Intent(this, StartActivity.class);
        closeIntent.putExtra("close", true);
        // CLEAR_TOP brings an existing StartActivity to the front instead of stacking a new one.
        // NEW_TASK is needed because the launch comes from outside an activity.
        closeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists from Android M on, and newer Android versions require a
            // PendingIntent to state its mutability.
            pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, closeIntent, pendingFlags);
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("Reels saver is on")
                .setContentText("Tap to turn it off")
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .build());
        // START_STICKY asks the system to recreate the service after it is killed. onStartCommand
        // then runs again, possibly with a null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // true also removes the notification posted under NOTIFICATION_ID.
        stopForeground(true);
        super.onDestroy();
    }
}
