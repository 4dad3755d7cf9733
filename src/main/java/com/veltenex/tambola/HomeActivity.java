/*
 * Home screen from which the user starts hosting or joining a game and toggles two saved
 * preferences, background music and day/night theme, each shown by a floating button. All four
 * buttons share one onClick, which plays a click sound before each action. StorageUtil holds the
 * two flags. Each toggle rewrites the icon and the flag together so they stay in step, and
 * onCreate sets both icons from the stored flags. The activity also makes sure a Firebase user
 * exists by starting an anonymous sign-in when none is present.
 */
package com.veltenex.tambola;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.veltenex.tambola.Utility.ClickSound;
import com.veltenex.tambola.Utility.StorageUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener {
    public StorageUtil storage;
    private FloatingActionButton floatingActionButtonMode, floatingActionButtonMusic;
    private FirebaseAuth mAuth;
    private ClickSound clickSound;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        floatingActionButtonMode = findViewById(R.id.floatingModeBtn);
        floatingActionButtonMode.setOnClickListener(this);

        floatingActionButtonMusic = findViewById(R.id.floatingMusicBtn);
        floatingActionButtonMusic.setOnClickListener(this);

        storage = new StorageUtil(this);
        clickSound = new ClickSound(this);

        // The icon shows the theme a tap would switch to. A stored true pairs with the light icon,
        // because changeMode turns a true flag into MODE_NIGHT_NO.
        if (storage.getMode()){
            floatingActionButtonMode.setImageResource(R.drawable.light);
        }else {
            floatingActionButtonMode.setImageResource(R.drawable.night);
        }

        if (storage.getMusic()){
            floatingActionButtonMusic.setImageResource(R.drawable.ic_baseline_volume_up_24);
        }else {
            floatingActionButtonMusic.setImageResource(R.drawable.ic_baseline_volume_off_24);
        }

        mAuth = FirebaseAuth.getInstance();

        // The sign-in is started but not awaited, so the host and join buttons can be used before
        // it finishes.
        if (mAuth.getCurrentUser() == null) {
            mAuth.signInAnonymously();
        }

        //button click listener
        findViewById(R.id.btnHost).setOnClickListener(this);
        findViewById(R.id.btnJoin).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnHost:
                clickSound.sound();
                startActivity(new Intent(HomeActivity.this, HostActivity.class));
                break;
            case R.id.btnJoin:
                clickSound.sound();
                startActivity(new Intent(HomeActivity.this, JoinActivity.class));
                break;

            case R.id.floatingMusicBtn:
                clickSound.sound();
                musicOnOff();
                break;
            case R.id.floatingModeBtn:
                clickSound.sound();
                changeMode();
                break;
        }
    }

    /**
     * Reads the stored flag, shows the icon for the opposite state and saves the negated value, so
     * each tap flips the setting exactly once.
     */
    private void musicOnOff() {
        if (storage.getMusic()){
            floatingActionButtonMusic.setImageResource(R.drawable.ic_baseline_volume_off_24);
            storage.setMusic(false);
        }else {
            floatingActionButtonMusic.setImageResource(R.drawable.ic_baseline_volume_up_24);
            storage.setMusic(true);
        }
    }

    /**
     * setDefaultNightMode applies to the whole app and can recreate running activities, so the new
     * icon and flag are set right after it in the same call.
     */
    private void changeMode() {
        if (storage.getMode()){
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            floatingActionButtonMode.setImageResource(R.drawable.night);
            storage.setMode(false);
        }else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            floatingActionButtonMode.setImageResource(R.drawable.light);
            storage.setMode(true);
        }
    }
}
