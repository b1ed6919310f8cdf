/*
 * Static helpers that read device, OS, telephony, memory and network facts. Most go through
 * AppActivity.app, which must be set before they are called, while getConnectionType uses the
 * Cocos2dx context instead. Two of them return nothing: isAndroidVersionBelowSeven pushes a flag
 * to XMessenger, and getGPSAdid delivers the advertising ID to XMessenger later from a background
 * thread.
 */
package com.meldelix.rangoli;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DeviceInfo {
    private static final String TAG = "DeviceInfo";

    public static String getDeviceId() {
        return Settings.Secure.getString(
            AppActivity.app.getApplicationContext().getContentResolver(),
            Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + "-" + Build.MODEL;
    }

    public static String getCarrierName() {
        TelephonyManager manager =
            (TelephonyManager) AppActivity.app.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);

        String carrierName = manager.getNetworkOperatorName();

        // An empty operator name, as with no SIM or no registered network, is reported as "n/a".
        if (!carrierName.isEmpty()) {
            return carrierName;
        }
        return "n/a";
    }

    public static int getDeviceType() {
        // Stays -1 only if the service lookup or call throws. It becomes 0 when the radio reports
        // no phone type and 1 for any other type.
        int deviceType = -1;
        try {
            TelephonyManager teleMng = (TelephonyManager) AppActivity.app
                .getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

            if (teleMng.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                deviceType = 0; // TABLET
            } else {
                deviceType = 1; // PHONE
            }
        } catch (Exception ex) {
        }

        return deviceType;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean androidVersionLessThenSeven() {
        // VERSION_CODES.M is API 23, so API 23 and below give true and API 24 upward give false.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return true;
        }
        return false;

    }

    /**
     * Same API 23 test as above, but the answer is passed to XMessenger.initiateReceiveFlow
     * instead of being returned.
     */
    public static void isAndroidVersionBelowSeven() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            XMessenger.initiateReceiveFlow(true);
        } else {
            XMessenger.initiateReceiveFlow(false);
        }
    }

    public static int getAndroidAPIVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static void getGPSAdid() {
        // getAdvertisingIdInfo blocks and may not run on the main thread, so it runs on
        // AsyncTask's shared executor, and the caller gets the result only through XMessenger.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(AppActivity.app.getApplicationContext());
                    String advertId = null;
                    if (idInfo != null) {
                        advertId = idInfo.getId();
                    }
                    // A null idInfo still forwards null. On any of the three caught exceptions,
                    // nothing is forwarded at all.
                    XMessenger.updateGPSADID(advertId);
                } catch (IOException e) {
                    Log.v(TAG, "ERROR RETRIEVING GPS ADID:" + e.toString());
                } catch (GooglePlayServicesRepairableException e) {
                    Log.v(TAG, "ERROR RETRIEVING GPS ADID:" + e.toString());
                } catch (GooglePlayServicesNotAvailableException e) {
                    Log.v(TAG, "ERROR RETRIEVING GPS ADID:" + e.toString());
                }
            }
        });
    }

    public static long[] getDeviceMemoryInfo() {
        // Slot 0 holds available bytes, slot 1 holds 1 when the system reports low memory and 0
        // otherwise, and slot 2 holds total bytes.
        long[] memInfo = {0, 0, 0};
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) AppActivity.app
                .getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

        memInfo[0] = mi.availMem;
        memInfo[1] = mi.lowMemory ? 1 : 0;
        memInfo[2] = mi.totalMem;

        return memInfo;
    }

    public static String getConnectionType() {
        String connectionType = "offline";
        NetworkInfo networkInfo = Utilities.getNetworkInfo(Cocos2dxActivity.getContext());
        if (networkInfo != null && networkInfo.isConnected()) {
            // Any connected type other than TYPE_MOBILE, for example ethernet, is reported as
            // "wifi". A null or unconnected network keeps "offline".
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                connectionType = "mobile";
            } else {
                connectionType = "wifi";
            }
        }
        return connectionType;
    }
}
