/*
 * Exercises each way text reaches MainActivity for translation: typed and sent by button or Enter,
 * swapped, pasted, heard by the speech recogniser, shared or selected in another app. It also
 * checks the buttons across recreation, the interstitial counter and a failed request. Expected
 * outputs are the answers of the server AppRun starts, and with fresh preferences the direction is
 * French to Spanish.
 */
package com.altefen.translator.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.altefen.fres.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import lib.shared.core.util.AppPrefs;

/** Translation of typed, swapped, pasted, spoken, shared or selected text. */
@RunWith(RobolectricTestRunner.class)
public class TranslateTest extends AppRun {
    @Test
    public void typedTextIsTranslatedWholeByButtonOrEnter() throws Exception {
        MainActivity activity = launch();
        EditText input = activity.findViewById(R.id.etInput);
        // Enter on an empty input must start nothing, so the progress bar stays hidden.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar1).getVisibility());

        String sentence = "Bonjour le monde.";
        // Twenty sentences, 359 characters, must come back as the whole translated text, every
        // sentence in order.
        input.setText(String.join(" ", Collections.nCopies(20, sentence)));
        activity.findViewById(R.id.btnSearch).performClick();
        awaitTranslation(activity);
        assertEquals(String.join(" ", Collections.nCopies(20, "Saludo el mundo.")), text(activity, R.id.etOutput));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnCopy).getVisibility());

        input.setText("le chat");
        // Enter in the input translates like the search button.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        awaitTranslation(activity);
        assertEquals("el gato", text(activity, R.id.etOutput));
    }

    @Test
    public void swapTurnsLabelsAndDirectionAndTranslatesAgain() throws Exception {
        MainActivity activity = launch();
        activity.<EditText>findViewById(R.id.etInput).setText("Hola el mundo");
        // Tapping the switcher is expected to swap the labels, save the direction and translate
        // the Spanish input again the new way.
        activity.findViewById(R.id.llSwitcher).performClick();
        awaitTranslation(activity);
        assertEquals("Spanish French", text(activity, R.id.tvlang1) + " " + text(activity, R.id.tvlang2));
        assertEquals("Salut Le monde", text(activity, R.id.etOutput));

        // A new launch reads the saved direction; btnSwap flips it back to 0, French to Spanish,
        // and turns the labels back.
        MainActivity again = launch();
        assertEquals("Spanish French", text(again, R.id.tvlang1) + " " + text(again, R.id.tvlang2));
        again.findViewById(R.id.btnSwap).performClick();
        assertEquals(0, AppPrefs.getDirection(again));
        assertEquals("French Spanish", text(again, R.id.tvlang1) + " " + text(again, R.id.tvlang2));
    }

    @Test
    public void pasteTranslatesTheClipboardThenClearEmptiesBothFields() throws Exception {
        MainActivity activity = launch();
        ImageButton button = activity.findViewById(R.id.btnCleanPaste);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "Bonjour le monde"));
        // With text on the clipboard the button pastes and translates it, then shows the clear
        // icon; the second press empties both fields, hides share and shows the paste icon again.
        button.performClick();
        awaitTranslation(activity);
        assertEquals("Saludo el mundo", text(activity, R.id.etOutput));
        assertEquals(R.drawable.ic_highlight_off_24dp, shadowOf(button.getDrawable()).getCreatedFromResId());

        button.performClick();
        assertEquals("", text(activity, R.id.etInput) + text(activity, R.id.etOutput));
        assertEquals(View.GONE, activity.findViewById(R.id.btnShare).getVisibility());
        assertEquals(R.drawable.ic_content_paste_24dp, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void voiceInputAsksInTheSourceLanguageAndTranslatesTheResult() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.btnVoiceSearch).performClick();
        // The recogniser is asked in the source language's tag, fr-FR for index 0, and the text it
        // sends back is translated.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("fr-FR", asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        ArrayList<String> heard = new ArrayList<>(Collections.singletonList("Bonjour le monde"));
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        awaitTranslation(activity);
        assertEquals("Saludo el mundo", text(activity, R.id.etOutput));

        // With activities checked no recogniser resolves in Robolectric, so the press is expected
        // to end in the install_google_search toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.btnVoiceSearch).performClick();
        assertEquals(activity.getString(R.string.install_google_search), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharedAndSelectedTextIsTranslatedAtStart() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Bonjour le monde");
        // Shared text arrives in EXTRA_TEXT of ACTION_SEND, selected text in EXTRA_PROCESS_TEXT of
        // ACTION_PROCESS_TEXT; both are translated at launch.
        Intent select = new Intent(Intent.ACTION_PROCESS_TEXT).setType("text/plain").putExtra(Intent.EXTRA_PROCESS_TEXT, "le chat");
        MainActivity sent = launch(send);
        awaitTranslation(sent);
        assertEquals("Saludo el mundo", text(sent, R.id.etOutput));
        MainActivity selected = launch(select);
        awaitTranslation(selected);
        assertEquals("el gato", text(selected, R.id.etOutput));
    }

    @Test
    public void buttonsStayVisibleAcrossRecreation() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Bonjour");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, send).setup();
        awaitTranslation(controller.get());
        // recreate rebuilds the activity as a configuration change does; share and speak must stay
        // visible for the translation already shown.
        controller.recreate();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.btnShare).getVisibility());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.btnSpeackOutput).getVisibility());
    }

    @Test
    public void interstitialIsTriedOnTheFourthTranslationThenEveryTenth() throws Exception {
        MainActivity activity = launch();
        activity.<EditText>findViewById(R.id.etInput).setText("Bonjour");
        for (int translation = 1; translation <= 14; translation++) {
            activity.findViewById(R.id.btnSearch).performClick();
            awaitTranslation(activity);
            // The formula expects 7, 8 and 9 for the first three translations, 0 at the fourth and
            // (t − 4) % 10 after it, so 13 gives 9 and 14 gives 0 again.
            int expected = translation < 4 ? 6 + translation : (translation - 4) % 10;
            assertEquals(expected, activity.adCounter);
        }
    }

    @Test
    public void failedTranslationShowsNothing() throws Exception {
        // Nothing is expected to listen on port 1, so the request fails; AppRun's @Before points
        // the property back at the server before the next test.
        System.setProperty("translator.server", "http://localhost:1");
        MainActivity activity = launch();
        activity.<EditText>findViewById(R.id.etInput).setText("Bonjour");
        activity.findViewById(R.id.btnSearch).performClick();
        awaitTranslation(activity);
        // A failure must leave the output empty and the copy button hidden.
        assertEquals("", text(activity, R.id.etOutput));
        assertEquals(View.GONE, activity.findViewById(R.id.btnCopy).getVisibility());
    }
}
