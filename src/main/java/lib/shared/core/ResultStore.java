package lib.shared.core;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;

/**
 * Plays the speech audio that the server returns, one piece at a time: queued pieces play in
 * order, each when the one before has completed. One per application.
 */
public final class ResultStore implements MediaPlayer.OnCompletionListener {
    private static ResultStore instance;

    private final Context context;
    private final ArrayDeque<byte[]> queue = new ArrayDeque<>();
    private MediaPlayer player;

    private ResultStore(Context context) {
        this.context = context;
    }

    public static synchronized ResultStore getInstance(Context context) {
        Context application = context.getApplicationContext();
        // A new application replaces the instance, so an instance only ever holds the application
        // context it was asked with.
        if (instance == null || instance.context != application) {
            instance = new ResultStore(application);
        }
        return instance;
    }

    /** Plays the audio at once, in place of whatever is playing; null or unplayable audio plays nothing. */
    public synchronized void play(byte[] audio) {
        // Ends the player in use before speech.wav, which every piece shares, is written over.
        release();
        if (audio == null) {
            return;
        }
        File file = new File(context.getCacheDir(), "speech.wav");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(audio);
        } catch (IOException e) {
            // Nothing plays then and player stays null, so the next enqueue plays at once.
            return;
        }
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        try {
            player.setDataSource(file.getPath());
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            // player is null again, so isPlaying is false and the next enqueue plays at once.
            release();
        }
    }

    /**
     * Plays the audio once what plays now and what was queued before it have completed: at once
     * if that has completed meanwhile.
     */
    public synchronized void enqueue(byte[] audio) {
        // player is null when nothing was started or the last piece completed, since onCompletion
        // releases it.
        if (player == null) {
            play(audio);
        } else if (audio != null) {
            queue.add(audio);
        }
    }

    public synchronized boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /** Ends the playback and empties the queue. */
    public synchronized void stop() {
        queue.clear();
        release();
    }

    /**
     * Runs for each completed piece: the next queued one takes its place, and with the queue empty
     * the player is released.
     */
    @Override
    public synchronized void onCompletion(MediaPlayer mp) {
        byte[] next = queue.poll();
        if (next != null) {
            play(next);
        } else {
            release();
        }
    }

    /**
     * Called only with the lock held; always leaves player null.
     */
    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
