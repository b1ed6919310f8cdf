/*
 * Static helpers that the game's Android side calls for device and environment facts: app version
 * code, connectivity, heap and graphics memory, country and language codes, time zone, random ids,
 * MD5 hex digests, a character rotation, install checks and toasts. Most of them reach the running
 * activity through AppActivity.app or Cocos2dxActivity.getContext(), so the game activity must
 * exist before they are called. Graphics memory is read only through getUsedGraphicsMemKB, which
 * guards the internal reader by API level. Build-type questions go to native code through
 * XMessenger.
 */
package com.meldelix.rangoli;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Utilities {
    private static final String TAG = "UtilitiesLog";

    /**
     * Durations in seconds; getInt returns the count, e.g. THREE_HOURS gives 3600 * 3 = 10800 and
     * ONE_WEEK gives 604800.
     */
    public enum TimeUnits {
        ONE_MIN(60),
        ONE_HOUR(3600),
        THREE_HOURS(3600 * 3),
        FOUR_HOUR(3600 * 4),
        EIGHT_HOUR(3600 * 8),
        ONE_DAY(86400),
        TWO_DAYS(86400 * 2),		
        THREE_DAYS(86400 * 3),
        FOUR_DAYS(86400 * 4),
        FIVE_DAYS(86400 * 5),
        SIX_DAYS(86400 * 6),
        TEN_DAYS(86400 * 10),
        FOURTEEN_DAYS(86400 * 14),
        THIRTY_DAYS(86400 * 30),
        SIXTY_DAYS(86400 * 60),
        ONE_WEEK((86400*7));

        private final int id;

        TimeUnits(int id) { this.id = id; }
        public int getInt() { return id; }
    };

    /**
     * App ids passed to the ads SDK; ZadeManager picks one by isProdEnv.
     */
    public static final int DEV_APP_ID  = 5004418;
    public static final int PROD_APP_ID = 5004416;

    public static boolean isProdEnv() {
        return XMessenger.isProdEnv();
    }

    public static int getPackageVersion() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = AppActivity.app.getPackageManager().getPackageInfo(AppActivity.app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo.versionCode;
    }

    public static NetworkInfo getNetworkInfo(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * The result is true only when an active network exists and reports isConnected; with no
     * active network, getActiveNetworkInfo gives null and the result is false.
     */
    public static boolean hasInternetConnection() {
        boolean hasConnection = true;

        NetworkInfo networkInfo = Utilities.getNetworkInfo(Cocos2dxActivity.getContext());
        if (networkInfo != null) {
            Log.v(TAG, "Network info: " + networkInfo.toString());
        }
        Log.v(TAG, "has Network Connection? : " + ((networkInfo != null && networkInfo.isConnected())));
        hasConnection = networkInfo != null && networkInfo.isConnected();

        return hasConnection;
    }

    /**
     * Returns the MD5 hash of the given string as a 32-character hex string.
     */
    public static String getMD5(String stringToConvert) {

        MessageDigest messageDigest;
        String hashString = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // that encoding.
            messageDigest.update(stringToConvert.getBytes());
            byte[] md5Bytes = messageDigest.digest();
            // Signum 1 makes the digest read as a non-negative number, so toString(16) never adds
            // a minus sign.
            BigInteger number = new BigInteger(1, md5Bytes);
            hashString = number.toString(16);

            // toString(16) drops leading zeros: a digest whose first byte is 0x0f gives 31 digits,
            // and one '0' is prefixed to reach 32.
            while (hashString.length() < 32) {
                hashString = "0" + hashString;
            }
        } catch (NoSuchAlgorithmException e) {
            // The checked exception is rethrown unchecked, so callers need no handler.
            throw new RuntimeException(e);
        }

        return hashString;
    }

    public static int getTotalMemoryKB() {
      Runtime rt = Runtime.getRuntime();
      // Counts the heap the VM has reserved so far, not the most it may grow to; the value is
      // divided by 1024 before the cast to int.
      return (int)(rt.totalMemory() / 1024);
    }
    
    public static int getUsedMemoryKB() {
        Runtime rt = Runtime.getRuntime();
        long total = rt.totalMemory();
        long free = rt.freeMemory();
        // Used heap is reserved minus free, e.g. 64 MB reserved and 24 MB free gives 40960 KB.
        return (int)((total - free) / 1024);
    }

    public static int getUsedGraphicsMemKB(){

        // Returns -1 below API 23, where Debug.MemoryInfo.getMemoryStat does not exist.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? getUsedGraphicsMemKBInternal() : -1;
    }

    /**
     * Country of the mobile network, uppercased; the result is empty when there is no telephony
     * service or any exception is thrown.
     */
    public static String getLocale() {
        String countryCode = "";
        try {
            TelephonyManager manager = (TelephonyManager) Cocos2dxActivity.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (manager == null) return "";
            countryCode += manager.getNetworkCountryIso();
        }
        catch (Exception ex) {}

        return countryCode.toUpperCase();
    }

    public static String getLocaleId() {
        Locale locale = Locale.getDefault();
        String deviceLocale = locale.getLanguage();
        // Language plus "_" and the country when one is set, e.g. "en_US", or just "en" otherwise.
        deviceLocale += !locale.getCountry().isEmpty() ? "_" + locale.getCountry() : "";

        return deviceLocale;
    }

    public static String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    public static String getRandomUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Asks only for this process, so the array holds one entry; the "summary.graphics" stat is
     * parsed as an int in KB, or -1 when the stat is absent.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static int getUsedGraphicsMemKBInternal(){
       int[] pids = new int[]{Process.myPid()};

       // Fetch the memory info for this process
       ActivityManager am = (ActivityManager) Cocos2dxActivity.getContext().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
       Debug.MemoryInfo[] memInfo = am.getProcessMemoryInfo(pids);

       // Since we have used filtered pids, the 0th one should contain actual Memory Information
       String graphicsMemStr = memInfo[0].getMemoryStat("summary.graphics");
       Log.d("Jordan","" + graphicsMemStr);
           
       return (graphicsMemStr != null) ?  Integer.parseInt(graphicsMemStr) : -1;
    }

    /**
     * Shifts every character except space by 47 and wraps back by 94, so printable ASCII from '!'
     * to '~' stays in that range, e.g. 'A' (65) becomes 'p' (112). Applying it twice returns those
     * characters unchanged.
     */
    public static String rotate47(String s) {
        int len = s.length();
        StringBuilder sb = new StringBuilder();
        for(int i=0; i<len; i++) {
            char c = s.charAt(i);
            if (c != ' ') {
                c = (char)(c+47);
                if (c > '~') {
                    c = (char)(c - 94);
                }
            }
            sb.append(c);
        }

        return sb.toString();
    }

    /**
     * The package counts as installed when the package manager can find its application info; the
     * not-found exception becomes false.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {}

        return false;
    }

    /**
     * Posts the toast to the UI thread, so callers on the GL thread or any other thread may use
     * it.
     */
    public static void showToaster(final String toastMsg) {
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppActivity.app.getApplicationContext(), toastMsg,
                               Toast.LENGTH_SHORT).show();
            }
        });
    }
}
