/*
 * Post-call screen: shows the caller's number, contact photo and a line about the call, plus a
 * promoted theme the user can tap to open it in the app. Call details come from intent extras,
 * both at creation and again in onNewIntent. The promoted theme comes from ThemesListHelper's
 * outside theme list; when that list is empty, initData either waits on a load already running or
 * starts one, and each path ends by running loadGiftContent. loadGiftContent picks the theme in
 * rotation, saves the position in preferences and loads its animation; the gift click handler
 * reads the chosen theme at tap time.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eltaria.flash.colorphone.fast.callerscreen.R;
import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseActivityCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseApplicationCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_bean.ThemesBeanCall;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import app.ads.AdCache;
import app.config.AdConfig;
import com.bumptech.glide.Glide;
import presenter.BasePresenter;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import app.common.CallHelper;
import app.common.PrefUtils;
import app.common.ThemePathUtils;
import app.common.ThemesListHelper;

public class CallBackActivityCall extends BaseActivityCall<CallBackActivityCall, BasePresenter> {
    @BindView(R.id.iv_callback_gift)
    GifImageView ivCallbackGift;
    @BindView(R.id.close)
    ImageView close;
    @BindView(R.id.button)
    Button button;
    @BindView(R.id.head)
    ImageView head;
    @BindView(R.id.number)
    TextView number;
    @BindView(R.id.state)
    TextView state;
    @BindView(R.id.detail)
    TextView detail;
    @BindView(R.id.gift_content)
    View gift_content;
    @BindView(R.id.detail_layout)
    View detail_layout;
    @BindView(R.id.tv_callback_gift_desc)
    TextView tvCallbackGiftDesc;

    private String phoneNumber;
    private String photoUrl;
    private boolean isAcceptedCall;
    private long firstCallTime;
    private long answerCallTime;
    private long endCallTime;
    /**
     * Set in onCreate from the "launch_inter2" ad setting and passed on to InAppLaunchActivity
     * when the gift is tapped.
     */
    private boolean allowLaunch2Ad = false;
    /**
     * Animation currently shown as the gift; recycled before being replaced and when the screen is
     * destroyed.
     */
    private GifDrawable giftGif;
    /**
     * Theme picked by loadGiftContent; stays null when the list is empty or the only candidate is
     * the theme already applied, and then the gift opens the launch screen instead.
     */
    private ThemesBeanCall diversionTheme;
    /**
     * Created with the activity, so runnables posted from the theme-loading callbacks run on the
     * main thread.
     */
    private Handler uiHandler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_callback_call;
    }

    @Override
    public BasePresenter createPresenter() {
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return new BasePresenter<>();
    }

    @Override
    public void setFullScreen() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        showCallInfo();
        setupGiftView();
        // Themes already in memory: show the gift right away without starting a load.
        List<ThemesBeanCall> diversionList = ThemesListHelper.getInstance(this).getOutsideThemes();
        if(diversionList!=null&&diversionList.size()>0){
            loadGiftContent();
        }else {
            ThemesListHelper themesHelper = ThemesListHelper.getInstance(BaseApplicationCall.getAppContext());
            // A load is in progress, so listen for its end instead of starting a second one.
            // onLoaded starts a fresh fetch through fetchGiftData, while onFinished draws the gift
            // from whatever the list now holds.
            if(themesHelper.isLoading()){
                themesHelper.addListener(new ThemesListHelper.ThemesListener() {
                    @Override
                    public void onLoaded(boolean success) {
                        // Each callback removes this listener first so later load events do not
                        // reach it.
                        ThemesListHelper.getInstance(BaseApplicationCall.getAppContext()).removeListener(this);
                        fetchGiftData();
                    }

                    @Override
                    public void onFinished() {
                        ThemesListHelper.getInstance(BaseApplicationCall.getAppContext()).removeListener(this);
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadGiftContent();
                            }
                        });
                    }
                });
            }else {
                fetchGiftData();
            }
        }
    }

    @Override
    protected void initView() {
        // Binds the annotated view fields; they stay null until this runs.
        ButterKnife.bind(this);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeActivity();
            }
        });
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    private void closeActivity() {
        finish();
    }

    private void showCallInfo() {
        Intent callBackIntent = getIntent();
        // Number sent by the starter of this screen under "phoneNum"; it is shown as is and used
        // for the contact lookup.
        phoneNumber = callBackIntent.getStringExtra("phoneNum");
        number.setText(phoneNumber);
        photoUrl = CallHelper.lookupContact(this, phoneNumber).getPath();
        // Without a contact photo path the head view keeps whatever image the layout gives it.
        if (!TextUtils.isEmpty(photoUrl)) {
            Glide.with(this).load(photoUrl).apply(new RequestOptions().placeholder(R.drawable.ic_bg_default).error(R.drawable.ic_bg_default)).into(head);
        }

        // Missing extras default to an incoming call and to the current time; when the times are
        // missing they are read at almost the same moment, so the duration shows as 0 seconds.
        boolean isIncomingPhone = callBackIntent.getBooleanExtra("isIncomingCall", true);
        if (isIncomingPhone) {
            isAcceptedCall = callBackIntent.getBooleanExtra("isAcceptCall", false);
            firstCallTime = callBackIntent.getLongExtra("mFirstCallTime", System.currentTimeMillis());
            answerCallTime = callBackIntent.getLongExtra("mAnswerCallTime", System.currentTimeMillis());
            endCallTime = callBackIntent.getLongExtra("mEndCallTime", System.currentTimeMillis());
            if (isAcceptedCall) {
                state.setText("Accepted call");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(answerCallTime);
                // A 12-hour clock with padded minutes. Answered at 12:05 and ended 95 500 ms later
                // gives "12:05 PM,Calling 95 seconds", since division by 1000 truncates.
                detail.setText(String.format("%d:%02d %s,Calling %d seconds", calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE), calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM", (endCallTime - answerCallTime) / 1000));
            } else {
                // Missed calls report ring time from the first ring to the end. First ring at
                // 00:30 and end 7 200 ms later gives "12:30 AM,Ring 7 seconds", since hour 0 is
                // shown as 12.
                state.setText("Missed call");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(firstCallTime);
                detail.setText(String.format("%d:%02d %s,Ring %d seconds", calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR), calendar.get(Calendar.MINUTE), calendar.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM", (endCallTime - firstCallTime) / 1000));
            }
        } else {
            // Outgoing calls have no timing line, so the detail text is hidden.
            state.setText("Outgoing call");
            detail.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The gift animation holds native memory, released with the screen.
        if (giftGif != null) giftGif.recycle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(AdConfig.getInstance().isAdEnabled(BaseApplicationCall.getAppContext(), "launch_inter2")){
            allowLaunch2Ad = true;
        }
        // Asks the shared ad cache to load its next ad while this screen is open.
        AdCache.getInstance().loadNext(getApplication());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent first, because showCallInfo reads the extras through getIntent.
        setIntent(intent);
        showCallInfo();
    }

    private void setupGiftView() {
        ivCallbackGift.setImageResource(R.drawable.fallback_preset_diversion);
        gift_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No theme chosen: fall back to the launch screen and close this one.
                if(diversionTheme==null){
                    Intent intent=new Intent(CallBackActivityCall.this,LaunchActivityCall.class);
                    startActivity(intent);
                    finish();
                    return;
                }
                String itemName = diversionTheme.getItem_name();
                // Position of the theme in the helper's list, looked up by item name and passed
                // through InAppLaunchActivity to Main2ActivityCall together with the jump action.
                int indexTheme = ThemesListHelper.getInstance(CallBackActivityCall.this).indexOfTheme(itemName);
                Intent intent = new Intent(CallBackActivityCall.this, InAppLaunchActivity.class);
                intent.putExtra("new_intent_action", "jump_diversion_position");
                intent.putExtra("position_diversion_jump_to", indexTheme);
                intent.putExtra("allowShowLaunch2Ad", allowLaunch2Ad);
                // SINGLE_TOP reuses an InAppLaunchActivity already at the top of the task rather
                // than stacking another.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    private void loadGiftContent() {
        // Runs from posted callbacks that can arrive after the user left, so it stops before
        // touching views of a closing or destroyed screen.
        if(isFinishing()){
            return;
        }
        if (isDestroyed()) {
            return;
        }
        List<ThemesBeanCall> diversionList = ThemesListHelper.getInstance(this).getOutsideThemes();
        if (diversionList != null && diversionList.size() > 0) {
            // Rotation index: the last saved position plus one, starting at 0 when nothing is
            // saved. With 3 themes and 2 saved, index becomes 3 and wraps to 0.
            int index = PrefUtils.getIntWithDefault("last_diversion_position", -1) + 1;
            if (index < diversionList.size()) {
                ThemesBeanCall candidate = diversionList.get(index);
                // the theme that is already applied is not offered as the gift
                if (!BaseApplicationCall.getApplyingUriPath().equals(ThemePathUtils.getThemePath(candidate.getVideo_url()))) {
                    diversionTheme = candidate;
                }
            }else {
                index = 0;
                // After wrapping, the first theme is taken without the applied-theme check.
                diversionTheme = diversionList.get(index);
            }
            // Saved even when the candidate was skipped as the applied theme, so the next call
            // moves past it.
            PrefUtils.putInt("last_diversion_position", index);

            if (diversionTheme != null) {
                RequestOptions imageOptions = new RequestOptions().placeholder(R.drawable.fallback_preset_diversion);
                // Glide fetches the image as a file so GifDrawable can decode it as an animation;
                // the placeholder shows until then.
                Glide.with(BaseApplicationCall.getAppContext()).asFile().load(diversionTheme.getBig_out_img()).apply(imageOptions)
                        .into(new SimpleTarget<File>() {
                            @Override
                            public void onResourceReady(File resource, Transition<? super File> transition) {
                                try {
                                    // Any decode failure leaves the placeholder image in place.
                                    // A gift shown before is released first.
                                    if (giftGif != null) giftGif.recycle();
                                    giftGif = new GifDrawable(resource);
                                ivCallbackGift.setImageDrawable(giftGif);
                                    giftGif.start();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                // An empty or missing description falls back to the home gift title string.
                if (!TextUtils.isEmpty(diversionTheme.getDesc())) {
                    tvCallbackGiftDesc.setText(diversionTheme.getDesc());
                } else {
                    tvCallbackGiftDesc.setText(R.string.home_gift_title);
                }
            }
        }
    }

    private void fetchGiftData() {
        // Both callbacks remove the listener and post loadGiftContent to the main thread, so the
        // gift is drawn whether or not the load succeeded.
        ThemesListHelper.getInstance(BaseApplicationCall.getAppContext()).loadThemes(new ThemesListHelper.ThemesListener() {
            @Override
            public void onLoaded(boolean success) {
                ThemesListHelper.getInstance(BaseApplicationCall.getAppContext()).removeListener(this);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadGiftContent();
                    }
                });
            }

            @Override
            public void onFinished() {
                ThemesListHelper.getInstance(BaseApplicationCall.getAppContext()).removeListener(this);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadGiftContent();
                    }
                });
            }
        });
    }
}
