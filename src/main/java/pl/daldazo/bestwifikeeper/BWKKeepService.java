/*
 * Foreground service that holds a Wi-Fi lock and a partial wake lock while a worker thread checks
 * Wi-Fi in a loop. While Wi-Fi is on, the thread plays a silence sound, and it probes the link
 * with an HTTP GET to this service's own HTTP server at the device's Wi-Fi address. The thread
 * reports states by broadcast; the service's own state receiver stores them in the state field and
 * updates the notification. Wi-Fi and local broadcasts wake the thread early through the shared
 * sync monitor, and each wake resets the idle counter. With battery saving on, the thread ends the
 * service once the idle counter reaches maxCounterIdle; stopAll tears everything down on destroy
 * or timeout.
 */
package pl.daldazo.bestwifikeeper;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.quavotro.lib.ads.AdMobBaseService;
import com.quavotro.lib.httpserver.HttpServerListener;
import com.quavotro.lib.httpserver.HttpServerResponse;
import com.quavotro.lib.pref.Preferences;
import com.quavotro.lib.utils.android.UtilAudio;
import com.quavotro.lib.utils.android.UtilBattery;
import com.quavotro.lib.utils.android.UtilSystemAndroid;
import com.quavotro.lib.utils.android.UtilWifi;
import com.quavotro.lib.utils.core.UtilString;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import pl.daldazo.bestwifikeeper.ui.MainActivity;
import pl.daldazo.bestwifikeeper.wifi.WifiReceiver;

/**
 * Service to keep alive wifi.
 */
public class BWKKeepService extends AdMobBaseService implements Runnable {
    private static final String TAG = BWKKeepService.class.getSimpleName();

    public static final String ACTION_NOTIFY_SERVICE = "pl.daldazo.bestwifikeeper.action.NOTIFY_SERVICE";

    /**
     * State codes carried in EXTRA_STATE; getServiceText maps several of them to the same text.
     */
    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_CHECKING = 1;
    public static final int STATE_ENABLED = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_DISABLED = 4;
    public static final int STATE_WIFI_CONNECTING = 5;
    public static final int STATE_WIFI_CONNECTED = 6;
    public static final int STATE_WIFI_DISCONNECTED = 7;
    public static final int STATE_WIFI_DISCONNECTING = 8;
    public static final int STATE_BATTERY_OPTIMIZATION_ON = 9;
    public static final int STATE_BATTERY_OPTIMIZATION_OFF = 10;

    public static final String EXTRA_STATE = "state";
    public static final String ACTION_KEEP_STATE_CHANGED = "pl.daldazo.bestwifikeeper.keep_state_changed";
    public static final String ACTION_GET_STATE = "pl.daldazo.bestwifikeeper.action.GET_STATE";
    public static final String ACTION_SERVICE_STATUS_CHANGED = "pl.daldazo.bestwifikeeper.service_status_changed";
    public static final String EXTRA_SERVICE_STATUS = "pl.daldazo.bestwifikeeper.extra.service_state";
    public static final String ACTION_OPEN_BROWSER = "pl.daldazo.bestwifikeeper.ACTION_OPEN_BROWSER";
    public static final String EXTRA_MAX_COUNTER_IDLE = "pl.daldazo.bestwifikeeper.extra.max_counter_idle";

    /**
     * Static, so the lock object outlives a single service instance; stopWakeLock releases it and
     * sets it back to null.
     */
    public static PowerManager.WakeLock wakeLock;

    private Thread thread;
    /**
     * Loop flag for the worker thread, read on each pass; it is set true before the thread starts
     * and cleared by stopThread, by stopAll or by the battery-save exit.
     */
    private boolean canRunning;
    private PowerManager powerManager;
    private BWKHttpServer serverHttp;
    private WifiReceiver wifiReceiver;
    private BroadcastReceiver receiver;
    private BroadcastReceiver receiverLocal;
    private AudioManager audioManager;
    private UtilAudio audio;
    private UtilWifi wifi;
    /**
     * Last state received through the state receiver; HTTP commands and ACTION_GET_STATE report
     * this value.
     */
    private int state = STATE_UNKNOWN;
    /**
     * Holds at most one pending delayed wake so that it can be cancelled and replaced.
     */
    private Runnable runnableThreadDelayed;
    /**
     * Counts loop passes with keep disabled or Wi-Fi not connected; a connected pass and every
     * notifyThread reset it to 0.
     */
    private int counterIdle;
    private boolean isForceExit;
    /**
     * Monitor held for a whole loop pass and used for wait/notify between the thread and the
     * receivers.
     */
    private final Object sync = new Object();
    private static final String WIFI_LOCK_NAME = "wifi_lock";
    /**
     * With battery saving on, the default of 1 lets a single idle pass end the thread; the start
     * intent can raise it, and a successful probe sets it back to 1.
     */
    private int maxCounterIdle = 1;

    /**
     * The broadcast reaches receiverLocal, which wakes the worker thread and resets its idle
     * counter.
     */
    public static void notifyService(Context ctx) {
        Intent intent = new Intent(ACTION_NOTIFY_SERVICE);
        intent.setPackage(ctx.getPackageName());

        UtilSystemAndroid.sendExplicitBroadcast(ctx, intent, ACTION_NOTIFY_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        pref.addChangeListener();
    }

    @Override
    public void onTimeout(int startId) {
        super.onTimeout(startId);

        onTimeoutService();
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        super.onTimeout(startId, fgsType);

        onTimeoutService();
    }

    /**
     * Runs when the system foreground-service time limit fires or when startForeground is refused:
     * it tears everything down, queues TimeoutNotificationWorker through WorkManager, and stops
     * the service.
     */
    private void onTimeoutService() {
        stopAll();

        OneTimeWorkRequest otwr = new OneTimeWorkRequest.Builder(TimeoutNotificationWorker.class).build();
        WorkManager.getInstance(getApplicationContext()).enqueue(otwr);

        stopSelf();
    }

    /**
     * Init HTTP server.
     *
     * @param ctx used context
     */
    private void initServerHttp(final Context ctx) {
        // The server and its listener are built once; startServer is called on each thread start.
        if (serverHttp == null) {
            serverHttp = new BWKHttpServer(this);
            serverHttp.setListener(new HttpServerListener() {

                @Override
                public HttpServerResponse onHttpServerCommand(String path, int cmd, String extra) {
                    // Command 0 turns Wi-Fi off and 1 turns it on; any other value only reports,
                    // and every reply carries the current state as text.
                    if (cmd == 0) {
                        wifi.setWifi(ctx, false, true);
                    } else if (cmd == 1) {
                        wifi.setWifi(ctx, true, true);
                    }

                    return HttpServerResponse.success(cmd, String.valueOf(state));
                }

                @Override
                public void onHttpServerError(int error, Object data) {
                    Log.e(TAG, "onHttpServerError: code=" + error + ",value=" + data);
                }
            });
        }

        // A failed start is only logged, and the worker thread carries on without the server.
        if (!serverHttp.startServer()) {
            Log.e(TAG, "initServerHttp: failed");
        }
    }

    private void stopServerHttp() {
        if (serverHttp != null) {
            serverHttp.stopServer();

            serverHttp = null;
        }
    }

    private void registerReceiverState() {
        if (receiver == null) {
            // The worker thread publishes its states with sendBroadcastStateChanged, and this
            // receiver copies them into state and the notification; only STATE_FAILED changes the
            // widget here.
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (UtilString.isEmpty(action)) {
                        return;
                    }

                    if (action.equals(ACTION_KEEP_STATE_CHANGED)) {
                        state = intent.getIntExtra(EXTRA_STATE, STATE_UNKNOWN);
                        showNotificationState(state);

                        if (state == STATE_FAILED) {
                            BWKWidgetProvider.setIconFailed(context);
                        }
                    }
                }
            };

            IntentFilter intentFilter = new IntentFilter(ACTION_KEEP_STATE_CHANGED);
            UtilSystemAndroid.registerBroadcastReceiver(this, receiver, intentFilter, false);
        }
    }

    private void unregisterReceiverState() {
        if (receiver != null) {
            unregisterReceiver(receiver);

            receiver = null;
        }
    }

    private void registerReceiverLocal() {
        if (receiverLocal == null) {
            receiverLocal = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // The answer is a state broadcast, which comes back through the state
                    // receiver.
                    if (ACTION_GET_STATE.equals(action)) {
                        sendBroadcastCurrentState();
                    } else if (ACTION_NOTIFY_SERVICE.equals(action)) {
                        notifyThread();
                    }
                }
            };

            IntentFilter intentFilter = new IntentFilter(ACTION_GET_STATE);
            intentFilter.addAction(ACTION_NOTIFY_SERVICE);
            UtilSystemAndroid.registerBroadcastReceiver(this, receiverLocal, intentFilter, false);
        }
    }

    private void unregisterReceiverLocal() {
        if (receiverLocal != null) {
            unregisterReceiver(receiverLocal);

            receiverLocal = null;
        }
    }

    private void sendBroadcastCurrentState() {
        sendBroadcastStateChanged(this, state);
    }

    private void registerWifiReceiver() {
        if (wifiReceiver == null) {
            // After the base class handles the intent, this schedules a wake of the thread: 3 s
            // once Wi-Fi has settled as enabled or disabled, and 1 s for any other Wi-Fi state.
            wifiReceiver = new WifiReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    super.onReceive(context, intent);

                    long time;

                    if (wifiReceiver.getStateWifi() == WifiManager.WIFI_STATE_ENABLED
                            || wifiReceiver.getStateWifi() == WifiManager.WIFI_STATE_DISABLED) {
                        time = 3000;
                    } else {
                        time = 1000;
                    }

                    notifyThreadDelayed(time);
                }

                @Override
                protected void onWifiConnected() {
                    super.onWifiConnected();
                }

                @Override
                public void setWifiDisconnected(Context context) {
                    super.setWifiDisconnected(context);
                }
            };

            WifiReceiver.register(this, wifiReceiver);
        }
    }

    /**
     * Cancels the previous pending wake, so a burst of Wi-Fi broadcasts produces one notifyThread
     * after the last of them; three broadcasts 200 ms apart, each with a 1 s delay, wake the
     * thread once, 1 s after the third.
     */
    private void notifyThreadDelayed(long time) {
        if (runnableThreadDelayed != null) {
            handler.removeCallbacks(runnableThreadDelayed);
        }

        runnableThreadDelayed = new Runnable() {
            @Override
            public void run() {
                notifyThread();
            }
        };

        handler.postDelayed(runnableThreadDelayed, time);
    }

    /**
     * Unreg netwotk wifi receiver.
     */
    private void unregisterWifiReceiver() {
        if (wifiReceiver != null) {
            WifiReceiver.unregister(this, wifiReceiver);

            wifiReceiver = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Read first so that the thread sees the new maxCounterIdle on its next pass.
        getFromIntent(intent);

        String message = createMessageKeepState(this, pref, STATE_CHECKING);
        String title = getString(R.string.app_name);

        // The notification is built before startForeground, which the service must call soon after
        // being started in the foreground.
        Notification notification = notifications.create(title, "", message, R.drawable.icon_notify, false);

        // From Android 12 the system can refuse startForeground with
        // ForegroundServiceStartNotAllowedException; the timeout path then tears everything down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                startForeground(Util.ID_NOTIFY_FOREGROUND_SERVICE, notification);

            } catch (ForegroundServiceStartNotAllowedException ex) {
                onTimeoutService();
                // everything is stopped: nothing more may start on this service
                return START_NOT_STICKY;
            }

        } else {
            startForeground(Util.ID_NOTIFY_FOREGROUND_SERVICE, notification);
        }

        // Loads the Util flags (enableKeep, enableBatterySave, enableOpenBrowser) that the thread
        // reads on every pass.
        Util.loadFromPreferences(this.pref);

        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }

        // audio is used by the worker thread, so it must exist before startThread.
        if (audio == null) {
            audio = new UtilAudio(this, handler, audioManager);
        }

        registerWifiReceiver();

        registerReceiverLocal();

        // Does nothing if a thread already exists, so a repeated start command only refreshes the
        // flags and wakes the thread.
        startThread();

        registerReceiverState();

        // Wakes the thread so the reloaded preferences take effect now rather than after the
        // current wait.
        if (thread != null) {
            notifyThread();
        }

        // A sticky restart can deliver a null intent; getFromIntent then keeps the current
        // maxCounterIdle.
        return START_STICKY;
    }

    /**
     * Get data from received intent.
     *
     * @param intent received intent
     */
    private void getFromIntent(Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_MAX_COUNTER_IDLE)) {
            maxCounterIdle = intent.getIntExtra(EXTRA_MAX_COUNTER_IDLE, 1);
        }
    }

    /**
     * Create wake lock object for keep WiFi.
     */
    private void createWakeLock() {
        // Runs on the worker thread before the loop starts, and it creates the wifi helper that
        // the loop uses.
        if (wifi == null) {
            wifi = new UtilWifi(this);
        }

        wifi.lock(WIFI_LOCK_NAME);

        if (powerManager == null) {
            powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        }

        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, Util.LOCK_WAKE);
        }

        if (wakeLock != null && !wakeLock.isHeld()) {
            // Not reference-counted, so a single release frees the lock however many acquires came
            // before it.
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
        }
    }

    /**
     * Stop wake lock object.
     */
    private void stopWakeLock() {
        if (wifi != null) {
            wifi.unlock();
        }

        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }

            // Cleared so that the next createWakeLock builds a new lock.
            wakeLock = null;
        }
    }

    private void startThread() {
        if (thread == null) {
            thread = new Thread(this);
            thread.setName(BWKKeepService.class.getName() + "-thread");
            // set before the start, so a stop that comes first is not undone by the thread
            canRunning = true;
            thread.start();
        }
    }

    /**
     * Each pass picks a wait time. With keep disabled it counts idle and waits
     * TIMEOUT_REFRESH_WIFI; while Wi-Fi is connecting it broadcasts CONNECTING and waits 5 s.
     * Otherwise a disconnected link counts idle and a connected link resets the counter and
     * probes, then the battery-save rule may end the loop.
     */
    @Override
    public void run() {
        if (!canRunning) return;

        createWakeLock();

        initServerHttp(this);

        sendBroadcastServiceStatusChanged(true);

        while (canRunning) {
            synchronized (sync) {
                try {
                    if (wifi.isWifiEnabled() || wifi.isWifiConnected(this) || wifi.isWifiConnecting(this)) {
                        audio.playSound(R.raw.silence, -1);
                    }

                    long time;

                    if (!Util.enableKeep) {
                        // Resets the counter at Integer.MAX_VALUE before the increment, so it
                        // cannot overflow in this branch.
                        if (counterIdle == Integer.MAX_VALUE) {
                            counterIdle = 0;
                        }

                        counterIdle++;

                        time = Util.TIMEOUT_REFRESH_WIFI;

                    } else if (wifi.isWifiConnecting(this)) {
                        sendBroadcastStateChanged(this, STATE_WIFI_CONNECTING);

                        time = 5000;
                    } else {
                        if (!wifi.isWifiConnected(this)) {
                            counterIdle++;

                            showNotificationState(STATE_WIFI_DISCONNECTED);
                            notifications.cancelAll();

                        } else if (wifi.isWifiConnected(this)) {
                            counterIdle = 0;

                            sendRequest();
                        }

                        time = Util.TIMEOUT_REFRESH_WIFI;
                    }

                    // Example: battery saving on with maxCounterIdle 3 and Wi-Fi disconnected: the
                    // third pass without a wake brings counterIdle to 3 and ends the thread, but
                    // any notifyThread in between resets the count to 0.
                    if (Util.enableBatterySave && counterIdle >= maxCounterIdle) {
                        canRunning = false;
                        isForceExit = true;

                        Log.w(TAG, "run: SERVICE STOP!");

                        break;

                    } else {
                        // Checked inside the lock so that a stop arriving during the pass is not
                        // slept through; notify ends the wait early.
                        if (canRunning) {
                            sync.wait(time);
                        }
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // The service stops itself after the loop ends, and its onDestroy then runs stopAll.
        sendBroadcastServiceStatusChanged(false);

        stopSelf();
    }

    /**
     * Blocks while the thread is inside a pass, because the pass holds sync; a probe inside a pass
     * can hold it for up to two 20 s timeouts.
     */
    private void notifyThread() {
        synchronized (sync) {
            counterIdle = 0;

            sync.notify();
        }
    }

    private void stopThread() {
        synchronized (sync) {
            canRunning = false;

            sync.notify();
        }
    }

    /**
     * Returns true only for HTTP 200; other codes, timeouts and any exception give false. The
     * timeout applies to both connecting and reading.
     */
    private boolean runRequest(String request, int timeout) {
        boolean successful = false;
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        InputStreamReader streamReader = null;
        BufferedReader bufferedReader = null;

        try {
            URL url = new URL(request);

            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);

            conn.setRequestMethod("GET");

            int responseCode = conn.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                successful = true;
            }

            inputStream = conn.getInputStream();
            streamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(streamReader);

            // Drain the response body
            while (bufferedReader.readLine() != null) {
            }

        } catch (Throwable e) {
            Log.e(TAG, "runRequest: ", e);
        } finally {
            // also after an error or another code than 200, so no socket is left open
            if (conn != null) conn.disconnect();
        }

        return successful;
    }

    /**
     * Broadcasts CHECKING, pings the access point, then fetches this service's own server through
     * the device's Wi-Fi address; only a successful fetch updates the notification, the widget and
     * the success time.
     */
    private void sendRequest() {
        try {
            sendBroadcastStateChanged(this, STATE_CHECKING);

            wifi.pingAccessPoint(this);

            boolean successful = false;

            String ipWifiEsp = wifi.getWifiIpAddress();
            String addressString = "http://" + ipWifiEsp + ":" + BWKHttpServer.PORT + "/cmd/?id=-1";

            int timeOutInMilis = 20000;

            successful = runRequest(addressString, timeOutInMilis);

            if (successful) {
                // A larger limit from the start intent therefore lasts only until the first
                // successful probe.
                maxCounterIdle = 1;

                showNotificationState(STATE_ENABLED);

                sendBroadcastStateChanged(this, STATE_WIFI_CONNECTED);

                // FLAG_TIME_WIFI_CONNECTED is the default when no success has been stored; after
                // the first success the key holds a timestamp, so the browser prompt runs on the
                // first success only.
                long successTime = pref.getLong(Util.KEY_TIME_SUCCESS, Util.FLAG_TIME_WIFI_CONNECTED);

                if (Util.enableOpenBrowser && successTime == Util.FLAG_TIME_WIFI_CONNECTED) {
                    // Ask to open user browser first time
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(BWKKeepService.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setPackage(getPackageName());
                            intent.setAction(ACTION_OPEN_BROWSER);
                            startActivity(intent);
                        }
                    }, 1000);
                }

                pref.setLong(Util.KEY_TIME_SUCCESS, System.currentTimeMillis());

                BWKWidgetProvider.stopTurning();
                BWKWidgetProvider.setIcon(this, R.drawable.icon_on);

            }

        } catch (Throwable e) {
            Log.e(TAG, "sendRequest: ", e);
        }
    }

    /**
     * Reuses the foreground notification ID, so the notification text is replaced with "keeping :
     * <state>".
     */
    private void showNotificationState(int currentState) {
        String stateStr = createMessageKeepState(this, pref, currentState);
        String text = getString(R.string.keeping) + " : " + stateStr;
        String title = getString(R.string.app_name);

        notifications.show(Util.ID_NOTIFY_FOREGROUND_SERVICE, title, title, text, R.drawable.icon_notify, false);
    }

    /**
     * Receivers answer with an ACTION_KEEP_STATE_CHANGED broadcast that carries the current state.
     */
    public static void getCurrentState(Context context) {
        Intent intent = new Intent(ACTION_GET_STATE);
        intent.setPackage(context.getPackageName());

        UtilSystemAndroid.sendExplicitBroadcast(context, intent, ACTION_GET_STATE);
    }

    private void sendBroadcastServiceStatusChanged(boolean running) {
        Intent intent = new Intent(ACTION_SERVICE_STATUS_CHANGED);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_SERVICE_STATUS, running);

        UtilSystemAndroid.sendExplicitBroadcast(this, intent, ACTION_SERVICE_STATUS_CHANGED);
    }

    /**
     * Static so that other components can publish a state; besides the broadcast, only
     * STATE_FAILED changes anything, by marking the widget failed.
     */
    public static void sendBroadcastStateChanged(Context context, int state) {
        Intent intent = new Intent(ACTION_KEEP_STATE_CHANGED);
        intent.putExtra(EXTRA_STATE, state);
        intent.setPackage(context.getPackageName());

        UtilSystemAndroid.sendExplicitBroadcast(context, intent, ACTION_KEEP_STATE_CHANGED);

        if (state != STATE_WIFI_DISCONNECTED) {
            String name = context.getString(R.string.app_name);
            String information = getServiceText(context, state).toLowerCase(Locale.getDefault());
            String keeping = context.getString(R.string.keeping);
            boolean isIgnoredBattery = UtilBattery.isIgnoringBatteryOptimizations(context);

            if (Util.enableKeep) {
                if (!isIgnoredBattery) {
                    keeping = context.getString(R.string.message_battery_optimization_off);
                }

            } else if (isIgnoredBattery) {
                keeping = context.getString(R.string.message_battery_optimization_on);
            }

            // only a failed state marks the widget as failed
            if (state == STATE_FAILED) {
                BWKWidgetProvider.showTurningFailed(context);
                BWKWidgetProvider.setIconFailed(context);
            }
        }
    }

    /**
     * With keep on (the default), the state text shows only when battery optimization is ignored,
     * and otherwise the optimization-off message replaces it. With keep off, the text is
     * "disabled", or the optimization-on message when optimization is ignored.
     */
    public static String createMessageKeepState(Context context, Preferences pref, int currentState) {
        String messageStr = getServiceText(context, currentState);

        if (pref.getBoolean(Util.KEY_KEEP, true)) {
            if (!UtilBattery.isIgnoringBatteryOptimizations(context)) {
                messageStr = context.getString(R.string.message_battery_optimization_off);
            }

        } else {
            messageStr = context.getString(R.string.disabled);

            if (UtilBattery.isIgnoringBatteryOptimizations(context)) {
                messageStr = context.getString(R.string.message_battery_optimization_on);
            }
        }

        return messageStr;
    }

    /**
     * STATE_UNKNOWN, both battery-optimization states and any unlisted code fall to the default
     * text.
     */
    public static String getServiceText(Context context, int currentState) {
        switch (currentState) {
            case STATE_FAILED: {
                return context.getString(R.string.error);
            }

            case STATE_DISABLED:
            case STATE_WIFI_DISCONNECTED: {
                return context.getString(R.string.disabled);
            }

            case STATE_CHECKING: {
                return context.getString(R.string.turning_on);
            }

            case STATE_ENABLED:
            case STATE_WIFI_CONNECTED: {
                return context.getString(R.string.enabled);
            }

            case STATE_WIFI_CONNECTING: {
                return context.getString(R.string.waiting_on_connection);
            }

            default: {
                return context.getString(R.string.unknown);
            }
        }
    }

    /**
     * Stops the thread first and later wakes it with canRunning false, so a waiting thread leaves
     * its loop. stopAll can run twice (timeout, then onDestroy); the receiver and server helpers
     * null-check, so on the second run they skip what was already torn down.
     */
    private void stopAll() {
        stopThread();

        BWKWidgetProvider.setWidgetOff(this);

        notifications.cancelAll();

        unregisterWifiReceiver();
        unregisterReceiverLocal();

        sendBroadcastServiceStatusChanged(false);

        notifications.cancelAll();

        stopWakeLock();

        canRunning = false;

        notifyThread();

        stopServerHttp();

        unregisterReceiverState();
    }

    @Override
    public void onDestroy() {
        stopAll();

        super.onDestroy();
    }
}
