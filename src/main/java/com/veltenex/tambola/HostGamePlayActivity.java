/*
 * Runs a housie game from the host's device. It seeds ninety unmarked numbers in a Firebase
 * Realtime Database tree, calls them one at a time on a timer in shuffled order, and lets the host
 * mark a 27-cell ticket and claim prizes. Every path sits under the HOUSIE root and is keyed by
 * the device's ANDROID_ID. Writes go to the database and come back through value listeners, which
 * rebuild the in-memory lists and views. Listeners added in onCreate live until onDestroy; those
 * added in onStart are replaced on each start.
 */
package com.veltenex.tambola;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.veltenex.tambola.Utility.StorageUtil;
import com.veltenex.tambola.adapter.MainAdapter;
import com.veltenex.tambola.adapter.TicketAdapter;
import com.veltenex.tambola.model.Host;
import com.veltenex.tambola.model.Reward;
import com.veltenex.tambola.model.Ticket;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

//game play activity for host
public class HostGamePlayActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Points at the HOUSIE root; every read and write below goes through a child path of it.
     */
    private DatabaseReference databaseReference;
    private ClickSound clickSound;
    private RecyclerView recyclerViewMain;
    private TextView textViewNumber;
    private BottomSheetBehavior bottomSheetBehavior;
    private RelativeLayout bottom_sheet;
    private ImageView imageViewUpArrow;
    /**
     * Holds the ninety number cells of the main grid. addListItems fills it locally, then the
     * NUMBERS listener rebuilds it. generateRandomNum reads a number from it by index, so it needs
     * index i to hold number i + 1.
     */
    private ArrayList<Ticket> mainList;
    private MainAdapter mainAdapter;
    /**
     * Holds indices 0 to 89 into mainList in shuffled order, which is the call order of the game.
     */
    private ArrayList<Integer> randomNumList;
    /**
     * Position of the next entry of randomNumList to call; it reaches 90 once every number is
     * called. Being static, it belongs to the class rather than to one activity instance;
     * addListItems resets it to zero.
     */
    private static int count;
    private RecyclerView recyclerViewTicket;
    /**
     * Holds the host's ticket as 27 cells in a 9-column grid: indices 0-8 are the top row, 9-17
     * the middle row and 18-26 the bottom row. A cell with num 0 is blank.
     */
    private ArrayList<Ticket> ticketList;
    private Button btn_middle, btn_top, btn_bottom, btn_corners, btn_full_house;
    private TicketAdapter ticketAdapter;
    /**
     * Shared by the REWARDS listener and check(); each clears it and refills it from its own
     * snapshot.
     */
    private ArrayList<Reward> rewardArrayList;
    /**
     * Filled by the HOST listener. It stays null until that listener delivers, and it goes into
     * each Reward that the row checks push.
     */
    private String hostName;
    private TextView textViewWinTop, textViewWinMiddle, textViewWinBottom, textViewWinFullHouse;
    private CountDownTimer countDownTimer;
    public StorageUtil storage;
    /**
     * numGen is the last called number as text, set by the NUM_GEN listener. hostId is the
     * device's ANDROID_ID, the key of every per-host node.
     */
    private String numGen, hostId;
    private Button btnStart;
    /**
     * Replaced on every speakText call and shut down in onDestroy.
     */
    private TextToSpeech textToSpeech;
    /**
     * Kept so that removeListeners and onDestroy can detach the exact objects, because
     * removeEventListener needs the same instance that was added.
     */
    private ValueEventListener rewardFlagsListener, hostListener, rewardsListener, ticketListener, numberListener, numbersListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_game_play);

        // StorageUtil supplies the saved call speed that the start button reads.
        storage = new StorageUtil(this);
        databaseReference = FirebaseDatabase.getInstance().getReference("HOUSIE");
        clickSound = new ClickSound(this);
        recyclerViewMain = findViewById(R.id.recyclerViewMain);
        textViewNumber = findViewById(R.id.textViewNumber);
        bottom_sheet = findViewById(R.id.bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottom_sheet);
        imageViewUpArrow = findViewById(R.id.upArrow);
        TextView textViewUp = findViewById(R.id.textViewUp);

        // The same ANDROID_ID keys TOTAL_REWARD, HOST, TICKET, NUMBERS, SINGLE_NUMBER and REWARDS,
        // and it appears twice in the TICKET path.
        hostId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        mainList = new ArrayList<>();
        randomNumList = new ArrayList<>();
        rewardArrayList = new ArrayList<>();
        recyclerViewTicket = findViewById(R.id.recyclerViewTicket);
        ticketList = new ArrayList<>();

        btn_top = findViewById(R.id.btn_top);
        btn_middle = findViewById(R.id.btn_middle);
        btn_bottom = findViewById(R.id.btn_bottom);
        btn_corners = findViewById(R.id.btn_corners);
        btn_full_house = findViewById(R.id.btn_full_house);

        textViewWinTop = findViewById(R.id.textViewWinTopRow);
        textViewWinMiddle = findViewById(R.id.textViewWinMiddleRow);
        textViewWinBottom = findViewById(R.id.textViewWinBottomRow);
        textViewWinFullHouse = findViewById(R.id.textViewWinFullHouse);

        btnStart = findViewById(R.id.btnStart);

        btn_top.setOnClickListener(this);
        btn_middle.setOnClickListener(this);
        btn_bottom.setOnClickListener(this);
        btn_corners.setOnClickListener(this);
        btn_full_house.setOnClickListener(this);
        textViewUp.setOnClickListener(this);
        imageViewUpArrow.setOnClickListener(this);


        //hide reward btn

        rewardFlagsListener = databaseReference.child("TOTAL_REWARD").child(hostId)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // The TOTAL_REWARD flags say which row prizes this game offers, and a
                        // false flag hides that row's claim button. Nothing here makes a hidden
                        // button visible again, and the corners and full-house buttons are not
                        // tied to these flags.
                        if (snapshot.exists()) {
                            boolean topRow = snapshot.child("TOP_ROW").getValue(Boolean.class);
                            boolean midRow = snapshot.child("MIDDLE_ROW").getValue(Boolean.class);
                            boolean botRow = snapshot.child("BOTTOM_ROW").getValue(Boolean.class);

                            if (!topRow) {
                                btn_top.setVisibility(View.GONE);
                            }
                            if (!midRow) {
                                btn_middle.setVisibility(View.GONE);
                            }
                            if (!botRow) {
                                btn_bottom.setVisibility(View.GONE);
                            }

                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });

        // Nine columns lay the flat 27-cell ticketList out as three rows of nine, matching the
        // index ranges the row checks use.
        GridLayoutManager ticketLayoutManager = new GridLayoutManager(this, 9, RecyclerView.VERTICAL, false);
        recyclerViewTicket.setLayoutManager(ticketLayoutManager);
        recyclerViewTicket.setHasFixedSize(true);
        ticketAdapter = new TicketAdapter(this, ticketList);
        recyclerViewTicket.setAdapter(ticketAdapter);

        // Only the host's display name is taken from the HOST record, for use in pushed rewards.
        hostListener = databaseReference.child("HOST").child(hostId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    Host host = snapshot.getValue(Host.class);
                    hostName = host.getHostName();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        ticketAdapter.setOnItemClickListener(new TicketAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                clickSound.sound();
                // A cell can be marked only while its number equals the last called number.
                // Tapping any other cell, or tapping before the first call while numGen is null,
                // only plays the click sound. Example: with numGen "42", tapping the cell holding
                // 42 marks it, and tapping the cell holding 41 does nothing.
                if (numGen != null && numGen.equalsIgnoreCase(String.valueOf(ticketList.get(position).getNum()))) {
                    Ticket ticket = new Ticket(ticketList.get(position).getNum(), true);
                    // The mark is written to the database, not to ticketList. The cell shows as
                    // marked once the TICKET listener delivers the change and rebuilds the list.
                    // Keys start at 1, so position 0 is stored under "1".
                    databaseReference.child("TICKET").child(hostId).child(hostId).child(String.valueOf(position + 1)).setValue(ticket);
                }
            }
        });

        //adding items to recycler
        addListItems();

        // mainAdapter was still null when addListItems ran above, so its notify step was skipped;
        // the adapter is built here over the already filled list.
        GridLayoutManager layoutManager = new GridLayoutManager(HostGamePlayActivity.this, 9, RecyclerView.VERTICAL, false);
        recyclerViewMain.setLayoutManager(layoutManager);
        recyclerViewMain.setHasFixedSize(true);
        mainAdapter = new MainAdapter(HostGamePlayActivity.this, mainList);
        recyclerViewMain.setAdapter(mainAdapter);

        //start game
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The speed setting is the seconds between calls, and the total time is that
                // interval times 90, one interval per number. For example, 5 s gives 90 × 5000 =
                // 450000 ms and 12 s gives 1080000 ms. Any other stored value falls back to the 8
                // s pace.
                clickSound.sound();
                //start logic
                if (storage.getSpeed() == 5) {
                    startGame(450000, 5000);
                } else if (storage.getSpeed() == 8) {
                    startGame(720000, 8000);
                } else if (storage.getSpeed() == 12) {
                    startGame(1080000, 12000);
                } else {
                    startGame(720000, 8000);
                }
            }
        });
    }

    /**
     * Hiding the start button removes the way to start a second timer from this screen. The timer
     * then calls one number per tick until the total time runs out.
     */
    private void startGame(long millisInFuture, long tickInterval) {
        btnStart.setVisibility(View.GONE);
        countDownTimer = new CountDownTimer(millisInFuture, tickInterval) {
            @Override
            public void onTick(long l) {
                // Each tick calls the next number. Once all ninety are called, further ticks only
                // show the "Filled all number.." toast.
                generateRandomNum();
            }

            @Override
            public void onFinish() {
                // Runs when the total time elapses, not when a full house is claimed. A full-house
                // reward cancels the timer, and a cancelled CountDownTimer does not reach
                // onFinish.
                Toast.makeText(HostGamePlayActivity.this, "Finish..", Toast.LENGTH_SHORT).show();
                speakText("Finish..");
            }
        }.start();
    }

    /**
     * Toggles the ticket sheet. Any state other than expanded, such as dragging, is treated as
     * collapsed and expands the sheet.
     */
    private void hideShowSheet() {
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart can run many times in the activity's life, so the four listeners from the
        // previous start are detached first. Without this, each return to the screen would add
        // another copy and repeat every callback.
        removeListeners();
        //loading rewards
        rewardsListener = databaseReference.child("REWARDS").child(hostId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // The list is rebuilt from scratch on every change, so removed rewards do not
                // linger. check() clears and refills the same list on its own read. Rewards come
                // in claim order, so those past the old size are the new ones.
                int known = rewardArrayList.size();
                rewardArrayList.clear();

                if (snapshot.exists()) {
                    for (DataSnapshot ds : snapshot.getChildren()) {
                        Reward reward = ds.getValue(Reward.class);
                        rewardArrayList.add(reward);
                    }
                } else {
                    // An empty REWARDS node, such as after rewards are removed, clears every
                    // winner label.
                    textViewWinTop.setText("");
                    textViewWinMiddle.setText("");
                    textViewWinBottom.setText("");
                    textViewWinFullHouse.setText("");
                }

                // Each reward sets the label for its type; if two rewards share a type, the later
                // one's name is shown.
                for (Reward reward : rewardArrayList) {
                    if (reward.getRewardType().equalsIgnoreCase("TOP_ROW")) {
                        textViewWinTop.setText(reward.getUsername());
                    } else if (reward.getRewardType().equalsIgnoreCase("MIDDLE_ROW")) {
                        textViewWinMiddle.setText(reward.getUsername());
                    } else if (reward.getRewardType().equalsIgnoreCase("BOTTOM_ROW")) {
                        textViewWinBottom.setText(reward.getUsername());
                    } else if (reward.getRewardType().equalsIgnoreCase("FULL_HOUSE")) {
                        // A full-house reward ends the game for the host. The number timer stops
                        // and, when the reward is new, the win screen opens with this host's key.
                        textViewWinFullHouse.setText(reward.getUsername());
                        //finish game
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        //start winner activity
                        if (rewardArrayList.indexOf(reward) >= known) {
                            Intent intent = new Intent(HostGamePlayActivity.this, WinActivity.class);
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


        //loading ticket tack response
        ticketListener = databaseReference.child("TICKET").child(hostId).child(hostId).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // The whole ticket is reloaded on every change. Children arrive in key order, so
                // the list order follows the keys that the tap handler writes.
                ticketList.clear();
                for (DataSnapshot ds : snapshot.getChildren()) {
                    Ticket ticket = ds.getValue(Ticket.class);
                    ticketList.add(ticket);
                }

                ticketAdapter.notifyDataSetChanged();

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });


        numberListener = databaseReference.child("SINGLE_NUMBER").child(hostId).child("NUM_GEN").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing NUM_GEN gives null, which blanks the number view and skips speech. Any
                // other value is shown and spoken through a fresh engine.
                numGen = snapshot.getValue(String.class);
                textViewNumber.setText(numGen);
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

                // Rebuilt from NUMBERS on every change, including each number that
                // generateRandomNum marks, so the grid follows the stored called state.
                mainList.clear();

                for (DataSnapshot ds : snapshot.getChildren()) {
                    Ticket ticket = ds.getValue(Ticket.class);
                    mainList.add(ticket);
                }

                mainAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }

    /** Drops the listeners of the last onStart, so that each start keeps one of each. */
    private void removeListeners() {
        // rewardsListener is null only before the first onStart, and onStart assigns all four
        // together, so this one check covers the four. The TOTAL_REWARD and HOST listeners are
        // left alone here; they last until onDestroy.
        if (rewardsListener != null) {
            databaseReference.child("REWARDS").child(hostId).removeEventListener(rewardsListener);
            databaseReference.child("TICKET").child(hostId).child(hostId).removeEventListener(ticketListener);
            databaseReference.child("SINGLE_NUMBER").child(hostId).child("NUM_GEN").removeEventListener(numberListener);
            databaseReference.child("NUMBERS").child(hostId).removeEventListener(numbersListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // removeListeners handles the four onStart listeners, and the two from onCreate are
        // removed by hand after it.
        removeListeners();
        databaseReference.child("TOTAL_REWARD").child(hostId).removeEventListener(rewardFlagsListener);
        databaseReference.child("HOST").child(hostId).removeEventListener(hostListener);
        // Cancelling the timer stops ticks from writing numbers after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Releases the engine created by the last speakText call.
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
    }

    private void addListItems() {

        // Clearing both lists and resetting count first means a repeated call starts a fresh game
        // instead of appending another ninety numbers.
        if (mainList != null && randomNumList != null) {
            mainList.clear();
            randomNumList.clear();
            count = 0;
        }

        // Each number from 1 to 90 is written unmarked to NUMBERS under its own key and added
        // locally. randomNumList gets its index, i - 1, because generateRandomNum looks numbers up
        // by position in mainList.
        for (int i = 1; i <= 90; i++) {
            Ticket ticket = new Ticket(i, false);
            databaseReference.child("NUMBERS").child(hostId).child(String.valueOf(i)).setValue(ticket);
            mainList.add(ticket);
            randomNumList.add(i - 1);
        }

        // Shuffling the indices rather than the numbers sets the call order while mainList stays
        // sorted for display.
        Collections.shuffle(randomNumList);

        if (mainAdapter != null) {
            mainAdapter.notifyDataSetChanged();
        }

    }

    private void generateRandomNum() {
        // count walks randomNumList once; after the last index is used, count equals 90 and no
        // more numbers are called.
        if (count < randomNumList.size()) {
            int index = randomNumList.get(count);
            count++;
            // Example: with count 0 and randomNumList starting with 41, mainList index 41 holds
            // 42. The number 42 is marked under NUMBERS/42 and written as NUM_GEN "42".
            int val = mainList.get(index).getNum();
            Ticket ticket = new Ticket(val, true);
            databaseReference.child("NUMBERS").child(hostId).child(String.valueOf(val)).setValue(ticket);
            // The NUM_GEN write feeds the NUM_GEN listener, which shows and speaks the number and
            // sets numGen for ticket taps.
            databaseReference.child("SINGLE_NUMBER").child(hostId).child("NUM_GEN").setValue(String.valueOf(val));
        } else {
            Toast.makeText(this, "Filled all number..", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A new engine is created per call, and speaking happens only after it reports successful
     * init. The previous engine is shut down first, so a new number cuts off the previous one.
     */
    private void speakText(String text) {
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        textToSpeech = new TextToSpeech(HostGamePlayActivity.this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Speech starts only if init succeeds; otherwise the text is dropped with no
                // message.
                if (status == TextToSpeech.SUCCESS) {
                    textToSpeech.setLanguage(Locale.ENGLISH);
                    textToSpeech.setSpeechRate(1.0f);
                    // QUEUE_FLUSH drops anything still queued on this engine before speaking.
                    textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an open ticket sheet; only when the sheet is not expanded does the
        // exit prompt appear.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            new MaterialAlertDialogBuilder(this, R.style.CustomMaterialDialog)
                    .setTitle("Are you sure you want exit?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(HostGamePlayActivity.this, HomeActivity.class);
                            // If HomeActivity is already in the task, CLEAR_TOP closes the
                            // activities above it, this one included, and SINGLE_TOP reuses that
                            // HomeActivity instead of creating a new one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).show();
        }
    }

    @Override
    public void onClick(View view) {

        // The four claim buttons go through check, and the text and the arrow both toggle the
        // sheet.
        switch (view.getId()) {
            //row check
            case R.id.btn_top: {
                check("TOP_ROW");
                break;
            }
            case R.id.btn_middle: {
                check("MIDDLE_ROW");
                break;
            }
            case R.id.btn_bottom: {
                check("BOTTOM_ROW");
                break;
            }
            case R.id.btn_full_house: {
                check("FULL_HOUSE");
                break;
            }

            case R.id.textViewUp:
            case R.id.upArrow: {
                hideShowSheet();
                break;
            }
        }
    }

    //check reward
    private void check(String rewardType) {

        clickSound.sound();

        // A one-time read fetches the current rewards, so a prize claimed since the last listener
        // update is still seen before this claim is checked.
        databaseReference.child("REWARDS").child(hostId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                rewardArrayList.clear();
                if (snapshot.exists()) {
                    for (DataSnapshot ds : snapshot.getChildren()) {
                        Reward reward = ds.getValue(Reward.class);
                        rewardArrayList.add(reward);
                    }
                }
                // The type match ignores case. One earlier reward of the same type blocks the
                // claim with a toast and stops the scan.
                boolean claimed = false;
                for (Reward reward : rewardArrayList) {
                    if (reward.getRewardType().equalsIgnoreCase(rewardType)) {
                        claimed = true;
                        Toast.makeText(HostGamePlayActivity.this, "Already claim", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }

                if (!claimed) {

                    // The switch matches exactly the four strings that onClick passes; any other
                    // type does nothing.
                    switch (rewardType) {
                        case "TOP_ROW": {
                            checkTopRow();
                            break;
                        }
                        case "MIDDLE_ROW": {
                            checkMiddleRow();
                            break;
                        }
                        case "BOTTOM_ROW": {
                            checkBottomRow();
                            break;
                        }
                        case "FULL_HOUSE": {
                            checkFullHouse();
                            break;
                        }
                    }
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }


    /**
     * Scans all 27 cells. Cells with num 0 are blanks and are skipped. A full house needs all 15
     * numbered cells marked, 5 per row. Cells not loaded yet count as unmarked.
     */
    private void checkFullHouse() {
        int marked = 0;
        for (int index = 0; index <= 26 && index < ticketList.size(); index++) {
            int num = ticketList.get(index).getNum();
            if (num > 0) {
                if (ticketList.get(index).isCheck()) {
                    marked++;
                }
            }
        }
        // Example: with 14 of the 15 numbered cells marked, the not-eligible toast shows; the push
        // runs only at exactly 15.
        if (marked == 15) {
            //full house reward
            String key = databaseReference.child("REWARDS").child(hostId).push().getKey();
            // push() makes a unique, time-ordered key, so rewards sort in claim order. The REWARDS
            // listener relies on that order to tell new rewards from known ones.
            Reward reward = new Reward("FULL_HOUSE", hostName, hostId);
            databaseReference.child("REWARDS").child(hostId).child(key).setValue(reward);
        } else {
            Toast.makeText(this, "not eligible for reward", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Counts marked numbered cells at indices 18 to 26 and pushes a BOTTOM_ROW reward when exactly
     * five are marked. If fewer cells are loaded, only the loaded ones are counted.
     */
    private void checkBottomRow() {

        int marked = 0;
        for (int index = 18; index <= 26 && index < ticketList.size(); index++) {
            int num = ticketList.get(index).getNum();
            if (num > 0) {
                if (ticketList.get(index).isCheck()) {
                    marked++;
                }
            }
        }
        if (marked == 5) {
            //bottom row reward
            String key = databaseReference.child("REWARDS").child(hostId).push().getKey();
            Reward reward = new Reward("BOTTOM_ROW", hostName, hostId);
            databaseReference.child("REWARDS").child(hostId).child(key).setValue(reward);

        } else {
            Toast.makeText(this, "not eligible for reward", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Same count over indices 9 to 17. Example: if five of the nine slots hold numbers and all
     * five are marked, marked is 5 and the reward is pushed; with four marked, the toast shows.
     */
    private void checkMiddleRow() {

        int marked = 0;
        for (int index = 9; index <= 17 && index < ticketList.size(); index++) {
            int num = ticketList.get(index).getNum();
            if (num > 0) {
                if (ticketList.get(index).isCheck()) {
                    marked++;
                }
            }
        }
        if (marked == 5) {
            //middle row reward
            String key = databaseReference.child("REWARDS").child(hostId).push().getKey();
            Reward reward = new Reward("MIDDLE_ROW", hostName, hostId);
            databaseReference.child("REWARDS").child(hostId).child(key).setValue(reward);
        } else {
            Toast.makeText(this, "not eligible for reward", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Top-row check over indices 0 to 8. Like the other row checks, it only writes the reward and
     * leaves the winner label to the REWARDS listener.
     */
    private void checkTopRow() {
        int marked = 0;
        for (int index = 0; index <= 8 && index < ticketList.size(); index++) {
            int num = ticketList.get(index).getNum();
            if (num > 0) {
                if (ticketList.get(index).isCheck()) {
                    marked++;
                }
            }
        }
        if (marked == 5) {
            //top row reward
            String key = databaseReference.child("REWARDS").child(hostId).push().getKey();
            Reward reward = new Reward("TOP_ROW", hostName, hostId);
            databaseReference.child("REWARDS").child(hostId).child(key).setValue(reward);
        } else {
            Toast.makeText(this, "not eligible for reward", Toast.LENGTH_SHORT).show();
        }

    }

}
