/*
 * Runs the app from its splash screen to the main screen against a StandInServer, printing the
 * visible texts of every screen on the way and saving a PNG of the last one. After the splash
 * screen's delay it answers the permission request with every permission granted. It then follows
 * each started activity in turn until MainActivity is reached.
 */
package in.norlavia.learningappofficial;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import in.norlavia.learningappofficial.activities.MainActivity;
import in.norlavia.learningappofficial.activities.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandInServer;

/**
 * The start command (see README): launches SplashScreen as a launcher would, against the
 * stand-ins, answers the permission prompt with Allow and prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer server = AppRun.startServer();
        try {
            Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
            print(screen);
            // Three seconds of looper time lets the splash screen get as far as its permission
            // request.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
            System.out.println("Asks for: " + String.join(", ", asked) + " -> Allow");
            // Drops any start recorded before the answer, so the loop below follows only what the
            // grant leads to.
            shadowOf(screen).getNextStartedActivity();
            shadowOf(screen.getApplication()).grantPermissions(asked);
            // Request code 100 and one 0 (PERMISSION_GRANTED) per permission; the array assumes
            // exactly three were asked.
            screen.onRequestPermissionsResult(100, asked, new int[]{0, 0, 0});
            // Each follow waits up to ten seconds for the next start, so a chain that stalls fails
            // there.
            while (!(screen instanceof MainActivity)) {
                screen = AppRun.follow(screen);
                print(screen);
            }
            assertTrue(screen instanceof MainActivity);
            screenshot(screen);
        } finally {
            server.stop();
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        for (String text : AppRun.texts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text.replace('\n', ' '));
        }
    }

    private static void screenshot(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        // With the w360dp-h640dp-xhdpi qualifiers at twice the baseline density the screen is 720
        // by 1280 pixels; NATIVE graphics mode makes draw fill real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/start.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getPath());
    }
}
