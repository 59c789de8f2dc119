/*
 * Gathers the running app and device details (package, version code and name, SDK level, default
 * locale, a hashed device identifier, manufacturer and model) and carries them in one of two
 * encodings. encode and decode use a binary layout written and read field by field through Bytes
 * and shown as hex; toString and parse use a line of values separated by '|'. Both writers fill
 * the inner DeviceInfo from the live device first. Its identifier comes from the outer getId,
 * which falls back from IMEI to Android ID to a random UUID kept in Preferences and hashes the
 * chosen value with Sha1.
 */
package com.quavotro.lib.utils.android;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.quavotro.lib.pref.Preferences;
import com.quavotro.lib.security.core.Security;
import com.quavotro.lib.security.core.Sha1;
import com.quavotro.lib.utils.core.UtilString;
import com.quavotro.util.Bytes;

import java.util.Locale;
import java.util.UUID;

public class UtilDeviceInfo {

    /**
     * Preferences key under which the random fallback identifier is stored.
     */
    private static final String PREF_DEVICE_UUID = "pduid156";
    private Context context;
    private Preferences pref;
    /**
     * Type codes stored next to the identifier to record which source produced it.
     */
    private static final int TYPE_DEVICE_ID_IMEI = 1;
    private static final int TYPE_DEVICE_ID_ANDROID_ID = 2;
    private static final int TYPE_DEVICE_ID_RANDOM = 3;

    public UtilDeviceInfo(Preferences pref) {
        this.pref = pref;
        // The context comes from the Preferences object, so one context serves both the identifier
        // lookups and the stored UUID.
        this.context  = pref.getContext();
    }

    public String toString(Context context) {
        return new DeviceInfo().toString(context);
    }

    /**
     * Each call reads fresh device data; the hex result goes back through decode, not parse.
     */
    public String encode(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo();
        return Security.bytesToHex(deviceInfo.build(context));
    }

    public DeviceInfo decode(String data) {
        // The bytes are read in the order build writes them; text from toString must go through
        // parse instead.
        byte[] raw = Security.hexToBytes(data);
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.decode(raw);
        return deviceInfo;
    }


    public DeviceInfo parse(String data) {
        DeviceInfo deviceInfo = new DeviceInfo();
        return deviceInfo.fromString(data);
    }

    //==============================================================================================

    private String getRandomUUID() {
        String uuid = pref.getString(PREF_DEVICE_UUID, null);
        // Generated once and stored, so later calls return the same value for as long as the
        // preference holds it.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            setRandomUUID(uuid);
        }
        return uuid;
    }

    public void setRandomUUID(String uuid) {
        // Replaces the stored fallback; getId uses it only when neither IMEI nor Android ID is
        // available.
        pref.setString(PREF_DEVICE_UUID, uuid);
    }

    /**
     * @return device id [type, hash]
     */
    public String[] getId() {
        String rawId;
        // Tries IMEI, then Android ID, then the stored random UUID, keeping the type code of the
        // first non-empty one; only the hash is returned, never the raw value. Example: with no
        // IMEI but an Android ID the result is {"2", Sha1.getHash of that id}.
        Integer deviceType = TYPE_DEVICE_ID_IMEI;
        rawId = getDeviceId();

        if (TextUtils.isEmpty(rawId)) {
            deviceType = TYPE_DEVICE_ID_ANDROID_ID;
            rawId = getAndroidId();
        }
        if (TextUtils.isEmpty(rawId)) {
            deviceType = TYPE_DEVICE_ID_RANDOM;
            rawId = getRandomUUID();
        }

        if (!TextUtils.isEmpty(rawId)) {
            rawId = Sha1.getHash(rawId);
        }
        return new String[]{String.valueOf(deviceType), rawId};
    }

    /**
     * Returns the IMEI, or null if it is not available.
     */
    private String getDeviceId() {
        String deviceId = null;
        // Any exception, such as a SecurityException when phone-state permission has not been
        // granted, leaves deviceId null, so getId falls back to the Android ID.
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                deviceId = manager.getDeviceId();
            }
        } catch (Throwable exc) {
            // ignored
        }
        return deviceId;
    }

    private String getAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private String getDeviceSerialNumber() {
        try {
            // Reads Build.SERIAL by reflection; any exception gives null.
            return (String) Build.class.getField("SERIAL").get(null);
        } catch (Exception ignored) {
            return null;
        }
    }

    private String genCustomDeviceId() {
        // Builds "35" followed by one digit per Build field, each digit being that field's length
        // modulo 10; with 13 fields the result is always 15 characters long. A BOARD of 12
        // characters, for instance, contributes the digit 2.
        int m = 10;
        return "35" +
                Build.BOARD.length() % m + Build.BRAND.length() % m + Build.CPU_ABI.length() % m + Build.DEVICE.length() % m +
                Build.DISPLAY.length() % m + Build.HOST.length() % m + Build.ID.length() % m + Build.MANUFACTURER.length() % m +
                Build.MODEL.length() % m + Build.PRODUCT.length() % m + Build.TAGS.length() % m + Build.TYPE.length() % m +
                Build.USER.length() % m;
    }

    /**
     * Inner rather than static so getCurrentInfo can call the outer getId and reach its
     * preferences.
     */
    public class DeviceInfo {
        private static final String DELIMITER = "|";
        /**
         * Written as the first text field by toString and checked by fromString to choose the text
         * layout.
         */
        private int VERSION_FORMAT = 1;
        private byte format; // tinyInt
        private String appPackageName;
        private long appVersionCode;
        private String appVersionName;
        private int osSdk;
        private String lang;
        private byte typeDeviceId; // tinyInt
        private String deviceId; // hash
        private String deviceManufacturer;
        private String deviceModel;

        /**
         * Refreshes every field from the device and then writes them in a fixed order that decode
         * reads back, so adding or moving a field means changing both methods.
         */
        public byte[] build(Context context) {
            getCurrentInfo(context);
            Bytes bytes = new Bytes();
            bytes.writeByte(this.format);
            bytes.writeString(this.appPackageName);
            bytes.writeLong(this.appVersionCode);
            bytes.writeString(this.appVersionName);
            bytes.writeInt(this.osSdk);
            bytes.writeString(this.lang);
            bytes.writeByte(this.typeDeviceId);
            bytes.writeString(this.deviceId);
            bytes.writeString(this.deviceManufacturer);
            bytes.writeString(this.deviceModel);

            return bytes.getByteBufferContent().array();
        }

        /**
         * Fills this instance in the field order used by build and returns it.
         */
        public DeviceInfo decode(byte[] bytes) {
            Bytes bytesIO = new Bytes();
            bytesIO.fromBytes(bytes);
            this.format = bytesIO.readByte();
            this.appPackageName = bytesIO.readString();
            this.appVersionCode = bytesIO.readLong();
            this.appVersionName = bytesIO.readString();
            this.osSdk = bytesIO.readInt();
            this.lang = bytesIO.readString();
            this.typeDeviceId = bytesIO.readByte();
            this.deviceId = bytesIO.readString();
            this.deviceManufacturer = bytesIO.readString();
            this.deviceModel = bytesIO.readString();


            return this;
        }


        /**
         * Refreshes the fields as build does, then joins ten values with '|'. Manufacturer and
         * model are Base64-encoded, and because append rejects empty text, any empty field makes
         * the call throw.
         */
        public String toString(Context context) {
            getCurrentInfo(context);
            StringBuilder builder = new StringBuilder();
            append(builder, String.valueOf(this.VERSION_FORMAT));
            append(builder, this.appPackageName);
            append(builder, String.valueOf(this.appVersionCode));
            append(builder, this.appVersionName);
            append(builder, String.valueOf(this.osSdk));
            append(builder, this.lang);
            append(builder, String.valueOf(this.typeDeviceId));
            append(builder, this.deviceId);
            append(builder, UtilString.encodeBase64(this.deviceManufacturer));
            append(builder, UtilString.encodeBase64(this.deviceModel));
            return builder.toString();
        }

        /**
         * lang takes the default Locale's toString form, for example en_US. The type code from
         * getId is one of "1" to "3", so Byte.parseByte does not fail here.
         */
        private void getCurrentInfo(Context context) {
            this.appVersionCode = UtilSystemAndroid.getAppVersionCode(context, context.getPackageName());
            this.appVersionName = UtilSystemAndroid.getAppVersionName(context, context.getPackageName());
            this.appPackageName = context.getPackageName();
            this.osSdk = Build.VERSION.SDK_INT;
            String[] dTypeId = UtilDeviceInfo.this.getId();
            this.typeDeviceId = Byte.parseByte(dTypeId[0]);
            this.deviceId = dTypeId[1];
            this.deviceManufacturer = Build.MANUFACTURER;
            this.deviceModel = Build.MODEL;
            this.lang = Locale.getDefault().toString();
        }

        // Parses the output of toString(Context)
        public DeviceInfo fromString(String data) {
            // Null or empty data leaves the instance unchanged. The text is split on a literal
            // '|', escaped because split takes a regex, and must give exactly 10 parts, so a '|'
            // inside any field that is not Base64-encoded is rejected with
            // IllegalArgumentException. Numbers that do not parse throw NumberFormatException.
            if (!UtilString.isEmpty(data)) {
                String[] parts = data.split("\\|");
                if (VERSION_FORMAT == 1) {
                    if (parts.length != 10) {
                        throw new IllegalArgumentException("Invalid data format");
                    }
                    // The leading version number goes into format, which build writes as its first
                    // byte.
                    this.format = Byte.parseByte(parts[0]);
                    this.appPackageName = parts[1];
                    this.appVersionCode = Long.parseLong(parts[2]);
                    this.appVersionName = parts[3];
                    this.osSdk = Integer.parseInt(parts[4]);
                    this.lang = parts[5];
                    this.typeDeviceId = Byte.parseByte(parts[6]);
                    this.deviceId = parts[7];
                    this.deviceManufacturer = UtilString.decodeBase64(parts[8]);
                    this.deviceModel = UtilString.decodeBase64(parts[9]);
                }
            }
            return this;
        }

        /**
         * Puts the delimiter before every value except the first, so ten values give nine
         * separators.
         */
        private void append(StringBuilder b, String t) {
            if (b.length() > 0) {
                b.append(DELIMITER);
            }
            if (t.length() == 0) {
                throw new IllegalArgumentException("Text is empty!");
            }
            b.append(t);
        }

        // GETTERS & SETTERS ========================================================================

        public long getAppVersionCode() {
            return appVersionCode;
        }

        public void setAppVersionCode(long appVersionCode) {
            this.appVersionCode = appVersionCode;
        }

        public String getAppVersionName() {
            return appVersionName;
        }

        public void setAppVersionName(String appVersionName) {
            this.appVersionName = appVersionName;

        }

        public int getOsSdk() {
            return osSdk;
        }

        public void setOsSdk(int osSdk) {
            this.osSdk = osSdk;
        }

        public String getDeviceModel() {
            return deviceModel;
        }

        public void setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getAppPackageName() {
            return appPackageName;
        }

        public void setAppPackageName(String appPackageName) {
            this.appPackageName = appPackageName;
        }

        public String getDeviceManufacturer() {
            return deviceManufacturer;
        }

        public void setDeviceManufacturer(String deviceManufacturer) {
            this.deviceManufacturer = deviceManufacturer;
        }

        public byte getTypeDeviceId() {
            return typeDeviceId;
        }

        public void setTypeDeviceId(byte typeDeviceId) {
            this.typeDeviceId = typeDeviceId;
        }
    }
}
