package lib.shared.core.translate;

import java.io.IOException;

public final class Translator {
    private Translator() {
    }

    /** The server's translation of text from one language ("fr", "es") to the other; a failure throws. */
    public static String translate(String text, String from, String to) throws IOException {
        String path = "/translate?from=" + TranslationFetcher.encode(from) + "&to=" + TranslationFetcher.encode(to)
                + "&q=" + TranslationFetcher.encode(text);
        // Decoded as UTF-8, so the server must answer in UTF-8 or accented letters come out wrong.
        return new String(TranslationFetcher.fetch(path), "UTF-8");
    }
}
