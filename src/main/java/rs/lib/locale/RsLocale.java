/*
 * Looks up user-facing text by key, such as the play button labels.
 */
package rs.lib.locale;

public class RsLocale {
    // There is no translation table, so every key is its own text.
    public static String get(String key) {
        return key;
    }
}
