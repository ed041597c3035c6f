/*
 * Shows a slide-in assistant bar: a robot image, a message typed out one character at a time, and
 * a close button. Each public show method cancels pending typing and auto-hide callbacks, sets the
 * close button's visibility, and slides the bar to translationY 0 over 500 ms. When the slide
 * ends, it starts a frame animation and hands the message to typeText. The typing runnable reposts
 * itself every 50 ms on a handler created with this view; once the text is complete and the close
 * button is hidden, it schedules hideRunnable two seconds later, which slides the bar up by 70 dp.
 */
package com.dorsanex.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsanex.MainApplication;
import com.dorsanex.R;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.util.DrawableFactory;

public class RobotView extends LinearLayout {

    public enum RobotPhase {
        NONE,
        GREETING,
        WORKING,
        STILL_WORKING
    }

    private enum State {
        IDLE,
        SHOWING,
        HIDING,
        ANIMATING_TEXT,
        WAITING_FOR_CLOSE
    }

    private Context context;
    private CalendarModel model;
    private boolean animating;
    private ImageView robotImage;
    private TextView messageView;
    private ImageButton closeButton;
    private CharSequence fullText;
    /**
     * Number of characters shown on the next tick; the runnable shows that many and then
     * increments it.
     */
    private int charIndex;
    private long typingDelay = 50;
    private Handler handler = new Handler();
    /**
     * For a 3-character text the ticks show 0, 1, 2 and 3 characters; then charIndex is 4, which
     * exceeds the length, and the reposting stops. That is length + 1 ticks, the first showing
     * nothing. An empty text stops after one tick.
     */
    private Runnable typeNextChar = new Runnable() {
        @Override
        public void run() {
            messageView.setText(fullText.subSequence(0, charIndex++));
            if (charIndex <= fullText.length()) {
                handler.postDelayed(this, typingDelay);
            } else if (closeButton.getVisibility() == GONE) {
                handler.postDelayed(hideRunnable, 2000);
            }
        }
    };
    /**
     * Kept as a field so that the show methods and typeText can cancel a pending hide with
     * removeCallbacks.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public RobotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }

    public RobotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context, attrs);
    }

    /**
     * Clears the message before sliding so that old text is not visible during the move; the
     * caller's listener starts the typing once the slide ends.
     */
    private void animateIn(final AnimatorListenerAdapter listenerAdapter) {
        messageView.setText("");
        // A target of 0 returns the bar to its layout position and undoes the negative offset
        // applied by hide.
        ObjectAnimator showUp = ObjectAnimator.ofFloat(this, "translationY", 0);
        showUp.setDuration(500);
        showUp.addListener(listenerAdapter);
        showUp.start();
    }

    private void hide() {
        // The offset is -70 dp converted to pixels and truncated; at density 3 that is -210 px,
        // animated over 500 ms.
        float hiddenPos = -70;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, hiddenPos, metrics);
        ObjectAnimator moveUp = ObjectAnimator.ofFloat(this, "translationY", offset);
        moveUp.setDuration(500);
        moveUp.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
            }
        });
        moveUp.start();
    }

    /**
     * The cast requires robot_smile_animation to be an animation-list drawable, or it throws
     * ClassCastException. Setting the resource again on each call restarts the frames from the
     * beginning.
     */
    private void showSmileAnimation() {
        robotImage.setImageResource(R.drawable.robot_smile_animation);
        AnimationDrawable robotImageAnimation = (AnimationDrawable) robotImage.getDrawable();
        robotImageAnimation.start();
    }

    private void showThinkAnimation() {
        robotImage.setImageResource(R.drawable.robot_think_animation);
        AnimationDrawable robotImageAnimation = (AnimationDrawable) robotImage.getDrawable();
        robotImageAnimation.start();
    }

    private void setup(final Context context, AttributeSet attrs) {
        this.context = context;
        // The cast throws ClassCastException unless the application object is a MainApplication;
        // the model is kept for the skin used by the close button's background.
        MainApplication app = (MainApplication) context.getApplicationContext();
        model = app.getDataStore();

        State state = State.IDLE;
        Resources r = getResources();

        int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                r.getDisplayMetrics());
        int smallGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                r.getDisplayMetrics());
        int closeButtonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                r.getDisplayMetrics());

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageParams.setMargins(gap, smallGap, gap, smallGap);
        imageParams.gravity = Gravity.CENTER_VERTICAL;
        robotImage = new ImageView(context);
        robotImage.setLayoutParams(imageParams);
        robotImage.setImageResource(R.drawable.robot_1);
        addView(robotImage);

        // With weight 1 the message takes whatever width is left between the image and the close
        // button, with its text centred vertically.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.weight = 1;
        textParams.gravity = Gravity.CENTER_VERTICAL;
        messageView = new TextView(context);
        messageView.setLayoutParams(textParams);
        messageView.setText("");
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(messageView);

        // The close button is a fixed 40 dp square, for example 120 px at density 3, with 5 dp
        // gaps on its left and right.
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(closeButtonSize, closeButtonSize);
        closeParams.gravity = Gravity.CENTER_VERTICAL;
        closeParams.setMargins(gap, 0, gap, 0);
        closeButton = new ImageButton(context);
        closeButton.setLayoutParams(closeParams);
        closeButton.setImageResource(R.drawable.baseline_close_white_24);
        // The pressed and normal backgrounds come from the current skin, read once here.
        closeButton.setBackgroundDrawable(DrawableFactory.createPressableDrawable(model.getSkin(), context));
        addView(closeButton);
        // When the close button is shown, typing ends without scheduling the auto-hide, so this
        // tap is what hides the bar.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public void showGreeting() {
        // Both callbacks are cancelled first so that an earlier message can neither keep typing
        // nor hide the bar while this one is shown.
        handler.removeCallbacks(typeNextChar);
        handler.removeCallbacks(hideRunnable);
        closeButton.setVisibility(VISIBLE);
        animateIn(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = true;
                showSmileAnimation();
                // Three strings joined with single spaces into one greeting, typed after the
                // slide-in.
                typeText(context.getString(R.string.ia_text_hello).concat(" ").
                        concat(context.getString(R.string.ia_text_greet)).concat(" ").
                        concat(context.getString(R.string.ia_text_help_track)));
            }
        });
    }

    public void showStillCalculating() {
        handler.removeCallbacks(typeNextChar);
        handler.removeCallbacks(hideRunnable);
        // Hiding the close button makes the typing runnable schedule the auto-hide two seconds
        // after this message finishes.
        closeButton.setVisibility(GONE);
        animateIn(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = true;
                showThinkAnimation();
                typeText(context.getString(R.string.ia_text_forecasts_still_calculating));
            }
        });
    }

    public void showPreparingForecast() {
        handler.removeCallbacks(typeNextChar);
        handler.removeCallbacks(hideRunnable);
        // Same flow as showStillCalculating with a different message: no close button, think
        // animation, then auto-hide after typing.
        closeButton.setVisibility(GONE);
        animateIn(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = true;
                showThinkAnimation();
                typeText(context.getString(R.string.ia_text_preparing_forecast));
            }
        });
    }

    /**
     * Public, so it can also be called without a slide-in. It cancels a pending hide, resets the
     * index and clears the view, then waits one typingDelay before the first, empty tick.
     */
    public void typeText(CharSequence text) {
        handler.removeCallbacks(typeNextChar);
        handler.removeCallbacks(hideRunnable);
        fullText = text;
        charIndex = 0;
        messageView.setText("");
        handler.postDelayed(typeNextChar, typingDelay);
    }
}
