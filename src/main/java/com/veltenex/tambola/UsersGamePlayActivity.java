/*
 * Shows a player's ticket and the host's called numbers, lets the player mark the current number,
 * and claims row and full-house rewards. All state lives under HOUSIE, keyed by the host id from
 * the intent and the device ANDROID_ID. Two listeners added in onCreate (reward flags and user
 * name) live until onDestroy. Four added in onStart (rewards, ticket, current number and called
 * numbers) are removed and added again on each start. Taps and claims only write to the database;
 * the screen changes when the listeners deliver the written data back.
 */
package com.veltenex.tambola;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltenex.tambola.Utility.ClickSound;
import com.veltenex.tambola.adapter.MainAdapter;
import com.veltenex.tambola.adapter.TicketAdapter;
import com.veltenex.tambola.model.Reward;
import com.veltenex.tambola.model.Ticket;
import com.veltenex.tambola.model.Users;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Locale;

public class UsersGamePlayActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The player's 27 cells as last read from TICKET, where index i holds key "i+1". Cell taps and
     * the claim checks both read it.
     */
    private ArrayList<Ticket> ticketList;
    /**
     * Shared by the REWARDS listener and check(), each of which clears and refills it. Its size
     * just before a refill decides which rewards the listener treats as new.
     */
    private ArrayList<Reward> rewardArrayList;
    private TicketAdapter ticketAdapter;
    private MainAdapter mainAdapter;
    private ArrayList<Ticket> mainList;
    private TextView textViewNumber;
    private DatabaseReference databaseReference;
    /**
     * Device ANDROID_ID, the same key JoinActivity used to store this player's entry and ticket.
     */
    private String userId;
    private BottomSheetBehavior bottomSheetBehavior;
    private TextToSpeech textToSpeech;
    private TextView textViewWinTop,textViewWinMiddle,textViewWinBottom,textViewWinFullHouse;
    /**
     * Set by userListener; it stays null until the USERS entry has been read, and claims copy it
     * into the Reward.
     */
    private String userName;
    /**
     * The current called number as text, or null while NUM_GEN is absent. A tile can be marked
     * only when its number equals this value.
     */
    private String numGen;
    private String hostId;
    private ClickSound clickSound;
    /**
     * Kept so the exact listener objects can be detached. The last four are replaced on every
     * onStart.
     */
    private ValueEventListener rewardFlagsListener, userListener, rewardsListener, ticketListener, numberListener, numbersListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_game_play);

        //get unique id
        userId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        //get host id
        hostId =getIntent().getStringExtra("host_id");
        clickSound=new ClickSound(this);

        //get database reference
        databaseReference = FirebaseDatabase.getInstance().getReference("HOUSIE");

        //ticket
        RecyclerView recyclerViewTicket = findViewById(R.id.recyclerViewTicket);

        //number
        textViewNumber = findViewById(R.id.textViewNumber);

        //all numbers
        RecyclerView recyclerViewNumber = findViewById(R.id.recyclerViewMain);

        //rewards
        RelativeLayout bottomSheet = findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        //toggles for the rewards sheet
        ImageView upArrow = findViewById(R.id.upArrow);
        TextView textViewUpArrow = findViewById(R.id.textViewUp);

        ticketList = new ArrayList<>();
        mainList = new ArrayList<>();
        rewardArrayList = new ArrayList<>();

        //claim reward buttons
        Button btnTop = findViewById(R.id.btn_top);
        Button btnMiddle = findViewById(R.id.btn_middle);
        Button btnBottom = findViewById(R.id.btn_bottom);
        Button btnCorner = findViewById(R.id.btn_corners);
        Button btnFullHouse = findViewById(R.id.btn_full_house);
        textViewWinTop = findViewById(R.id.textViewWinTopRow);
        textViewWinMiddle = findViewById(R.id.textViewWinMiddleRow);
        textViewWinBottom = findViewById(R.id.textViewWinBottomRow);
        textViewWinFullHouse = findViewById(R.id.textViewWinFullHouse);

        btnTop.setOnClickListener(this);
        btnMiddle.setOnClickListener(this);
        btnBottom.setOnClickListener(this);
        btnCorner.setOnClickListener(this);
        btnFullHouse.setOnClickListener(this);

        textViewUpArrow.setOnClickListener(this);
        upArrow.setOnClickListener(this);

        // A missing flag reads as null and still counts as available, because only an explicit
        // false hides a button. This listener only hides buttons and never shows them again.
        rewardFlagsListener = databaseReference.child("TOTAL_REWARD").child(hostId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                //a flag is missing while the host sets up a new game: keep its button
                boolean isTopRowReward=!Boolean.FALSE.equals(snapshot.child("TOP_ROW").getValue(Boolean.class));
                boolean isMiddleRowReward=!Boolean.FALSE.equals(snapshot.child("MIDDLE_ROW").getValue(Boolean.class));
                boolean isBottomRowReward=!Boolean.FALSE.equals(snapshot.child("BOTTOM_ROW").getValue(Boolean.class));

                if (!isTopRowReward){
                    btnTop.setVisibility(View.GONE);
                }
                if (!isMiddleRowReward){
                    btnMiddle.setVisibility(View.GONE);
                }
                if (!isBottomRowReward){
                    btnBottom.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        // Nine columns lay the 27 cells out as the three rows of nine whose index ranges the claim
        // checks use.
        recyclerViewTicket.setLayoutManager(new GridLayoutManager(this, 9, RecyclerView.VERTICAL, false));
        recyclerViewTicket.setHasFixedSize(true);
        ticketAdapter = new TicketAdapter(this, ticketList);
        recyclerViewTicket.setAdapter(ticketAdapter);

        // Keeps userName in step with this player's USERS entry for the Reward records that claims
        // write.
        userListener = databaseReference.child("USERS").child(hostId).child(userId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                //the entry is gone once the host sets up a new game
                if (snapshot.exists()) {
                    Users users = snapshot.getValue(Users.class);
                    userName = users.getName();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        ticketAdapter.setOnItemClickListener((position) -> {

            clickSound.sound();

            //checking tile
            if (numGen != null) {
                // Only the number being called right now can be marked. With numGen "42", tapping
                // the cell at position 3 that holds 42 writes Ticket(42, true) to key "4"; tapping
                // an earlier-called number does nothing. The local list isn't changed here; the
                // ticket listener redraws the cell when the write comes back.
                if (numGen.equalsIgnoreCase(String.valueOf(ticketList.get(position).getNum()))) {
                    Ticket ticket = new Ticket(ticketList.get(position).getNum(), true);
                    databaseReference.child("TICKET").child(hostId).child(userId).child(String.valueOf(position + 1)).setValue(ticket);
                }
            }
        });
        recyclerViewNumber.setLayoutManager(new GridLayoutManager(this, 9, RecyclerView.VERTICAL, false));
        recyclerViewNumber.setHasFixedSize(true);
        mainAdapter = new MainAdapter(this, mainList);
        recyclerViewNumber.setAdapter(mainAdapter);

    }

    /**
     * Any state other than expanded, such as collapsed or dragging, leads to expanding.
     */
    private void hideShowSheet() {

        //expand the sheet if collapsed, collapse it if expanded
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen comes back, and every addValueEventListener call adds
        // another listener. Removing the previous set first keeps one of each, so a number is
        // handled and spoken only once.
        removeListeners();

        //event listener to get reward information
        rewardsListener = databaseReference.child("REWARDS").child(hostId).addValueEventListener(new ValueEventListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                //rewards come in claim order: only those past the known ones are announced
                int known = rewardArrayList.size();
                // known is read before the clear. For example, if known is 1 and the snapshot now
                // holds two rewards, only the one at index 1 is announced. The list survives a
                // restart, so a re-delivered snapshot after onStart repeats nothing. After
                // onCreate, however, known is 0, so every stored reward is announced, and an
                // existing full house opens WinActivity. A claim via check() also refills this
                // list and moves the mark.
                rewardArrayList.clear();
                if (snapshot.exists()) {
                    for (DataSnapshot datasnapshot : snapshot.getChildren()) {
                        Reward reward = datasnapshot.getValue(Reward.class);
                        rewardArrayList.add(reward);
                    }
                } else {
                    // With no REWARDS node, the winner names are blanked, and the empty list makes
                    // known 0 for the next snapshot.
                    textViewWinTop.setText("");
                    textViewWinMiddle.setText("");
                    textViewWinBottom.setText("");
                    textViewWinFullHouse.setText("");
                }
                for (Reward reward : rewardArrayList) {
                    boolean isNew = rewardArrayList.indexOf(reward) >= known;
                    if (reward.getRewardType().equalsIgnoreCase("TOP_ROW")) {
                        textViewWinTop.setText(reward.getUsername());
                        if (isNew) speakText("Top Row Completed");
                    } else if (reward.getRewardType().equalsIgnoreCase("MIDDLE_ROW")) {
                        textViewWinMiddle.setText(reward.getUsername());
                        if (isNew) speakText("Middle Row Completed");
                    } else if (reward.getRewardType().equalsIgnoreCase("BOTTOM_ROW")) {
                        textViewWinBottom.setText(reward.getUsername());
                        if (isNew) speakText("Bottom Row Completed");
                    } else if (reward.getRewardType().equalsIgnoreCase("FULL_HOUSE")) {
                        textViewWinFullHouse.setText(reward.getUsername());

                        //open win activity
                        if (isNew) {
                            // Opens only for a full house not seen before, so a later snapshot
                            // that still holds it doesn't reopen the win screen.
                            Intent intent = new Intent(UsersGamePlayActivity.this, WinActivity.class);
                            intent.putExtra("hostId", hostId);
                            startActivity(intent);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        ticketListener = databaseReference.child("TICKET").child(hostId).child(userId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Rebuilt from the whole TICKET node on every change, such as a cell being marked.
                ticketList.clear();
                for (DataSnapshot datasnapshot : snapshot.getChildren()) {
                    Ticket ticket = datasnapshot.getValue(Ticket.class);
                    ticketList.add(ticket);
                }

                //notify data set changed
                ticketAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        //get new number from firebase and show in textview
        numberListener = databaseReference.child("SINGLE_NUMBER").child(hostId).child("NUM_GEN").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing NUM_GEN gives null, which empties the text, skips speech and blocks
                // marking.
                numGen = snapshot.getValue(String.class);
                textViewNumber.setText(numGen);
                //speak new number
                if (numGen != null) {
                    speakText(numGen);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        numbersListener = databaseReference.child("NUMBERS").child(hostId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Holds the called numbers under NUMBERS, rebuilt in full on each change and shown
                // in the nine-column main grid.
                mainList.clear();
                for (DataSnapshot datasnapshot : snapshot.getChildren()) {
                    Ticket ticket = datasnapshot.getValue(Ticket.class);
                    mainList.add(ticket);
                }
                mainAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    //remove the listeners of the last onStart, so that each start keeps one of each
    private void removeListeners() {
        // All four are assigned together in onStart, so one null check covers the set. On the
        // first onStart they are all null and nothing is removed.
        if (rewardsListener != null) {
            databaseReference.child("REWARDS").child(hostId).removeEventListener(rewardsListener);
            databaseReference.child("TICKET").child(hostId).child(userId).removeEventListener(ticketListener);
            databaseReference.child("SINGLE_NUMBER").child(hostId).child("NUM_GEN").removeEventListener(numberListener);
            databaseReference.child("NUMBERS").child(hostId).removeEventListener(numbersListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The two onCreate listeners are removed here rather than in removeListeners because they
        // are added only once. Shutting down the engine releases the one from the last
        // announcement.
        removeListeners();
        databaseReference.child("TOTAL_REWARD").child(hostId).removeEventListener(rewardFlagsListener);
        databaseReference.child("USERS").child(hostId).child(userId).removeEventListener(userListener);
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves the claim buttons and both sheet toggles, choosing by view id.
        switch (v.getId()) {

            //if user click button of top row
            case R.id.btn_top:
                check("TOP_ROW");
                break;

            //if user click button of middle row
            case R.id.btn_middle:
                check("MIDDLE_ROW");
                break;

            //if user click button of bottom row
            case R.id.btn_bottom:
                check("BOTTOM_ROW");
                break;

            //if user click button of full house
            case R.id.btn_full_house:
                check("FULL_HOUSE");
                break;

            //if user click then toggle sheet
            case R.id.textViewUp:
            case R.id.upArrow:
                hideShowSheet();
                break;
        }
    }

    /**
     * Reads REWARDS once and runs the matching row or full-house check only if no one has already
     * claimed this type. The check then writes a new Reward, which the REWARDS listener picks up
     * and announces. rewardType must use the same strings the listener compares against.
     */
    private void check(String rewardType) {

        clickSound.sound();

        //get data from "REWARDS"
        databaseReference.child("REWARDS").child(hostId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                rewardArrayList.clear();
                if (snapshot.exists()) {
                    for (DataSnapshot datasnapshot : snapshot.getChildren()) {
                        Reward reward = datasnapshot.getValue(Reward.class);
                        rewardArrayList.add(reward);
                    }
                }
                boolean claimed = false;
                for (Reward reward : rewardArrayList) {
                    if (reward.getRewardType().equalsIgnoreCase(rewardType)) {
                        Toast.makeText(UsersGamePlayActivity.this, "Already claim", Toast.LENGTH_SHORT).show();
                        claimed = true;
                        break;
                    }
                }
                if (!claimed) {
                    switch (rewardType) {
                        case "FULL_HOUSE":
                            checkFullHouse();
                            break;
                        case "TOP_ROW":
                            checkTopRow();
                            break;
                        case "MIDDLE_ROW":
                            checkMiddleRow();
                            break;
                        case "BOTTOM_ROW":
                            checkBottomRow();
                            break;
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Counts marked non-blank cells across all 27. Twenty-seven cells minus 12 blanks leave 15
     * numbers, so a count of 15 means every number is marked. The size bound stops an empty or
     * short ticket from throwing; it just gives a lower count.
     */
    private void checkFullHouse() {
        int count = 0;

        for (int i = 0; i <= 26 && i < ticketList.size(); i++) {
            if (ticketList.get(i).getNum() > 0)
                if (ticketList.get(i).isCheck()) {
                    count++;
                }
        }
        if (count == 15) {

            //generate new id
            String id = databaseReference.child("REWARDS").child(hostId).push().getKey();

            //set value to database
            Reward reward = new Reward("FULL_HOUSE", userName, userId);
            databaseReference.child("REWARDS").child(hostId).child(id).setValue(reward);
        } else {
            Toast.makeText(UsersGamePlayActivity.this, "not eligible for reward", Toast.LENGTH_SHORT).show();
        }
    }

    private void checkBottomRow() {
        int count = 0;

        // The bottom row is cells 18 to 26. With four blanks in each row, five marked numbers
        // means the row is complete.
        for (int i = 18; i <= 26 && i < ticketList.size(); i++) {
            if (ticketList.get(i).getNum() > 0)
                if (ticketList.get(i).isCheck()) {
                    count++;
                }
        }
        if (count == 5) {
            //generate new id
            String id = databaseReference.child("REWARDS").child(hostId).push().getKey();

            //set value to database
            Reward reward = new Reward("BOTTOM_ROW", userName, userId);
            databaseReference.child("REWARDS").child(hostId).child(id).setValue(reward);
        } else {
            Toast.makeText(UsersGamePlayActivity.this, "not eligible for reward", Toast.LENGTH_SHORT).show();
        }
    }

    private void checkMiddleRow() {
        int count = 0;

        // The middle row is cells 9 to 17, with the same five-of-five rule.
        for (int i = 9; i <= 17 && i < ticketList.size(); i++) {
            if (ticketList.get(i).getNum() > 0)
                if (ticketList.get(i).isCheck()) {
                    count++;
                }
        }
        if (count == 5) {
            //generate new id
            String id = databaseReference.child("REWARDS").child(hostId).push().getKey();

            //set value to database
            Reward reward = new Reward("MIDDLE_ROW", userName, userId);
            databaseReference.child("REWARDS").child(hostId).child(id).setValue(reward);
        } else {
            Toast.makeText(UsersGamePlayActivity.this, "not eligible for reward", Toast.LENGTH_SHORT).show();
        }
    }

    private void checkTopRow() {
        int count = 0;

        // The top row is cells 0 to 8, with the same five-of-five rule.
        for (int i = 0; i <= 8 && i < ticketList.size(); i++) {
            if (ticketList.get(i).getNum() > 0)
                if (ticketList.get(i).isCheck()) {
                    count++;
                }
        }
        if (count == 5) {
            //generate new id
            String id = databaseReference.child("REWARDS").child(hostId).push().getKey();

            //set value to database
            Reward reward = new Reward("TOP_ROW", userName, userId);
            databaseReference.child("REWARDS").child(hostId).child(id).setValue(reward);
        } else {
            Toast.makeText(UsersGamePlayActivity.this, "not eligible for reward", Toast.LENGTH_SHORT).show();
        }
    }

    private void speakText(String str) {
        //shut down the previous engine, so a new announcement cuts off the previous one
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        // Builds a new engine for each call, and the text is spoken only from onInit, once
        // initialization reports success. If initialization fails, nothing is spoken.
        textToSpeech = new TextToSpeech(UsersGamePlayActivity.this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    textToSpeech.setLanguage(Locale.ENGLISH);
                    textToSpeech.setSpeechRate(1);
                    // QUEUE_FLUSH drops anything still queued on this engine before speaking.
                    textToSpeech.speak(str, TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        //code to hide bottom sheet if displayed when back pressed
        if (bottomSheetBehavior.getState()==BottomSheetBehavior.STATE_EXPANDED){
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }else {
            //if user click back then show dialogue box
            new MaterialAlertDialogBuilder(this, R.style.CustomMaterialDialog)
                    .setTitle("Are you sure you want exit?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(UsersGamePlayActivity.this, HomeActivity.class);
                            // With CLEAR_TOP, if HomeActivity is already in the task, the
                            // activities above it are finished, this one included; that runs
                            // onDestroy and detaches the listeners. SINGLE_TOP reuses that
                            // HomeActivity instance instead of creating a new one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }
}
