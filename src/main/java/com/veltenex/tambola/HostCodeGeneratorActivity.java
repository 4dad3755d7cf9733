/*
 * Lobby screen for a host. It draws a six-digit join code, writes the host record under
 * HOST/<ANDROID_ID> and lists the players who register under USERS/<ANDROID_ID> as they arrive. A
 * live listener rebuilds the usersArrayList shared with the adapter and keeps the player count
 * text current; onDestroy detaches it. Share sends the code and name through a chooser. Start
 * registers the host as a player, deals it one ticket of 27 cells and then opens
 * HostGamePlayActivity.
 */
package com.veltenex.tambola;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltenex.tambola.Utility.ClickSound;
import com.veltenex.tambola.adapter.UsersAdapter;
import com.veltenex.tambola.model.Host;
import com.veltenex.tambola.model.Ticket;
import com.veltenex.tambola.model.Users;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class HostCodeGeneratorActivity extends AppCompatActivity {
    private Button btnShare, btnStartGame;
    private TextView textViewName, textViewCode, textViewUsersCount;
    private RecyclerView recyclerViewUsers;
    private String name;
    private String code;
    private DatabaseReference databaseReference;
    private UsersAdapter adapter;
    private ArrayList<Users> usersArrayList;
    private ClickSound clickSound;
    private String hostId;
    /**
     * Kept so that onDestroy can detach exactly the listener registered in onCreate.
     */
    private ValueEventListener usersListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_code_generator);

        databaseReference = FirebaseDatabase.getInstance().getReference("HOUSIE");
        clickSound = new ClickSound(this);

        textViewName = findViewById(R.id.textViewName);
        textViewCode = findViewById(R.id.textViewCode);
        textViewUsersCount = findViewById(R.id.textViewUsersCount);
        btnShare = findViewById(R.id.btnShare);
        btnStartGame = findViewById(R.id.btnStartGame);
        recyclerViewUsers = findViewById(R.id.recyclerUsers);

        usersArrayList = new ArrayList<>();

        name = getIntent().getStringExtra("name");
        code = generateRandomNumber(6);

        textViewName.setText(name);
        textViewCode.setText(code);

        hostId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Host host = new Host(hostId, name, code);

        // This write happens each time the screen is created, so reopening the screen replaces
        // this device's stored code with a newly drawn one.
        databaseReference.child("HOST").child(hostId).setValue(host);

        recyclerViewUsers.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewUsers.setHasFixedSize(true);
        adapter = new UsersAdapter(this, usersArrayList);
        recyclerViewUsers.setAdapter(adapter);

        usersListener = databaseReference.child("USERS").child(hostId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The list is cleared and refilled in place rather than replaced, because the
                // adapter holds this same ArrayList instance; notifyDataSetChanged then redraws
                // every row. Each change delivers the whole USERS/<hostId> subtree, so once the
                // host registers itself the count includes it.
                usersArrayList.clear();
                for (DataSnapshot dss : snapshot.getChildren()) {
                    Users users = dss.getValue(Users.class);
                    usersArrayList.add(users);
                }
                textViewUsersCount.setText("Current users : " + usersArrayList.size());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSound.sound();
                String sharedCode = textViewCode.getText().toString();
                String sharedName = textViewName.getText().toString();
                if (!sharedCode.isEmpty() && !sharedName.isEmpty()) {
                    String subject = "Code";
                    String message = "Use the code " + sharedCode + " to Play Game with " + sharedName + ".";
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                    startActivity(Intent.createChooser(intent, "Share Using.."));
                }

            }
        });

        btnStartGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSound.sound();
                Users users = new Users(name, hostId);
                // The host joins its own game as a user, keyed twice by its id. The ticket is
                // dealt only after this write succeeds.
                databaseReference.child("USERS").child(hostId).child(hostId).setValue(users).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            storeData(generateTicket(), hostId, hostId);
                        }
                    }
                });
                // The check reads the list as the listener last filled it and only shows a notice.
                // The write and ticket dealing above go ahead either way.
                if (usersArrayList.isEmpty()) {
                    Toast.makeText(HostCodeGeneratorActivity.this, "at least one user required to play game", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this removal the listener would keep firing after the activity is gone and would
        // update its views.
        databaseReference.child("USERS").child(hostId).removeEventListener(usersListener);
    }

    /**
     * Draws an integer with charLength digits. With base = 10^(charLength-1), the result is base +
     * nextInt(9*base - 1). For 6, base is 100000 and nextInt(899999) returns 0 to 899998, which
     * gives 100000 to 999998, so 999999 is never drawn. Any charLength below 1 yields "0".
     */
    String generateRandomNumber(int charLength) {
        return String.valueOf(charLength < 1 ? 0 : new Random()
                .nextInt((9 * (int) Math.pow(10, charLength - 1)) - 1)
                + (int) Math.pow(10, charLength - 1));
    }

    /**
     * Stores cells under TICKET/<hostId>/<userId>/<n>, with n counting from 1, so the 27 cells get
     * keys "1" to "27" in list order. The writes are not awaited before the game screen starts.
     */
    private void storeData(ArrayList<Ticket> arrayList, String userId, String hostId) {
        int i = 1;
        for (Ticket ticket : arrayList){
            databaseReference.child("TICKET").child(hostId).child(userId).child(String.valueOf(i)).setValue(ticket);
            i++;
        }
        startActivity(new Intent(HostCodeGeneratorActivity.this, HostGamePlayActivity.class));
    }

    /**
     * Builds one 3x9 ticket as a flat, row-major list of 27 cells: indices 0-8 are the top row,
     * 9-17 the middle and 18-26 the bottom. The cells are filled with 27 distinct numbers from 1
     * to 90 in random order. Blanks, marked by number 0, then overwrite some cells in each row.
     */
    private ArrayList<Ticket> generateTicket() {
        ArrayList<Ticket> allTicketsList = new ArrayList<>();
        ArrayList<Integer> randomNumToPlaceZeros = new ArrayList<>();
        ArrayList<Ticket> finalTicketArray = new ArrayList<>();

        for (int i = 1; i <= 90; i++) {
            allTicketsList.add(new Ticket(i,false));
        }

        // Column indices 0 to 8. The list is reshuffled before each row, so every row picks its
        // own blank columns.
        for (int i = 0; i < 9; i++) {
            randomNumToPlaceZeros.add(i);
        }

        Collections.shuffle(randomNumToPlaceZeros);
        Collections.shuffle(allTicketsList);
        int taken = 0;

        // The ticket is added before taken is tested, so stopping at taken == 26 yields 27
        // entries, one per cell.
        for (Ticket ticket : allTicketsList) {
            finalTicketArray.add(ticket);
            if (taken == 26)
                break;
            taken++;
        }

        // The counter is tested after the set, so the loop runs for counts 0, 1, 2 and 3. It
        // blanks four distinct columns and leaves five numbers in the row; the numbers it
        // overwrites are dropped.
        int topBlanks = 0;
        for (int column : randomNumToPlaceZeros) {
            finalTicketArray.set(column, new Ticket(0,false));
            if (topBlanks == 3)
                break;
            topBlanks++;
        }

        Collections.shuffle(randomNumToPlaceZeros);

        int middleBlanks = 0;
        for (int column : randomNumToPlaceZeros) {
            // Offset 9 moves the chosen column into the middle row, which again gets four blanks.
            finalTicketArray.set(column + 9, new Ticket(0,false));
            if (middleBlanks == 3)
                break;
            middleBlanks++;
        }
        Collections.shuffle(randomNumToPlaceZeros);

        int bottomBlanks = 0;
        for (int column : randomNumToPlaceZeros) {
            // Offset 18 targets the bottom row, so the finished ticket holds 12 blanks and 15
            // numbers.
            finalTicketArray.set(column + 18, new Ticket(0,false));
            if (bottomBlanks == 3)
                break;
            bottomBlanks++;
        }

        return finalTicketArray;
    }
}
