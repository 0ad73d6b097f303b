/*
 * Handles the in-app update prompt. showUpdateDialog compares the installed version code with a
 * threshold from AdConfig. Only when the app is older does it show a custom AlertDialog, whose
 * HTML body also comes from AdConfig and whose update button opens the store page for this
 * package. A separate counter in the "sp_update" preferences counts whatever callers record with
 * incrementInAppCount.
 */
package app.common;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.eltaria.flash.colorphone.fast.callerscreen.R;

import app.config.AdConfig;

public class UpdateDialogUtils {

    public static int getInAppCount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("sp_update", Context.MODE_PRIVATE);
        return prefs.getInt("in_app_count", 0);
    }

    /**
     * Falls back to 1 when the package can't be found, so any threshold above 1 still shows the
     * dialog.
     */
    private static int getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        int code = 1;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    public static void incrementInAppCount(Context context) {
        int count = getInAppCount(context);
        count++;
        SharedPreferences.Editor editor = context.getSharedPreferences("sp_update", Context.MODE_PRIVATE).edit();
        editor.putInt("in_app_count", count);
        // apply() updates the in-memory value at once and writes to disk in the background, so an
        // immediate getInAppCount already sees the new count.
        editor.apply();
    }

    public static void openPlayStore(Context context) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + context.getPackageName())));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No Play Store installed on device", Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    public static void showUpdateDialog(final Context context) {
        int currentVcode = getVersionCode(context);
        // Shows only when the installed code is below the threshold. Code 12 with threshold 15
        // shows the dialog; a code of 15 or more returns here.
        if (currentVcode >= AdConfig.getInstance().getNewVersionWarm(context)) {
            return;
        }
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        View dialogView = LayoutInflater.from(context).inflate(R.layout.call_show_update_app, null);
        TextView body = dialogView.findViewById(R.id.id_item_title);
        try {
            // If building the HTML text throws, the body falls back to the default string
            // resource.
            body.setText(Html.fromHtml(AdConfig.getInstance().getUpdateInfo(context)));
        } catch (Exception e) {
            body.setText(context.getResources().getString(R.string.call_content_text));
        }

        dialogView.findViewById(R.id.id_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    UpdateDialogUtils.openPlayStore(context);
                    if (alertDialog != null) {
                        alertDialog.cancel();
                    }

                } catch (Exception e) {
                }
            }
        });

        // A tap anywhere on the dialog's own view also dismisses it, as does a tap outside, per
        // the settings below.
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.cancel();
                }
            }
        });

        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        // show() comes first because AlertDialog installs its own layout when it is first shown.
        // The custom view set at the end then replaces that layout.
        alertDialog.show();
        android.view.Window window = alertDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams param = window.getAttributes();
            // dimAmount 0.6 darkens what lies behind the dialog once FLAG_DIM_BEHIND is added.
            param.dimAmount = 0.6f;
            param.gravity = Gravity.CENTER;
            alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // A transparent background leaves only the custom layout visible, without the default
            // dialog frame.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertDialog.setContentView(dialogView);

    }

}
