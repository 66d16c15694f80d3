package com.brinebex.app.shouye;

import com.brinebex.app.AppTest;
import com.brinebex.app.activities.proxy.MainActivity;
import com.brinebex.app.delegates.main.shouye.IGouDelegate;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScratchTest extends AppTest {
    @Test
    public void home() throws Exception {
        MainActivity main = openMain();
        settle(3000);
        IGouDelegate home = page(main, IGouDelegate.class);
        System.out.println("TEXTS " + texts(home.getView()));
        screenshot(main, new File("target/screens/scratch-home.png"));
    }
}
