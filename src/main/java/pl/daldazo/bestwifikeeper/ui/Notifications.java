/*
 * Posts ongoing notifications that open the configured activity when tapped, on one of two
 * channels inside one channel group. The Builder collects the activity class, launcher icon, color
 * resource, and group and channel names. Its create() passes them to the constructor, which
 * derives the ids from the package name. Each call to create() first ensures the group and both
 * channels exist, then picks the high or low channel from pPriority. show() records its arguments
 * in fields and posts the result, while cancel, cancelAll and notify act directly on the system
 * NotificationManager.
 */
package pl.daldazo.bestwifikeeper.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationChannelGroupCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

/**
 * Wrapper creating and showing notifications in low and high priority channels.
 */
public class Notifications {

    /**
     * Fixed ids that cancelAll clears along with everything else the app posted.
     */
    private static final int NOTIFICATION_ID_LOW_PRIORITY = 668;
    private static final int NOTIFICATION_ID_HIGH_PRIORITY = 669;

    private final Context context;
    private final NotificationManager notificationManager;
    private final Class classActivity;
    private final int iconLauncher;
    private String title;
    private String ticker;
    private boolean enableSound;
    private int smallIcon;

    private final String idChannelGroup;
    private final String idChannelLow;
    private final String idChannelHigh;
    private final String nameNotificationGroup;
    private final String nameChannelLow;
    private final String nameChannelHigh;
    private final int color;

    public Notifications(Context pContext, Class pClassActivity, int pIconLauncher, String pNameNotificationGroup, String pNameChannelLow, String pNameChannelHigh, int pColor) {
        this.context = pContext;
        this.notificationManager = (NotificationManager) pContext.getSystemService(Context.NOTIFICATION_SERVICE);
        this.classActivity = pClassActivity;
        this.iconLauncher = pIconLauncher;
        // The ids come from the package name. For a package com.example, the channels are
        // com.example.channel_low and com.example.channel_high, inside group com.example.group.
        this.idChannelGroup = pContext.getPackageName() + ".group";
        this.idChannelLow = pContext.getPackageName() + ".channel_low";
        this.idChannelHigh = pContext.getPackageName() + ".channel_high";
        this.nameNotificationGroup = pNameNotificationGroup;
        this.nameChannelLow = pNameChannelLow;
        this.nameChannelHigh = pNameChannelHigh;
        this.color = pColor;
    }

    public Notification create(String pTitle, String pTicker, String pContent, int pSmallIcon, boolean pPriority) {
        Intent intent = new Intent(context, classActivity);
        int flags;
        // From Android 12 (API 31), a PendingIntent must declare mutability or creating it throws.
        // Earlier versions use no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = 0;
        }
        // Request code 0 and an equal intent are used each time, so all notifications from this
        // class share one PendingIntent to classActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0, intent, flags);

        // Decodes the launcher resource for the large icon. The result is null when the resource
        // cannot be decoded as a bitmap, and the check further down handles that case.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                iconLauncher);

        // Create Group Channel
        if (NotificationManagerCompat.from(context).getNotificationChannelGroupCompat(idChannelGroup) == null) {
            final NotificationChannelGroupCompat.Builder notificationChannelGroupBuilder = new NotificationChannelGroupCompat.Builder(idChannelGroup);
            notificationChannelGroupBuilder.setName(nameNotificationGroup);
            NotificationManagerCompat.from(context).createNotificationChannelGroup(notificationChannelGroupBuilder.build());
        }

        // Create Low Priority Channel
        if (NotificationManagerCompat.from(context).getNotificationChannelCompat(idChannelLow) == null) {
            final NotificationChannelCompat notificationChannel = createChannel(idChannelLow, nameChannelLow, NotificationManager.IMPORTANCE_LOW);
            NotificationManagerCompat.from(context).createNotificationChannel(notificationChannel);
        }

        // Create High Priority Channel
        if (NotificationManagerCompat.from(context).getNotificationChannelCompat(idChannelHigh) == null) {
            // Importance is fixed when a channel is first created. Later calls only find the
            // existing channel.
            final NotificationChannelCompat notificationChannel = createChannel(idChannelHigh, nameChannelHigh, NotificationManager.IMPORTANCE_HIGH);
            NotificationManagerCompat.from(context).createNotificationChannel(notificationChannel);
        }

        // pPriority selects the IMPORTANCE_HIGH channel; otherwise the IMPORTANCE_LOW one is used.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, pPriority ? idChannelHigh : idChannelLow);

        // Empty or null text fields are left unset.
        if (!TextUtils.isEmpty(pTitle)) {
            builder.setContentTitle(pTitle);
        }

        if (!TextUtils.isEmpty(pTicker)) {
            builder.setTicker(pTicker);
        }

        if (!TextUtils.isEmpty(pContent)) {
            builder.setContentText(pContent);
        }

        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(pContent));

        builder.setSmallIcon(pSmallIcon);
        // Ongoing, so the user cannot swipe it away, and it stays until cancel or cancelAll
        // removes it. setWhen(0) sets a fixed timestamp instead of the time of posting.
        builder.setWhen(0)
                .setContentIntent(pendingIntent)
                .setOngoing(true);

        if (icon != null) {
            // Scaled to 128x128 px without filtering.
            builder.setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false));
        }

        // color holds a color resource id, which is resolved here to an ARGB value.
        builder.setColor(ContextCompat.getColor(context, color));

        return builder.build();
    }

    public void show(int pUniqueId, String pTitle, String pTicker, String pContent, int pSmallIcon, boolean pPriority) {
        // Remembers the last title, ticker, icon and priority, with pPriority stored as
        // enableSound.
        this.title = pTitle;
        this.ticker = pTicker;
        this.smallIcon = pSmallIcon;
        this.enableSound = pPriority;

        Notification notification = create(this.title, this.ticker, pContent, smallIcon, enableSound);

        // Reusing pUniqueId replaces the earlier notification that has the same id.
        notificationManager.notify(pUniqueId, notification);
    }

    public NotificationChannelCompat createChannel(String pIdChannel, String pNameChannel, int pImportance) {
        // Each channel has lights turned off and belongs to the group created in create().
        final NotificationChannelCompat.Builder builder = new NotificationChannelCompat.Builder(pIdChannel, pImportance);

        builder.setLightsEnabled(false);
        builder.setGroup(idChannelGroup);
        builder.setName(pNameChannel);
        return builder.build();
    }


    public void cancel(int pId) {
        notificationManager.cancel(pId);
    }

    public void cancelAll() {
        // Cancels the two fixed ids, then every notification this app has posted.
        cancel(NOTIFICATION_ID_LOW_PRIORITY);
        cancel(NOTIFICATION_ID_HIGH_PRIORITY);
        notificationManager.cancelAll();
    }

    public void notify(int pUniqueIdNotification, Notification pNotification) {
        notificationManager.notify(pUniqueIdNotification, pNotification);
    }

    /**
     * A Builder class used to set necessary parameters needed to build an instance of Notifications.
     */
    public static class Builder {
        /**
         * Unset fields keep Java defaults (null or 0) and are passed to the constructor as they
         * are.
         */
        private Class classActivity;
        private Context context;
        private int iconLauncher;
        private String nameNotificationGroup;
        private String nameChannelLow;
        private String nameChannelHigh;
        private int color;

        public Builder(Context pContext) {
            this.context = pContext;
        }

        public Builder setContext(Context pContext) {
            this.context = pContext;
            return this;
        }


        public Builder setClassActivity(Class pClassActivity) {
            this.classActivity = pClassActivity;
            return this;
        }

        public Builder setIconLauncher(int pIconLauncher) {
            this.iconLauncher = pIconLauncher;
            return this;
        }


        public Builder setNameNotificationGroup(String pNameNotificationGroup) {
            this.nameNotificationGroup = pNameNotificationGroup;
            return this;
        }

        public Builder setNameChannelLow(String pNameChannelLow) {
            this.nameChannelLow = pNameChannelLow;
            return this;
        }

        public Builder setNameChannelHigh(String pNameChannelHigh) {
            this.nameChannelHigh = pNameChannelHigh;
            return this;
        }

        public Builder setColor(int pColor) {
            this.color = pColor;
            return this;
        }

        /**
         * The context is needed because the constructor reads the package name and the
         * NotificationManager from it.
         */
        public Notifications create() {
            return new Notifications(context, classActivity, iconLauncher, nameNotificationGroup, nameChannelLow, nameChannelHigh, color);
        }
    }
}
