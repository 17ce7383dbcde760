package com.altefen.translator.ui;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.altefen.fres.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import translatorserver.TranslationServer;

/**
 * What the start and the tests share: the stand-in server, started once on a free port with
 * translator.server pointed at it, the media player's part of the device, and running the app.
 */
abstract class AppRun {
    private static HttpServer server;

    @Before
    public void startServer() throws IOException {
        // Started once per test run and kept. Port 0 lets the system pick a free port.
        if (server == null) {
            server = TranslationServer.start(0);
        }
        // Set before every test, since a test may point the property elsewhere.
        System.setProperty("translator.server", "http://localhost:" + server.getAddress().getPort());
        File speech = new File(RuntimeEnvironment.getApplication().getCacheDir(), "speech.wav");
        // The shadow media player plays only sources it knows. speech.wav lasts 100 ms with no
        // preparation delay, so idling the main looper 100 ms completes a piece.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(speech.getPath()), new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    static MainActivity launch(Intent intent) {
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    static MainActivity launch() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Runs the main thread until done holds, for ten seconds at most. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 1000 rounds of 10 ms make ten seconds. It returns without failing, so callers assert
        // afterwards.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Runs the main thread until the translation that runs has ended. */
    static void awaitTranslation(MainActivity activity) throws InterruptedException {
        View progress = activity.findViewById(R.id.progressBar1);
        // The progress bar shows while a translation runs.
        idleUntil(() -> progress.getVisibility() != View.VISIBLE);
    }

    static String text(MainActivity activity, int id) {
        return activity.<android.widget.TextView>findViewById(id).getText().toString();
    }
}
