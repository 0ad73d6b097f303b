/*
 * Full-screen incoming-call screen that can show over the lock screen. It plays the chosen video
 * theme in a loop, fills in the caller's number, name and photo from intent extras (with a
 * contacts lookup for the name), and offers answer and hang-up buttons. When a preference is on, a
 * background thread blinks the torch for as long as the volatile flag running stays true. Button
 * clicks, local end-call and off-hook broadcasts, and onDestroy all clear that flag. Analytics
 * events record show, answer and hang-up; onDestroy logs a miss unless handled was set by a
 * button.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltaria.flash.colorphone.fast.callerscreen.R;
import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseActivityCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseApplicationCall;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ijkplayer.media.IjkVideoView;

import com.bumptech.glide.request.RequestOptions;

import player.VideoPlayerController;

import playerlistener.VideoCompleteListener;

import com.bumptech.glide.Glide;

import pl.droidsonroids.gif.GifImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import presenter.BasePresenter;

import app.common.FlashlightController;
import app.common.GifBackgroundLoader;
import app.common.NewUserTracker;
import app.common.CallHelper;
import app.common.PrefUtils;

public class OverLayActivityCall extends BaseActivityCall<OverLayActivityCall, BasePresenter> implements View.OnClickListener{
    /**
     * Call timestamps in epoch milliseconds: firstCallTime comes from the intent, endTime and
     * offhookTime from the receiver.
     */
    private long firstCallTime;
    private long endTime;
    private long offhookTime;
    private String phoneNumber;
    private String phoneName;
    private String phonePhoto;
    private IjkVideoView videoView;
    private VideoPlayerController videoPlayer;
    private RelativeLayout rootLayout;
    private GifImageView answerButton, hangupButton;
    GifImageView leftImageView, rightImageView;
    private boolean offhookReceived = false;
    /**
     * Registered with the local broadcast manager in initView and unregistered in onDestroy. Both
     * actions clear running to stop the torch, record a time and close the screen; the catch
     * blocks still finish if that throws. Neither sets handled, so onDestroy logs these closes as
     * a miss.
     */
    private BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_END_CALL":
                    try {
                        running=false;
                        endTime=System.currentTimeMillis();
                        finish();
                    }catch (Exception e){
                        finish();
                    }
                    break;
                case "ACTION_OFFHOOK_CALL":
                    try {
                        offhookReceived = true;
                        running=false;
                        offhookTime = System.currentTimeMillis();
                        finish();
                    }catch (Exception e){
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * Shared by the UI thread and the blink thread; volatile so that a false written on the UI
     * thread ends the blink loop.
     */
    private volatile boolean running = false;
    /**
     * Set only by the answer and hang-up buttons; decides whether onDestroy logs a miss.
     */
    private boolean handled = false;

    // 在后台线程中控制闪光灯闪烁
    private void startTorchBlink() {
        // Each cycle is 10 ms on and 200 ms off, about 210 ms per blink. release runs once after
        // the loop ends, on this background thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts with the torch on and flips after each sleep; running is checked once per
                // half-cycle.
                boolean torchOn = true;
                while (running) {
                    FlashlightController.getInstance(OverLayActivityCall.this).setTorch(torchOn);
                    if(torchOn){
                        SystemClock.sleep(10);
                    }
                    else{
                        SystemClock.sleep(200);
                    }
                    torchOn = !torchOn;
                }
                // Reached only once running is false; the torch is released whether it was last on
                // or off.
                FlashlightController.getInstance(OverLayActivityCall.this).release();
            }
        }).start();
    }

    /**
     * 根据号码查找联系人名字
     * @param context 上下文对象
     * @param phoneNumber 要查询的电话号码
     * @return 联系人名字，如果没有找到则返回 null
     */
    public static String lookupContactName(Context context, String phoneNumber) {
        // Only the first matching row is used. An exception is printed, not rethrown, and null is
        // returned; the finally block closes the cursor on every path.
        String contactName = null;
        Cursor cursor = null;
        try {
            // 构造查询 URI
            Uri uri = ContactsContract.PhoneLookup.CONTENT_FILTER_URI.buildUpon()
                    .appendPath(phoneNumber)
                    .build();

            // 定义要查询的列
            String[] projection = new String[] {
                    ContactsContract.Data._ID,
                    ContactsContract.PhoneLookup.DISPLAY_NAME
            };

            // 执行查询
            cursor = context.getContentResolver().query(
                    uri,                // 查询的 URI
                    projection,         // 要返回的列
                    null,               // 查询条件 (null 表示没有 WHERE 子句)
                    null,               // 查询条件的参数 (null 表示没有)
                    null                // 排序方式 (null 表示默认排序)
            );

            // moveToFirst is false on an empty result, so an unknown number leaves contactName
            // null.
            if (cursor != null && cursor.moveToFirst()) {
                contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close(); // 确保关闭 Cursor 释放资源
            }
        }

        return contactName;
    }

    /**
     * Reads the call details from the current intent and fills the views; it runs on first
     * creation and on every new intent. handled is reset here so each call shown starts as
     * unhandled and can be logged as missed.
     */
    private void bindCallInfo(){
        handled = false;
        FirebaseAnalytics.getInstance(this).logEvent("call_theme_show"+ NewUserTracker.getUserSuffix(this  ), null);
        PrefUtils.getLong("firstEnterTime");
        Intent intent = getIntent();
        // Falls back to the current time when the extra is absent.
        firstCallTime = intent.getLongExtra("mFirstCallTime", System.currentTimeMillis());
        phoneNumber = intent.getStringExtra("phoneNum");
        phoneName = intent.getStringExtra("phoneName");
        phonePhoto = intent.getStringExtra("phonePhoto");
        TextView tvNumber = findViewById(R.id.tv_phone_number);
        // An empty number leaves whatever text the layout already shows.
        if(!TextUtils.isEmpty(phoneNumber)) {
            tvNumber.setText(phoneNumber);
        }

        TextView tvName = findViewById(R.id.tv_name);
        // Name priority: the intent extra, then the contacts lookup, then the fixed
        // unknown-contact text.
        if(!TextUtils.isEmpty(phoneName)) {
            tvName.setText(phoneName);
        } else {
            String contactName = lookupContactName(this, phoneNumber);
            if (contactName != null && !"".equals(contactName)) {
                tvName.setText(contactName);
            } else {
                tvName.setText("Unknown contact");
            }
        }
        ImageView imgPhoto = findViewById(R.id.img_head);
        // With no photo the image view keeps its layout image; otherwise Glide shows the default
        // portrait while loading and on failure.
        if(!TextUtils.isEmpty(phonePhoto)) {
            Glide.with(this).load(phonePhoto).apply(new RequestOptions()
                    .placeholder(R.drawable.default_head_portrait)
                    .error(R.drawable.default_head_portrait)).into(imgPhoto);
        }
    }

    private void setupVideo(IjkVideoView videoView, Uri videoUri) {
        // Any earlier player is passed to release() and dropped before a new one is built, so only one
        // is held.
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }
        videoPlayer = new VideoPlayerController(videoView);
        videoPlayer.setAspectMode(4);
        // Volume follows the application's video-voice setting: full or muted.
        if (BaseApplicationCall.isUseVideoVoice()) {
            videoPlayer.setVolume(1f);
        } else {
            videoPlayer.setVolume(0f);
        }
        videoPlayer.setLooping(true);
        videoPlayer.setScaleType("fillParent");
        videoPlayer.setOnCompleteListener(new VideoCompleteListener() {
            @Override
            public void onComplete() {

            }
        });
        videoPlayer.play(videoUri);
    }

    @Override
    public void initView() {
        // Registered before the views are set up; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_END_CALL");
        filter.addAction("ACTION_OFFHOOK_CALL");
        LocalBroadcastManager.getInstance(this).registerReceiver(callReceiver, filter);

        rootLayout = findViewById(R.id.root_layout);
        videoView = findViewById(R.id.video_view);
        // The video comes from the theme URI string held by the application class.
        Uri videoUri = Uri.parse(BaseApplicationCall.getApplyingUriPath());
        setupVideo(videoView, videoUri);

        answerButton = findViewById(R.id.btn_answer);
        // The answer button doubles as the right image and the hang-up button as the left one for
        // the gif loader below.
        rightImageView = answerButton;
        answerButton.setOnClickListener(this);

        hangupButton = findViewById(R.id.btn_hangup);
        leftImageView = hangupButton;
        hangupButton.setOnClickListener(this);

        new GifBackgroundLoader(this,leftImageView,rightImageView).loadTheme();
    }

    @Override
    protected int getLayoutId() {
        // Window flags are applied before the layout id is returned, making the screen fullscreen,
        // showing it over the lock screen, turning the display on and keeping it on.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        return R.layout.activity_incoming_call_modern;
    }

    @Override
    public void finish() {
        // Every close path in this class calls finish, so the player is released as soon as the
        // screen is dismissed rather than at onDestroy.
        super.finish();
        videoPlayer.release();
    }

    @Override
    public void onClick(View view) {
        // Each button clears running and sets handled first, so even if the call helper or logging
        // throws, the catch still finishes and onDestroy logs no miss.
        switch (view.getId()) {
            case R.id.btn_answer:
                try {
                    running=false;
                    handled = true;
                    CallHelper.answerIncomingCall(this);
                    FirebaseAnalytics.getInstance(this).logEvent("call_answer"+NewUserTracker.getUserSuffix(this), null);
                    finish();
                }catch (Exception e){
                    finish();
                }
                break;
            case R.id.btn_hangup:
                try {
                    running=false;
                    handled = true;
                    CallHelper.endCall(this);
                    FirebaseAnalytics.getInstance(this).logEvent("call_hangup"+NewUserTracker.getUserSuffix(this), null);
                    finish();
                }catch (Exception e){
                    finish();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            MobileAds.initialize(this);
        }catch (Exception e){
            e.printStackTrace();
        }
        // running is set true before the blink thread starts; starting the thread first would let
        // its loop see false and exit at once. The torch blinks only when the enable preference is
        // true, and failures in ad or torch setup are printed and ignored.
        running=true;
        try {
            if(PrefUtils.getBoolean("enable")){
                startTorchBlink();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing running here stops the blink thread even when the screen closes without a click
        // or broadcast.
        running=false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callReceiver);
        videoPlayer.release();
        if(!handled) {
            FirebaseAnalytics.getInstance(this).logEvent("call_miss"+NewUserTracker.getUserSuffix(this), null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this new intent, which bindCallInfo reads; without it
        // the previous call's extras would be shown.
        setIntent(intent);
        // 在这里重新绑定数据和刷新 UI
        bindCallInfo();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // First binding of the call details; later ones come through onNewIntent.
        bindCallInfo();
    }

    @Override
    public BasePresenter createPresenter() {
        return new BasePresenter();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
