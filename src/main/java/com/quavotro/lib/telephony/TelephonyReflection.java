package com.quavotro.lib.telephony;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Provides access to hidden Android telephony APIs by using reflection mechanism
 */
public class TelephonyReflection {
	
	// variables indicate a compatible method is found or not 
	public static boolean isExistsMethodIsWiFiApEnabled = false;
	public static boolean isExistsMethodSetMobileDataEnabled = false;
	public static boolean isExistsMethodSetMobileDataEnabled1 = false;
	public static boolean isExistsMethodSetDataConnectivity = false;
	public static boolean isExistsMethodSetRadio = false;
	public static boolean isExistsMethodSetNetworkFeature = false;

	/**
	 * Checks the compatibility of current device and find a method can works
	 * 
	 * @param context (Context)
	 * @param cm
	 *            ConnectivityManager object
	 * @param service
	 *            TelephonyManager object
	 */
	public static void checkSupportMethods(Context context, ConnectivityManager cm, TelephonyManager service) {
		// Each probe runs in its own try block, so one missing method does not stop the others
		// from being checked.
		try {
			// This probe has no isDebug switch, so it really invokes isWifiApEnabled, which only
			// reads state.
			TelephonyReflection.isWiFiApEnabled(context);
			TelephonyReflection.isExistsMethodIsWiFiApEnabled = true;
		} catch (Throwable e) {
			/* do nothing */
		}

		try {
			// Probes pass isDebug as true, so the hidden method is looked up and made accessible
			// but never invoked; the flag means "found", not "worked".
			TelephonyReflection.setMobileDataEnabled(cm, true, true);
			TelephonyReflection.isExistsMethodSetMobileDataEnabled = true;
		} catch (Throwable e) {
			/* do nothing */
		}
		
		try {
			TelephonyReflection.setMobileDataEnabled1(context, true, true);
			TelephonyReflection.isExistsMethodSetMobileDataEnabled1 = true;
		} catch (Throwable e) {
			/* do nothing */
		}

		try {
			TelephonyReflection.setDataConnectivity(service, true, true);
			TelephonyReflection.isExistsMethodSetDataConnectivity = true;
		} catch (Throwable e) {
			/* do nothing */
		}

		try {
			TelephonyReflection.setRadio(cm, true, true);
			TelephonyReflection.isExistsMethodSetRadio = true;
		} catch (Throwable e) {
			/* do nothing */
		}

		try {
			TelephonyReflection.setNetworkFeature(cm, true, true);
			TelephonyReflection.isExistsMethodSetNetworkFeature = true;
		} catch (Throwable e) {
			/* do nothing */
		}
	}

	/*
	 * WiFi AccessPoint start
	 */
	// --------------------------------------------------------------------------------------------
	/**
	 * Check the accesspoint is enable or not
	 * 
	 * @param context
	 *            (Context)
	 * @throws Throwable
	 */
	public static boolean isWiFiApEnabled(Context context) throws Throwable {
		WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		Method method = wifimanager.getClass().getDeclaredMethod("isWifiApEnabled");
		method.setAccessible(true);
		return (Boolean) method.invoke(wifimanager);
	}

	/**
	 * Enables or disables accesspoint using the reflection mechanism
	 * 
	 * @param context
	 *            (Context)
	 * @param enabled
	 *            (boolean)
	 * @throws Throwable
	 */
	public static void setWiFiApEnabled(Context context, boolean enabled) throws Throwable {
		WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		Method method = wifimanager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
		// Passing null as the WifiConfiguration leaves the choice of configuration to the platform
		// implementation.
		method.invoke(wifimanager, null, enabled);
	}

	// end of AccessPoint
	// --------------------------------------------------------------------------------------------	
	
	/*
	 * MobileData start
	 */
	// --------------------------------------------------------------------------------------------
	/**
	 * Gets the current state of mobile data by using the reflection mechanism
	 * 
	 * @param service
	 *            TelephonyManager object, retrieved from
	 *            context.getSystemService(Context.TELEPHONY_SERVICE)
	 * @throws Throwable
	 */
	public static boolean getStateMobileData(TelephonyManager service) throws Throwable {
		// Resolving the runtime class by name picks up methods of a vendor subclass, which
		// getDeclaredMethod on TelephonyManager.class would miss.
		Class<?> telephonyClass = Class.forName(service.getClass().getName());
		Method method = telephonyClass.getDeclaredMethod("getMobileDataEnabled");
		method.setAccessible(true);
		return (Boolean) method.invoke(service);
	}

	/**
	 * Enables or disables mobile data by using the reflection mechanism
	 * 
	 * @param cm
	 *            ConnectivityManager object, retrieved from
	 *            context.getSystemService(Context.CONNECTIVITY_SERVICE)
	 * @param enabled
	 *            (boolean)
	 * @param isDebug
	 *            (boolean)
	 * @throws Throwable
	 */
	public static void setMobileDataEnabled(ConnectivityManager cm, boolean enabled, boolean isDebug)
			throws Throwable {
		// The work is done on the object in the private mService field, not on ConnectivityManager
		// itself.
		Class<?> connectivityManagerClass = Class.forName(cm.getClass().getName());
		Field iConnectivityManagerField = connectivityManagerClass.getDeclaredField("mService");
		iConnectivityManagerField.setAccessible(true);
		Object iConnectivityManager = iConnectivityManagerField.get(cm);
		Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
		// Both branches do the same lookup and call with the given flag; the split changes nothing
		// in behaviour.
		if (enabled) {
			Method method = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", boolean.class);
			method.setAccessible(true);
			if (!isDebug) {
				method.invoke(iConnectivityManager, enabled);
			}
		} else {
			Method method = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", boolean.class);
			method.setAccessible(true);
			if (!isDebug) {
				method.invoke(iConnectivityManager, enabled);
			}
		}
	}
	
	/**
	 * Enables or disables mobile data by using the reflection mechanism (alternative way)
	 * @param context (Context)
	 * @param enabled (Boolean)
	 * @param isDebug (Boolean)
	 * @throws Throwable
	 */
	public static void setMobileDataEnabled1(Context context, boolean enabled, boolean isDebug) throws Throwable {
		ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Unlike setMobileDataEnabled, this looks the method up on ConnectivityManager.class
		// directly, so a subclass-only method is not found.
		Method setMobileDataEnabledMethod = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
		setMobileDataEnabledMethod.setAccessible(true);
		if (!isDebug) {
			setMobileDataEnabledMethod.invoke(conman, enabled);
		}
	}

	/**
	 * Setup connection (only for duals SIM device)
	 * 
	 * @param service
	 * @param slot
	 * @param on
	 * @param isDebug
	 * @throws Throwable
	 */
	public static int setConnectionSIM(TelephonyManager service, int slot, boolean on, boolean isDebug) throws Throwable {
		Class<?> telephonyClass = Class.forName(service.getClass().getName());
		Class<?> resp = Class.forName("android.telephony.BtSimapOperResponse");
		Class<?>[] parameter = new Class[] { int.class, resp };
		if (on) {
			Method method = telephonyClass.getDeclaredMethod("btSimapConnectSIM", parameter);
			method.setAccessible(true);
			Class<?> responseClass = parameter[1];
			// The response argument is built with the public no-arg constructor of
			// BtSimapOperResponse; if it has none, getConstructor throws.
			Object[] params = new Object[] { slot, responseClass.getConstructor().newInstance() };
			// Integer.MIN_VALUE is returned when isDebug is true, marking "not invoked" as
			// distinct from any result the call returns.
			int result = Integer.MIN_VALUE;
			if (!isDebug) {
				result = ((Integer) method.invoke(service, params)).intValue();
			}
			return result;
		} else {
			// The disconnect method takes no arguments, so slot is ignored when on is false.
			Method method = telephonyClass.getDeclaredMethod("btSimapDisconnectSIM");
			method.setAccessible(true);
			int result = Integer.MIN_VALUE;
			if (!isDebug) {
				result = ((Integer) method.invoke(service)).intValue();
			}
			return result;
		}
	}

	/**
	 * Power on/off SIM (only for duals SIM device)
	 * 
	 * @param service
	 * @param slot
	 * @param on
	 * @param isDebug
	 * @return (int)
	 * @throws Throwable
	 */
	public static int setPowerSIM(TelephonyManager service, int slot, boolean on, boolean isDebug) throws Throwable {
		Class<?> telephonyClass = Class.forName(service.getClass().getName());
		Class<?> resp = Class.forName("android.telephony.BtSimapOperResponse");
		Class<?>[] parameter = new Class[] { int.class, resp };
		if (on) {
			Method method = telephonyClass.getDeclaredMethod("btSimapPowerOnSIM", parameter);
			method.setAccessible(true);
			// Unlike setConnectionSIM, the response argument is passed as null here.
			Object[] params = new Object[] { slot, null };
			int result = Integer.MIN_VALUE;
			if (!isDebug) {
				result = ((Integer) method.invoke(service, params)).intValue();
			}
			return result;
		} else {
			// Power-off takes no arguments, so slot is ignored when on is false.
			Method method = telephonyClass.getDeclaredMethod("btSimapPowerOffSIM");
			method.setAccessible(true);
			int result = Integer.MIN_VALUE;
			if (!isDebug) {
				result = ((Integer) method.invoke(service)).intValue();
			}
			return result;
		}
	}

	/**
	 * Turns the radio of network type 0 on or off by using the reflection
	 * mechanism
	 * 
	 * @param cm
	 * @param enabled
	 * @param isDebug
	 * @throws Throwable
	 */
	public static void setRadio(ConnectivityManager cm, boolean enabled, boolean isDebug) throws Throwable {
		Class<?> connectivityManagerClass = Class.forName(cm.getClass().getName());
		Field iConnectivityManagerField = connectivityManagerClass.getDeclaredField("mService");
		iConnectivityManagerField.setAccessible(true);
		Object iConnectivityManager = iConnectivityManagerField.get(cm);
		Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
		if (enabled) {
			Method method = iConnectivityManagerClass.getDeclaredMethod("setRadio", int.class, boolean.class);
			method.setAccessible(true);
			if (!isDebug) {
				// Network type 0 is fixed; callers cannot choose another type.
				method.invoke(iConnectivityManager, 0, enabled);
			}
		} else {
			Method method = iConnectivityManagerClass.getDeclaredMethod("setRadio", int.class, boolean.class);
			method.setAccessible(true);
			if (!isDebug) {
				method.invoke(iConnectivityManager, 0, enabled);
			}
		}
	}

	/**
	 * Starts or stops using the "enableHIPRI" network feature of network
	 * type 0 by using the reflection mechanism
	 * 
	 * @param cm
	 * @param enabled
	 * @param isDebug
	 * @throws Throwable
	 */
	public static void setNetworkFeature(ConnectivityManager cm, boolean enabled, boolean isDebug) throws Throwable {
		Class<?> connectivityManagerClass = Class.forName(cm.getClass().getName());
		Field iConnectivityManagerField = connectivityManagerClass.getDeclaredField("mService");
		iConnectivityManagerField.setAccessible(true);
		Object iConnectivityManager = iConnectivityManagerField.get(cm);
		Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
		if (enabled) {
			Method method = iConnectivityManagerClass.getDeclaredMethod("startUsingNetworkFeature", int.class, String.class);
			method.setAccessible(true);
			if (!isDebug) {
				// The same type 0 and feature string are used for start and stop, so a stop
				// matches only a start made through this method.
				method.invoke(iConnectivityManager, 0, "enableHIPRI");
			}
		} else {
			Method method = iConnectivityManagerClass.getDeclaredMethod("stopUsingNetworkFeature", int.class, String.class);
			method.setAccessible(true);
			if (!isDebug) {
				method.invoke(iConnectivityManager, 0, "enableHIPRI");
			}
		}
	}

	/**
	 * Enables or disables data connectivity through ITelephony by using the
	 * reflection mechanism
	 * 
	 * @param service
	 * @param enabled
	 * @param isDebug
	 * @throws Throwable
	 */
	public static void setDataConnectivity(TelephonyManager service, boolean enabled, boolean isDebug) throws Throwable {
		Class<?> telephonyManagerClass = Class.forName(service.getClass().getName());
		Method getITelephonyMethod = telephonyManagerClass.getDeclaredMethod("getITelephony");
		getITelephonyMethod.setAccessible(true);
		// iTelephony is the object returned by the hidden getITelephony; if that is null, the next
		// line throws NullPointerException.
		Object iTelephony = getITelephonyMethod.invoke(service);
		// Get the real ITelephony class
		Class<?> iTelephonyClass = Class.forName(iTelephony.getClass().getName());
		if (enabled) {
			Method method = iTelephonyClass.getDeclaredMethod("enableDataConnectivity");
			method.setAccessible(true);
			if (!isDebug) {
				method.invoke(iTelephony);
			}
		} else {
			Method method = iTelephonyClass.getDeclaredMethod("disableDataConnectivity");
			method.setAccessible(true);
			if (!isDebug) {
				method.invoke(iTelephony);
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Below methods are compatible only for dual sim device
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Gets the value from gettting method base on SIM index
	 * 
	 * @param service
	 * @param MethodName
	 * @param SIMId
	 * @throws GeminiMethodNotFoundException
	 */
	public static String getValueBySlot(TelephonyManager service, String MethodName, int SIMId) throws GeminiMethodNotFoundException {
		try {
			Class<?> c = Class.forName(service.getClass().getName());
			// getMethod finds only public methods, including inherited ones, and needs a single
			// int parameter; a method with another signature fails.
			Method m = c.getMethod(MethodName, int.class);
			Object oRet = m.invoke(service, SIMId);
			// A null result stays null; anything else is turned into a String with toString.
			return (oRet != null ? oRet.toString() : null);
		} catch (Exception e) {
			// Any failure, including an exception thrown inside the invoked method, is reported as
			// the method being missing.
			throw new GeminiMethodNotFoundException(MethodName);
		}
	}

	/**
	 * Gets the SIM state base on SIM index
	 * 
	 * @param service
	 * @param MethodName
	 * @param SIMId
	 */
	public static boolean getSIMStateBySlot(TelephonyManager service, String MethodName, int SIMId) throws GeminiMethodNotFoundException {
		try {
			Class<?> c = Class.forName(service.getClass().getName());
			Method m = c.getMethod(MethodName, int.class);
			Object oRet = m.invoke(service, SIMId);
			// The result must parse as an int; e.g. "5" is true only if it equals SIM_STATE_READY,
			// while "abc" raises a NumberFormatException that becomes
			// GeminiMethodNotFoundException.
			return oRet != null && Integer.parseInt(oRet.toString()) == TelephonyManager.SIM_STATE_READY;
		} catch (Exception e) {
			throw new GeminiMethodNotFoundException(MethodName);
		}
	}

	/*
	 * Other debug methods
	 */
	/**
	 * Print the available methods of the system service
	 * 
	 * @param context
	 *            (Context)
	 */
	public static String printTelephonyManagerMethodNames(final Context context) {
		// Each line is "\n" + method signature + " declared by " + declaring class, so the text
		// starts with a newline.
		StringBuffer sbu = new StringBuffer();
		TelephonyManager service = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			Class<?> c = Class.forName(service.getClass().getName());
			Method[] methods = c.getMethods();
			for (int index = 0; index < methods.length; index++) {
				sbu.append("\n").append(methods[index]).append(" declared by ").append(methods[index].getDeclaringClass());
			}
		} catch (ClassNotFoundException e) {
			/* do nothing */
		}
		return sbu.toString();
	}

	/**
	 * Prints the fields and methods of android.telephony.TelephonyManager
	 */
	public static String printClassTelephony() {
		return printClass("android.telephony.TelephonyManager");
	}

	/**
	 * Prints the public fields and methods of the given class
	 * 
	 * @param clazz
	 */
	public static String printClass(String clazz) {
		StringBuffer sb = new StringBuffer();
		try {
			Class<?> cls = Class.forName(clazz);
			sb.append("\nFIELDS:\n");
			// getFields and getMethods list only public members, inherited ones included.
			Field[] fields = cls.getFields();
			for (int index = 0; index < fields.length; index++) {
				sb.append("\n").append(fields[index]);
			}
			sb.append("\nMETHODS:\n");
			Method[] methods = cls.getMethods();
			for (int index = 0; index < methods.length; index++) {
				sb.append("\n").append(methods[index]);
			}
		} catch (ClassNotFoundException e) {
			/* do nothing */
		}
		return sb.toString();
	}
}
