/*
 * Builds a device identifier string for the game, cached in a static field after the first
 * successful build. GetDeviceGuid joins the telephony device ID (from getIMEI) with the ANDROID_ID
 * setting. getIMEI and GetDeviceGuid fall back to getUniquePsuedoID, which derives a UUID from
 * Build properties, whenever lookups fail.
 */
package org.cocos2dx.cpp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Device {

    private static final String TAG = "Device";

    /**
     * Empty means not yet computed; once filled it is returned unchanged for the rest of the
     * process.
     */
    private static String mDeviceGuid = "";

    public static String GetDeviceGuid() {
        try {
            if (mDeviceGuid.isEmpty()) {
                String device_id = getIMEI(Cocos2dxActivity.getContext());
                if (TextUtils.isEmpty(device_id)) {
                    device_id = "";
                }
                Log.d(TAG, "device_id : " + device_id);
                String androidID = Settings.Secure.getString(Cocos2dxActivity.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                if (androidID == null) {
                    androidID = "";
                }
                Log.d(TAG, "device_id : " + androidID);
                mDeviceGuid = device_id + androidID;
                Log.d(TAG, "mDeviceGuid : " + mDeviceGuid);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback is returned without being stored, so the next call tries the telephony
            // and settings lookups again.
            return getUniquePsuedoID();
        }
        return mDeviceGuid;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            StringBuilder dev = new StringBuilder();
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            dev.append(tm.getDeviceId());
            // StringBuilder.append(null) writes the text "null", so a missing device ID shows up
            // as that literal and is rejected here.
            if (dev.length() > 0 && !TextUtils.equals(dev.toString(), "null")) {
                return dev.toString().trim();
            }
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId)) {
                dev.setLength(0);
                dev.append(androidId);
                return dev.toString().trim();
            }
        } catch (Exception e) {
            // Any failure, such as a missing permission or a null TelephonyManager, goes to the
            // Build-based ID.
            return getUniquePsuedoID();
        }
        return getUniquePsuedoID();
    }

    /**
     * 取设备码
     */
    public static String getUniquePsuedoID() {
        // "35" followed by seven digits, each being a field length mod 10; e.g. a BRAND of length
        // 6 contributes the digit 6.
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +
                (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) +
                (Build.PRODUCT.length() % 10);
        String serial;
        // 如果拿不到序列号，则采用另一种序列号
        try {
            serial = Build.class.getField("SERIAL").get(null).toString();
            // The UUID's high 64 bits come from the short string's hash and its low bits from the
            // serial's hash, so equal build fields and serial give the same ID.
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            // When reflection fails, the fixed text "serial" stands in, so the ID then depends
            // only on the build fields.
            serial = "serial";
        }
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }
}
