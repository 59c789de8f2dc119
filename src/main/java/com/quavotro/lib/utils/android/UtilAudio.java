/*
 * Plays short sounds from raw resources and manages Android stream volumes, the speakerphone route
 * and Do Not Disturb through the supplied AudioManager and the notification service. playSound can
 * raise the notification and music streams for a while: startAudioVolume saves the current indexes
 * and, if Do Not Disturb is active, the interruption filter, then stopAudioVolume posts a restore
 * to the handler two seconds later. The saved indexes, the saved filter and the pending-restore
 * flag are instance state shared by these three methods, so a start call must come before its stop
 * call. The remaining methods convert between percentages and stream indexes and read or write
 * single streams.
 */
package com.quavotro.lib.utils.android;

import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;

public class UtilAudio {
	private static final String TAG = UtilAudio.class.getSimpleName();
	private Context context;
	private Handler handler;
	private AudioManager audioManager;
	/**
	 * MediaPlayer instances kept per resource id; each is created on the first play of that id and
	 * reused by later plays.
	 */
	private HashMap<Integer, MediaPlayer> players = new HashMap<Integer, MediaPlayer>();
	/**
	 * -1 means no index is saved; startAudioVolume fills it only while it is -1 and the delayed
	 * restore sets it back to -1, so a second start before the restore keeps the first saved
	 * value.
	 */
	private int originalVolumeNotification = -1;
	private int originalVolumeMusic = -1;
	/**
	 * isDynamicVolumeStarted is true from the moment stopAudioVolume schedules a restore until
	 * that restore runs; isDoNotDisturb records whether startAudioVolume switched Do Not Disturb
	 * off.
	 */
	private boolean isDynamicVolumeStarted, isDoNotDisturb;
	/**
	 * Filter that was active before Do Not Disturb was switched off, written back by the delayed
	 * restore.
	 */
	private int originalInterruptionFilter;
	/**
	 * Maps a sound name to a raw resource id; filled by addSoundResourceId and read by getResId.
	 */
	private HashMap<String, Integer> resourcesIds = new HashMap<>();


	public UtilAudio(Context context, Handler handler, AudioManager audioManager) {
		this.context = context;
		this.handler = handler;
		this.audioManager = audioManager;
	}

	/**
	 * Names that were never registered and ids of 0 or below both end in
	 * Resources.NotFoundException.
	 */
	private int getResId(String soundRes) {
		Integer id = resourcesIds.get(soundRes);
		if (id != null && id > 0) {
			return id;
		}
		throw new Resources.NotFoundException("Resource for soundRes=" + soundRes + " not found!");
	}

	/**
	 * Registering the same name again replaces its id.
	 */
	public void addSoundResourceId(String soundRes, int resId) {
		resourcesIds.put(soundRes, resId);
	}

	/**
	 * A volumeLevel of -1 plays at the current volumes; any other value is a percentage applied to
	 * the notification and music streams until the delayed restore. Returns false when creating or
	 * starting the player throws, for example when MediaPlayer.create returns null and setLooping
	 * then fails.
	 */
	public boolean playSound(int resId, int volumeLevel) {
		try {
			if (volumeLevel != -1) {
				startAudioVolume(volumeLevel);
			}

			MediaPlayer player = players.get(resId);
			if (player == null) {
				player = MediaPlayer.create(context, resId);
				player.setLooping(false); // Set looping
				players.put(resId, player);
			}
			player.start();

			if (volumeLevel != -1) {
				// This only schedules the restore, so the sound starts at the raised volume and
				// the original indexes return two seconds later; a longer sound keeps playing at
				// the restored volume.
				stopAudioVolume();
			}
		} catch (Throwable ex) {
			Log.e(TAG, "playSound: ", ex);
			// the raised volumes and Do Not Disturb are restored even when the sound fails
			if (volumeLevel != -1) {
				stopAudioVolume();
			}
			return false;
		}

		return true;
	}

	/**
	 * Does nothing while a restore is pending, so a sound played inside the two-second window uses
	 * the volume already set. Example: volumeLevel 50 on a stream whose max index is 7 sets index
	 * 4 (3.5 rounded).
	 */
	public synchronized void startAudioVolume(int volumeLevel) {
		if (!isDynamicVolumeStarted) {
			if (originalVolumeNotification == -1) {
				originalVolumeNotification = getStreamVolumeNotification(false);
			}
			if (originalVolumeMusic == -1) {
				originalVolumeMusic = getStreamVolumeMusic(false);
			}

			// Any filter other than INTERRUPTION_FILTER_ALL counts as Do Not Disturb here;
			// switching it off sets INTERRUPTION_FILTER_ALL so the raised streams can be heard.
			isDoNotDisturb = isDoNotDisturb(context);
			if (isDoNotDisturb) {
				originalInterruptionFilter = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getCurrentInterruptionFilter();
				setDoNotDisturb(context, false);
			}

			setStreamVolumeNotification(calcVolumeIndex(volumeLevel, getStreamMaxVolumeNotification()));
			setStreamVolumeMusic(calcVolumeIndex(volumeLevel, getStreamMaxVolumeMusic()));
		}
	}

	/**
	 * Only the first call schedules a restore, and calls made while one is pending are ignored.
	 * After 2000 ms the Runnable runs on the handler's thread and writes back only the saved
	 * indexes that are 0 or above.
	 */
	public synchronized void stopAudioVolume() {
		if (!isDynamicVolumeStarted) {
			isDynamicVolumeStarted = true;
			handler.postDelayed(new Runnable() {
				public void run() {
					isDynamicVolumeStarted = false;
					if (originalVolumeNotification >= 0) {
						setStreamVolumeNotification(originalVolumeNotification);
					}
					if (originalVolumeMusic >= 0) {
						setStreamVolumeMusic(originalVolumeMusic);
					}
					// Do Not Disturb is turned back on only when this class turned it off, with the
					// filter that was active before.
					if (isDoNotDisturb) {
						isDoNotDisturb = false;
						try {
							((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setInterruptionFilter(originalInterruptionFilter);
						} catch (Throwable e) {
							Log.e(TAG, "stopAudioVolume: ", e);
						}
					}
					// Setting the sentinel back lets the next startAudioVolume save fresh values.
					originalVolumeNotification = -1;
					originalVolumeMusic = -1;
				}
			}, 2000);
		}
	}

	/**
	 * True for any ringer mode other than normal, so vibrate counts as well as silent.
	 */
	public boolean isRingerModeSilent1() {
		return audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
	}

	// Determines if the speakerphone is currently enabled.
	public boolean isAudioSpeakerPhoneOn() {
		final boolean isAudioSpeaker = audioManager.isSpeakerphoneOn();
		// Below Android P, speaker output forced on the media route through the hidden AudioSystem
		// class also counts as on.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			return isAudioSpeaker || isAudioSpeakerReflections();
		}
		return isAudioSpeaker;
	}
	/**
	 * Any reflection failure, such as the class or method being absent, prints the stack trace and
	 * reports false.
	 */
	private boolean isAudioSpeakerReflections() {
		try {
			Class<?> audioSystemClass = Class.forName("android.media.AudioSystem");
			Method method = audioSystemClass.getMethod("getForceUse", int.class);
			int forceUse = (Integer) method.invoke(null, 0);  // FOR_MEDIA = 0
			// FORCE_SPEAKER = 1
			return (forceUse == 1);
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}
	// Controls use of the built-in loudspeaker for output
	public void setAudioSpeaker(boolean toEnable) {
		// Enabling switches the audio mode to in-call before the speakerphone is turned on;
		// disabling returns to normal mode.
		if (toEnable) {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		} else {
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
		audioManager.setSpeakerphoneOn(toEnable); // Requires AndroidManifest.xml > "MODIFY_AUDIO_SETTINGS"
		// From Android P on this call does nothing.
		setAudioSpeakerReflections(toEnable);
		Log.d(TAG, "setAudioSpeaker: setSpeakerphoneOn=" + toEnable);
	}
	private void setAudioSpeakerReflections(boolean toEnable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			return;
		}
		try {
			Class<?> audioSystemClass = Class.forName("android.media.AudioSystem");
			Method method = audioSystemClass.getMethod("setForceUse", int.class, int.class);
			int flag = toEnable ? 1 : 0; // FORCE_SPEAKER = 1, FORCE_NONE = 0
			method.invoke(null, 0, flag); // FOR_MEDIA = 0
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
	}

	//=== STREAM VOLUMES ===========================================================================

	/**
	 * @param streamType the stream type to query. It should be one of: STREAM_VOICE_CALL=0,
	 *                   STREAM_SYSTEM=1, STREAM_RING=2, STREAM_MUSIC=3, STREAM_ALARM=4,
	 *                   STREAM_NOTIFICATION=5, STREAM_BLUETOOTH_SCO=6, STREAM_SYSTEM_ENFORCED=7,
	 *                   STREAM_TTS=9, STREAM_ACCESSIBILITY=10 etc.
	 * @return the current volume level as a percentage.
	 */
	public int getVolumeLevel(int streamType) {
		if (audioManager != null) {
			double max = audioManager.getStreamMaxVolume(streamType);
			// Truncates toward zero: index 7 of max 15 gives 46, where calcVolumePercentage would
			// round to 47. A null audioManager yields 50 instead.
			return (int) (audioManager.getStreamVolume(streamType) / max * 100);
		}
		return 50;
	}

	/**
	 * Set the stream volume level.
	 *
	 * @param streamType the stream type to query. It should be one of: STREAM_VOICE_CALL=0,
	 *                   STREAM_SYSTEM=1, STREAM_RING=2, STREAM_MUSIC=3, STREAM_ALARM=4,
	 *                   STREAM_NOTIFICATION=5, STREAM_BLUETOOTH_SCO=6, STREAM_SYSTEM_ENFORCED=7,
	 *                   STREAM_TTS=9, STREAM_ACCESSIBILITY=10 etc.
	 * @param level      is percentage of the max volume level; must be between 0 and 100
	 * @return true if successful
	 */


	public boolean setVolumeLevel(int level, int streamType, boolean playSound) {
		final int amStreamVolume = audioManager.getStreamMaxVolume(streamType);
		// Rounds up, so any level above 0 gives at least index 1: level 50 of max 15 gives
		// ceil(7.5) = 8, and level 1 of max 15 gives 1.
		int value = (int) Math.ceil((double) amStreamVolume * level / 100);
		try {
			// FLAG_PLAY_SOUND makes the system play its feedback tone after the change; any
			// exception is logged and reported as false instead of being thrown.
			audioManager.setStreamVolume(streamType, value, playSound ? AudioManager.FLAG_PLAY_SOUND : 0);
		} catch (Throwable ex) {
			Log.e(TAG, "setVolumeLevel: level=" + level, ex);
			return false;
		}
		return true;
	}

	public int getVolumeLevelRing() {
		return getVolumeLevel(AudioManager.STREAM_RING);
	}

	public void setVolumeLevelRing(int value) {
		setVolumeLevel(value, AudioManager.STREAM_RING, false);
	}

	public int getVolumeLevelMusic() {
		return getVolumeLevel(AudioManager.STREAM_MUSIC);
	}

	public void setVolumeLevelMusic(int value) {
		setVolumeLevel(value, AudioManager.STREAM_MUSIC, false);
	}

	public int getVolumeLevelVoiceCall() {
		return getVolumeLevel(AudioManager.STREAM_VOICE_CALL);
	}

	public void setVolumeLevelVoiceCall(int value) {
		setVolumeLevel(value, AudioManager.STREAM_VOICE_CALL, false);
	}

	/**
	 * Only INTERRUPTION_FILTER_ALL returns false, so UNKNOWN, PRIORITY, NONE and ALARMS all count
	 * as Do Not Disturb.
	 */
	public static boolean isDoNotDisturb(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int incFilter = nm.getCurrentInterruptionFilter();
		return (incFilter != NotificationManager.INTERRUPTION_FILTER_ALL);
	}

	// INTERRUPTION_FILTER_UNKNOWN = 0;
	// INTERRUPTION_FILTER_ALL = 1;      // "Do Not Disturb" is off
	// INTERRUPTION_FILTER_PRIORITY = 2;
	// INTERRUPTION_FILTER_NONE = 3;     // "Do Not Disturb" blocks everything
	// INTERRUPTION_FILTER_ALARMS = 4;
	public static boolean setDoNotDisturb(Context context, boolean toEnable) {
		try {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Enabling always chooses INTERRUPTION_FILTER_NONE, never priority or alarms; a
			// failure such as a SecurityException when notification policy access has not been
			// granted returns false.
			nm.setInterruptionFilter(toEnable ? NotificationManager.INTERRUPTION_FILTER_NONE : NotificationManager.INTERRUPTION_FILTER_ALL);
		}
		catch (Throwable e) {
			e.printStackTrace();
			Log.e(TAG, "setDoNotDisturb: " + toEnable, e);
			return false;
		}
		return true;
	}

	//=== STREAM VOLUMES (new approach)
	
	public int getStreamVolumeRing(boolean isPercents) {
		// Returns the raw index, or with isPercents true its rounded share of the stream maximum;
		// the notification and music getters below work the same way.
		int value = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		if (isPercents) {
			value = calcVolumePercentage(value, getStreamMaxVolumeRing());
		}
		return value;
	}

	public int getStreamMaxVolumeRing() {
		return audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
	}

	public void setStreamVolumeRing(int index) {
		setStreamVolume(AudioManager.STREAM_RING, index, 0);
	}

	public int getStreamVolumeNotification(boolean isPercents) {
		int value = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		if (isPercents) {
			value = calcVolumePercentage(value, getStreamMaxVolumeNotification());
		}
		return value;
	}

	public int getStreamMaxVolumeNotification() {
		return audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
	}

	public void setStreamVolumeNotification(int index) {
		setStreamVolume(AudioManager.STREAM_NOTIFICATION, index, 0);
	}

	public int getStreamVolumeMusic(boolean isPercents) {
		int value = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (isPercents) {
			value = calcVolumePercentage(value, getStreamMaxVolumeMusic());
		}
		return value;
	}

	public int getStreamMaxVolumeMusic() {
		return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	public void setStreamVolumeMusic(int index) {
		Log.d(TAG, "setStreamVolumeMusic: " + index);
		setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
	}

	/**
	 * @param streamType      The type of stream for this volume change. Constants such as
	 *                        {@link AudioManager#STREAM_MUSIC},
	 *                        {@link AudioManager#STREAM_VOICE_CALL},
	 *                        {@link AudioManager#STREAM_SYSTEM}, {@link AudioManager#STREAM_RING},
	 *                        {@link AudioManager#STREAM_ALARM}, and
	 *                        {@link AudioManager#STREAM_NOTIFICATION}.
	 * @param index           The new volume index for the stream.
	 * @param flags           property.
	 */
	public void setStreamVolume(int streamType, int index, int flags) {
		final int maxIndex = audioManager.getStreamMaxVolume(streamType);
		// Indexes outside 0..max throw IllegalArgumentException before anything changes; on a
		// fixed-volume device the warning is only logged and the write still goes ahead.
		if (index < 0 || index > maxIndex) {
			throw new IllegalArgumentException("Invalid volume index: " + index + ", type:" + streamType);
		}
		if (audioManager.isVolumeFixed()) {
			Log.w(TAG, "setStreamVolume: isVolumeFixed!");
		}
		// Without notification policy access, as reported by UtilSystemAndroid, the write is
		// skipped with no exception or return value to signal it.
		if (UtilSystemAndroid.isNotificationPolicyAccessGranted(context)) {
			audioManager.setStreamVolume(streamType, index, flags);
		}
	}

	/**
	 * Converts a volume index to a percentage of the max index.
	 */
	public static int calcVolumePercentage(int index, int maxIndex) {
        // Rounds to the nearest integer: index 7 of max 15 is 46.67, returned as 47.
        return Math.round(100 * ((float) index /maxIndex));
	}

	public static int calcVolumeIndex(int percents, int maxIndex) {
		// Inverse of calcVolumePercentage: 50 percent of max 15 is 7.5, returned as 8.
		return Math.round((float) percents * maxIndex * 0.01f);
	}
}
