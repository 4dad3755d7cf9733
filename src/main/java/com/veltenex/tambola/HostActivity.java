/*
 * Setup screen where a host picks which row prizes are offered, a call speed and a display name
 * before a game code is made. On creation it removes every branch this device owns under the
 * HOUSIE root, keyed by its ANDROID_ID, so data from an earlier game does not carry into the new
 * one. Pressing the button writes the three prize flags to TOTAL_REWARD and stores the speed
 * locally. It moves on to HostCodeGeneratorActivity, passing the name as the "name" extra, only
 * when the name is not empty.
 */
package com.veltenex.tambola;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.veltenex.tambola.Utility.ClickSound;
import com.veltenex.tambola.Utility.StorageUtil;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class HostActivity extends AppCompatActivity {
    private EditText editTextName;
    private DatabaseReference databaseReference;

    private CheckBox ckTopRow, ckMiddleRow, ckBottomRow;

    private RadioGroup radioGroup;

    public StorageUtil storage;
    private ClickSound clickSound;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);

        storage = new StorageUtil(this);
        clickSound = new ClickSound(this);

        editTextName = findViewById(R.id.edittextName);
        ckTopRow = findViewById(R.id.ckTopRow);
        ckMiddleRow = findViewById(R.id.ckMiddleRow);
        ckBottomRow = findViewById(R.id.ckBottomRow);
        radioGroup = findViewById(R.id.radioGroup);

        databaseReference = FirebaseDatabase.getInstance().getReference("HOUSIE");

        // ANDROID_ID is the host key in every database path. HostCodeGeneratorActivity reads it
        // the same way, so both screens address the same nodes.
        String hostId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        deleteHostData(hostId);

        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSound.sound();

                // Each flag is written as true or false on every press, so an unchecked row
                // overwrites an earlier true.
                if (ckTopRow.isChecked()){
                    databaseReference.child("TOTAL_REWARD").child(hostId).child("TOP_ROW").setValue(true);
                }else {
                    databaseReference.child("TOTAL_REWARD").child(hostId).child("TOP_ROW").setValue(false);
                }

                if (ckMiddleRow.isChecked()){
                    databaseReference.child("TOTAL_REWARD").child(hostId).child("MIDDLE_ROW").setValue(true);
                }else {
                    databaseReference.child("TOTAL_REWARD").child(hostId).child("MIDDLE_ROW").setValue(false);
                }

                if (ckBottomRow.isChecked()){
                    databaseReference.child("TOTAL_REWARD").child(hostId).child("BOTTOM_ROW").setValue(true);
                }else {
                    databaseReference.child("TOTAL_REWARD").child(hostId).child("BOTTOM_ROW").setValue(false);
                }

                // Fast stores 5, default stores 8 and slow stores 12. With no radio button
                // checked, none of the cases match and the stored speed is left as it was.
                switch (radioGroup.getCheckedRadioButtonId()){
                    case R.id.rdDefault:
                        storage.setSpeed(8);
                        break;
                    case R.id.rdFast:
                        storage.setSpeed(5);
                        break;
                    case R.id.rdSlow:
                        storage.setSpeed(12);
                        break;
                }

                String name = editTextName.getText().toString();

                // The prize flags and speed above are saved even when this check fails, so a later
                // press with a name simply writes them again.
                if (name.isEmpty()) {
                    editTextName.setError("Required..");
                } else {
                    Intent intent = new Intent(HostActivity.this, HostCodeGeneratorActivity.class);
                    intent.putExtra("name", name);
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * Clears the seven per-host branches, including the previous players in USERS and their
     * tickets in TICKET. The removals are started without waiting for them to complete.
     */
    private void deleteHostData(String hostId) {
        databaseReference.child("HOST").child(hostId).removeValue();
        databaseReference.child("NUMBERS").child(hostId).removeValue();
        databaseReference.child("REWARDS").child(hostId).removeValue();
        databaseReference.child("SINGLE_NUMBER").child(hostId).removeValue();
        databaseReference.child("TICKET").child(hostId).removeValue();
        databaseReference.child("USERS").child(hostId).removeValue();
        databaseReference.child("TOTAL_REWARD").child(hostId).removeValue();
    }
}
