/*
 * Handles an incoming push broadcast in two steps. It first records in shared preferences that a
 * push arrived and what type it was. It then posts a system notification built from the title and
 * message extras, whose tap brings MainActivity forward.
 */
package net.brivaria.sumafruits;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Receives Pushy's broadcast (action "pushy.me"). It stores is_notification = 1 and the push's
 * type for MainActivity.onResume, and shows a notification that opens MainActivity.
 */
public class PushReceiver extends BroadcastReceiver {
    static final String CHANNEL_ID = "pushy_notifications";

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        // commit writes synchronously, so the flag is stored before onReceive returns; a missing
        // type is saved as "regular".
        context.getSharedPreferences("net.brivaria.sumafruits", Context.MODE_PRIVATE).edit()
                .putInt("is_notification", 1)
                .putString("type", type != null ? type : "regular")
                .commit();

        String title = intent.getStringExtra("title");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8.0 and later drop notifications without a channel; re-creating the same channel
        // id on each push is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is required from Android 12; request code 0 with FLAG_UPDATE_CURRENT
        // reuses one PendingIntent each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title != null ? title : context.getString(R.string.app_name))
                .setContentText(intent.getStringExtra("message"))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        // The fixed id 1 makes each push replace the previous notification instead of adding
        // another.
        manager.notify(1, builder.build());
    }
}
