package com.dorsalix.zool;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dorsalix.zool.Other.ContainActivity;
import com.dorsalix.zool.Other.WelcomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, not a test: starts the app as the launcher does, runs the splash
 * to the main screen, and writes that screen to target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class ShowApp extends PhoneTest {

    /** The scan prints a stack trace for each package it does not find; this run shows only the path. */
    @BeforeClass
    public static void quiet() {
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
    }

    @Test
    public void show() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        waitFor(() -> welcome.isFinishing());
        ContainActivity main = Robolectric.buildActivity(ContainActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();
        // the service connects, the pages are built, then a frame lays them out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen: " + png);
    }
}
