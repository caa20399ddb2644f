package de.obvero.sdk;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Values shared across the SDK.
 */
class Constants {

    /**
     * The one format for dates stored in the preferences; PreferenceHelper reads and writes with it.
     */
    static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);

    private Constants() {
    }
}
