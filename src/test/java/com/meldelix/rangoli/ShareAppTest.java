/*
 * Checks ShareApp's share flow: with the share package installed, it starts a chooser for result
 * with request code 111, wrapping a SEND_MULTIPLE intent aimed at that package with two attached
 * streams. The result travels back through AppActivity.onActivityResult to a new ShareApp, which
 * logs it. Without the package, it returns false and shows a toast.
 */
package com.meldelix.rangoli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ShareAppTest extends GameTest {
    private static final String SHARE_PACKAGE = "com.lenovo.anyshare.gps";

    @Test
    public void sharesTheAppThroughTheSharePackageAndHearsTheResult() {
        // Installs a bare package entry, so a lookup by package name finds it.
        PackageInfo share = new PackageInfo();
        share.packageName = SHARE_PACKAGE;
        share.applicationInfo = new ApplicationInfo();
        share.applicationInfo.packageName = SHARE_PACKAGE;
        shadowOf(activity.getPackageManager()).installPackage(share);

        assertTrue(ShareApp.startSharingApp());

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(111, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(SHARE_PACKAGE, send.getPackage());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // Delivering the result runs AppActivity.onActivityResult, which hands it to ShareApp,
        // which writes this log line.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("---> Got Ok result <---", ShadowLog.getLogsForTag("MyActivity").get(0).msg);
    }

    @Test
    public void withoutTheSharePackageItSaysSo() {
        assertFalse(ShareApp.startSharingApp());

        // The toast is posted to the main looper, so the looper is idled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ShareIT not installed.", ShadowToast.getTextOfLatestToast());
    }
}
