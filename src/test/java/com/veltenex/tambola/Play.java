/*
 * Test helpers shared by the game and home tests. Every screen runs on Robolectric's main looper,
 * and most helpers idle it after acting, so database callbacks and queued screen starts have run
 * before the caller asserts. The device id is one global setting: the current device is whoever
 * called device last. started takes the next started intent off the queue and builds that screen,
 * so a test must take each started screen once, in the order it was started.
 */
package com.veltenex.tambola;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Drives the app's screens as a user does: one device at a time, told apart by ANDROID_ID. */
final class Play {
    private Play() {
    }

    static void device(String androidId) {
        // Writes the global ANDROID_ID setting; every screen opened later in the same test sees
        // this id until it is set again.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    static void idle() {
        // Runs only the tasks that are due now; delayed tasks wait until wait moves the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void wait(int seconds) {
        // Moves the looper clock forward and runs every task that falls due within the span, so
        // timed calls fire as if that many seconds had passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The screen the app started last, opened as Android would open it. */
    static <T extends Activity> T next(Class<T> expected) {
        return started(expected).get();
    }

    /** As next, with the controller that takes the screen to the background, back, or away. */
    static <T extends Activity> ActivityController<T> started(Class<T> expected) {
        idle();
        // Takes and removes the oldest pending start, so two starts need two calls.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Class names are compared, so starting any other screen fails the test here.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Builds the screen with the app's own intent, so extras such as hostId reach it, and
        // setup runs the lifecycle through to a resumed screen.
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** How many listeners the database stand-in keeps calling. */
    static int listeners() {
        try {
            // Reads a private field named registrations on FirebaseDatabase by reflection; its
            // list size is the listener count. A missing field becomes an AssertionError, so the
            // calling test fails directly.
            Field registrations = FirebaseDatabase.class.getDeclaredField("registrations");
            registrations.setAccessible(true);
            return ((List<?>) registrations.get(FirebaseDatabase.getInstance())).size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static <T extends Activity> T open(Class<T> screen) {
        // Opened without an intent; the idle lets callbacks queued during onCreate run before the
        // screen is returned.
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        return activity;
    }

    /**
     * No idle here, since the typed text is only read when a button is clicked.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        // performClick runs the listener at once; idling then runs anything it posted.
        activity.findViewById(id).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Host setup through HostActivity: the code screen for this host, rows offered as given. */
    static HostCodeGeneratorActivity host(String hostId, String name, boolean top, boolean middle, boolean bottom) {
        device(hostId);
        HostActivity host = open(HostActivity.class);
        // The name and the checkboxes are all set before the button is clicked, so the click reads
        // the final values.
        type(host, R.id.edittextName, name);
        ((CheckBox) host.findViewById(R.id.ckTopRow)).setChecked(top);
        ((CheckBox) host.findViewById(R.id.ckMiddleRow)).setChecked(middle);
        ((CheckBox) host.findViewById(R.id.ckBottomRow)).setChecked(bottom);
        click(host, R.id.btn);
        // next takes the code screen's start; the extra idle lets callbacks queued while it opened
        // finish before the caller reads the code text.
        HostCodeGeneratorActivity codeScreen = next(HostCodeGeneratorActivity.class);
        idle();
        return codeScreen;
    }

    /** A player joining through JoinActivity with the code the host's screen shows. */
    static JoinActivity join(String playerId, String name, String code) {
        // Switches the device to the player; a test switches back through device or start before
        // acting as the host.
        device(playerId);
        JoinActivity join = open(JoinActivity.class);
        type(join, R.id.edittextName, name);
        type(join, R.id.edittextJoinCode, code);
        click(join, R.id.btnJoin);
        return join;
    }

    /** A stored ticket's numbers in cell order, 0 for a blank cell. */
    static List<Integer> cells(String ticketPath) {
        List<Integer> cells = new ArrayList<>();
        // Keys 1 to 27 parse as integers, so the database returns them in numeric order and list
        // index i is cell key i+1.
        for (DataSnapshot ds : read(ticketPath).getChildren()) {
            // A blank cell has no num child and is read as 0.
            cells.add(ds.child("num").exists() ? ds.child("num").getValue(Integer.class) : 0);
        }
        return cells;
    }

    static DataSnapshot read(String path) {
        AtomicReference<DataSnapshot> result = new AtomicReference<>();
        // The callback runs only when the looper idles, so the result is set after the idle below;
        // if the read is cancelled, null is returned.
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result.set(snapshot);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return result.get();
    }

    static void tapCell(Activity activity, int recyclerId, int position) {
        RecyclerView recyclerView = activity.findViewById(recyclerId);
        // Advances the clock 50 ms so posted work, such as a list layout after a data change, runs
        // before the holder is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }
}
