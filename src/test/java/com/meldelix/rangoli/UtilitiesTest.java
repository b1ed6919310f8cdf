/*
 * Checks the Utilities helpers: MD5 hex output, rotate47, network presence through the shadowed
 * connectivity manager, the installed-package lookup, and the locale id built from the default
 * locale.
 */
package com.meldelix.rangoli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

public class UtilitiesTest extends GameTest {

    @Test
    public void md5IsThirtyTwoHexDigitsLeadingZeroIncluded() {
        assertEquals("5d41402abc4b2a76b9719d911017c592", Utilities.getMD5("hello"));
        // This hash begins with 0, so it shows that a leading zero is kept and the result stays 32
        // digits long.
        assertEquals("0de10dd34972f87fad999abbec661be9", Utilities.getMD5("rangoli8"));
    }

    @Test
    public void rotate47TurnsBackOnItselfAndKeepsSpaces() {
        // 'A' and 'p' map to each other, so a second call undoes the first.
        assertEquals("p", Utilities.rotate47("A"));
        assertEquals("A", Utilities.rotate47("p"));
        String name = "Bob dev-42 ~!";
        // The space at index 3 is left in place while the other characters change.
        assertEquals(' ', Utilities.rotate47(name).charAt(3));
        assertEquals(name, Utilities.rotate47(Utilities.rotate47(name)));
    }

    @Test
    public void internetConnectionNeedsAConnectedNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the result is false; a connected Wi-Fi network makes it true.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(Utilities.hasInternetConnection());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(Utilities.hasInternetConnection());
    }

    @Test
    public void findsOnlyInstalledApps() {
        assertTrue(Utilities.isAppInstalled(activity, activity.getPackageName()));
        assertFalse(Utilities.isAppInstalled(activity, "com.example.missing"));
    }

    @Test
    public void localeIdAddsTheCountryOnlyWhenThereIsOne() {
        // The default locale is shared by the whole JVM, so it is restored even if an assertion
        // fails.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(new Locale("en", "US"));
            // With a country the id is language_country, "en_US"; with none it is the language
            // alone, "hi", with no underscore.
            assertEquals("en_US", Utilities.getLocaleId());
            Locale.setDefault(new Locale("hi"));
            assertEquals("hi", Utilities.getLocaleId());
        } finally {
            Locale.setDefault(before);
        }
    }
}
