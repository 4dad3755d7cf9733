/*
 * Plays whole games through Play on Robolectric. A host sets up and starts, numbers are called on
 * the main looper's clock, players tap ticket cells and claim rows or a full house. The tests
 * check database paths under HOUSIE, spoken text, toasts, started screens and listener counts. The
 * helpers share state only through Play's single device id and the shared database instance, so
 * the order in which devices are switched matters.
 */
package com.veltenex.tambola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.veltenex.tambola.model.Reward;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Claim buttons indexed by row 0, 1 and 2, matching the row numbers rowDone takes and the
     * order of the winner views in the player test.
     */
    private static final int[] ROW_BUTTONS = {R.id.btn_top, R.id.btn_middle, R.id.btn_bottom};

    /**
     * Sets the device id back to the host before pressing start, because setup in between, such as
     * a player joining, may have switched it. The controller is returned so a test can background
     * or destroy the game screen.
     */
    private static ActivityController<HostGamePlayActivity> start(HostCodeGeneratorActivity codeScreen, String hostId) {
        Play.device(hostId);
        Play.click(codeScreen, R.id.btnStartGame);
        return Play.started(HostGamePlayActivity.class);
    }

    /** The screen goes to the background and comes back, as when the phone's screen turns off and on. */
    private static void backgroundAndBack(ActivityController<?> screen) {
        // Counts registered listeners before the round trip; equal counts afterwards show that
        // pausing and resuming neither leaks nor drops a listener.
        int listeners = Play.listeners();
        screen.pause().stop().restart().resume();
        assertEquals(listeners, Play.listeners());
    }

    /**
     * Idling first lets pending database callbacks run, so a screen start they queue would be seen
     * here.
     */
    private static void assertNothingStarted() {
        Play.idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static int called(Activity game) {
        // parseInt fails the test with an exception if the view holds anything but an integer.
        return Integer.parseInt(Play.text(game, R.id.textViewNumber));
    }

    /** What the newest speech engine says once it reports ready, as a device's engine does. */
    private static String spoken() {
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Reporting SUCCESS by hand runs the app's init listener, so text the app speaks once the
        // engine is ready is captured.
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return engine.getLastSpokenText();
    }

    private static boolean marked(String ticketPath, int position) {
        // Ticket cells are stored under keys 1 to 27, so adapter position 4 reads ".../5/check"; a
        // missing check counts as unmarked.
        DataSnapshot check = Play.read(ticketPath + "/" + (position + 1) + "/check");
        return check.exists() && check.getValue(Boolean.class);
    }

    private static boolean rowDone(List<Integer> cells, boolean[] marks, int row) {
        // Cells run 9 per row in row order, so row 1 covers indices 9 to 17. A blank cell (0)
        // needs no mark, so a row is done once every numbered cell in it is marked.
        for (int i = row * 9; i < row * 9 + 9; i++) {
            if (cells.get(i) != 0 && !marks[i]) {
                return false;
            }
        }
        return true;
    }

    /** Taps each called number that the ticket holds, one call every 8 seconds, until done holds. */
    private static boolean[] playUntil(Activity game, String ticketPath, Predicate<boolean[]> done) {
        // Marks start from what is already stored, so a later run continues from an earlier one's
        // taps; the full-house run keeps the top row marked before it.
        List<Integer> cells = Play.cells(ticketPath);
        boolean[] marks = new boolean[27];
        for (int i = 0; i < 27; i++) {
            marks[i] = marked(ticketPath, i);
        }
        // At most 90 calls, one per board number; if done still fails after them, the test fails.
        for (int call = 0; call < 90; call++) {
            int number = called(game);
            for (int i = 0; i < 27; i++) {
                // Every cell holding the current number is tapped and must then read back as
                // checked in the database.
                if (cells.get(i) == number) {
                    Play.tapCell(game, R.id.recyclerViewTicket, i);
                    marks[i] = marked(ticketPath, i);
                    assertTrue(marks[i]);
                }
            }
            if (done.test(marks)) {
                return marks;
            }
            // 8 seconds is the default stored speed, so each wait advances exactly one call.
            Play.wait(8);
        }
        fail("the game ended first");
        return marks;
    }

    /** Back asks first; Yes goes home, closing the screens above it. */
    private static void exitsHome(Activity game) {
        game.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want exit?", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the CLEAR_TOP bit is tested, so other flags on the home intent do not matter.
        assertTrue((Play.next(HomeActivity.class).getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    private static void claim(Activity game, int button, String toast) {
        // Resetting first makes the assertion see the toast from this click, not one left from an
        // earlier step.
        ShadowToast.reset();
        Play.click(game, button);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hostCallsMarksClaimsAndEndsWithAFullHouse() {
        // Device and host share one id, so the host plays its own ticket at
        // HOUSIE/TICKET/<host>/<host>. Top and middle rows are offered and bottom is not, which
        // the visibility checks below confirm.
        HostGamePlayActivity game = start(Play.host("play-host", "Ravi", true, true, false), "play-host").get();
        String ticket = "HOUSIE/TICKET/play-host/play-host";
        assertEquals(90, ((RecyclerView) game.findViewById(R.id.recyclerViewMain)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, game.findViewById(R.id.btn_middle).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.btn_bottom).getVisibility());
        // A claim before any number is called is refused.
        claim(game, R.id.btn_top, "not eligible for reward");

        Play.click(game, R.id.btnStart);
        int number = called(game);
        // Start calls one number at once and stores it as checked under
        // HOUSIE/NUMBERS/<host>/<number>.
        assertTrue(Play.read("HOUSIE/NUMBERS/play-host/" + number + "/check").getValue(Boolean.class));
        assertEquals(String.valueOf(number), spoken());
        List<Integer> cells = Play.cells(ticket);
        int other = 0;
        // Finds the first numbered cell that does not hold the current call; tapping it must leave
        // it unmarked, so only called numbers can be marked.
        while (cells.get(other) == 0 || cells.get(other) == number) {
            other++;
        }
        Play.tapCell(game, R.id.recyclerViewTicket, other);
        assertFalse(marked(ticket, other));

        // Once row 0 is complete, the claim must write a TOP_ROW reward with the host's name and
        // show that name in the top-row winner view.
        playUntil(game, ticket, marks -> rowDone(cells, marks, 0));
        Play.click(game, R.id.btn_top);
        // The first child is the only reward written so far, since the earlier claim was refused.
        DataSnapshot reward = Play.read("HOUSIE/REWARDS/play-host").getChildren().iterator().next();
        assertEquals("TOP_ROW", reward.child("rewardType").getValue(String.class));
        assertEquals("Ravi", reward.child("username").getValue(String.class));
        assertEquals("Ravi", Play.text(game, R.id.textViewWinTopRow));
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(game.findViewById(R.id.bottom_sheet));
        // The up arrow expands the bottom sheet and textViewUp collapses it again.
        Play.click(game, R.id.upArrow);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        Play.click(game, R.id.textViewUp);
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        // A second claim of the same row is refused.
        claim(game, R.id.btn_top, "Already claim");

        // Continues from the stored marks until all three rows are done; the full-house claim must
        // then open the win screen for this host.
        playUntil(game, ticket, marks -> rowDone(cells, marks, 0) && rowDone(cells, marks, 1) && rowDone(cells, marks, 2));
        Play.click(game, R.id.btn_full_house);
        assertEquals("play-host", Play.next(WinActivity.class).getIntent().getStringExtra("hostId"));
        int last = called(game);
        // 16 seconds is two calls' worth at speed 8; an unchanged number shows that calling
        // stopped at full house.
        Play.wait(16);
        assertEquals(last, called(game));
        // A late claim from another phone opens no second win screen.
        FirebaseDatabase.getInstance().getReference("HOUSIE/REWARDS/play-host").push().setValue(new Reward("MIDDLE_ROW", "Meera", "late-player"));
        assertNothingStarted();

        exitsHome(game);
    }

    @Test
    public void hostCallsEachNumberOnceAtTheStoredSpeed() {
        // All three rows are offered here; only the calling is checked.
        HostGamePlayActivity game = start(Play.host("call-host", "Ravi", true, true, true), "call-host").get();
        Play.click(game, R.id.btnStart);
        Set<Integer> calls = new HashSet<>();
        calls.add(called(game));
        // Seven seconds in, the number has not changed; the eighth second brings the second call,
        // and each later call comes 8 seconds after the one before.
        Play.wait(7);
        assertTrue(calls.contains(called(game)));
        for (int call = 1; call < 90; call++) {
            Play.wait(call == 1 ? 1 : 8);
            // add returns false on a repeat, so a number called twice fails. After 90 distinct
            // calls, every stored board number must be among them and checked.
            assertTrue(calls.add(called(game)));
        }
        for (DataSnapshot cell : Play.read("HOUSIE/NUMBERS/call-host").getChildren()) {
            assertTrue(calls.contains(cell.child("num").getValue(Integer.class)));
            assertTrue(cell.child("check").getValue(Boolean.class));
        }
    }

    @Test
    public void playerFollowsTheCallsClaimsAndEndsWithAFullHouse() {
        HostCodeGeneratorActivity codeScreen = Play.host("p-host", "Ravi", true, true, true);
        // The player joins with the code shown on the host's code screen before the host starts,
        // so the player's game screen is already open when calls begin.
        Play.join("p-player", "Meera", Play.text(codeScreen, R.id.textViewCode));
        ActivityController<UsersGamePlayActivity> playerScreen = Play.started(UsersGamePlayActivity.class);
        UsersGamePlayActivity player = playerScreen.get();
        ActivityController<HostGamePlayActivity> hostScreen = start(codeScreen, "p-host");
        HostGamePlayActivity host = hostScreen.get();
        // Each player's ticket sits under the host's id and then the player's own id.
        String ticket = "HOUSIE/TICKET/p-host/p-player";
        List<Integer> cells = Play.cells(ticket);
        claim(player, R.id.btn_top, "not eligible for reward");

        Play.click(host, R.id.btnStart);
        // Right after start, the player must show the same number as the host.
        assertEquals(called(host), called(player));
        assertEquals(Play.text(host, R.id.textViewNumber), spoken());

        boolean[] marks = playUntil(player, ticket, m -> rowDone(cells, m, 0) || rowDone(cells, m, 1) || rowDone(cells, m, 2));
        // Picks the first finished row, in top, middle, bottom order.
        int row = rowDone(cells, marks, 0) ? 0 : rowDone(cells, marks, 1) ? 1 : 2;
        // With only one row complete, a full-house claim is refused.
        claim(player, R.id.btn_full_house, "not eligible for reward");
        Play.click(player, ROW_BUTTONS[row]);
        assertEquals(new String[] {"Top Row Completed", "Middle Row Completed", "Bottom Row Completed"}[row], spoken());
        // The engine that announced the row is kept so its shutdown can be checked later.
        TextToSpeech rowEngine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        int[] winners = {R.id.textViewWinTopRow, R.id.textViewWinMiddleRow, R.id.textViewWinBottomRow};
        assertEquals("Meera", Play.text(player, winners[row]));
        assertEquals("Meera", Play.text(host, winners[row]));
        // The host sees the player's win and cannot claim that row again.
        claim(host, ROW_BUTTONS[row], "Already claim");

        playUntil(player, ticket, m -> rowDone(cells, m, 0) && rowDone(cells, m, 1) && rowDone(cells, m, 2));
        // By the time the ticket is full, the row announcement's engine has been shut down.
        assertTrue(shadowOf(rowEngine).isShutdown());
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        Play.click(player, R.id.btn_full_house);
        assertSame("the row is not announced again", engine, ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("Meera", Play.text(player, R.id.textViewWinFullHouse));
        // Two win-screen starts are expected in a row; taking both means the later check sees only
        // starts caused by backgrounding.
        assertEquals("p-host", Play.next(WinActivity.class).getIntent().getStringExtra("hostId"));
        Play.next(WinActivity.class);
        // Coming back from the background must not start the win screen again.
        backgroundAndBack(playerScreen);
        assertNothingStarted();

        // The host closes its game and sets up the next one while the player still sees the winners.
        hostScreen.pause().stop().destroy();
        // Setting up a new game under the same host id must not disturb the player's screen, which
        // must still exit home.
        Play.host("p-host", "Ravi", true, true, true);
        exitsHome(player);
    }

    @Test
    public void closingTheHostScreenStopsCallsSpeechAndListeners() {
        HostCodeGeneratorActivity codeScreen = Play.host("leave-host", "Ravi", true, true, true);
        // Counted before any game screen opens; after the game screen is destroyed, the count must
        // be back to this.
        int listeners = Play.listeners();
        ActivityController<HostGamePlayActivity> screen = start(codeScreen, "leave-host");
        // Backgrounding before the first call must leave the listener count unchanged.
        backgroundAndBack(screen);
        Play.click(screen.get(), R.id.btnStart);
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // One interval later, the engine that spoke the first call must be shut down.
        Play.wait(8);
        assertTrue(shadowOf(first).isShutdown());

        int last = called(screen.get());
        // After destroy, 16 more seconds must leave the stored current number, a string at
        // HOUSIE/SINGLE_NUMBER/<host>/NUM_GEN, at the last shown value, so no calls continue.
        screen.pause().stop().destroy();
        Play.wait(16);
        assertEquals(String.valueOf(last), Play.read("HOUSIE/SINGLE_NUMBER/leave-host/NUM_GEN").getValue(String.class));
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
        // Every listener the game screen added must be removed by its destruction.
        assertEquals(listeners, Play.listeners());
    }

    @Test
    public void claimBeforeTheTicketArrivesIsNotEligible() {
        // The game screen opens with no host setup, so no ticket exists and the claim is refused.
        Play.device("early-host");
        claim(Play.open(HostGamePlayActivity.class), R.id.btn_full_house, "not eligible for reward");
    }

    @Test
    public void winScreenListsEachRewardWithItsWinner() {
        DatabaseReference rewards = FirebaseDatabase.getInstance().getReference("HOUSIE/REWARDS/win-host");
        // Push keys sort in the order they were made, so the text lists TOP_ROW before FULL_HOUSE.
        rewards.push().setValue(new Reward("TOP_ROW", "Meera", "win-player"));
        rewards.push().setValue(new Reward("FULL_HOUSE", "Ravi", "win-host"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WinActivity.class).putExtra("hostId", "win-host");
        WinActivity win = Robolectric.buildActivity(WinActivity.class, intent).setup().get();
        // The listener's data arrives only when the looper idles after setup.
        Play.idle();
        assertEquals("TOP_ROW : Meera\nFULL_HOUSE : Ravi", Play.text(win, R.id.textViewWinners));

        // Back on the win screen goes home with CLEAR_TOP, as exitsHome does, but without asking
        // first.
        win.onBackPressed();
        assertTrue((Play.next(HomeActivity.class).getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
