/*
 * Builds an ACTION_SEND plain-text intent and wraps it in a system chooser.
 */
package app.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class ShareUtil {

    /** Offers the text to the apps that share plain text; the subject and chooser title are optional. */
    public static void shareText(Context context, String subject, String chooserTitle, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(subject)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The NEW_TASK flag goes on the chooser because the chooser is the activity actually
        // started, which lets a non-Activity context start it.
        Intent chooser = Intent.createChooser(intent, chooserTitle);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
