package com.brinebex.app.shouye;

import android.app.Activity;
import android.util.Log;
import android.widget.ImageView;

import com.brinebex.app.AppTest;
import com.brinebex.app.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Scratch2Test extends AppTest {
    @Test
    public void glide() throws Exception {
        ShadowLog.stream = System.out;
        ShadowLog.setLoggable("GenericRequest", Log.VERBOSE);
        ShadowLog.setLoggable("Glide", Log.VERBOSE);
        ShadowLog.setLoggable("DecodeJob", Log.VERBOSE);
        ShadowLog.setLoggable("EngineRunnable", Log.VERBOSE);
        ShadowLog.setLoggable("Engine", Log.VERBOSE);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView iv = new ImageView(a);
        a.setContentView(iv);
        Glide.with(a).load(R.mipmap.taobaologo).asBitmap().fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).into(iv);
        settle(3000);
        System.out.println("DRAWABLE " + iv.getDrawable() + " size " + iv.getWidth() + "x" + iv.getHeight());
    }
}
