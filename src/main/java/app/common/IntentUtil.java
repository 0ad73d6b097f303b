/*
 * Static helpers that launch other apps: a store details page for a package, and an email draft.
 * Both add NEW_TASK so that any Context, not only an Activity, can start them. When no app handles
 * the intent, the error is logged instead of thrown.
 */
package app.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class IntentUtil {

    /**
     * Opens the store page of appPackage, in the store app storePackage when one is named, else
     * in whichever app handles market links.
     */
    public static void openAppStore(Context context, String appPackage, String storePackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
        // A null or empty storePackage leaves the intent open to any handler of market links.
        if (!TextUtils.isEmpty(storePackage)) {
            intent.setPackage(storePackage);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Opens a mail to the given addresses with the subject. */
    public static void sendFeedbackEmail(Context context, String[] addresses, String subject) {
        // ACTION_SENDTO with a bare mailto: limits the handlers to mail apps; the recipients and
        // subject come from the extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
