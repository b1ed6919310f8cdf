/*
 * Searches external storage in the background for a file whose name matches the given one,
 * ignoring case. It decrypts that file's text with a key taken from XMessenger and hands the JSON
 * "id" and "pin" values back to XMessenger. The found flag is set during the walk in
 * doInBackground and read in onPostExecute, which only logs when nothing was decoded.
 */
package com.meldelix.rangoli;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONObject;

public class AsyncFileChecker extends AsyncTask<Void, Void, String> {

  private static final String TAG = "AsyncFileChecker";
  private String fileName = null;
  private boolean found = false;
  /**
   * Static, so all instances share it, and each constructor call overwrites it with the current
   * key.
   */
  private static String SHAREIT_ENCRYPTION_KEY;

  public AsyncFileChecker(String fileNameToFind) {
    fileName = fileNameToFind;
    SHAREIT_ENCRYPTION_KEY = XMessenger.getShareItEncrKey();
  }
  public void showMessage(String msg) {
    Log.v(TAG, "Msg: "+msg);
  }

  @Override
  protected String doInBackground(Void... params) {

    File root = Environment.getExternalStorageDirectory();
    getFiles(new File(root.getAbsolutePath()));

    return "";
  }

  // Recursively scans the directory tree for the installer file and reads its encrypted contents.
  private void getFiles(File root) {

    // listFiles returns null for unreadable paths, so those subtrees are skipped.
    File listFile[] = root.listFiles();

    if (listFile != null && listFile.length > 0) {
      for (int i = 0; i < listFile.length; i++) {

        if (listFile[i].isDirectory()) {
          getFiles(listFile[i]);

        } else {
          // The walk continues after a match, so every file with this name is decoded, and
          // XMessenger receives each successful result in turn.
          if(listFile[i].getName().equalsIgnoreCase(fileName)) {
            Log.v("FileScan", "****** FOUND ACTUAL FILE***** ");
            StringBuilder msg = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new FileReader(listFile[i]))) {

              String line;
              while ((line = reader.readLine()) != null) {
                msg.append(line);
                Log.v("FileScan", "Read Line: "+line);
                // readLine strips line endings, so one newline is added back per line, leaving a
                // trailing newline.
                msg.append('\n');
              }
            } catch (IOException e) {
              Log.v("FileScan", "IO EXCEPTION "+e.toString());
            }
            // Runs even after a read failure, using whatever text was collected. Any decrypt, JSON
            // or cast failure is caught below and leaves found unchanged.
            try {
              Log.v("FileScan", "Encrypted content read: "+ msg.toString());

              String fullMsg = EncryptionManager.decryptData(msg.toString(), SHAREIT_ENCRYPTION_KEY);
              Log.v("FileScan", "Full contents Read: "+ fullMsg);
              JSONObject inputObj = new JSONObject(fullMsg);
              // The casts require both values to be JSON strings; a numeric value throws
              // ClassCastException, which the catch absorbs.
              String installSrc = (String) inputObj.get("id");
              String pin = (String) inputObj.get("pin");
              Log.v("FileScan", "Found values: InstallSrc "+installSrc + ", Pin: " + pin);
              XMessenger.setInstalledShareITPin(installSrc, pin);
              found = true;
            } catch (Exception e) {
              Log.v("FileScan", "JSON EXCEPTION "+e.toString());
            }
          }
        }
      }
    }
  }

  @Override
  protected void onPreExecute() {
    showMessage("Async Pre execute");
  }

  @Override
  protected void onPostExecute(String result) {
    showMessage("Async Post execute");
    if(!found) {
      Log.v("FileScan", "Installer file not found.. Setting to 0");
    }
  }
}
