/*
 * Runs the app's launcher under Robolectric with native graphics so real pixels get drawn, then
 * follows the activity the launcher started. It lets that screen's main looper run for about a
 * second of real time and draws its whole window into a PNG under target. The backend is started
 * on port 8080 before the launcher, so the first screen's calls find it already running.
 */
package jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import activity.StartActivity;

import backend.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the host's part. Starts the backend stand-in, launches the launcher
 * under Robolectric, runs the screen it opens and writes a picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Backend.start(8080);
        Robolectric.buildActivity(StartActivity.class).setup();
        // The launcher only hands over to another screen, so the test reads the next started
        // intent rather than the launcher itself.
        Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Looking the class up by name lets the test follow whichever screen the launcher chose,
        // and asSubclass fails at once if that class is not an Activity. Passing the same intent
        // keeps its extras.
        Activity screen = Robolectric.buildActivity(Class.forName(first.getComponent().getClassName()).asSubclass(Activity.class), first).setup().get();
        // A hundred rounds of idle with a 10 ms sleep each give about one second of wall time.
        // Work finishing on other threads can then post back to the main looper before the picture
        // is taken.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and ARGB_8888 keeps full colour and
        // alpha. A zero width or height makes createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect. The try block closes the file
            // even if compress throws.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("first screen: " + screen.getClass().getSimpleName() + ", picture: " + file.getAbsolutePath());
    }
}
