/*
 * Checks the launch and home screens. The launcher applies the stored night flag and forwards to
 * home. Home signs in anonymously and reuses that user on later opens. Its mode and sound buttons
 * flip the stored flags, their icons and the effective night mode. Clicks are counted by a custom
 * AudioManager shadow that only the sound test installs through Config.
 */
package com.veltenex.tambola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.veltenex.tambola.Utility.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Counts the key clicks that reach the platform's AudioManager. */
    @Implements(AudioManager.class)
    public static class ClickCounter extends ShadowAudioManager {
        /**
         * Static, so the shadow instance and the test read one count; the sound test resets it to
         * 0 before use.
         */
        static int clicks;

        @Implementation
        protected void playSoundEffect(int effectType, float volume) {
            // Only key clicks are counted, and super is not called, so no other effect is
            // recorded.
            if (effectType == AudioManager.FX_KEY_CLICK) {
                clicks++;
            }
        }
    }

    private static int icon(Activity activity, int id) {
        // Compares icons by the resource id the drawable was created from, not by its pixels.
        return shadowOf(((FloatingActionButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void launcherAppliesStoredNightFlagAndOpensHome() throws Exception {
        // Day mode is forced first, so seeing night mode afterwards can only come from the stored
        // flag.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        new StorageUtil(context).setMode(true);
        // The launcher screen is found from the manifest's launch intent rather than by name; the
        // instanceof check then confirms which screen it is.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        assertTrue(splash instanceof SplashScreenActivity);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The splash screen finishes itself after starting home.
        assertTrue(splash.isFinishing());
        Play.next(HomeActivity.class);
    }

    @Test
    public void homeSignsInAnonymouslyOnce() {
        Play.open(HomeActivity.class);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertNotNull(user);
        Play.open(HomeActivity.class);
        // The same user object after a second open shows that an existing sign-in is kept, not
        // replaced.
        assertSame(user, FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void modeButtonFlipsNightModeAndIsReadBack() {
        HomeActivity home = Play.open(HomeActivity.class);
        // The icon is night while the stored flag is off, its default, and light while it is on.
        assertEquals(R.drawable.night, icon(home, R.id.floatingModeBtn));

        Play.click(home, R.id.floatingModeBtn);
        assertTrue(new StorageUtil(context).getMode());
        assertEquals(R.drawable.light, icon(home, R.id.floatingModeBtn));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // A newly opened home screen also shows light, so the icon is read from storage, not only
        // set by the click.
        assertEquals(R.drawable.light, icon(Play.open(HomeActivity.class), R.id.floatingModeBtn));

        Play.click(home, R.id.floatingModeBtn);
        assertFalse(new StorageUtil(context).getMode());
        assertEquals(R.drawable.night, icon(home, R.id.floatingModeBtn));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    @Config(shadows = ClickCounter.class)
    public void soundButtonFlipsMusicAndClicksOnlyWhileOn() {
        ClickCounter.clicks = 0;
        HomeActivity home = Play.open(HomeActivity.class);
        assertEquals(R.drawable.ic_baseline_volume_up_24, icon(home, R.id.floatingMusicBtn));

        Play.click(home, R.id.floatingMusicBtn);
        assertFalse(new StorageUtil(context).getMusic());
        assertEquals(R.drawable.ic_baseline_volume_off_24, icon(home, R.id.floatingMusicBtn));
        // Turning music off still gives one click, so the click plays before the flag is stored as
        // off.
        assertEquals(1, ClickCounter.clicks);

        Play.click(home, R.id.floatingMusicBtn);
        assertTrue(new StorageUtil(context).getMusic());
        assertEquals(R.drawable.ic_baseline_volume_up_24, icon(home, R.id.floatingMusicBtn));
        // Turning music back on gives no new click, since the flag was still off when the click
        // was asked for.
        assertEquals(1, ClickCounter.clicks);
    }

    @Test
    public void hostAndJoinButtonsOpenTheirScreens() {
        // A device id is set before home opens; host and join are each checked as the next started
        // screen.
        Play.device("home-device");
        HomeActivity home = Play.open(HomeActivity.class);
        Play.click(home, R.id.btnHost);
        Play.next(HostActivity.class);
        Play.click(home, R.id.btnJoin);
        Play.next(JoinActivity.class);
    }
}
