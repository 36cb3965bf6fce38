/*
 * Runs the app once under Robolectric as its launcher would, optionally logs in, and reports what
 * ends up on screen. start() follows any hand-over from the first activity and passes the final
 * activity to show(), which prints its visible texts and renders its decor view into a PNG.
 */
package cc.zenbefen.appexport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cc.zenbefen.appexport.activity.LoginActivity;
import cc.zenbefen.appexport.activity.ProjectActivity;
import cc.zenbefen.appexport.mybrewbot2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command: `mvn -B -q test -Dtest=Start [-Dstart.login=true]`. Starts the
 * server stand-in and the app from its launcher, prints the texts on the screen and writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        try (Host host = new Host()) {
            Activity screen = host.start(ProjectActivity.class,
                    host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName())).get();
            // An activity already finishing after start has handed over to another one, such as
            // LoginActivity; follow returns that next activity.
            if (screen.isFinishing()) {
                screen = host.follow(screen);
            }
            // Boolean.getBoolean reads a JVM system property, so this is true only when
            // -Dstart.login=true is passed and the login screen is showing.
            if (Boolean.getBoolean("start.login") && screen instanceof LoginActivity) {
                screen = Login.logIn(host, (LoginActivity) screen, "demo@example.com", "demo1234");
            }
            show(screen);
        }
    }

    static void show(Activity screen) throws Exception {
        System.out.println("screen: " + screen.getClass().getSimpleName());
        for (String text : Host.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        View root = screen.getWindow().getDecorView();
        // Measuring and laying out with EXACTLY specs fixes the view to the bitmap's 1080x1920
        // size, so the drawing fills the image.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, and the stream throws if
        // target/ does not exist there; PNG is lossless and ignores the quality value.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }
}
