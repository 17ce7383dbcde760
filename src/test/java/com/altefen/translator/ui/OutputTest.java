/*
 * Checks what MainActivity does with a finished translation: copying it to the clipboard with a
 * toast, sharing it through a chooser, and playing its speech piece by piece through ResultStore.
 * Each test first launches with text shared to it, so the translation runs at start.
 */
package com.altefen.translator.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.altefen.fres.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import lib.shared.core.ResultStore;
import lib.shared.core.translate.TextSplitter;
import lib.shared.core.translate.TranslationFetcher;

/** What is done with a translation: copy, share and speak it. */
@RunWith(RobolectricTestRunner.class)
public class OutputTest extends AppRun {
    /**
     * ACTION_SEND makes the activity translate at start; waiting until the progress bar hides puts
     * the output in place before any button is pressed.
     */
    private static MainActivity translated(String text) throws InterruptedException {
        MainActivity activity = launch(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text));
        awaitTranslation(activity);
        return activity;
    }

    @Test
    public void copyPutsTheTranslationOnTheClipboard() throws Exception {
        MainActivity activity = translated("Bonjour le monde");
        activity.findViewById(R.id.btnCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Saludo el mundo", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copy), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheTranslation() throws Exception {
        MainActivity activity = translated("Bonjour le monde");
        activity.findViewById(R.id.btnShare).performClick();
        // Share is expected to start a chooser whose EXTRA_INTENT holds the ACTION_SEND carrying
        // the translation.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Saludo el mundo", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void speakOutputPlaysTheSpeechOfEachPieceInOrder() throws Exception {
        // Fifteen sentences give an output past 200 characters: fifteen "Saludo el mundo." joined
        // by spaces make 254, which TextSplitter cuts after the eleventh sentence end into pieces
        // of 187 and 67.
        MainActivity activity = translated(String.join(" ", Collections.nCopies(15, "Bonjour le monde.")));
        activity.findViewById(R.id.btnSpeackOutput).performClick();
        File playing = new File(activity.getCacheDir(), "speech.wav");
        ResultStore store = ResultStore.getInstance(activity);
        // Each piece's expected audio comes straight from the server, in Spanish, the target of
        // the default direction.
        for (String piece : TextSplitter.split(text(activity, R.id.etOutput), 200)) {
            byte[] speech = TranslationFetcher.fetchSpeech("es", piece);
            // Only sleeps, up to ten seconds, so no playback completes meanwhile; the cache file
            // must hold this piece's audio while the store plays.
            for (int i = 0; i < 1000 && !(store.isPlaying() && Arrays.equals(speech, Files.readAllBytes(playing.toPath()))); i++) {
                Thread.sleep(10);
            }
            assertTrue(store.isPlaying());
            assertArrayEquals(speech, Files.readAllBytes(playing.toPath()));
            // AppRun gives the file 100 ms of duration, so idling 100 ms completes this piece and
            // starts the next queued one.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
