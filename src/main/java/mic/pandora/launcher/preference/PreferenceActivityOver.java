/*
 * Settings screen that the main menu opens on API 11 and later. It shows the same preferencesunder
 * screen and does the same work as PreferenceActivityUnder, whose code it runs as it is.
 */
package mic.pandora.launcher.preference;

public class PreferenceActivityOver extends PreferenceActivityUnder {
}
