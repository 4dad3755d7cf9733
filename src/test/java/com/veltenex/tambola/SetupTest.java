/*
 * Robolectric tests of the setup screens, run against the in-memory database stubs: the host
 * screen saving reward rows and call speed, the code screen publishing a six-digit code, counting
 * joined players, sharing and starting, and the join screen checking its input and dealing a
 * ticket. Each test reads stored values back through Play.read and takes the next started activity
 * from Robolectric's shadow application. The stub database keeps one tree per process, so each
 * test uses its own host and player ids to keep its data apart from the others.
 */
package com.veltenex.tambola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.veltenex.tambola.Utility.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {

    /** A dealt ticket: 27 cells, 15 different numbers of 1..90, 5 in each row of 9. */
    private static void assertDealt(String ticketPath) {
        // Cells run row by row, nine to a row, and a zero marks an empty cell.
        List<Integer> cells = Play.cells(ticketPath);
        assertEquals(27, cells.size());
        Set<Integer> numbers = new HashSet<>();
        int[] perRow = new int[3];
        for (int cell = 0; cell < 27; cell++) {
            int num = cells.get(cell);
            if (num != 0) {
                assertTrue(num >= 1 && num <= 90);
                // Set.add returns false for a number already seen, so a repeated number fails
                // here.
                assertTrue(numbers.add(num));
                // Integer division gives the row: cell 20 is in row 2, which holds cells 18 to 26.
                perRow[cell / 9]++;
            }
        }
        // With no duplicates, 15 distinct numbers also means exactly 15 filled cells out of 27.
        assertEquals(15, numbers.size());
        assertEquals(5, perRow[0]);
        assertEquals(5, perRow[1]);
        assertEquals(5, perRow[2]);
    }

    @Test
    public void hostSetupStoresRewardsAndSpeedAndNeedsAName() {
        Play.device("setup-host");
        HostActivity host = Play.open(HostActivity.class);
        ((android.widget.CheckBox) host.findViewById(R.id.ckMiddleRow)).setChecked(false);
        host.findViewById(R.id.rdFast).performClick();
        // The name is still empty, so this click must be refused.
        Play.click(host, R.id.btn);

        assertEquals("Required..", ((EditText) host.findViewById(R.id.edittextName)).getError().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The rewards are stored even though the click was refused for the missing name.
        DataSnapshot rewards = Play.read("HOUSIE/TOTAL_REWARD/setup-host");
        assertTrue(rewards.child("TOP_ROW").getValue(Boolean.class));
        assertFalse(rewards.child("MIDDLE_ROW").getValue(Boolean.class));
        assertTrue(rewards.child("BOTTOM_ROW").getValue(Boolean.class));
        // The fast choice stores 5, and the slow choice stores 12.
        assertEquals(5, new StorageUtil(host).getSpeed());

        host.findViewById(R.id.rdSlow).performClick();
        Play.type(host, R.id.edittextName, "Asha");
        Play.click(host, R.id.btn);
        assertEquals(12, new StorageUtil(host).getSpeed());
        assertEquals("Asha", Play.next(HostCodeGeneratorActivity.class).getIntent().getStringExtra("name"));

        // Opening the screen again clears this host's earlier game.
        Play.open(HostActivity.class);
        assertFalse(Play.read("HOUSIE/TOTAL_REWARD/setup-host").exists());
        assertFalse(Play.read("HOUSIE/HOST/setup-host").exists());
    }

    @Test
    public void codeScreenPublishesGathersSharesAndStarts() {
        HostCodeGeneratorActivity codeScreen = Play.host("code-host", "Ravi", true, true, true);
        String code = Play.text(codeScreen, R.id.textViewCode);
        // Six digits with no leading zero, such as 482913.
        assertTrue(code.matches("[1-9][0-9]{5}"));
        assertEquals("Ravi", Play.text(codeScreen, R.id.textViewName));
        assertEquals(code, Play.read("HOUSIE/HOST/code-host/hostCode").getValue(String.class));
        assertEquals("Current users : 0", Play.text(codeScreen, R.id.textViewUsersCount));

        Play.join("code-player", "Meera", code);
        // Taking the player's game screen off the queue leaves the share chooser as the next
        // started activity.
        Play.next(UsersGamePlayActivity.class);
        // The count on the host's screen updates as soon as the player's entry is written.
        assertEquals("Current users : 1", Play.text(codeScreen, R.id.textViewUsersCount));
        RecyclerView users = codeScreen.findViewById(R.id.recyclerUsers);
        assertEquals(1, users.getAdapter().getItemCount());

        Play.click(codeScreen, R.id.btnShare);
        // The share is wrapped in a chooser, and the ACTION_SEND intent is its EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Use the code " + code + " to Play Game with Ravi.", share.getStringExtra(Intent.EXTRA_TEXT));

        // Switches back to the host's id after the join ran as code-player, so the start writes
        // the host's own user and ticket under code-host.
        Play.device("code-host");
        Play.click(codeScreen, R.id.btnStartGame);
        Play.next(HostGamePlayActivity.class);
        // The host is also entered as a user under its own id and is dealt a ticket like any
        // player.
        assertEquals("Ravi", Play.read("HOUSIE/USERS/code-host/code-host/name").getValue(String.class));
        assertDealt("HOUSIE/TICKET/code-host/code-host");
    }

    @Test
    public void startWithNoPlayersWarns() {
        HostCodeGeneratorActivity codeScreen = Play.host("lonely-host", "Ravi", true, true, true);
        Play.click(codeScreen, R.id.btnStartGame);
        assertEquals("at least one user required to play game", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void joinChecksFieldsAndCodeThenDealsATicket() {
        String code = Play.text(Play.host("join-host", "Ravi", true, true, true), R.id.textViewCode);

        // An empty name is refused before the code is looked up.
        Play.join("join-player", "", code);
        assertEquals("Please enter name and code..", ShadowToast.getTextOfLatestToast());
        // Generated codes never start with 0, so 000000 can match no host.
        Play.join("join-player", "Meera", "000000");
        assertEquals("Invalid code.", ShadowToast.getTextOfLatestToast());
        // Neither refused join started an activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Play.join("join-player", "Meera", code);
        UsersGamePlayActivity game = Play.next(UsersGamePlayActivity.class);
        assertEquals("join-host", game.getIntent().getStringExtra("host_id"));
        assertEquals("Meera", Play.read("HOUSIE/USERS/join-host/join-player/name").getValue(String.class));
        assertDealt("HOUSIE/TICKET/join-host/join-player");

        // A join screen that is recreated and then closed leaves no listener behind.
        int listeners = Play.listeners();
        // Recreating makes a second instance, so both instances must remove their listeners for
        // the count to come back to where it was.
        ActivityController<JoinActivity> join = Robolectric.buildActivity(JoinActivity.class).setup();
        join.recreate();
        join.pause().stop().destroy();
        assertEquals(listeners, Play.listeners());
    }
}
