package lib.shared.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import lib.shared.core.translate.TranslationFetcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Looks in the background at the store page at url for the version it lists after "Current
 * Version", and when that is newer than the installed versionName offers the page in a dialog.
 * Any failure shows nothing.
 */
public final class UpdateChecker {
    /**
     * Between the label and the number it skips tags, spaces and colons: from "Current
     * Version</div><span><div>1.0.1</div>" it takes "1.0.1". Only the first match counts.
     */
    private static final Pattern CURRENT_VERSION = Pattern.compile("Current Version(?:<[^>]*>|[\\s:])*(\\d+(?:\\.\\d+)*)");

    public UpdateChecker(final Activity activity, final String url) {
        // A thread of its own, so that the check never waits behind or holds up a translation.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A blocking download, hence the thread. Any exception here, including a null
                    // versionName reaching isNewer, ends in the catch below.
                    Matcher m = CURRENT_VERSION.matcher(new String(TranslationFetcher.read(url), "UTF-8"));
                    String installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
                    if (m.find() && isNewer(m.group(1), installed)) {
                        final String available = m.group(1);
                        // Dialogs are shown from the UI thread only.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(activity, url, available);
                            }
                        });
                    }
                } catch (Exception e) {
                    // No page, no version on it or no installed version: nothing to offer.
                }
            }
        }).start();
    }

    /** Whether version available is newer than installed, compared number by number (1.10 is newer than 1.9). */
    public static boolean isNewer(String available, String installed) {
        String[] a = available.split("\\."), b = installed.split("\\.");
        // A missing number counts as 0, so 1.0.0 equals 1.0 and is not newer. A part that isn't a
        // number throws NumberFormatException.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static void showDialog(final Activity activity, final String url, String available) {
        // The activity may have finished while the page loaded, and a dialog on it could not be
        // shown.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("Update available")
                .setMessage("Version " + available + " of this app is available.")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the same url that was checked.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
