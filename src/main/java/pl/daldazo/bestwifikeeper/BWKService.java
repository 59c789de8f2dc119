/*
 * Runs a foreground service whose worker thread holds a Wi-Fi lock and a partial wake lock and
 * hosts an HTTP server whose commands switch Wi-Fi off or on and answer with the last keep state.
 * A receiver registered in onCreate stores that state from BWKKeepService broadcasts.
 * onStartCommand goes foreground and starts the worker once. The worker takes the locks, starts
 * the server, then waits on the shared monitor until onDestroy clears the run flag and notifies
 * it. onDestroy then releases the locks, stops the server and unregisters the receiver.
 */
package pl.daldazo.bestwifikeeper;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.quavotro.lib.httpserver.HttpServerListener;
import com.quavotro.lib.httpserver.HttpServerResponse;
import com.quavotro.lib.pref.Preferences;
import com.quavotro.lib.utils.android.UtilSystemAndroid;
import com.quavotro.lib.utils.android.UtilWifi;
import com.quavotro.lib.utils.core.UtilString;

public class BWKService extends Service implements Runnable
{
	// Constants or Static or final fields
	
	private static final String TAG = BWKService.class.getSimpleName();
	
	private static final String WIFI_LOCK_NAME = "wifi_lock";
	
	/**
	 * Monitor used both for the worker's timed wait and by notifyThread; it is static, so every
	 * instance of the service shares it.
	 */
	private static final Object sync = new Object();
	/**
	 * Bounds each wait, so even with no notify the loop rechecks the run flag at least every 30
	 * seconds.
	 */
	private static final long TIMEOUT_THREAD = 30000; // 30 sec
	
	// Public or private fields
	
	public static PowerManager powerManager;
	/**
	 * Static field; stopWakeLock nulls it, so the next createWakeLock builds a new lock.
	 */
	public static PowerManager.WakeLock wakeLock;
	
	/**
	 * Set by createTask and cleared by onDestroy; the worker loop ends once it reads false.
	 */
	private boolean canRunning;
	private Handler handler;
	private Thread task;
	private BWKHttpServer serverHttp;
	private BroadcastReceiver receiver;
	/**
	 * Stays STATE_UNKNOWN until the first broadcast arrives, and is sent as text in every HTTP
	 * reply.
	 */
	private int state = BWKKeepService.STATE_UNKNOWN;
	private UtilWifi wifi;
	private NotificationManager notificationManager;
	Preferences pref;
	
	@Override public void onCreate()
	{
		Log.d(TAG, "onCreate");
		
		handler = new Handler(getMainLooper());
		pref = new Preferences(this);
		
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		
		super.onCreate();
		
		registerReceiverState();
	}
	
	private void registerReceiverState()
	{
		// The null check means a second call does not register a second receiver.
		if(receiver == null)
		{
			receiver = new BroadcastReceiver()
			{
				@Override public void onReceive(Context context, Intent intent)
				{
					String action = intent.getAction();
					if(!UtilString.isEmpty(action))
					{
						if(action.equals(BWKKeepService.ACTION_KEEP_STATE_CHANGED))
						{
							// An intent without the extra resets the state to STATE_UNKNOWN.
							state = intent.getIntExtra(BWKKeepService.EXTRA_STATE, BWKKeepService.STATE_UNKNOWN);
						}
					}
				}
			};
			
			IntentFilter filter = new IntentFilter();
			filter.addAction(BWKKeepService.ACTION_KEEP_STATE_CHANGED);
			
			UtilSystemAndroid.registerBroadcastReceiver(this, receiver, filter);
		}
	}
	
	private void unregisterReceiverState()
	{
		if(receiver != null)
		{
			UtilSystemAndroid.unregisterBroadcastReceiver(this, receiver);
		}
	}
	
	private void initServerHttp(final Context pContext)
	{
		// The listener is attached only when the server is first built; later calls reuse it and
		// just try to start it again.
		if(serverHttp == null)
		{
			serverHttp = new BWKHttpServer(this);
			serverHttp.setListener(new HttpServerListener()
			{
				@Override public HttpServerResponse onHttpServerCommand(String uuid, int command, String args)
				{
					Log.d(TAG, "onHttpServerCommand: uuid=" + uuid + ",args=" + args);
					
					// 0 turns wifi off, 1 turns it on
					if(command == 0)
					{
						wifi.setWifi(pContext, false, true);
					}
					else if(command == 1)
					{
						wifi.setWifi(pContext, true, true);
					}
					
					// Other command values change nothing but still get a success reply, e.g.
					// command 2 returns success(2, the state as text).
					return HttpServerResponse.success(command, String.valueOf(state));
				}
				
				@Override public void onHttpServerError(int code, Object value)
				{
					Log.e(TAG, "onHttpServerError: code=" + code + ",value=" + value);
				}
			});
		}
		
		// A failed start is only logged; the worker keeps running without a server.
		if(!serverHttp.startServer())
		{
			Log.e(TAG, "initServerHttp: failed");
		}
	}
	
	private void stopServerHttp()
	{
		if(serverHttp != null)
		{
			serverHttp.stopServer();
			// Nulled so a later initServerHttp builds a new server with a new listener.
			serverHttp = null;
		}
	}
	
	@Override public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.d(TAG, "onStartCommand: " + startId);
		
		Util.removeRunnableCancelNotificationForegroundService(handler);
		
		Util.startForeground(this, notificationManager, handler);
		
		// createTask does nothing once a thread exists, so repeated start commands only redo the
		// foreground step.
		createTask();
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}
	
	@Override public void onDestroy()
	{
		Log.d(TAG, "onDestroy");
		
		Util.removeRunnableCancelNotificationForegroundService(handler);
		
		stopWakeLock();
		
		// Clearing the flag and notifying wakes the waiting worker now rather than after the next
		// timeout.
		if(task != null)
		{
			canRunning = false;
			notifyThread();
		}
		
		stopServerHttp();
		unregisterReceiverState();
		
		super.onDestroy();
	}
	
	@Override public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	@Override public void run()
	{
		if(!canRunning) return;
		
		// the Wi-Fi helper that the server's commands use is made first
		createWakeLock();
		
		initServerHttp(this);
		
		while(canRunning)
		{
			synchronized(sync)
			{
				try
				{
					// The wait returns on notify, on timeout or spuriously; the loop condition
					// decides whether to wait again.
					sync.wait(TIMEOUT_THREAD);
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
		Log.d(TAG, "Thread finished");
		
		canRunning = false;
	}
	
	private void createTask()
	{
		if(task == null)
		{
			task = new Thread(this);
			task.setName(BWKService.class.getName() + "-thread");
			// set before the start, so a destroy that comes first is not undone by the thread
			canRunning = true;
			task.start();
		}
	}
	
	private void notifyThread()
	{
		synchronized(sync)
		{
			sync.notify();
		}
	}
	
	private void createWakeLock()
	{
		if(wifi == null)
		{
			wifi = new UtilWifi(this);
		}
		
		wifi.lock(WIFI_LOCK_NAME);
		
		if(powerManager == null)
		{
			powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
		}
		
		if(wakeLock == null)
		{
			// A partial wake lock keeps the CPU running while the screen may be off.
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, Util.LOCK_WAKE);
		}
		
		if(wakeLock != null && !wakeLock.isHeld())
		{
			// Without reference counting, one release frees the lock however many times it was
			// acquired.
			wakeLock.setReferenceCounted(false);
			wakeLock.acquire();
		}
	}
	
	private void stopWakeLock()
	{
		if(wifi != null)
		{
			wifi.unlock();
		}
		
		if(wakeLock != null)
		{
			if(wakeLock.isHeld())
			{
				wakeLock.release();
			}
			
			wakeLock = null;
		}
	}
}
