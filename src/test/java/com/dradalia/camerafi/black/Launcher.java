/*
 * Drives a full launch and then takes a snapshot. The activity comes from
 * EngineTestSupport.startMain, and the test polls AppState.appIsRun for up to 20 s. It then draws
 * the window's decor view into a bitmap of the same size and writes it as a PNG.
 */
package com.dradalia.camerafi.black;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import unnamed.AppState;
import unnamed.EngineTestSupport;

/**
 * Starts the app as a launcher does (MAIN/LAUNCHER intent), lets the splash and intro steps run,
 * and saves the screen as target/main-screen.png. Not part of the test run:
 * `mvn -B test -Dtest=Launcher`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        // a device with an accelerometer and the permissions a user grants at the first start
        MainActivity activity = EngineTestSupport.startMain().get();
        // the intro waits on its own threads (about 5 s) before it ends the splash
        EngineTestSupport.waitFor(20000, () -> AppState.appIsRun);
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and Bitmap.createBitmap throws if
        // either side is zero, so the window must be laid out by this point.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }
}
