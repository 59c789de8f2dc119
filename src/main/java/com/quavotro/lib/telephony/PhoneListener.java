/*
 * Callback interface that is told when phone signal strength or cell location changes.
 */
package com.quavotro.lib.telephony;

public interface PhoneListener {
    void onPhoneSignalStrengthChanged(int signalStrength);

    void onPhoneCellLocationChanged(int cid, int lac, double lat, double lon);
}
