/*
 * Walks external storage recursively looking for files with one fixed name. For each match it
 * reads the text, decrypts it with the key fetched from XMessenger and parses the result as JSON
 * with Name and Hash fields. If that succeeds, it marks the install as incentivized through
 * XMessenger. The key lives in a static field that only the constructor sets, so a FileHandler
 * must be constructed before checkInstallIncentiveFile or getFiles can decrypt anything.
 */
package com.meldelix.rangoli;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FileHandler {

    /**
     * Shared by all the static methods and null until a constructor runs. In that case decryptData
     * fails with a RuntimeException that getFiles catches and logs.
     */
    private static String SHAREIT_ENCRYPTION_KEY;
    public FileHandler( ) {
        super();
        SHAREIT_ENCRYPTION_KEY = XMessenger.getShareItEncrKey();
    }

    /**
     * Returns true whether or not a file was found.
     */
    public static boolean checkInstallIncentiveFile() {

        checkAllFiles();

        return true;
    }

    public static void checkAllFiles() {
        String rootExternalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File rootFile = new File(rootExternalStoragePath);
        getFiles(rootFile);


    }

    /**
     * Searches depth-first, so a folder is fully searched before it is logged. listFiles returns
     * null for unreadable directories, and those are skipped. Every matching file in the tree is
     * processed, not just the first one.
     */
    public static void getFiles( File rootFile ) {
        File[] localFiles = rootFile.listFiles();
        if( localFiles!= null && localFiles.length > 0 ) {
            for(int i=0;i<localFiles.length;i++) {
                if( localFiles[i].isDirectory() ) {
                    getFiles(localFiles[i]);
                    Log.v("FileScan", "Found Folder: " + localFiles[i].toString());
                } else {
                    Log.v("FileScan", "Found File: " + localFiles[i].getName());
                    if( localFiles[i].getName().equalsIgnoreCase( "butter_chicken_key.txt" )) {
                        Log.v("FileScan", "****** FOUND ACTUAL FILE***** ");

                        StringBuilder text = new StringBuilder();
                        // If reading fails partway, the text gathered so far is still passed to
                        // decryption below.
                        try (BufferedReader br = new BufferedReader(new FileReader(localFiles[i]))) {
                            String line;

                            while ((line = br.readLine()) != null) {
                                text.append(line);
                                Log.v("FileScan", "Read Line: " + line);
                                text.append('\n');
                            }
                        }
                        catch (IOException e) {
                            Log.v("FileScan", "IO EXCEPTION "+ e.toString());
                        }

                        // Decrypt and get values.
                        try {
                            String decrypted = EncryptionManager.decryptData( text.toString() , SHAREIT_ENCRYPTION_KEY );
                            Log.v("FileScan", "Full contents decrypted.");
                            JSONObject jobj = new JSONObject(decrypted);
                            // A missing field makes get throw JSONException, and a non-string one
                            // makes the cast throw ClassCastException, a RuntimeException. Both
                            // are caught below, so the flag is set only when Name and Hash are
                            // both strings.
                            Log.v("FileScan", "Found Strings : " + (String)jobj.get("Name") + " - " + (String)jobj.get("Hash")  );
                            XMessenger.setIncentivizedInstallerInfo(true);
                        }catch (JSONException | RuntimeException je){
                            Log.v("FileScan", "JSON EXCEPTION "+ je.toString());
                        }

                    }
                }
            }
        }
    }


}
