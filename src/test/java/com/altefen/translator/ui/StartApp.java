/*
 * Runs the app by hand rather than checking it: opens MainActivity, with the text property shared
 * to it when set, waits for the translation, prints the language labels, input and output, and
 * saves a picture of the screen with any showing dialog drawn over it.
 */
package com.altefen.translator.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.altefen.fres.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The app's start, with Robolectric as its host: mvn -q test -Dtest=StartApp [-Dtext="..."]
 * opens MainActivity (with the text shared to it, if given), waits for the translation, prints
 * the labels, the input and the output, and saves the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppRun {
    @Test
    public void start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Without -Dtext the activity opens with the plain launch intent.
        String text = System.getProperty("text");
        if (text != null) {
            intent.setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        }
        MainActivity activity = launch(intent);
        awaitTranslation(activity);
        System.out.println(text(activity, R.id.tvlang1) + " -> " + text(activity, R.id.tvlang2));
        System.out.println("Input:  " + text(activity, R.id.etInput));
        System.out.println("Output: " + text(activity, R.id.etOutput));

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; native graphics mode makes draw paint
        // real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog has its own window, so it is drawn separately: a half-transparent black layer
        // dims the screen, then the dialog is centred; a 1080×1920 screen and an 800×400 dialog
        // shift the canvas by 140 and 760.
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // The path is relative to the working directory.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screen.png");
    }
}
