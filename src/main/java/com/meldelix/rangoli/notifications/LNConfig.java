/*
 * Holds the settings for one scheduled local notification and builds its message text. The
 * settings are the notification type, delay, image resource, text resource, display style and
 * tracking name. getLNText chooses by type: fixed reminders use their own string resource, the
 * level-lapse type appends a level-band line, and the engagement types use only the level-band
 * line from getLNEngageLevelText. Every string comes from the base context of
 * AppActivity.getApp(), so both text methods need that app object to exist.
 */
package com.meldelix.rangoli.notifications;

import com.meldelix.rangoli.AppActivity;
import com.meldelix.rangoli.R;

public class LNConfig {

    /**
     * Maps a level to one of thirteen strings in bands: up to 6, then up to 20, then steps of 15
     * up to 185. For example, level 42 fails the 35 test and passes the 50 test, which gives
     * ln_engage_map4. Zero and negative levels fall in the first band, and any level above 185
     * keeps the ln_title value set first.
     */
    public static String getLNEngageLevelText(int level) {
        String text = AppActivity.getApp().getBaseContext().getString(R.string.ln_title);
        if (level <= 6) {
            text = AppActivity.getApp().getBaseContext().getString(R.string.ln_engage_map1);
        } else if (level <= 20) {
            text = AppActivity.getApp().getBaseContext().getString(R.string.ln_engage_map2);
        } else if (level <= 35) {
            text = AppActivity.getApp().getBaseContext().getString(R.string.ln_engage_map3);
        } else if (level <= 50) {
            text = AppActivity.getApp().getBaseContext().getString(R.string.ln_engage_map4);
        } else if (level <= 65) {
            text = AppActivity.getApp().getBaseContext().getString(R.string.ln_engage_map5);
        } else if (level <= 80) {
            text = AppActivity.getApp().getBaseContext().getString(R.string.ln_engage_map6);
        } else if (level <= 95) {
            text = AppActivity.getApp().getBaseContext().getString(R.string.ln_engage_map7);
        } else if (level <= 110) {
            text = AppActivity.getApp().getBaseContext().getString(R.string.ln_engage_map8);
        } else if (level <= 125) {
            text = AppActivity.getApp().getBaseContext().getString(R.string.ln_engage_map9);
        } else if (level <= 140) {
            text = AppActivity.getApp().getBaseContext().getString(R.string.ln_engage_map10);
        } else if (level <= 155) {
            text = AppActivity.getApp().getBaseContext().getString(R.string.ln_engage_map11);
        } else if (level <= 170) {
            text = AppActivity.getApp().getBaseContext().getString(R.string.ln_engage_map12);
        } else if (level <= 185) {
            text = AppActivity.getApp().getBaseContext().getString(R.string.ln_engage_map13);
        }
        return text;
    }


    /**
     * The level argument matters only for LEVEL_LAPSER and the three ENGAGEMENT types. For
     * LEVEL_LAPSER with level 10, the result is the config's own string, a space, then the
     * ln_engage_map2 line. The cases name all twelve current enum values, so none of them reaches
     * the default.
     */
    public static String getLNText(LNConfig config, int level) {
        String text;
        switch (config.getRefId()) {
            case NEW_PLAYER_D0:
            case LIFE_RESTORE_FULL:
            case LIFE_RESTORE_ONE:
            case LAPSER_D6:
            case LAPSER_D10:
            case LAPSER_D14:
            case LAPSER_D30:
            case LAPSER_D60:
                text = AppActivity.getApp().getBaseContext().getString(config.getText());
                break;
            case LEVEL_LAPSER:
                text = AppActivity.getApp().getBaseContext().getString(config.getText()) + " " + getLNEngageLevelText(level);
                break;
            case ENGAGEMENT_D1:
            case ENGAGEMENT_D2:
            case ENGAGEMENT_D4:
                text = getLNEngageLevelText(level);
                break;
            default:
                text = AppActivity.getApp().getBaseContext().getString(R.string.ln_title);
                break;
        }
        return text;
    }

    /**
     * LN_TEXT shows the built text. LN_RICH skips text building in LNManager and makes LNReceiver
     * show a scaled image from the image resource instead.
     */
    enum NotifDispType {
        LN_RICH,
        LN_TEXT,
    }

    /**
     * Each id is the key in LNManager's config map, the PendingIntent request code and the posted
     * notification id. The numbers must stay unique and match those map keys.
     */
    public enum LocalNotifIds {
        NEW_PLAYER_D0(1),
        ENGAGEMENT_D1(2),
        ENGAGEMENT_D2(3),
        ENGAGEMENT_D4(4),
        LAPSER_D6(5),
        LAPSER_D10(6),
        LAPSER_D14(7),
        LAPSER_D30(8),
        LAPSER_D60(9),
        LEVEL_LAPSER(10),
        LIFE_RESTORE_ONE(11),
        LIFE_RESTORE_FULL(12);

        private final int id;
        LocalNotifIds(int id) {
            this.id = id;
        }
        public int getId() {
            return id;
        }
    }

    private LocalNotifIds refId;
    /**
     * Delay in seconds from scheduling to display, since LNManager adds it with Calendar.SECOND.
     */
    private int duration;
    /**
     * Drawable resource id for the rich layout; every shown config passes -1.
     */
    private int image;
    /**
     * String resource id rather than literal text; getLNText resolves it.
     */
    private int text;
    private NotifDispType dispType;
    /**
     * Passed through the alarm and launch intents as the NOTIF_TRACK extra.
     */
    private String trackingName;

    public LNConfig(LocalNotifIds refId, int duration, int image, int text, NotifDispType dispType, String trackName) {
        this.refId = refId;
        this.duration = duration;
        this.image = image;
        this.text = text;
        this.dispType = dispType;
        this.trackingName = trackName;
    }

    public LocalNotifIds getRefId() {
        return refId;
    }

    public int getDuration() {
        return duration;
    }

    public int getImage() {
        return image;
    }

    public int getText() {
        return text;
    }

    public NotifDispType getDispType() {
        return dispType;
    }

    public String getTrackingName() {
        return trackingName;
    }
}
