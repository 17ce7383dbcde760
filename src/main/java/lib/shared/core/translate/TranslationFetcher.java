package lib.shared.core.translate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the translation and speech server. Its address is the system property translator.server,
 * by default http://localhost:8088.
 */
public final class TranslationFetcher {
    /**
     * Applies to connecting and to reading, each, so a stalled server fails after 15 s.
     */
    private static final int TIMEOUT_MS = 15000;

    private TranslationFetcher() {
    }

    /** The speech of text in lang ("fr" or "es") as audio bytes, or null when it can't be had. */
    public static byte[] fetchSpeech(String lang, String text) {
        try {
            // Both values are encoded, so spaces, & or = in the text stay inside q. An encoding
            // failure is an IOException too and gives null.
            return fetch("/speech?lang=" + encode(lang) + "&q=" + encode(text));
        } catch (IOException e) {
            return null;
        }
    }

    /** The server's answer to a GET of path, which holds the query; a failure throws. */
    static byte[] fetch(String path) throws IOException {
        // Read on every request, so a changed property applies to the next one.
        return read(System.getProperty("translator.server", "http://localhost:8088") + path);
    }

    /** The body of a GET of url; a failure throws. */
    public static byte[] read(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        // For an HTTP error status getInputStream throws, so only a successful answer is read
        // here.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            // Also runs when connecting or reading fails.
            connection.disconnect();
        }
    }

    static String encode(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }
}
