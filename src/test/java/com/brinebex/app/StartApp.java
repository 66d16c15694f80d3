package com.brinebex.app;

import android.app.Activity;


import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start command (see README): SplashActivity against the in-process stubs/server, on to
 * MainActivity; prints the texts on screen and writes target/screens/main.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Activity main = openMain();
        settle(1000);
        System.out.println("On screen: " + texts(main.getWindow().getDecorView()));
        screenshot(main, new File("target/screens/main.png"));
        System.out.println("Screenshot: target/screens/main.png");
    }
}
