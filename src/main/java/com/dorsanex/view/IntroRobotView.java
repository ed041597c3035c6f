/*
 * Builds an intro panel in code: a robot image next to a vertical column that holds a message
 * text, a setup button, a "don't show again" check box and a close button. Both constructors run
 * setup, which creates and adds every child, so the panel is complete as soon as it is inflated.
 * Either button saves the reminder preference as the inverse of the check box and then calls hide,
 * which slides the whole panel up by 210 dp over 500 ms. The setup button also asks the
 * application to refresh its home screen before hiding.
 */
package com.dorsanex.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.dorsanex.MainApplication;
import com.dorsanex.R;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.storage.PreferenceStore;

/**
 * Children are added in setup in a fixed order, so the robot image is this layout's first child
 * and the message column its second.
 */
public class IntroRobotView extends LinearLayout {

    private ImageView robotImage;
    private TextView messageView;
    private CheckBox dontShowAgainBox;
    private AppCompatButton okButton;
    private AppCompatButton closeButton;

    private enum State {
        IDLE,
        SHOWING,
        HIDING,
        ANIMATING_TEXT,
        WAITING_FOR_CLOSE
    }

    private boolean animating;
    private CharSequence fullText;
    private int charIndex;
    private long typingDelay = 50;
    private Handler handler = new Handler();
    private Runnable typeNextChar = new Runnable() {
        @Override
        public void run() {
            messageView.setText(fullText.subSequence(0, charIndex++));
            if (charIndex <= fullText.length()) {
                handler.postDelayed(this, typingDelay);
            }
        }
    };

    public IntroRobotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }

    public IntroRobotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context, attrs);
    }

    /**
     * Animates translationY to -210 dp converted to pixels and truncated to an int; at density 2.0
     * that is -420 px. The target is absolute rather than relative, so a second call leaves the
     * panel where the first one put it.
     */
    private void hide() {
        float hiddenPos = -210;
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

    private void setup(final Context context, AttributeSet attrs) {

        // The cast throws ClassCastException unless the application object is a MainApplication,
        // so this view can only be built inside that application.
        MainApplication app = (MainApplication) context.getApplicationContext();
        CalendarModel model = app.getDataStore();

        State state = State.IDLE;
        Resources r = getResources();

        // Sizes are given in dp and truncated to whole pixels; at density 1.5 the 5 dp gap becomes
        // 7 px (7.5 truncated) and the 1 dp small gap becomes 1 px.
        int gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                r.getDisplayMetrics());
        int smallGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                r.getDisplayMetrics());
        int closeButtonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                r.getDisplayMetrics());
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36,
                r.getDisplayMetrics());

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The image gets the full gap on three sides but only the small gap below it.
        imageParams.setMargins(gap, gap, gap, smallGap);
        robotImage = new ImageView(context);
        robotImage.setLayoutParams(imageParams);
        robotImage.setImageResource(R.drawable.robot_1);
        addView(robotImage);

        // Vertical column that stacks the message, the setup button, the check box and the close
        // button, in the order they are added below.
        LinearLayout messageLayout = new LinearLayout(context);
        messageLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams2
                = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams2.setMargins(gap, gap, gap, gap);
        messageLayout.setLayoutParams(layoutParams2);

        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        messageParams.gravity = Gravity.CENTER_VERTICAL;
        // Weight 1 lets the message take the height left over after the wrapped buttons and check
        // box are measured, with its text centred vertically in that space.
        messageParams.weight = 1;
        messageView = new TextView(context);
        messageView.setLayoutParams(messageParams);
        messageView.setText("");
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageLayout.addView(messageView);

        // One params object is shared by both buttons, so any change to it affects the setup
        // button and the close button alike.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        okButton = new AppCompatButton(context);
        okButton.setText(R.string.ia_on_warning_setup);
        okButton.setLayoutParams(buttonParams);
        messageLayout.addView(okButton);
        // The listener reads dontShowAgainBox only when it is clicked, so it can be registered
        // before the check box is created a few lines below. The preference is stored as true
        // (reminder stays on) when the box is unchecked.
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new PreferenceStore(context).setIntelligentAssistantReminderActive(!dontShowAgainBox.isChecked());
                ((MainApplication) context.getApplicationContext()).refreshHome();
                hide();
            }
        });

        dontShowAgainBox = new CheckBox(context);
        dontShowAgainBox.setText(R.string.dont_show_this_information_again);
        messageLayout.addView(dontShowAgainBox);

        closeButton = new AppCompatButton(context);
        closeButton.setText(R.string.close);
        closeButton.setLayoutParams(buttonParams);
        messageLayout.addView(closeButton);
        // Writes the same preference as the setup button but skips the home refresh, so closing
        // only hides the panel.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new PreferenceStore(context).setIntelligentAssistantReminderActive(!dontShowAgainBox.isChecked());
                hide();
            }
        });

        // The column is added last so it sits after the robot image in this layout.
        addView(messageLayout);
    }
}
