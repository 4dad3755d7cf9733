/*
 * Watches one host's rewards node and rewrites the winner text on every change, one "type : name"
 * line per reward in the order the snapshot yields its children. The listener is attached in
 * onCreate and detached in onDestroy, so updates stop when the screen goes. Back skips the game
 * screens and returns home.
 */
package com.veltenex.tambola;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.veltenex.tambola.model.Reward;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Shown after a full house: every reward claimed in the host's game with its winner's name.
 */
public class WinActivity extends AppCompatActivity {
    private TextView textViewWinners;
    private DatabaseReference rewards;
    private ValueEventListener rewardsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_win);

        textViewWinners = findViewById(R.id.textViewWinners);
        String hostId = getIntent().getStringExtra("hostId");

        // The path is HOUSIE/REWARDS/<hostId>, with hostId taken from the launching intent's
        // "hostId" extra.
        rewards = FirebaseDatabase.getInstance().getReference("HOUSIE").child("REWARDS").child(hostId);
        // The returned listener is kept so onDestroy can detach this same instance; without that,
        // changes would keep reaching a destroyed screen.
        rewardsListener = rewards.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                StringBuilder winners = new StringBuilder();
                for (DataSnapshot ds : snapshot.getChildren()) {
                    Reward reward = ds.getValue(Reward.class);
                    winners.append(reward.getRewardType()).append(" : ").append(reward.getUsername()).append("\n");
                }
                // The text is rebuilt from the whole snapshot each time, so removed rewards
                // disappear too. trim drops the last line break, so rewards A and B give "A : x\nB
                // : y"; with no rewards the text is empty.
                textViewWinners.setText(winners.toString().trim());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        rewards.removeEventListener(rewardsListener);
    }

    @Override
    public void onBackPressed() {
        // The game is over, so back goes home as the game's exit does.
        Intent intent = new Intent(WinActivity.this, HomeActivity.class);
        // CLEAR_TOP with SINGLE_TOP finishes every screen above an existing home screen and reuses
        // that screen instead of creating a new one; super is not called, so this clearing is what
        // removes the win screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
