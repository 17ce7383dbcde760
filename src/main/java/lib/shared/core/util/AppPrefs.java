package lib.shared.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, in one named preferences file so that every context sees the same values.
 * Languages are indexed 0 = French, 1 = Spanish; the direction is the index of the source language.
 */
public final class AppPrefs {
    /**
     * These names are what is stored: renaming one drops the value saved under it.
     */
    private static final String FILE = "translator";
    private static final String DIRECTION = "direction";
    private static final String RATED = "rated";
    private static final String REMOVE_ADS_SHOWN = "remove_ads_shown";
    private static final String RATE_REMINDER_TIME = "rate_reminder_time";
    private static final String[] SPEECH_LANGUAGES = {"fr-FR", "es-ES"};

    private AppPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static int getDirection(Context context) {
        // 0 until swapped: French to Spanish.
        return prefs(context).getInt(DIRECTION, 0);
    }

    public static void swapDirection(Context context) {
        // apply writes to disk later, but the new value reads back at once.
        prefs(context).edit().putInt(DIRECTION, getOtherLanguage(getDirection(context))).apply();
    }

    public static boolean isRated(Context context) {
        return prefs(context).getBoolean(RATED, false);
    }

    public static void setRated(Context context, boolean rated) {
        prefs(context).edit().putBoolean(RATED, rated).apply();
    }

    public static boolean isRemoveAdsShown(Context context) {
        return prefs(context).getBoolean(REMOVE_ADS_SHOWN, false);
    }

    public static void setRemoveAdsShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean(REMOVE_ADS_SHOWN, shown).apply();
    }

    /** When the rate dialog may show again, in seconds since the epoch. */
    public static long getRateReminderTime(Context context) {
        return prefs(context).getLong(RATE_REMINDER_TIME, 0);
    }

    public static void setRateReminderTime(Context context, long seconds) {
        prefs(context).edit().putLong(RATE_REMINDER_TIME, seconds).apply();
    }

    /** The speech recogniser's language for a language index. */
    public static String getSpeechLanguage(int language) {
        // Only 0 and 1 are valid; any other index throws, so check isSpeechSupported first.
        return SPEECH_LANGUAGES[language];
    }

    public static boolean isSpeechSupported(int language) {
        return language >= 0 && language < SPEECH_LANGUAGES.length;
    }

    public static int getOtherLanguage(int language) {
        // 0 gives 1 and 1 gives 0; any other value gives no valid index, e.g. 2 gives -1.
        return 1 - language;
    }
}
