/*
 * Runs the main screen of a two-way French and Spanish translator. Text can be typed, pasted,
 * shared in, selected in another app or spoken, and each way hands it to a background
 * TranslateTask, which translates it piece by piece and appends each result to the output view.
 * The direction is stored in AppPrefs and copied into langIndex, which TranslateTask reads when it
 * runs, so swapLanguages updates langIndex before it starts a new translation. Starting a new
 * translation cancels the earlier task, and a new speech request interrupts the earlier speech
 * thread. The activity also drives banner and interstitial ads, a rating prompt with a one-day
 * postponement, a remove-ads prompt, a navigation drawer and speech playback through ResultStore.
 */
package com.altefen.translator.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import lib.shared.core.ResultStore;
import lib.shared.core.util.AppPrefs;
import lib.shared.core.util.UpdateChecker;
import lib.shared.core.translate.TextSplitter;
import lib.shared.core.translate.TranslationFetcher;
import lib.shared.core.translate.Translator;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.altefen.fres.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Handles its own button clicks through onClick and the drawer menu through
 * onNavigationItemSelected; the swap button and the label row get their own listeners in onCreate.
 */
public class MainActivity extends AppCompatActivity
        implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Counts translations toward the next interstitial: onPreExecute adds one and tries an ad once
     * the count reaches 10, then resets it to 0. Starting at 6, the fourth translation after
     * launch is the first to try (7, 8, 9, 10), and after that every tenth one does.
     */
    int adCounter = 6;

    /**
     * Both answers set the remove-ads flag, the yes path through openRemoveAdsPage, so onCreate
     * does not offer this dialog again.
     */
    private void showRemoveAdsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.remove_ads)+"?");

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.openRemoveAdsPage();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppPrefs.setRemoveAdsShown(MainActivity.this,true);
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Marks the app as rated before trying to open the store page, so the rating prompt stays away
     * even when no app can handle the market: link and the error is only printed.
     */
    private void openRatingPage() {
        AppPrefs.setRated(getApplicationContext(), true);
        String appPackageName = getPackageName();
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
        try {
            startActivity(rateIntent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    private void showRateDialog() {

        // Converts 8 dp to pixels for the current screen density, e.g. 16 px at a density of 2.0,
        // so the message padding looks the same on every screen.
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        TextView tv = new TextView(this);
        tv.setTextSize(18);
        tv.setTextColor(Color.BLACK);
        tv.setPadding(padding, padding, padding, padding);
        tv.setText("\nPlease, rate our app! We appreciate your comments.\n\u2605\u2605\u2605\u2605\u2605\n");
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        builder.setView(tv);
        builder.setTitle("Do you like this app?");

        // Only the neutral button postpones the prompt; "Rate" and "No, thank you" both set the
        // rated flag, which ends the prompt for good because onCreate checks that flag first.
        builder.setPositiveButton(Html.fromHtml("<b>Rate<b>"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.openRatingPage();
            }
        });

        builder.setNegativeButton("No, thank you", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppPrefs.setRated(getApplicationContext(), true);

            }
        });

        builder.setNeutralButton("Another time", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.postponeRating();
            }
        });
        builder.show();
    }

    /**
     * Takes text chosen in another app's text selection menu; EXTRA_PROCESS_TEXT exists only from
     * API 23 (M), so older versions skip this. The text fills the input and is translated at once.
     */
    private void handleProcessText() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            CharSequence t = getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
            if (t != null) {
                inputEdit.setText(t.toString());
                new TranslateTask().execute(t.toString());
            }
        }
    }

    /**
     * Request code for the speech recognizer; onActivityResult acts only on results that carry
     * this code.
     */
    final private int VOICE_RECOGNITION_REQUEST_CODE = 1;

    /**
     * Asks the system recognizer for the speech language AppPrefs gives for the current direction.
     * If no app can take the request, a toast is shown instead; otherwise the recognized text
     * arrives later in onActivityResult.
     */
    private void startVoiceInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, AppPrefs.getSpeechLanguage(langIndex));
        try {
            startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
        } catch (ActivityNotFoundException ex) {
            showToast(getString(R.string.install_google_search));
        }

    }

    /**
     * The stored direction is swapped and re-read into langIndex before any translation starts,
     * because TranslateTask reads langIndex when it runs.
     */
    private void swapLanguages() {
        AppPrefs.swapDirection(getApplicationContext());
        langIndex = AppPrefs.getDirection(getApplicationContext());
        String s = inputEdit.getText().toString();
        if (s.length() > 0) {
            // Re-translates the current input in the new direction; empty input is left alone.
            new TranslateTask().execute(s);
        }

        // Slides the two labels 100 px toward each other's place over 150 ms; the views themselves
        // do not move, only their drawing.
        TranslateAnimation trans1 = new TranslateAnimation(0, 100f, 0, 0);
        trans1.setDuration(150);
        trans1.setFillAfter(true);
        fromLangLabel.startAnimation(trans1);

        TranslateAnimation trans2 = new TranslateAnimation(0, -100f, 0, 0);
        trans2.setDuration(150);
        trans2.setFillAfter(true);
        toLangLabel.startAnimation(trans2);


        String from = fromLangLabel.getText().toString();
        String to = toLangLabel.getText().toString();

        fromLangLabel.setText(to);
        toLangLabel.setText(from);

        // These animations start on the same views straight away, so they replace the outward
        // slide; the labels, now holding each other's text, slide back from the 100 px offsets to
        // their own places.
        trans1 = new TranslateAnimation(100f, 0, 0, 0);
        trans1.setDuration(150);
        trans1.setFillAfter(true);
        fromLangLabel.startAnimation(trans1);

        trans2 = new TranslateAnimation(-100f, 0, 0, 0);
        trans2.setDuration(150);
        trans2.setFillAfter(true);
        toLangLabel.startAnimation(trans2);
    }

    /**
     * Sets the next rate reminder one day ahead in seconds: now + 60 * 60 * 24 = now + 86400.
     * shouldShowRateDialog compares it with the current time in the same unit.
     */
    private void postponeRating() {
        long now = System.currentTimeMillis() / 1000;
        long reminderTime = now + 60 * 60 * 24;
        AppPrefs.setRateReminderTime(getApplicationContext(), reminderTime);
    }

    private CharSequence getClipText(Context context, ClipData.Item item) {
        CharSequence text = item.getText();
        if (text != null) {
            return text;
        }
        Uri uri = item.getUri();
        if (uri != null) {
            FileInputStream stream = null;
            try {
                // Asks the content provider for the data as any text type; when the provider
                // cannot supply it, FileNotFoundException is thrown and the URI itself is returned
                // as the text.
                AssetFileDescriptor descr = context.getContentResolver().openTypedAssetFileDescriptor(uri, "text/*", null);
                stream = descr.createInputStream();
                InputStreamReader reader = new InputStreamReader(stream, "UTF-8");
                StringBuilder builder = new StringBuilder(128);
                // Reads in blocks of 8192 chars until read returns no more characters; the builder
                // starts at 128 and grows as needed.
                char[] buffer = new char[8192];
                int len;
                while ((len = reader.read(buffer)) > 0) {
                    builder.append(buffer, 0, len);
                }
                return builder.toString();
            } catch (FileNotFoundException e) {
                return uri.toString();
            } catch (IOException e) {
                // On a read error the exception's text is returned as the clip content, so the
                // caller always gets a string.
                return e.toString();
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Intent intent = item.getIntent();
        return intent != null ? intent.toUri(Intent.URI_INTENT_SCHEME) : "";
    }

    /**
     * Uses only the first item of the primary clip; with no clipboard service or no clip it
     * returns an empty string, which the paste button treats as nothing to paste.
     */
    private String getClipboardText(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData primaryClip = (clipboard != null) ? clipboard.getPrimaryClip() : null;
        return (primaryClip != null) ? getClipText(context, primaryClip.getItemAt(0)).toString() : "";
    }

    /**
     * Speaks the input for type 0 and the translation for any other type. The language comes from
     * AppPrefs rather than langIndex: with direction 0 the input is French and the output Spanish,
     * with direction 1 they swap, e.g. type 1 with direction 1 speaks the output as French.
     */
    private void speakText(int type) {
        String lang;
        try {
            String text;
            if (type == 0) {
                lang = "fr";
                text = inputEdit.getText().toString();
                if (AppPrefs.getDirection(this) == 1){
                    lang = "es";
                }
            } else {
                lang = "es";
                text = outputText.getText().toString();
                if (AppPrefs.getDirection(this) == 1){
                    lang = "fr";
                }
            }

            // The text is split with 200 as the limit passed to TextSplitter, so each fetchSpeech
            // call gets one piece of the text.
            final ArrayList<String> chunks = TextSplitter.split(text,200);
            final String speechLang = lang;

            Thread thread = new Thread() {
                public void run() {

                    // Runs on its own thread because fetchSpeech is called in a loop. Any earlier
                    // playback is stopped first, and an earlier thread stops after its fetch. The
                    // first piece plays and later pieces are queued while audio is still playing.
                    ResultStore.getInstance(MainActivity.this).stop();

                    for (String t : chunks) {
                        byte[] audioData = TranslationFetcher.fetchSpeech(speechLang,t);
                        if (isInterrupted()) {
                            break;
                        }
                        if(ResultStore.getInstance(MainActivity.this).isPlaying()){
                            ResultStore.getInstance(MainActivity.this).enqueue(audioData);
                        }
                        else{
                            ResultStore.getInstance(MainActivity.this).play(audioData);
                        }
                    }
                }
            };
            // The previous speech thread is interrupted before the new one takes its place, so
            // only the latest request goes on fetching and playing audio.
            if (speechThread != null) {
                speechThread.interrupt();
            }
            speechThread = thread;
            thread.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Shows a short toast centred on the screen, using the application context.
     */
    private void showToast(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), message,
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }
    /**
     * Handles text shared from another app; a share without EXTRA_TEXT is ignored.
     */
    private void handleSendIntent(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            inputEdit.setText(sharedText);
            new TranslateTask().execute(sharedText);
        }
    }
    /**
     * Shows the interstitial only when one has finished loading; if none is ready the chance
     * passes, since onPreExecute resets adCounter either way.
     */
    private void showInterstitial() {
        try {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    private InterstitialAd interstitialAd;
    private InputMethodManager inputMethodManager;
    private int langIndex;
    private EditText inputEdit;
    private TextView outputText;
    private TextView fromLangLabel;
    private TextView toLangLabel;
    /**
     * The visibility of shareButton, copyButton, speakInputButton, speakOutputButton and btnSearch
     * is saved and restored across recreation by the two instance-state methods.
     */
    private ImageButton shareButton, pasteButton, copyButton, speakInputButton, speakOutputButton, btnSearch, voiceSearchButton, swapButton;
    private ProgressBar progressBar;
    private AdView adView;
    /**
     * The current translation, kept so a newer task or the clear button can cancel it.
     */
    private TranslateTask translateTask;
    /**
     * The latest speech thread, kept so the next speech request can interrupt it.
     */
    private Thread speechThread;

    /**
     * Hides the soft keyboard from the input's window; onPreExecute calls it so the keyboard does
     * not cover the result.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }
    }

    /**
     * True once the stored reminder time, in seconds, is earlier than now; e.g. a reminder of 1000
     * + 86400 = 87400 is due from second 87401 on.
     */
    private Boolean shouldShowRateDialog() {
        long now = System.currentTimeMillis() / 1000;
        long reminderTime = AppPrefs.getRateReminderTime(getApplicationContext());
        return (reminderTime < now);
    }

    /**
     * Called from onStart, so every start builds a new interstitial and requests a new banner. The
     * interstitial is loaded only after the banner has either loaded or failed, through the banner
     * listener below.
     */
    private void initAds() {
        try {
            this.interstitialAd = new InterstitialAd(getApplicationContext());
            this.interstitialAd.setAdUnitId(getString(R.string.admob_interstitail_id));
            // After an interstitial is closed, reloadInterstitial replaces it with a new one that
            // starts loading.
            this.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    try {
                        MainActivity.this.reloadInterstitial();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            this.adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {

                    // Loads the interstitial even when the banner fails, so interstitials do not
                    // depend on a banner being shown.
                    AdRequest adRequestInterstitial = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequestInterstitial);
                }

                @Override
                public void onAdLoaded() {
                    // The banner becomes visible only once an ad has actually loaded.
                    adView.setVisibility(View.VISIBLE);
                    AdRequest adRequestInterstitial = new AdRequest.Builder().build();
                    interstitialAd.loadAd(adRequestInterstitial);
                }

                @Override
                public void onAdClosed() {
                    adView.setVisibility(View.GONE);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            this.adView.loadAd(adRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the interstitial with a new instance that has the same ad unit and the same closing
     * listener, then starts loading it; because that listener calls this method again, each closed
     * ad leads to the next one loading.
     */
    private void reloadInterstitial() {
        try {
            this.interstitialAd = null;
            this.interstitialAd = new InterstitialAd(getApplicationContext());
            this.interstitialAd.setAdUnitId(getString(R.string.admob_interstitail_id));
            this.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    try {
                        MainActivity.this.reloadInterstitial();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            AdRequest adRequestInterstitial = new AdRequest.Builder().build();
            this.interstitialAd.loadAd(adRequestInterstitial);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Opens the store page for the package id given here and sets the remove-ads flag, so onCreate
     * does not offer the remove-ads dialog again.
     */
    private void openRemoveAdsPage() {
        final String appPackageName = "com.example.alltranslator";

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
        startActivity(intent);
        AppPrefs.setRemoveAdsShown(MainActivity.this,true);
    }
    /**
     * Translates one string off the main thread and streams each translated piece back to the
     * output view through publishProgress. onPreExecute makes it the current task and cancels the
     * previous one, and onProgressUpdate drops anything a cancelled task still sends.
     */
    @SuppressLint("StaticFieldLeak")
    private class TranslateTask extends AsyncTask<String, String, Boolean> {
        /**
         * Picks the pair from langIndex: 0 means French to Spanish, any other value Spanish to
         * French. The input is split with 300 as the limit and each piece is translated in list
         * order, skipping empty results. Returns true when at least one piece produced text, and
         * false on any exception, which keeps the result buttons hidden.
         */
        protected Boolean doInBackground(String... params) {
            try {
                String lang1 = "fr";
                String lang2 = "es";
                if (langIndex != 0) {
                    lang1 = "es";
                    lang2 = "fr";
                }
                Boolean res = false;
                ArrayList<String> pieces = TextSplitter.split(params[0],300);
                for (String piece : pieces) {
                    String translated = Translator.translate(piece, lang1, lang2);
                    if (translated.length() > 0) {
                        publishProgress(translated);
                        res = true;
                    }
                }
                return res;
            } catch (Exception ex) {
                return false;
            }
        }

        @Override
        protected void onProgressUpdate(String... args) {
            // Each piece is appended directly after the text already shown, with nothing added
            // between pieces.
            String piece = args[0];
            if (piece != null && piece.length() > 0 && !isCancelled()) {

                String res = outputText.getText() + piece;
                // capitalise the output when the input starts with a capital letter
                if (inputEdit.getText().length() > 0) {
                    // Compares the first character with its upper-case form. This is also equal
                    // for digits and punctuation, which have no case, so the output is capitalised
                    // in those cases too. res is never empty here because piece is not.
                    String first = inputEdit.getText().toString().substring(0, 1);
                    String firstUpper = inputEdit.getText().toString().substring(0, 1).toUpperCase(Locale.getDefault());
                    // E.g. input "Hola" gives "H" equal to "H", so an output of "bonjour" is shown
                    // as "Bonjour"; input "hola" gives "h" against "H", and the output is left as
                    // it is.
                    if (firstUpper.equals(first)) {
                        res = Character.toString(res.charAt(0)).toUpperCase(Locale.getDefault()) + res.substring(1);
                    }
                }
                outputText.setText(res);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            if (result) {
                shareButton.setVisibility(View.VISIBLE);
                copyButton.setVisibility(View.VISIBLE);
                // Each speak button appears only when AppPrefs reports speech for its language:
                // the input's language is langIndex and the output's is the other one.
                if (AppPrefs.isSpeechSupported(langIndex)) {
                    speakInputButton.setVisibility(View.VISIBLE);
                }
                if (AppPrefs.isSpeechSupported(AppPrefs.getOtherLanguage(langIndex))) {
                    speakOutputButton.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            hideKeyboard();
            shareButton.setVisibility(View.GONE);
            copyButton.setVisibility(View.GONE);
            speakInputButton.setVisibility(View.GONE);
            speakOutputButton.setVisibility(View.GONE);
            btnSearch.setVisibility(View.GONE);
            // Output is cleared before the task runs, because onProgressUpdate appends to whatever
            // text is already shown; an earlier task is cancelled, so it appends nothing more.
            outputText.setText("");
            progressBar.setVisibility(View.VISIBLE);
            if (translateTask != null) {
                translateTask.cancel(true);
            }
            translateTask = this;

            // show an interstitial ad every few translations
            MainActivity.this.adCounter++;
            if (MainActivity.this.adCounter >= 10) {
                MainActivity.this.showInterstitial();
                MainActivity.this.adCounter = 0;
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_rate) {
            openRatingPage();
        } else if (id == R.id.nav_remove_ads) {
            openRemoveAdsPage();
        } else if (id == R.id.nav_privacy_policy) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(getString(R.string.privacy_policy_url)));
            startActivity(i);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful reply to the voice request is used; the first entry of EXTRA_RESULTS,
        // the recognizer's best match, is translated, and an empty one is ignored.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            String s = results.get(0);
            if (s.length() > 0) {
                inputEdit.setText(s);
                new TranslateTask().execute(s);
            }
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCopy:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text label", outputText.getText().toString());
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                }
                showToast(getResources().getString(R.string.copy));
                break;

            // The paste button has two roles, matching the icon set in onTextChanged: with empty
            // input it pastes the clipboard and translates it, otherwise it clears both fields.
            // Playback is stopped in both cases.
            case R.id.btnCleanPaste:
                ResultStore.getInstance(MainActivity.this).stop();
                if (inputEdit.getText().length() == 0) {
                    String s = getClipboardText(getApplicationContext());
                    if (s.length() > 0) {
                        inputEdit.setText(s);
                        new TranslateTask().execute(s);
                    }
                } else {
                    shareButton.setVisibility(View.GONE);
                    copyButton.setVisibility(View.GONE);
                    speakInputButton.setVisibility(View.GONE);
                    speakOutputButton.setVisibility(View.GONE);
                    // The running task is cancelled so no more pieces are appended after the
                    // clear, and the progress bar is hidden here because a cancelled task never
                    // reaches onPostExecute.
                    if (translateTask != null) {
                        translateTask.cancel(true);
                    }
                    progressBar.setVisibility(View.GONE);
                    inputEdit.setText("");
                    outputText.setText("");
                    // Focuses the input and opens the keyboard so the user can type straight away.
                    inputEdit.requestFocus();
                    if (inputMethodManager != null) {
                        inputMethodManager.showSoftInput(inputEdit, 0);
                    }
                }
                break;
            case R.id.btnSpeackOutput:
                speakText(1);
                break;
            case R.id.btnSpeackInput:
                speakText(0);
                break;
            case R.id.btnVoiceSearch:
                startVoiceInput();
                break;
            case R.id.btnSearch:
                String s = inputEdit.getText().toString();
                if (s.length() > 0) {
                    new TranslateTask().execute(s);
                }
                break;
            case R.id.btnShare:

                String translation = outputText.getText().toString();
                if (translation.length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, translation);
                    // The chooser is given an empty title.
                    startActivity(Intent.createChooser(intent, ""));
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are found and listeners set before the incoming intent is handled further down,
        // because shared or selected text is written into inputEdit and starts a TranslateTask
        // that uses these views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        inputEdit = (EditText) findViewById(R.id.etInput);
        pasteButton = (ImageButton) findViewById(R.id.btnCleanPaste);
        voiceSearchButton = (ImageButton) findViewById(R.id.btnVoiceSearch);
        speakInputButton = (ImageButton) findViewById(R.id.btnSpeackInput);

        outputText = (TextView) findViewById(R.id.etOutput);
        copyButton = (ImageButton) findViewById(R.id.btnCopy);
        speakOutputButton = (ImageButton) findViewById(R.id.btnSpeackOutput);
        shareButton = (ImageButton) findViewById(R.id.btnShare);

        btnSearch = (ImageButton) findViewById(R.id.btnSearch);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        fromLangLabel = (TextView) findViewById(R.id.tvlang1);
        toLangLabel = (TextView) findViewById(R.id.tvlang2);
        swapButton = (ImageButton) findViewById(R.id.btnSwap);
        // The swap button and the whole label row do the same thing: rotate the swap icon and swap
        // the direction.
        swapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Animation myRotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
                swapButton.startAnimation(myRotation);
                swapLanguages();
            }
        });
        LinearLayout layoutSwitcher = (LinearLayout) findViewById(R.id.llSwitcher);
        layoutSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Animation myRotation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
                swapButton.startAnimation(myRotation);
                swapLanguages();
            }
        });
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        // The stored direction sets the first labels: 0 shows French to Spanish, any other value
        // Spanish to French; swapLanguages later exchanges the label texts.
        langIndex = AppPrefs.getDirection(getApplicationContext());
        if (langIndex == 0) {
            fromLangLabel.setText("French");
            toLangLabel.setText("Spanish");
        } else {
            fromLangLabel.setText("Spanish");
            toLangLabel.setText("French");
        }
        inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The result buttons stay hidden until a translation succeeds.
        copyButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        speakInputButton.setVisibility(View.GONE);
        speakOutputButton.setVisibility(View.GONE);
        copyButton.setOnClickListener(this);
        pasteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        voiceSearchButton.setOnClickListener(this);
        speakInputButton.setOnClickListener(this);
        speakOutputButton.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        adView = (AdView) findViewById(R.id.adView);

        // Keeps the paste button's icon and btnSearch in step with whether the input is empty,
        // which also tells onClick which role the paste button has.
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (inputEdit.getText().toString().length() == 0) {
                    pasteButton.setImageResource(R.drawable.ic_content_paste_24dp);
                    btnSearch.setVisibility(View.GONE);
                } else {
                    pasteButton.setImageResource(R.drawable.ic_highlight_off_24dp);
                    btnSearch.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        inputEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Enter pressed down starts a translation; returning true consumes the key even
                // for empty input, so the field does not handle Enter itself.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    String s = inputEdit.getText().toString();
                    if (s.length() == 0) {
                        return true;
                    }
                    new TranslateTask().execute(s);
                    return true;
                }
                return false;
            }
        });

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Only plain-text shares are taken.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSendIntent(intent);
            }
        }
        // At most one prompt per launch: the rating dialog while the app is not rated and the
        // reminder is due, and once rated, the remove-ads dialog until its flag is set. When not
        // rated and the reminder is not yet due, neither appears.
        if (!AppPrefs.isRated(getApplicationContext())) {
            if (shouldShowRateDialog()) {
                showRateDialog();
            }
        } else if(!AppPrefs.isRemoveAdsShown(this)){
            showRemoveAdsDialog();
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // Ties the drawer to the toolbar's navigation icon; syncState makes the icon match whether
        // the drawer is open or closed.
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Selected text is handled last, after every view and listener it touches is set up.
        handleProcessText();
        // Constructed only for its own effect; the instance is not kept.
        new UpdateChecker(this, "https://play.google.com/store/apps/details?id=com.example.alltranslator");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            int[] values = savedInstanceState.getIntArray("values");
            if (values != null && values.length > 0) {
                speakInputButton.setVisibility(values[0]);
                btnSearch.setVisibility(values[1]);
                copyButton.setVisibility(values[2]);
                speakOutputButton.setVisibility(values[3]);
                shareButton.setVisibility(values[4]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The order of this array must match the indexes read in onRestoreInstanceState.
        int[] values = {speakInputButton.getVisibility(), btnSearch.getVisibility(), copyButton.getVisibility(), speakOutputButton.getVisibility(), shareButton.getVisibility()};
        outState.putIntArray("values", values);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to the activity requests fresh ads.
        initAds();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops speech playback when the activity is no longer visible, so audio does not go on in
        // the background.
        ResultStore.getInstance(MainActivity.this).stop();
    }
}
