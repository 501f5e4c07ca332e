/*
 * Starts the main activity under Robolectric with native graphics at a fixed 360x640 dp xxhdpi
 * size. It lets the main looper run for about three seconds of wall time, then draws the window's
 * decor view into a bitmap and writes it to a PNG file.
 */
package com.dorlatix.tianrenenglish;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start (README): the backend replacement and MainActivity run in Robolectric, and the
 * main window is drawn to target/main-screen.png. Run with: mvn -B test -Dtest=StartApp
 */
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        MainActivity activity = startMain();
        // Each pass moves the looper clock forward 100 ms and sleeps 50 ms of real time. This
        // gives both delayed posts and results from other threads a chance to land before the
        // screen is drawn.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which exists only after the loop above
        // has let layout run.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is resolved against the working directory, so the printed location is the full
        // one.
        File file = new File("target/main-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("main screen drawn to " + file);
    }
}
