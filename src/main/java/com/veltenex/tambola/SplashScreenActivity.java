/*
 * Applies the stored dark-mode choice app-wide through AppCompatDelegate, then opens HomeActivity
 * straight away without setting any layout.
 */
package com.veltenex.tambola;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.veltenex.tambola.Utility.StorageUtil;

public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //check the color mode
        StorageUtil storageUtil=new StorageUtil(this);

        // A true mode means night mode. Setting the default before HomeActivity starts lets that
        // screen open in the right theme.
        if (storageUtil.getMode()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
        else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        openHomeActivity();
    }

    private void openHomeActivity() {
        //open HomeActivity
        startActivity(new Intent(this,HomeActivity.class));
        // finish takes the splash off the back stack, so Back from HomeActivity doesn't return
        // here.
        finish();
    }
}
