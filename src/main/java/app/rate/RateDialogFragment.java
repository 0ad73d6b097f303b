/*
 * Shows a full-screen rating dialog that first plays a hint demo and then reacts to the user's
 * star taps. onCreateView inflates the layout and fills the five-slot star array in star1 to star5
 * order. It registers this fragment as the click listener for every button and star, and it
 * snapshots the root constraints as the baseline for slideLayout. On each resume, a posted
 * runnable locks input, fades in the hand and arrow, lights five stars, slides the hand right and
 * fades the arrow out. Only after that does it unlock input. Star taps and the demo both go
 * through showStarFeedback to animateStars, which posts pulse runnables on the shared handler, and
 * onDestroy removes any still pending.
 */
package app.rate;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.colorphone.calllibrate.R;

import androidx.transition.Transition;
import androidx.transition.TransitionManager;

/**
 * Rating dialog in which a hand hint demonstrates tapping five stars. The user's star tap then
 * picks either the suggest or the rate button. Only close calls dismiss(); suggest and rate go to the
 * listener.
 */
public class RateDialogFragment extends androidx.fragment.app.DialogFragment implements View.OnClickListener {

    private ImageView closeButton;
    private TextView tipText;
    /**
     * After a star tap only one of these two is visible: suggest for one to four stars, rate for
     * five.
     */
    private TextView suggestButton, rateButton;
    private View rootView;
    private FrameLayout slideView;
    /**
     * Baseline constraints captured in onCreateView; slideLayout clones it on every call, so
     * margin changes replace each other instead of piling up.
     */
    private androidx.constraintlayout.widget.ConstraintSet constraintSet;

    /**
     * Indices 0 to 4 hold star1 to star5; animateStars, the pulse runnables and resetStarsFrom all
     * rely on that order.
     */
    private ImageView[] starViews;
    private  ImageView handView, redArrow, handClickView;

    /**
     * Index 0 is the resting image that the reset helpers restore; index 1 is set by pulseStar
     * when a star lights.
     */
    private int[] starDrawables = new int[] {R.drawable.rate_df2_star,
            R.drawable.rate_df2_star_twinkle};

    /**
     * Null until setOnRateDialogFragmentClickListener is called; onClick checks it on every click.
     */
    private RateDialogListener listener;

    public RateDialogFragment() {
        // These slots stay null until onCreateView fills them, so the star helpers must only run after that.
        starViews = new ImageView[5];
    }

    /**
     * Only swaps the image back; alpha and scale left by earlier animations are not touched.
     */
    private void resetStars() {
        for (ImageView starView : starViews) {
            starView.setImageResource(starDrawables[0]);
        }
    }

    /**
     * animateStars passes the chosen count, which is one past the last chosen index: for count 3
     * this restores indices 3 and 4, star4 and star5. An index of 5 or more makes the loop do
     * nothing.
     */
    private void resetStarsFrom(int index) {
        for (int i = index; i < starViews.length; i++) {
            starViews[i].setImageResource(starDrawables[0]);
        }
    }

    /**
     * The close button is never included here or in disableButtons, so it stays usable while the
     * demo runs.
     */
    private void enableButtons() {
        rateButton.setClickable(true);
        suggestButton.setClickable(true);
        for (ImageView starView : starViews) {
            starView.setClickable(true);
        }
    }

    private void disableButtons() {
        rateButton.setClickable(false);
        suggestButton.setClickable(false);
        for (ImageView starView : starViews) {
            starView.setClickable(false);
        }
    }

    /**
     * The first star animates 1 to 0 to 1 and ends visible. Every other star ends at alpha 0 until
     * pulseStar sets alpha back to 1.
     */
    private void fadeStars(long duration, ImageView...
                           viewList) {
        if (viewList == null || viewList.length == 0) return;

        for (ImageView imageView : viewList) {
            if (imageView == starViews[0]) {
                ObjectAnimator.ofFloat(imageView, "alpha",
                        1f, 0f, 1f)
                        .setDuration(duration)
                        .start();
            } else {
                ObjectAnimator.ofFloat(imageView, "alpha",
                        1f, 0f).setDuration(duration).start();
            }
        }
    }

    /**
     * Scales both axes 0.9 to 1.2 to 1.0 together over the given duration. The lit image and full
     * alpha are set as the animation starts, so a star that fadeStars left transparent shows again
     * when its pulse begins.
     */
    private void pulseStar(ImageView targetView, long
            duration) {

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat
                (targetView, "scaleX", 0.9f, 1.2f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat
                (targetView, "scaleY", 0.9f, 1.2f, 1.0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleXAnimator,
                scaleYAnimator);
        animatorSet.setDuration(duration);
        animatorSet.start();

        targetView.setImageResource(starDrawables[1]);
        targetView.setAlpha(1f);
    }

    /**
     * Created with the looper of the thread that builds the fragment. The pulses are fields so onDestroy
     * can cancel them by identity.
     */
    private Handler handler = new Handler();
    /**
     * Each runnable pulses one fixed index for 248 ms. That is longer than the 62 ms spacing in
     * animateStars, so consecutive pulses overlap.
     */
    private Runnable star1Pulse = new Runnable() {
        @Override
        public void run() {
            pulseStar(starViews[0],248);
        }
    };
    private Runnable star2Pulse = new Runnable() {
        @Override
        public void run() {
            pulseStar(starViews[1],248);
        }
    };
    private Runnable star3Pulse = new Runnable() {
        @Override
        public void run() {
            pulseStar(starViews[2],248);
        }
    };
    private Runnable star4Pulse = new Runnable() {
        @Override
        public void run() {
            pulseStar(starViews[3],248);
        }
    };
    private Runnable star5Pulse = new Runnable() {
        @Override
        public void run() {
            pulseStar(starViews[4],248);
        }
    };

    /**
     * Each chosen star fades for 186 ms, then pulses start 62 ms apart: star 1 at 186, 2 at 248, 3
     * at 310, 4 at 372 and 5 at 434. Pulses still pending from an earlier tap are dropped first.
     * Counts outside 1 to 5 change nothing else.
     */
    private void animateStars(int count) {
        // Example: tap star 5, then star 2 within 434 ms. Without these removals, star3Pulse to
        // star5Pulse would still fire and relight stars that resetStarsFrom(2) has just set back.
        handler.removeCallbacks(star1Pulse);
        handler.removeCallbacks(star2Pulse);
        handler.removeCallbacks(star3Pulse);
        handler.removeCallbacks(star4Pulse);
        handler.removeCallbacks(star5Pulse);
        // The five branches differ only in how many stars fade and how many pulses are posted; the
        // delays are the same in each.
        if (count == 1) {
            resetStarsFrom(count);
            fadeStars(186,starViews[0]);
            handler.postDelayed(star1Pulse, 186);
        } else if (count == 2) {
            resetStarsFrom(count);
            fadeStars(186,starViews[0],starViews[1]);
            handler.postDelayed(star1Pulse, 186);
            handler.postDelayed(star2Pulse,248);
        } else if (count == 3) {
            resetStarsFrom(count);
            fadeStars(186,starViews[0],starViews[1],starViews[2]);
            handler.postDelayed(star1Pulse, 186);
            handler.postDelayed(star2Pulse,248);
            handler.postDelayed(star3Pulse, 310);
        } else if (count == 4) {
            resetStarsFrom(count);
            fadeStars(186,starViews[0],starViews[1],starViews[2], starViews[3]);
            handler.postDelayed(star1Pulse, 186);
            handler.postDelayed(star2Pulse,248);
            handler.postDelayed(star3Pulse, 310);
            handler.postDelayed(star4Pulse, 372);
        } else if (count == 5) {
            resetStarsFrom(count);
            fadeStars(186,starViews[0],starViews[1],starViews[2], starViews[3],starViews[4]);
            handler.postDelayed(star1Pulse, 186);
            handler.postDelayed(star2Pulse,248);
            handler.postDelayed(star3Pulse, 310);
            handler.postDelayed(star4Pulse, 372);
            handler.postDelayed(star5Pulse, 434);
        }
    }



    /**
     * Puts the dialog into its pre-demo state: dims all stars, hides both hand views and moves the
     * slide view back to the 166 dp position.
     */
    private void resetAnimations() {
        handView.clearAnimation();
        handClickView.clearAnimation();
        slideView.clearAnimation();

        resetStars();

        handView.setVisibility(View.INVISIBLE);
        handClickView.setVisibility(View.INVISIBLE);

        // A 10 ms transition is close to an instant jump back. If getContext() is null,
        // slideLayout applies no margin.
        slideHandOut(10,null);
    }

    /**
     * Rate is switched to VISIBLE only when it was GONE, so an INVISIBLE rate button stays
     * INVISIBLE. Suggest always ends up GONE.
     */
    private void showRateButton() {
        if (suggestButton.getVisibility() != View.GONE) suggestButton.setVisibility(View.GONE);
        if (rateButton.getVisibility() == View.GONE) rateButton.setVisibility(View.VISIBLE);
    }

    /**
     * The mirror of showRateButton: suggest becomes VISIBLE only when it was GONE, and rate always
     * ends up GONE.
     */
    private void showSuggestButton() {
        if (rateButton.getVisibility() != View.GONE) rateButton.setVisibility(View.GONE);
        if (suggestButton.getVisibility() == View.GONE) suggestButton.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on every resume, so the hint demo replays whenever the dialog comes back to the
     * foreground.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Posted to handler rather than run inline, so the demo starts on a later turn of the
        // looper after onResume returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The reset comes first so each replay starts from dimmed stars. Input stays
                // locked until the arrow fade-out ends or until the missing Context check ends the
                // demo early.
                resetAnimations();
                disableButtons();

                /* round 1 animation */
                AnimatorSet animation1 = new AnimatorSet
                        ();
                // Eleven keyframes make ten equal steps of progress, which is why the duration is
                // 150 * 10 ms. Alpha reaches 1 after the fourth step and holds for the remaining
                // six.
                ObjectAnimator alphaUp = ObjectAnimator.ofFloat(handView, View.ALPHA, 0,
                        0.25f, 0.5f, 0.75f, 1f, 1f, 1f, 1f, 1f, 1f, 1f).setDuration(150 * 10);
                // Uses the same keyframes and duration as alphaUp, so the arrow and hand appear in
                // step.
                ObjectAnimator alphaUp2 = ObjectAnimator.ofFloat(redArrow, View
                        .ALPHA, 0, 0.25f,
                        0.5f,
                        0.75f, 1f, 1f, 1f, 1f, 1f, 1f, 1f).setDuration
                        (150 * 10);
                animation1.playTogether(alphaUp, alphaUp2);
                animation1.addListener(new Animator
                        .AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator
                                                         animation) {
                        // resetAnimations left the hand INVISIBLE, and alpha starts at 0, so
                        // making it visible here causes no flash.
                        handView.setVisibility(View
                                .VISIBLE);
                        redArrow.setVisibility(View
                                .VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator
                                                       animation) {

                        // Lights all five stars as the fade-in ends. Their pulses start up to 434
                        // ms later and overlap the hand's slide.
                        showStarFeedback(5);
                        // Without a Context from getContext() the dp offset cannot be computed, so the demo
                        // ends here and input is unlocked straight away.
                        Context ctx = getContext();
                        if (ctx == null) {
                            handView.setVisibility(View
                                    .GONE);
                            redArrow.setVisibility(View
                                    .GONE);
                            resetStars();

                            enableButtons();
                            return;
                        }

                        // Moves the hand 180 dp right of its layout position over 434 ms, matching
                        // the delay of the last star pulse. At a density of 2.0 that is 360 px.
                        ObjectAnimator slideX = ObjectAnimator.ofFloat
                                (handView,
                                        View.TRANSLATION_X,
                                        dpToPx(ctx,
                                                180)).setDuration(434);
                        slideX.addListener(new Animator
                                .AnimatorListener() {
                            @Override
                            public void
                            onAnimationStart(Animator
                                                     animation) {

                            }

                            @Override
                            public void
                            onAnimationEnd(Animator
                                                   animation) {
                                // The four values give three equal progress steps. The arrow
                                // reaches 0 within the first step and stays transparent for the
                                // rest of the 500 ms.
                                ObjectAnimator
                                        alphaDown = ObjectAnimator
                                        .ofFloat(redArrow,
                                                View.ALPHA,
                                                1, 0, 0, 0).setDuration(500);

                                alphaDown.addListener(new
                                                              Animator.AnimatorListener() {
                                    @Override
                                    public void
                                    onAnimationStart
                                            (Animator
                                                     animation) {

                                    }

                                    @Override
                                    public void
                                    onAnimationEnd
                                            (Animator
                                                     animation) {
                                        // Input unlocks only here, roughly 1500 + 434 + 500 = 2434
                                        // ms after the demo starts. The hand stays visible at its
                                        // slid position until a star tap hides it.
                                        redArrow.setVisibility(View
                                                .GONE);

                                        resetStars();

                                        enableButtons();
                                    }

                                    @Override
                                    public void
                                    onAnimationCancel
                                            (Animator
                                                     animation) {

                                    }

                                    @Override
                                    public void
                                    onAnimationRepeat
                                            (Animator
                                                     animation) {

                                    }
                                });
                                alphaDown.start();
                            }

                            @Override
                            public void
                            onAnimationCancel(Animator
                                                      animation) {

                            }

                            @Override
                            public void
                            onAnimationRepeat(Animator
                                                      animation) {

                            }
                        });
                        slideX.start();

                    }

                    @Override
                    public void onAnimationCancel
                            (Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat
                            (Animator animation) {

                    }
                });
                // Starting this set begins the chain: fade-in, then star feedback and slide, then
                // arrow fade-out.
                animation1.start();

            }
        });


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView. Stretching the window both ways, together with the transparent
        // background set there, lets the layout cover the whole screen.
        requireDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

    }

    /**
     * Close calls dismiss() before notifying the listener. A star tap hides the hand hints and shows
     * rate only for five stars, suggest otherwise. It then moves the layout to 216 dp and lights
     * that many stars. With no listener set, clicks only change the UI.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            dismiss();
            if (listener != null) listener.onClose();
        } else if (id == R.id.suggest) {
            if (listener != null) listener.onSuggest();
        } else if (id == R.id.rate) {
            if (listener != null) listener.onRate();
        } else if (id == R.id.star1) {
            handClickView.setVisibility(View.INVISIBLE);
            handView.setVisibility(View.INVISIBLE);
            showSuggestButton();
            slideHandIn(100,null);
            showStarFeedback(1);
        } else if (id == R.id.star2) {
            handClickView.setVisibility(View.INVISIBLE);
            handView.setVisibility(View.INVISIBLE);
            showSuggestButton();
            slideHandIn(100,null);
            showStarFeedback(2);
        } else if (id == R.id.star3) {
            handClickView.setVisibility(View.INVISIBLE);
            handView.setVisibility(View.INVISIBLE);
            showSuggestButton();
            slideHandIn(100,null);
            showStarFeedback(3);
        } else if (id == R.id.star4) {
            handClickView.setVisibility(View.INVISIBLE);
            handView.setVisibility(View.INVISIBLE);
            showSuggestButton();
            slideHandIn(100,null);
            showStarFeedback(4);
        } else if (id == R.id.star5) {
            handClickView.setVisibility(View.INVISIBLE);
            handView.setVisibility(View.INVISIBLE);
            showRateButton();
            slideHandIn(100,null);
            showStarFeedback(5);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {


        // Window features must be requested before the dialog's content is set, which is why this
        // call comes before any inflation.
        requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // A transparent background removes the default dialog frame, so only the layout's own
        // drawing shows.
        requireDialog().getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color
                        .TRANSPARENT));

        requireDialog().getWindow().setFlags(WindowManager.LayoutParams
                        .FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Not attached here; the fragment machinery attaches the returned view.
        View root = inflater.inflate(R.layout
                .layout_rate_df2, container, false);
        // slideLayout and the clone below cast this view to ConstraintLayout, so the layout must
        // make R.id.root a ConstraintLayout.
        rootView = root.findViewById(R.id.root);

        closeButton = rootView.findViewById(R.id.close);
        tipText = rootView.findViewById(R.id.tip);
        suggestButton = rootView.findViewById(R.id.suggest);
        rateButton = rootView.findViewById(R.id.rate);

        slideView = rootView.findViewById(R.id.slideView);
        handClickView = rootView.findViewById(R.id.hand_click);
        redArrow = rootView.findViewById(R.id.red_arrow);
        handView = rootView.findViewById(R.id.hand);

        // Filled in star order, since the pulse runnables and animateStars use fixed indices.
        starViews[0] = rootView.findViewById(R.id.star1);
        starViews[1] = rootView.findViewById(R.id.star2);
        starViews[2] = rootView.findViewById(R.id.star3);
        starViews[3] = rootView.findViewById(R.id.star4);
        starViews[4] = rootView.findViewById(R.id.star5);

        // All eight clickable views share this fragment as listener; onClick tells them apart by
        // view id.
        closeButton.setOnClickListener(this);
        suggestButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);

        starViews[0].setOnClickListener(this);
        starViews[1].setOnClickListener(this);
        starViews[2].setOnClickListener(this);
        starViews[3].setOnClickListener(this);
        starViews[4].setOnClickListener(this);

        constraintSet = new androidx.constraintlayout.widget.ConstraintSet();
        // Cloned before any slide has changed the margins, so this holds the layout as inflated.
        constraintSet.clone((ConstraintLayout) rootView);

        return root;
    }


    /**
     * Cancels pending star pulses so none run after this point. The view checks cover the case
     * where onCreateView never ran.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (handler != null) {
            handler.removeCallbacks(star1Pulse);
            handler.removeCallbacks(star2Pulse);
            handler.removeCallbacks(star3Pulse);
            handler.removeCallbacks(star4Pulse);
            handler.removeCallbacks(star5Pulse);
        }
        if (handView != null) {
            handView.clearAnimation();
        }
        if (redArrow != null) {
            redArrow.clearAnimation();
        }
    }

    /**
     * top is in dp and converted with dpToPx. slideHandOut passes 166 and slideHandIn passes 216.
     * Without a Context from getContext() no offset is applied.
     */
    public void slideLayout(long duration, int top, Transition.TransitionListener listener) {
        ConstraintLayout constraintLayout =
                (ConstraintLayout) rootView;
        // beginDelayedTransition must run before the constraint change so that ChangeBounds
        // animates from the old bounds to the new ones over the given duration.
        Transition changeBounds = new androidx.transition.ChangeBounds();
        changeBounds.setDuration(duration);
        if (listener != null) changeBounds.addListener(listener);
        TransitionManager.beginDelayedTransition(constraintLayout, changeBounds);

        androidx.constraintlayout.widget.ConstraintSet updatedSet = new androidx.constraintlayout.widget.ConstraintSet();
        // Each call starts from the baseline, so slideHandIn followed by slideHandOut sets the
        // margin to 166 dp rather than adding to it. At density 3.0, 216 dp becomes a 648 px top
        // margin.
        updatedSet.clone(constraintSet);
        Context context = getContext();
        if (context == null) return;
        // 3 is the top side of the slide view
        updatedSet.setMargin(slideView.getId(), androidx.constraintlayout.widget.ConstraintSet.TOP,
                dpToPx(context, top));
        updatedSet.applyTo(constraintLayout);
    }

    /**
     * Shared by the demo in onResume and by star taps in onClick, so both light stars the same
     * way.
     */
    private void showStarFeedback(int rank) {
        animateStars(rank);
    }

    /**
     * TypedValue multiplies dp by the display density, and the cast truncates toward zero: 180 dp
     * at density 2.625 is 472.5, returned as 472.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue
                .COMPLEX_UNIT_DIP, dp, context.getResources
                ().getDisplayMetrics());
    }

    /**
     * 166 dp is 50 dp above slideHandIn's position; resetAnimations uses this to restore the
     * pre-tap layout.
     */
    public void slideHandOut(long duration, Transition.TransitionListener listener) {
        slideLayout(duration, 166, listener);
    }

    /**
     * Used by every star tap in onClick with a 100 ms transition.
     */
    public void slideHandIn(long duration, Transition.TransitionListener listener) {
        slideLayout(duration, 216, listener);
    }


    /**
     * Callbacks from the close, suggest and rate buttons. The fragment itself calls dismiss() only on
     * close.
     */
    public interface RateDialogListener {
        void onClose();

        void onSuggest();

        void onRate();
    }

    /**
     * Replaces any earlier listener, and passing null turns callbacks off. It is read on each
     * click, so it can be set after the dialog is shown.
     */
    public void setOnRateDialogFragmentClickListener
            (RateDialogListener listener) {
        this.listener = listener;
    }

}
