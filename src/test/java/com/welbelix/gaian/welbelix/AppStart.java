package com.welbelix.gaian.welbelix;

import com.welbelix.gaian.welbelix.view.activities.Splashscreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): starts the replacement server and runs the launcher activity as a
 * device would, then prints the activity it reached and the texts on its screen, and saves a PNG
 * of that screen at target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Device device = new Device();
        device.launch(Splashscreen.class);
        device.runUntil(() -> !(device.current() instanceof Splashscreen), 20000);
        device.runUntil(() -> false, 2000);
        System.out.println("Activity: " + device.current().getClass().getName());
        System.out.println("Screen texts:\n" + device.texts());
        device.screenshot(new File("target/screen.png"));
        System.out.println("Screen saved at target/screen.png");
    }
}
