/*
 * Answers, ends and looks up phone calls and contacts through platform services. It picks a route
 * by API level and falls back to reflection on hidden telephony methods. answerIncomingCall and
 * endCall print or swallow exceptions and return a boolean, so callers only learn success or
 * failure. lookupContact queries the contacts provider for one number and returns a ResourceKey
 * carrying that number even when no contact matches. The class keeps no state and every method is
 * static.
 */
package app.common;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.android.internal.telephony.ITelephony;
import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseApplicationCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_bean.ResourceKey;
import com.eltaria.flash.colorphone.fast.callerscreen.call_service.keep.MyNotificationListenerServiceCall;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

public class CallHelper {
    /**
     * Returns true whenever no exception escapes the chosen route, including when the media-key
     * route finds no manager or no telecom session; a thrown exception is printed and yields
     * false. Example: API 28 with a target SDK of 30 takes the reflective TelecomManager route,
     * while API 25 takes the headset-hook route regardless of target SDK.
     */
    public static boolean answerIncomingCall(Context context) {
        boolean success = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int targetSdkVersion = context.getApplicationInfo().targetSdkVersion;
                if (targetSdkVersion >= 23) {
                    acceptRingingCallViaTelecom(context);
                } else {
                    sendMediaAnswerKey(context);
                }
            } else {
                sendMediaAnswerKey(context);
            }
            success = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return success;
    }

    private static void acceptRingingCallViaTelecom(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        // acceptRingingCall is looked up by name on the public TelecomManager class and invoked
        // reflectively; any lookup or invocation failure, including a null service, is thrown to
        // answerIncomingCall.
        Class<?> clazz = Class.forName("android.telecom.TelecomManager");
        Method acceptRingingCall = clazz.getMethod("acceptRingingCall");
        acceptRingingCall.invoke(telecomManager);
    }

    private static void sendMediaAnswerKey(Context context) {
        MediaSessionManager mediaSessionManager = (MediaSessionManager) context.getApplicationContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
        if (mediaSessionManager == null) {
            return;
        }
        // getActiveSessions needs this listener component to be enabled as a notification
        // listener, otherwise it throws SecurityException, which reaches answerIncomingCall's
        // catch.
        ComponentName componentName = new ComponentName(context.getApplicationContext(), MyNotificationListenerServiceCall.class);
        List<MediaController> controllers = mediaSessionManager.getActiveSessions(componentName);
        Iterator<MediaController> iterator = controllers.iterator();
        while (iterator.hasNext()) {
            MediaController controller = iterator.next();
            String packageName = controller.getPackageName();
            // Only sessions owned by the platform telecom package receive the key events; other
            // media apps are skipped.
            if (!"com.android.server.telecom".equals(packageName)) continue;
            // Headset hook press and release on the first telecom session only
            KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
            controller.dispatchMediaButtonEvent(downEvent);
            KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
            controller.dispatchMediaButtonEvent(upEvent);
            break;
        }
    }

    /**
     * Checks against the application context rather than a passed Context. Returns false if either
     * READ_PHONE_STATE or READ_CONTACTS is missing, and skips the contacts check when the first
     * one fails.
     */
    public static boolean hasPhoneAndContactsPermission() {
        boolean readPhoneState = androidx.core.content.ContextCompat.checkSelfPermission(BaseApplicationCall.getAppContext(), "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
        return readPhoneState && androidx.core.content.ContextCompat.checkSelfPermission(BaseApplicationCall.getAppContext(), "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * On API 28 and up, ending a call requires ANSWER_PHONE_CALLS and uses TelecomManager.endCall;
     * a missing permission, a null manager or any exception falls through to false. Below API 28
     * the hidden ITelephony binder is tried first, then endCallViaReflection.
     */
    public static boolean endCall(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                if (context.checkSelfPermission("android.permission.ANSWER_PHONE_CALLS") == PackageManager.PERMISSION_GRANTED) {
                    TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                    if (telecomManager != null) {
                        return telecomManager.endCall();
                    }
                }
            } catch (Exception ex) {
                // Ignored
            }
        } else {
            try {
                ITelephony telephonyService = getITelephony(context);
                // The Boolean result of endCall is unboxed. A null service short-circuits to false
                // without invoking anything, which triggers the fallback below.
                boolean success = telephonyService != null && (Boolean) ITelephony.class.getMethod("endCall").invoke(telephonyService);
                if (!success) {
                    success = endCallViaReflection(context);
                }
                return success;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The key is set before the query so the result names the number even when the cursor is null,
     * empty or the query throws; name and path then stay null. Only the first matching row is
     * read.
     */
    public static ResourceKey lookupContact(Context context, String phoneNumber) {
        ResourceKey resourceKey = new ResourceKey();
        resourceKey.setKey(phoneNumber);
        ContentResolver resolver = context.getContentResolver();
        String contactName = null;
        String photoUri = null;
        try {
            // Uri.encode escapes the number so characters such as '+' or '#' become part of the
            // filter segment instead of altering the URI.
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
            String[] projection = {"display_name", "photo_uri"};
            String selection = null;
            String[] selectionArgs = null;
            String sortOrder = null;
            Cursor cursor = resolver.query(lookupUri, projection, selection, selectionArgs, sortOrder);
            if (cursor == null) {
                return resourceKey;
            }
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(cursor.getColumnIndex("display_name"));
                photoUri = cursor.getString(cursor.getColumnIndex("photo_uri"));
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            // Ignored
        }
        resourceKey.setName(contactName);
        resourceKey.setPath(photoUri);
        return resourceKey;
    }

    /**
     * getITelephony is a non-public method on the runtime TelephonyManager class, hence
     * getDeclaredMethod plus setAccessible. Each reflection failure is printed and null is
     * returned, which endCall treats as failure.
     */
    private static ITelephony getITelephony(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class<?> c = Class.forName(telephonyManager.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            return (ITelephony) m.invoke(telephonyManager);
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (InvocationTargetException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Repeats the binder lookup but resolves endCall on the binder object's concrete class rather
     * than the ITelephony interface and ignores its return value, so it reports true whenever
     * nothing throws. Failures propagate to endCall's catch.
     */
    private static boolean endCallViaReflection(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Method m = Class.forName(telephonyManager.getClass().getName()).getDeclaredMethod("getITelephony");
        m.setAccessible(true);
        Object telephonyService = m.invoke(telephonyManager);
        Class.forName(telephonyService.getClass().getName()).getDeclaredMethod("endCall").invoke(telephonyService);
        return true;
    }
}
