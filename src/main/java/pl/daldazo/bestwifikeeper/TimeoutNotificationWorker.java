/*
 * WorkManager task that posts a service timeout warning notification. doWork makes sure the
 * channel exists, then builds an intent to MainActivity with EXTRA_TIMEOUT_DIALOG set. It wraps
 * that intent in a PendingIntent, posts the notification under a fixed id and reports success.
 */
package pl.daldazo.bestwifikeeper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import pl.daldazo.bestwifikeeper.ui.MainActivity;

public class TimeoutNotificationWorker extends Worker {
    /**
     * Fixed id, so a later run replaces the earlier notification instead of adding another.
     */
    public static final int NOTIFICATION_ID_TIMEOUT = 135;
    private static final String CHANNEL_ID = "service_timeout_channel";

    public TimeoutNotificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        // On Android 8 and above a notification on a missing channel is not shown, so the channel
        // is created on each run; repeating this for an existing id does not create a second
        // channel.
        createNotificationChannel(context);
        Intent intent = new Intent(context, MainActivity.class);
        // MainActivity reads the EXTRA_TIMEOUT_DIALOG extra to show the timeout explanation. CLEAR_TASK
        // starts it in a fresh task.
        intent.putExtra(MainActivity.EXTRA_TIMEOUT_DIALOG, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras each run.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_notify)
                .setContentTitle(getApplicationContext().getString(R.string.warning_timeout))
                .setContentText(getApplicationContext().getString(R.string.warning_timeout_description))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID_TIMEOUT, notification.build());
        // Always reports success, so WorkManager never retries this work.
        return Result.success();
    }

    private void createNotificationChannel(Context context) {
        // Channels exist only from API 26; older versions ignore the channel id passed to the
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Powiadomienia o limicie usług",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            channel.setDescription("Informuje o zatrzymaniu usług w tle z powodu limitów systemowych");
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
