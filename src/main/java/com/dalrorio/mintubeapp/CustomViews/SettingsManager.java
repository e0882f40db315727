/*
 * Reads and writes the default SharedPreferences for the lyric font size, a lyric speed kept per
 * id, an x/y position pair and an install-date string. getInstance lazily creates one shared
 * instance from the application context. The preferences field is static, and each construction
 * reassigns it for every instance. Every setter opens an editor, puts one value and calls apply().
 */
package com.dalrorio.mintubeapp.CustomViews;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class SettingsManager {

    private static SharedPreferences preferences;
    private static SettingsManager instance;

    public SettingsManager(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static final SettingsManager getInstance(Context context) {

        if (instance == null) {
            // The application context is used so the stored SharedPreferences do not depend on the
            // lifetime of the caller's context.
            instance = new SettingsManager(context.getApplicationContext());
        }
        return instance;
    }

    public final int getLyricFontSize() {
        // Returns DEFAULT_SIZE (20) until a font size has been saved.
        return preferences.getInt("lyric_font_size", DEFAULT_SIZE);
    }

    public final int getLyricSpeed(String _id) {
        // Each id gets its own key; for example, id "abc" uses "lyric_speed_abc" and reads 0 when
        // unset.
        return preferences.getInt("lyric_speed_" + _id, 0);
    }

    public void setLyricFontSize(int fontSize) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("lyric_font_size", fontSize);
        // apply() commits in the background and reports no success or failure.
        editor.apply();
    }

    public void setLyricSpeed(String _id, int speed) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("lyric_speed_" + _id, speed);
        editor.apply();
    }


    public final int getPositionX() {
        return preferences.getInt("position_x", 0);
    }

    public void setPositionX(int x) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("position_x", x);
        editor.apply();
    }


    private final int DEFAULT_SIZE = 20;

    public void setInstallDate(String STRING_PREFERENCE) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("strInstallDate", STRING_PREFERENCE);
        editor.apply();
    }

    public final int getPositionY() {
        // The key is spelled "positon_y" in both the getter and the setter; both must change
        // together or saved values stop being found.
        return preferences.getInt("positon_y", 0);
    }

    public void setPositionY(int y) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("positon_y", y);
        editor.apply();
    }

    public final String getInstallDate() {

        // Returns an empty string when no install date has been stored.
        return preferences.getString("strInstallDate", "");
    }

}
