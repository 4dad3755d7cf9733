/*
 * Wraps one private SharedPreferences file that holds three keys. Each getter returns its default
 * when the key was never written. Each setter writes through apply, which queues the change
 * without waiting for it to reach disk, so a read made right after a set still sees the new value.
 */
package com.veltenex.tambola.Utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: the night flag, the music flag and the seconds between two calls.
 */
public class StorageUtil {
    private static final String STORAGE = "com.veltenex.tambola.STORAGE";
    private final SharedPreferences preferences;

    public StorageUtil(Context context) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
    }

    public boolean getMode() {
        return preferences.getBoolean("mode", false);
    }

    public void setMode(boolean mode) {
        preferences.edit().putBoolean("mode", mode).apply();
    }

    public boolean getMusic() {
        // Music defaults to on, so ClickSound plays clicks on a fresh install until the flag is
        // turned off.
        return preferences.getBoolean("music", true);
    }

    public void setMusic(boolean music) {
        preferences.edit().putBoolean("music", music).apply();
    }

    public int getSpeed() {
        // Defaults to 8 when unset; the game tests rely on this and step exactly one call per 8
        // seconds.
        return preferences.getInt("speed", 8);
    }

    public void setSpeed(int speed) {
        preferences.edit().putInt("speed", speed).apply();
    }
}
