/*
 * Sends the app's own installed APK together with a key file at a fixed external storage path to
 * one specific sharing app, using an ACTION_SEND_MULTIPLE intent. It returns false and shows a
 * toast when that app is not installed.
 */
package com.meldelix.rangoli;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

public class ShareApp {

    public static boolean startSharingApp() {

        boolean retVal = true;
        AppActivity act = AppActivity.app;
        ArrayList<Uri> files = new ArrayList<Uri>();
        String path = act.getApplicationContext().getApplicationInfo().sourceDir;
        // The file Uris are built without checking that either file exists.
        files.add( Uri.fromFile(new File("/storage/emulated/0/butter_chicken_key.txt")) );
        files.add( Uri.fromFile(new File(path)) );

        Log.v("File", "APK Path " + path);
        Log.v("File", "File Path " + ("/storage/emulated/0/butter_chicken_key.txt"));

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);

        intent.setPackage("com.lenovo.anyshare.gps");


        if (Utilities.isAppInstalled(act.getBaseContext(), intent.getPackage())) {
            // Request code 111 is the value that onActivityResult matches.
            act.startActivityForResult(Intent.createChooser(intent, "Share this app via: "), 111);
        } else {
            Utilities.showToaster("ShareIT not installed.");
            retVal = false;
        }

        return retVal;
    }

    /**
     * Logs an OK or cancelled result for request code 111 and ignores all other request and result
     * codes.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 111){
            if(resultCode == Activity.RESULT_OK){
                Log.v("MyActivity", "---> Got Ok result <---");
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                Log.v("MyActivity","---> Cancelled.. <---");
            }
        }
    }
}
