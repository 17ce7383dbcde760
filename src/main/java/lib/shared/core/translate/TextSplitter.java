package lib.shared.core.translate;

import java.util.ArrayList;

public final class TextSplitter {
    private static final String SENTENCE_ENDS = ".!?";

    private TextSplitter() {
    }

    /**
     * Cuts text into pieces of at most max characters which, joined, give back the text exactly.
     * A piece ends after the last sentence end (with the space after it) that fits, else after the
     * last space that fits, else at max characters. Empty text gives no pieces.
     */
    public static ArrayList<String> split(String text, int max) {
        ArrayList<String> pieces = new ArrayList<>();
        int start = 0;
        // max must be at least 1: with 0 every piece is empty and start never moves.
        while (start < text.length()) {
            int end = Math.min(start + max, text.length());
            // The last piece, no longer than max, is kept whole.
            if (end < text.length()) {
                end = cutPoint(text, start, end);
            }
            pieces.add(text.substring(start, end));
            start = end;
        }
        return pieces;
    }

    private static int cutPoint(String text, int start, int end) {
        // i > start + 1 keeps i - 2 inside the piece, and every cut leaves at least one character.
        // For "Un. Deux trois" and max 10 the cut is at 4, giving "Un. ".
        for (int i = end; i > start + 1; i--) {
            if (Character.isWhitespace(text.charAt(i - 1)) && SENTENCE_ENDS.indexOf(text.charAt(i - 2)) >= 0) {
                return i;
            }
        }
        for (int i = end; i > start; i--) {
            if (Character.isWhitespace(text.charAt(i - 1))) {
                return i;
            }
        }
        return end;
    }
}
