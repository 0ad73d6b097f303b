/*
 * Tracks one call at a time across broadcasts. An outgoing-call broadcast records the dialed
 * number and marks the call as outgoing. Each PHONE_STATE broadcast is compared with lastState, so
 * per-call work runs only on a real change of state. Ringing starts the timing, may mute the ring
 * tone and opens OverLayActivityCall. Off-hook restores audio, records the answer or start time
 * and sends ACTION_OFFHOOK_CALL locally. Idle restores audio, sends ACTION_END_CALL and, when the
 * state changes, may open CallBackActivityCall with the call's flags and times, then clears them.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseApplicationCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_bean.ResourceKey;
import com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main.CallBackActivityCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_view.OverLayActivityCall;

import app.common.AudioFocusHelper;
import app.common.CallHelper;
import app.config.AdConfig;

/**
 * The call-state receiver (PHONE_STATE and NEW_OUTGOING_CALL). Ringing opens the theme screen,
 * off-hook and idle tell it to close, and the end of a call opens the after-call screen. The
 * manifest makes a new instance for every broadcast, so the call in progress is kept in statics.
 */
public class PhoneStateReceiverCall extends BroadcastReceiver {
    /**
     * Starts as idle, so the first ringing or off-hook broadcast counts as a change.
     */
    private static String lastState = TelephonyManager.EXTRA_STATE_IDLE;
    private static String phoneNum;
    /**
     * Set by ringing; cleared by idle and by an outgoing-call broadcast. Off-hook uses it to tell
     * answering from dialing.
     */
    private static boolean isIncomingCall;
    /**
     * True only when off-hook follows ringing in the same call; ringing resets it.
     */
    private static boolean isAcceptCall;
    /**
     * The time ringing started for incoming calls, and the off-hook time for outgoing ones.
     */
    private static long mFirstCallTime;
    /**
     * Stays 0 when an incoming call is never answered.
     */
    private static long mAnswerCallTime;
    private static long mEndCallTime;
    /**
     * Pairs requestMute with restoreAudio: mute at most once per call, and restore only after a
     * mute.
     */
    private static boolean muted;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            isIncomingCall = false;
            // The dialing broadcast carries no call state, so it returns before the state checks.
            phoneNum = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (state == null) {
            return;
        }
        // Android may send each state twice, once without the number; only the first sets the times.
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (!TextUtils.isEmpty(number)) {
            // An empty number never overwrites one already known, as in the repeated broadcast
            // without a number.
            phoneNum = number;
        }
        // Example: RINGING (no number), RINGING (with number), OFFHOOK give changed = true, false,
        // true. The second RINGING only reopens the screen with the number.
        boolean changed = !state.equals(lastState);
        lastState = state;
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            if (changed) {
                isIncomingCall = true;
                isAcceptCall = false;
                mFirstCallTime = System.currentTimeMillis();
                mAnswerCallTime = 0;
                // Takes this broadcast's extra directly, so a number left from an earlier call is
                // dropped even when this broadcast carries none.
                phoneNum = number;
                // The theme's own sound plays, so the ring tone is moved off while it rings.
                if (BaseApplicationCall.isUseVideoVoice() && !muted) {
                    muted = true;
                    AudioFocusHelper.getInstance(context).requestMute();
                }
            }
            // Without READ_CALL_LOG the number never comes: the screen opens anyway, and the
            // broadcast that carries the number reaches the open screen through onNewIntent.
            if (changed || !TextUtils.isEmpty(number)) {
                showCallScreen(context, phoneNum);
            }
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            // Runs on every off-hook broadcast, but restoreAudio acts only while muted is set, so
            // the restore happens once.
            restoreAudio(context);
            if (changed) {
                if (isIncomingCall) {
                    isAcceptCall = true;
                    mAnswerCallTime = System.currentTimeMillis();
                } else {
                    // Dialing goes straight to off-hook, so this is the outgoing call's start
                    // time.
                    mFirstCallTime = System.currentTimeMillis();
                }
            }
            // Sent on every off-hook broadcast, repeats included, so the listeners can receive it
            // more than once.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_OFFHOOK_CALL"));
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            restoreAudio(context);
            // Like the off-hook broadcast, this is sent even for a repeated idle, before the
            // changed check.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_END_CALL"));
            if (changed) {
                mEndCallTime = System.currentTimeMillis();
                // Runs before isIncomingCall and phoneNum are cleared, because it reads both.
                showCallResult(context);
                isIncomingCall = false;
                phoneNum = null;
            }
        }
    }

    private static void restoreAudio(Context context) {
        if (muted) {
            muted = false;
            AudioFocusHelper.getInstance(context).restoreAudio();
        }
    }

    private static void showCallScreen(Context context, String number) {
        Intent intent = new Intent(context, OverLayActivityCall.class);
        // SINGLE_TOP lets a later ringing broadcast reach a screen that is already open, through
        // onNewIntent, instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("mFirstCallTime", mFirstCallTime);
        intent.putExtra("phoneNum", number);
        if (!TextUtils.isEmpty(number)) {
            // For a contact with no name, neither phoneName nor phonePhoto is added, so only the
            // number is sent.
            ResourceKey contact = CallHelper.lookupContact(context, number);
            if (!TextUtils.isEmpty(contact.getName())) {
                intent.putExtra("phoneName", contact.getName());
                intent.putExtra("phonePhoto", contact.getPath());
            }
        }
        context.startActivity(intent);
    }

    /**
     * incall_result_show / outcall_result_show give the chance in percent; a missing value shows.
     */
    private static void showCallResult(Context context) {
        // The key follows the call direction, which is one reason this runs before isIncomingCall
        // is reset.
        String key = isIncomingCall ? "incall_result_show" : "outcall_result_show";
        if (!AdConfig.getInstance().shouldShowAd(context, key, 100)) {
            // Skipping here only drops the result screen; the caller still resets the call state
            // afterwards.
            return;
        }
        Intent intent = new Intent(context, CallBackActivityCall.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Every call fact travels as an extra, because the statics are reset right after this
        // returns.
        intent.putExtra("phoneNum", phoneNum);
        intent.putExtra("isIncomingCall", isIncomingCall);
        intent.putExtra("isAcceptCall", isAcceptCall);
        intent.putExtra("mFirstCallTime", mFirstCallTime);
        intent.putExtra("mAnswerCallTime", mAnswerCallTime);
        intent.putExtra("mEndCallTime", mEndCallTime);
        context.startActivity(intent);
    }
}
