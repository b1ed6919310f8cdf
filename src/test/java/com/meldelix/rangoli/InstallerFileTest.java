/*
 * Checks the two installer-file paths: FileHandler's synchronous check of
 * Download/butter_chicken_key.txt and AsyncFileChecker's background search for a pin file under
 * Share. Each file is encrypted with the key the shadowed messenger exposes, which AppActivity's
 * FileHandler loads at launch. A file that does not decrypt is found but marks nothing. The last
 * test checks EncryptionManager on its own.
 */
package com.meldelix.rangoli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;

import com.meldelix.rangoli.game.ShadowXMessenger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class InstallerFileTest extends GameTest {

    /**
     * Writes under the shadowed external storage root and creates the folder if it is missing.
     */
    private static void writeFile(String folder, String name, String contents) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(dir, name))) {
            writer.write(contents);
        }
    }

    /**
     * Encrypts with the same key that the code under test decrypts with, so the files below
     * decrypt as the real ones would.
     */
    private static String encryptedForTheGame(String json) {
        return EncryptionManager.encryptData(json, ShadowXMessenger.shareItEncrKey);
    }

    @Test
    public void installerFileMarksAnIncentivizedInstall() throws Exception {
        writeFile("Download", "butter_chicken_key.txt", encryptedForTheGame("{\"Name\":\"Dee\",\"Hash\":\"9f8e7d\"}"));

        // The result only says the file was found; the game call is checked separately.
        assertTrue(FileHandler.checkInstallIncentiveFile());

        assertEquals(Collections.singletonList(Arrays.asList((Object) true)),
                ShadowXMessenger.callsOf("setIncentivizedInstallerInfo"));
    }

    @Test
    public void withoutAnInstallerFileNothingIsMarked() {
        FileHandler.checkInstallIncentiveFile();

        assertTrue(ShadowXMessenger.callsOf("setIncentivizedInstallerInfo").isEmpty());
    }

    @Test
    public void installerFileThatDoesNotDecryptMarksNothing() throws Exception {
        writeFile("Download", "butter_chicken_key.txt", "{\"Name\":\"Dee\",\"Hash\":\"9f8e7d\"}");

        // The file is found, so the result is true, but plain JSON fails to decrypt and nothing
        // reaches the game.
        assertTrue(FileHandler.checkInstallIncentiveFile());

        assertTrue(ShadowXMessenger.callsOf("setIncentivizedInstallerInfo").isEmpty());
    }

    @Test
    public void asyncCheckerPassesTheInstallersPinOn() throws Exception {
        writeFile("Share/received", "rangoli_pin.txt", encryptedForTheGame("{\"id\":\"u77\",\"pin\":\"2468\"}"));

        // get blocks until the background work finishes, for at most 20 seconds, so the calls
        // recorded are final.
        new AsyncFileChecker("rangoli_pin.txt").execute().get(20, TimeUnit.SECONDS);

        // The id and the pin from the decrypted JSON reach the game in that order.
        assertEquals(Collections.singletonList(Arrays.asList((Object) "u77", "2468")),
                ShadowXMessenger.callsOf("setInstalledShareITPin"));
    }

    @Test
    public void asyncCheckerIgnoresAFileThatDoesNotDecrypt() throws Exception {
        writeFile("Share", "rangoli_pin.txt", "{\"id\":\"u77\",\"pin\":\"2468\"}");

        new AsyncFileChecker("rangoli_pin.txt").execute().get(20, TimeUnit.SECONDS);

        assertTrue(ShadowXMessenger.callsOf("setInstalledShareITPin").isEmpty());
    }

    /**
     * Decryption with another key is expected to throw a RuntimeException, not to return altered
     * text.
     */
    @Test
    public void encryptedDataComesBackOnlyWithTheSameKey() {
        String encrypted = EncryptionManager.encryptData("{\"pin\":\"1357\"}", "0123456789abcdef");

        assertEquals("{\"pin\":\"1357\"}", EncryptionManager.decryptData(encrypted, "0123456789abcdef"));
        try {
            EncryptionManager.decryptData(encrypted, "fedcba9876543210");
            fail("decrypted with another key");
        } catch (RuntimeException expected) {
        }
    }
}
