/*
 * Drives a home screen widget whose single button toggles Wi-Fi and shows progress by blinking an
 * icon. Taps come back as ACTION_CLICK_ON_OFF broadcasts through the PendingIntent built in
 * getRemoteViews. onReceive then either posts a notification asking to turn keeping on, or starts
 * BWKKeepService and switches Wi-Fi off or on. Blinking runs in one static AsyncTask that
 * alternates a chosen icon with icon_off while isTaskWidgetRunning is true. stopTurning clears
 * that flag and wakes the task through syncTaskWidget. The blink state is static so it outlives
 * each receiver instance, while wifi and pref are rebuilt lazily by init.
 */
package pl.daldazo.bestwifikeeper;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RemoteViews;

import com.quavotro.lib.ads.AdmobAds;
import com.quavotro.lib.pref.Preferences;
import com.quavotro.lib.utils.android.UtilSystemAndroid;
import com.quavotro.lib.utils.android.UtilWifi;

import pl.daldazo.bestwifikeeper.ui.BWKNotifications;
import pl.daldazo.bestwifikeeper.ui.Notifications;

public class BWKWidgetProvider extends AppWidgetProvider {

  private static final String TAG = BWKWidgetProvider.class.getSimpleName();
  /**
   * Minimum gap in ms between icon switches; the loop checks only after each 200 ms wait, so an
   * unwoken task switches at about 600 ms, the first check at or past 500.
   */
  private static final long MAX_TIME_WIDGET_BLINK = 500;
  private UtilWifi wifi;
  private Preferences pref;
  /**
   * Time of the last icon switch, kept across tasks, so a task started within 500 ms of a previous
   * switch holds its first icon change until the gap has passed.
   */
  private static long timeWidgetBlink;
  private static boolean isTaskWidgetRunning;
  private static AsyncTask<Void, Void, Void> taskWidget;
  /**
   * Monitor the blink task waits on; notify on it ends the 200 ms wait early so a stop is seen at
   * once.
   */
  private static final Object syncTaskWidget = new Object();
  public static final String ACTION_CLICK_ON_OFF = "pl.daldazo.bestwifikeeper.ACTION_CLICK_ON_OFF";

  public BWKWidgetProvider() {
  }

  @Override
  public void onEnabled(Context context) {
    super.onEnabled(context);
    // Must run before wifi is used, because a fresh instance starts with wifi and pref null.
    init(context);
    Util.setWidgetEnabled(true);
    // With keeping on, connecting only starts the success blink, while connected also starts the
    // keep service; with keeping off, neither happens.
    if (Util.enableKeep) {
      if (wifi.isWifiConnecting(context)) {
        showTurningSuccess(context);
      } else if (wifi.isWifiConnected(context)) {
        showTurningSuccess(context);
        Util.startKeepService(context, false);
      }
    }
    // Reached on every path, whatever the keeping and Wi-Fi state.
    BWKKeepService.notifyService(context);
  }

  private void init(Context context) {
    if (wifi == null) {
      wifi = new UtilWifi(context);
    }

    if (pref == null) {
      pref = new Preferences(context);
    }
    // Resets the full-screen ad timer once, on the provider's first run.
    if (pref.isFirstRun(Util.ID_FIRST_RUN_WIDGET_PROVIDER)) {
      AdmobAds.resetTimeAdFullScreen(pref);
    }
    // Refreshes static settings such as Util.enableKeep, which the click handling below reads.
    Util.loadFromPreferences(pref);
  }

  @Override
  public void onDisabled(Context context) {
    Log.d(TAG, "onDisabled");
    super.onDisabled(context);
    Util.setWidgetEnabled(false);
  }

  @Override
  public void onDeleted(Context context, int[] appWidgetIds) {
    super.onDeleted(context, appWidgetIds);
    // enabled while another widget of this app stays on the home screen
    Util.setWidgetEnabled(AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, BWKWidgetProvider.class)).length > 0);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d(TAG, "onReceive");
    super.onReceive(context, intent);
    if (intent != null) {
      String action = intent.getAction();
      if (action != null) {
        if (action.equals(ACTION_CLICK_ON_OFF)) {
          Util.setWidgetEnabled(true);
          init(context);
          // Keeping off: the icon goes to off and a notification is posted under the foreground
          // service id, replacing any notification already shown there.
          if (!Util.enableKeep) {
            String appName = context.getString(R.string.app_name);
            setWidgetOff(context);
            Notifications notifications = BWKNotifications.create(context);
            Notification n = notifications.create(appName, appName, context.getString(R.string.turn_on_keeping), R.drawable.icon_notify, true);
            // Clears the ongoing flag whatever create set, so the user can swipe this notification
            // away.
            n.flags &= ~Notification.FLAG_ONGOING_EVENT;
            notifications.notify(Util.ID_NOTIFY_FOREGROUND_SERVICE, n);
          } else {
            Intent i = new Intent(context, BWKKeepService.class);
            i.putExtra(BWKKeepService.EXTRA_MAX_COUNTER_IDLE, 3);
            UtilSystemAndroid.startService(context, i);
            // Any of connected, connecting or enabled means this tap turns Wi-Fi off; otherwise
            // Wi-Fi is turned on only when no blink task exists or it was cancelled, and a live
            // task makes the tap just show the off icon.
            if (wifi.isWifiConnected(context) || wifi.isWifiConnecting(context) || wifi.isWifiEnabled()) {
              wifi.setWifi(context, false, true);
            } else if (taskWidget == null || taskWidget.isCancelled()) {
              // The result of setWifi picks the success blink or the error blink.
              boolean result = wifi.setWifi(context, true, true);
              if (result) {
                showTurningSuccess(context);
              } else {
                showTurningFailed(context);
              }
            } else {
              setWidgetOff(context);
            }
          }
        }
      }
    }
  }

  public static void setWidgetOff(Context context) {
    stopTurning();
    setIcon(context, R.drawable.icon_off);
  }

  public static void showTurningSuccess(Context context) {
    startTurning(context, R.drawable.icon_on);
  }

  /**
   * startTurning creates a task only when taskWidget is null, which happens after the previous
   * task's onPostExecute.
   */
  public static void showTurningFailed(Context context) {
    stopTurning();
    startTurning(context, R.drawable.icon_error);
  }

  private static void notifyTaskWidget() {
    synchronized (syncTaskWidget) {
      syncTaskWidget.notify();
    }
  }

  /**
   * Does nothing when keeping is off or a task already exists. The first tick shows iconResId, the
   * next icon_off, and so on until the flag is cleared.
   */
  @SuppressLint("StaticFieldLeak")
  private static void startTurning(Context context, int iconResId) {
    if (Util.enableKeep) {
      if (taskWidget == null) {
        taskWidget = new AsyncTask<Void, Void, Void>() {
          @Override
          protected Void doInBackground(Void... params) {
            boolean blinkOnOff = false;
            int iconResIdLocal;
            while (isTaskWidgetRunning) {
              long time = System.currentTimeMillis();
              if (time - timeWidgetBlink >= MAX_TIME_WIDGET_BLINK) {
                timeWidgetBlink = time;
                if (blinkOnOff) {
                  iconResIdLocal = R.drawable.icon_off;
                } else {
                  iconResIdLocal = iconResId;
                }
                blinkOnOff = !blinkOnOff;
                setIcon(context, iconResIdLocal);
              }
              try {
                synchronized (syncTaskWidget) {
                  // Bounds each pass to 200 ms; an interrupt is ignored and the loop just checks
                  // the flag again.
                  syncTaskWidget.wait(200);
                }
              } catch (InterruptedException e) {
                //empty
              }
            }
            isTaskWidgetRunning = false;
            return null;
          }

          @Override
          protected void onPostExecute(Void result) {
            // Runs on the main thread and frees taskWidget so the next startTurning can create a
            // new task.
            taskWidget = null;
            isTaskWidgetRunning = false;
          }
        };
        // set before the task runs, so a stop that comes first is not undone by it
        isTaskWidgetRunning = true;
        taskWidget.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    }
  }

  public static void stopTurning() {
    isTaskWidgetRunning = false;
    notifyTaskWidget();
  }

  public static void setIconFailed(Context context) {
    setIcon(context, R.drawable.icon_error);
  }

  /**
   * Rebuilds the whole view, click intent included, and updates by component name, so every placed
   * widget gets the icon and stays clickable.
   */
  public static void setIcon(Context context, int iconResId) {
    RemoteViews views = getRemoteViews(context);
    views.setInt(R.id.layout_center, "setBackgroundResource", iconResId);
    // Instruct the widget manager to update the widget
    ComponentName name = new ComponentName(context, BWKWidgetProvider.class);
    AppWidgetManager manager = AppWidgetManager.getInstance(context);
    manager.updateAppWidget(name, views);
  }

  public static RemoteViews getRemoteViews(Context context) {
    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
    Intent onOffIntent = new Intent(context, BWKWidgetProvider.class);
    onOffIntent.setAction(ACTION_CLICK_ON_OFF);
    int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls instead
    // of creating a new one each time.
    PendingIntent onOffPendingIntent = PendingIntent.getBroadcast(context, 197918, onOffIntent, flags);
    views.setOnClickPendingIntent(R.id.layout_center, onOffPendingIntent);
    return views;
  }

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    // Gives each widget id fresh views with the click intent; if anything throws, it is swallowed
    // and setWidgetEnabled(true) is skipped.
    try {
      for (int appWidgetId : appWidgetIds) {
        RemoteViews views = getRemoteViews(context);
        appWidgetManager.updateAppWidget(appWidgetId, views);
      }
      super.onUpdate(context, appWidgetManager, appWidgetIds);
      Util.setWidgetEnabled(true);
    } catch (Throwable t) {
    }
  }
}
