/*
 * Lets a player join a hosted game using a name and a join code. A persistent listener keeps
 * arrayListHost in step with every entry under HOUSIE/HOST. The join button searches that list for
 * a matching code and registers the player under USERS, keyed by host id and device id. Once that
 * write succeeds, it generates a 27-cell ticket, writes it under TICKET and opens
 * UsersGamePlayActivity with the host id. The listener is added in onCreate and removed in
 * onDestroy.
 */
package com.veltenex.tambola;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.veltenex.tambola.Utility.ClickSound;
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

public class JoinActivity extends AppCompatActivity {

    private EditText editTextName,editTextJoinCode;
    private Button btnJoin;
    private DatabaseReference databaseReference;
    /**
     * Holds a copy of all hosts from the latest snapshot and is rebuilt in full on each change. It
     * is empty until the first snapshot arrives, so a code entered before then finds no host and
     * is reported invalid.
     */
    private ArrayList<Host> arrayListHost;
    private ProgressBar progressBar;
    private ClickSound clickSound;
    /**
     * Kept so that onDestroy can detach this exact listener from HOST.
     */
    private ValueEventListener hostsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join);

        clickSound=new ClickSound(this);

        //get database reference
        databaseReference= FirebaseDatabase.getInstance().getReference("HOUSIE");

        editTextName=findViewById(R.id.edittextName);
        editTextJoinCode=findViewById(R.id.edittextJoinCode);
        btnJoin=findViewById(R.id.btnJoin);
        progressBar=findViewById(R.id.progress_circular);

        arrayListHost=new ArrayList<>();

        // Fires once with the current data and again on every change under HOST. Each call
        // replaces the whole list, so hosts deleted on the server drop out as well.
        hostsListener = databaseReference.child("HOST").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                //clear all data
                arrayListHost.clear();

                for (DataSnapshot datasnapshot : snapshot.getChildren()) {

                    //get data from firebase
                    Host host = datasnapshot.getValue(Host.class);

                    //save data to a arraylist
                    arrayListHost.add(host);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        btnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //sound play when button is clicked
                clickSound.sound();

                //show progress bar
                progressBar.setVisibility(View.VISIBLE);

                boolean found = false;

                String code=editTextJoinCode.getText().toString();
                String name=editTextName.getText().toString();

                if (!code.isEmpty() && !name.isEmpty()) {

                    for (Host host : arrayListHost) {
                        // Codes match case-insensitively, so "ab12" joins host code "AB12". The
                        // break below makes the first matching host win.
                        if (host.getHostCode().equalsIgnoreCase(code)) {

                            found = true;

                            //get unique id
                            String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

                            //save user name and id to database
                            Users users = new Users(name, android_id);
                            // The device ANDROID_ID is the player key in both USERS and TICKET, so
                            // joining the same host again from the same device overwrites the
                            // earlier entry and ticket cells. The ticket is written only after
                            // this user write succeeds; if it fails, the player gets no ticket and
                            // the screen doesn't change.
                            databaseReference.child("USERS").child(host.getHostId()).child(android_id).setValue(users).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    //only a registered user gets a ticket and the game
                                    if (task.isSuccessful()) {
                                        //generate ticket and save it to firebase database
                                        storeData(generateTicket(), android_id, host.getHostId());
                                    }
                                }
                            });
                            break;
                        }
                    }

                    //hide progress bar
                    progressBar.setVisibility(View.GONE);

                    // found is set during the synchronous search, so this toast doesn't wait for
                    // the database write. storeData hides the progress bar again when it runs.
                    if (!found) {
                        Toast.makeText(JoinActivity.this, "Invalid code.", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    //hide progress bar
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(JoinActivity.this, "Please enter name and code..", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the HOST listener added in onCreate, so later snapshots no longer update
        // arrayListHost.
        databaseReference.child("HOST").removeEventListener(hostsListener);
    }

    /**
     * Writes each cell under TICKET/hostId/userId with the string keys "1" to "27" in list order.
     * UsersGamePlayActivity marks a cell by writing to key position + 1, so the two must stay in
     * step. The Realtime Database orders integer-like keys numerically, so the ticket reads back
     * in this order. The game screen opens without waiting for these writes.
     */
    private void storeData(ArrayList<Ticket> list,String userId,String hostId) {
        int i=1;
        for (Ticket ticket : list){
            databaseReference.child("TICKET").child(hostId).child(userId).child(String.valueOf(i)).setValue(ticket);
            i++;
        }

        //hide progress bar
        progressBar.setVisibility(View.GONE);

        //open UsersGamePlayActivity
        Intent intent = new Intent(JoinActivity.this, UsersGamePlayActivity.class);
        intent.putExtra("host_id",hostId);
        startActivity(intent);
    }

    /**
     * Builds a 27-cell ticket as three rows of nine (indices 0–8, 9–17 and 18–26). It holds 15
     * distinct numbers from 1 to 90 and 12 blank cells, where a blank is a Ticket with number 0.
     */
    private ArrayList<Ticket> generateTicket() {

        ArrayList<Ticket> allTicketsList=new ArrayList<>();
        ArrayList<Integer> randomNumToPlaceZeros=new ArrayList<>();
        ArrayList<Ticket> finalTicketArray=new ArrayList<>();

        for (int i = 1; i <= 90; i++) {
            allTicketsList.add(new Ticket(i,false));
        }

        for (int i = 0; i < 9; i++) {
            randomNumToPlaceZeros.add(i);
        }

        Collections.shuffle(randomNumToPlaceZeros);

        Collections.shuffle(allTicketsList);

        // take the first 27 numbers, then blank 4 random cells in each row of 9
        int i = 0;
        for (Ticket ticket : allTicketsList) {
            finalTicketArray.add(ticket);
            // Breaks after adding the 27th ticket, when i reaches 26, so exactly 27 distinct
            // shuffled numbers are kept.
            if (i == 26) {
                break;
            }
            i++;
        }
        i = 0;
        // Stops after the fourth pass (i == 3), so the first four shuffled column indices are
        // blanked. For example, a shuffle starting 7, 2, 5, 0 blanks top-row cells 7, 2, 5 and 0.
        // Each row keeps five numbers, which the row claim checks expect.
        for (int column : randomNumToPlaceZeros) {
            finalTicketArray.set(column,new Ticket(0,false));
            if (i == 3) {
                break;
            }
            i++;
        }
        // Reshuffling gives each row its own blank columns. Offset 9 maps the column indices into
        // the middle row, and offset 18 below maps them into the bottom row.
        Collections.shuffle(randomNumToPlaceZeros);
        i = 0;
        for (int column : randomNumToPlaceZeros) {
            finalTicketArray.set(column + 9,new Ticket(0,false));
            if (i == 3) {
                break;
            }
            i++;
        }
        Collections.shuffle(randomNumToPlaceZeros);
        i = 0;
        for (int column : randomNumToPlaceZeros) {
            finalTicketArray.set(column + 18,new Ticket(0,false));
            if (i == 3) {
                break;
            }
            i++;
        }
        return finalTicketArray;
    }
}
