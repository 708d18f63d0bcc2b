/*
 * Starts StubServer, builds FjdPrivateActivity through its full Robolectric lifecycle, then pumps
 * the main looper until the SDK shows a dialog or 15 seconds pass. It draws the activity's window
 * into a 720×1280 bitmap. If a dialog is showing, it lays that dialog over the activity, centred
 * on a half-dark scrim. It then writes the result to a PNG file. Native graphics mode is what lets
 * the canvas produce real pixels.
 */
package com.mellevia.example;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.mellevia.sdk.moduel.web.FjdPrivateActivity;
import com.mellevia.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example's start: launches the game's launcher activity under Robolectric against the stand-in
 * server, as a device would, and saves what the screen shows to target/example-screen.png.
 * Run with: mvn test -Dtest=ExampleStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleStart {

    @Test
    public void start() throws Exception {
        // Started before the activity is built, so whatever the activity does during setup() finds
        // the server running.
        StubServer.ensureStarted();
        Activity act = Robolectric.buildActivity(FjdPrivateActivity.class).setup().get();
        long end = System.currentTimeMillis() + 15000;
        // Posted work runs only when the paused main looper is idled, and the sleep gives
        // background threads time to post their results. The loop stops at the first dialog or
        // after 15000 ms, whichever comes first.
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One final idle, so work posted just before the loop ended runs before anything is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = act.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        // Laid out at exactly 720×1280 so the decor view fills the bitmap.
        screen.layout(0, 0, 720, 1280);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            // AT_MOST lets the dialog size itself to its content, capped at 640×1200 so it keeps a
            // margin inside the screen.
            top.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.AT_MOST));
            top.layout(0, 0, top.getMeasuredWidth(), top.getMeasuredHeight());
            // An alpha of 0x80 darkens the activity layer by about half, before the dialog is
            // drawn on top.
            canvas.drawARGB(0x80, 0, 0, 0);
            // Centres the dialog on the screen. For example, a 600×400 dialog is drawn with its
            // top-left corner at (60, 440).
            canvas.translate((720 - top.getWidth()) / 2f, (1280 - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        // The path is relative to the working directory of the test run.
        try (FileOutputStream out = new FileOutputStream("target/example-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/example-screen.png");
    }
}
