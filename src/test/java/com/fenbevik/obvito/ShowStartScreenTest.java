package com.fenbevik.obvito;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * The README's start command: starts the app from its launcher intent, prints the texts of the
 * screen that comes up and writes a picture of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowStartScreenTest {

    @Test
    public void showsTheFirstScreen() throws Exception {
        Activity activity = StartScreen.start();
        List<String> texts = StartScreen.visibleTexts(activity);
        System.out.println("Screen: " + activity.getClass().getName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        StartScreen.writePng(activity, "target/start-screen.png");
        assertFalse(texts.isEmpty());
    }
}
