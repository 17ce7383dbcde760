/*
 * Tests the rules below the screen on their own: how TextSplitter cuts text, how UpdateChecker
 * compares versions, and the order in which ResultStore plays and drops queued audio.
 */
package com.altefen.translator.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import lib.shared.core.ResultStore;
import lib.shared.core.translate.TextSplitter;
import lib.shared.core.util.UpdateChecker;

/** The rules underneath: pieces of text, version numbers and the order of speech. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppRun {
    @Test
    public void splitKeepsTheTextAndCutsAfterSentenceEndThenSpaceThenAtTheLimit() {
        // "Un. " ends after the space that follows the period; "Un deux trois" has no sentence
        // end, so the cut falls after the space at 8; with no spaces the cut falls at the limit.
        assertEquals(Arrays.asList("Un. ", "Deux trois"), TextSplitter.split("Un. Deux trois", 10));
        assertEquals(Arrays.asList("Un deux ", "trois"), TextSplitter.split("Un deux trois", 10));
        assertEquals(Arrays.asList("abcd", "efgh", "ij"), TextSplitter.split("abcdefghij", 4));
        assertTrue(TextSplitter.split("", 4).isEmpty());
        // Nine repeats, 594 characters, ending sentences with ".", "?" and "!": the pieces must
        // join back to the text and stay within 50 each.
        String text = "Le chat dort. Il fait beau aujourd'hui, et demain? Peut-etre pas! ".repeat(9);
        List<String> pieces = TextSplitter.split(text, 50);
        assertEquals(text, String.join("", pieces));
        assertTrue(pieces.stream().allMatch(piece -> piece.length() <= 50));
    }

    @Test
    public void versionsCompareNumberByNumber() {
        // Parts compare as numbers and a missing part counts as 0: 10 beats 9, 1 beats the 0
        // filled in for 1.0, and 1.0.0 equals 1.0, so it is not newer.
        assertTrue(UpdateChecker.isNewer("1.10", "1.9"));
        assertTrue(UpdateChecker.isNewer("1.0.1", "1.0"));
        assertFalse(UpdateChecker.isNewer("1.0.0", "1.0"));
        assertFalse(UpdateChecker.isNewer("0.9", "1.0"));
    }

    @Test
    public void queuedSpeechPlaysInOrderUntilStopped() throws Exception {
        ResultStore store = ResultStore.getInstance(RuntimeEnvironment.getApplication());
        File playing = new File(RuntimeEnvironment.getApplication().getCacheDir(), "speech.wav");
        // AppRun registers media info for the cache file's path, so any bytes written there play
        // for 100 ms; {2} and {3} wait behind {1}.
        store.play(new byte[] {1});
        store.enqueue(new byte[] {2});
        store.enqueue(new byte[] {3});
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(playing.toPath()));
        // Completing {1} makes the queue's first entry, {2}, overwrite the file and play.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertArrayEquals(new byte[] {2}, Files.readAllBytes(playing.toPath()));
        // stop drops {3} and releases the player; 300 ms later nothing plays and the file still
        // holds {2}.
        store.stop();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(store.isPlaying());
        assertArrayEquals(new byte[] {2}, Files.readAllBytes(playing.toPath()));
    }
}
