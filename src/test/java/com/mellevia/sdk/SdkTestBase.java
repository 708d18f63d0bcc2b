/*
 * Base for the Robolectric SDK tests. It starts StubServer once per class and clears the SDK's
 * click debounce before each test. Its helpers pump the main looper until an asynchronous
 * condition holds, then find, fill and click dialog views by their resource id names. Dialog
 * lookups go through waitFor, so they block until the reply that opens the dialog has been
 * handled.
 */
package com.mellevia.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.mellevia.sdk.utils.ClickUtil;
import com.mellevia.stub.StubServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared setup: the stand-in server in its own JVM, the example game's manifest, and waiting for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    @BeforeClass
    public static void startServer() {
        StubServer.ensureStarted();
    }

    /** The SDK's click debounce keeps its last time across tests while the fake clock starts again. */
    @Before
    public void clearDebounce() {
        // Loops until ClickUtil.isOnceClick returns true. Each miss moves the paused main looper
        // clock forward by one second.
        while (!ClickUtil.isOnceClick()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** Runs the main looper until cond holds (HTTP replies arrive from worker threads). */
    public static void waitFor(BooleanSupplier cond) {
        // The 15 s limit is wall time, not looper time, because replies come from real worker
        // threads. The looper is drained on each pass so that posted callbacks run before cond is
        // checked.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            // Fails the test instead of hanging once the deadline has passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Sleeps 20 ms in real time so worker threads can make progress between drains.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** The newest dialog that is showing, once it has a view with this id name. */
    public static Dialog dialogWith(Activity act, String idName) {
        // The id is resolved once, before waiting, using the activity's own package.
        int id = act.getResources().getIdentifier(idName, "id", act.getPackageName());
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id) != null;
        });
        // Reads the latest dialog again after the wait; nothing runs in between, so it is the one
        // the condition just accepted.
        return ShadowDialog.getLatestDialog();
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Dialog d, String idName) {
        // The cast is unchecked, so a wrong target type shows up as a ClassCastException only
        // where the result is used.
        return (T) d.findViewById(d.getContext().getResources().getIdentifier(idName, "id", d.getContext().getPackageName()));
    }

    public static void type(Dialog d, String idName, String text) {
        ((EditText) view(d, idName)).setText(text);
    }

    public static void click(Dialog d, String idName) {
        View v = view(d, idName);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the SDK's click debounce
        v.performClick();
        // Drains the looper so work posted by the click handler has run before the caller checks
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
