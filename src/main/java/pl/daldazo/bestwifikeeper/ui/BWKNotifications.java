/*
 * Builds the app's Notifications helper with MainActivity as the tap target, the launcher icon, a
 * green accent, and localized group and channel names, so every caller gets the same setup.
 */
package pl.daldazo.bestwifikeeper.ui;

import android.content.Context;

import pl.daldazo.bestwifikeeper.R;

public class BWKNotifications {

    public static Notifications create(Context pContext) {
        Notifications.Builder builder = new Notifications.Builder(pContext);

        builder.setClassActivity(MainActivity.class)
                .setIconLauncher(R.mipmap.ic_launcher);

        builder.setColor(R.color.green);
        builder.setNameNotificationGroup(pContext.getString(R.string.notifications_group));
        builder.setNameChannelHigh(pContext.getString(R.string.notifications_high_priority));
        builder.setNameChannelLow(pContext.getString(R.string.notifications_low_priority));

        return builder.create();
    }
}
