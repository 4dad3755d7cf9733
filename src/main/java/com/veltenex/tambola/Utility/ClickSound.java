package com.veltenex.tambola.Utility;

import android.content.Context;
import android.media.AudioManager;

/**
 * Plays the platform's key click, but only while the stored music flag is on.
 */
public class ClickSound {
    private final Context context;
    private final StorageUtil storage;

    public ClickSound(Context context) {
        this.context = context;
        storage = new StorageUtil(context);
    }

    public void sound() {
        if (storage.getMusic()) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK, 1.0f);
        }
    }
}
