/*
 * Builds a grid of 24 toggle buttons, one per hour of the day, backed by a FlagSet in which flag i
 * marks hour i as selected. The constructor reads the skin's tint color and then lays out the
 * buttons. Each click flips one flag, repaints every button from the set and reports the new
 * selected count to the listener. setHours swaps in a whole set and repaints, while getHours hands
 * back the live set that the buttons edit.
 */
package com.dorsanex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dorsanex.MainApplication;
import com.dorsanex.R;
import com.dorsanex.model2.FlagSet;
import com.dorsanex.util.AppUtil;

public class HoursView extends LinearLayout {

    public interface OnHoursChangedListener {

        void onHoursChanged(int count);

    }

    /**
     * Indexed by hour 0-23; buildButtons fills every slot with a Button, and updateButtonColors
     * casts each entry back to Button.
     */
    private View[] hourButtons = new View[24];
    private FlagSet hours;
    private int tintColor;
    private OnHoursChangedListener listener;

    public HoursView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read here, before buildButtons runs, because the first updateButtonColors call needs it
        // for selected hours.
        tintColor = ((MainApplication) context.getApplicationContext()).getDataStore().getSkin().getTintColor(context);
        Log.d("HoursView", "tintColor: " + tintColor);
        buildButtons();
    }

    /**
     * Left-pads a single digit with a zero, e.g. 7 gives "07"; two or more digits are returned
     * unchanged.
     */
    private String padTwoDigits(int val) {
        String s = String.valueOf(val);
        if (s.length() == 1)
            s = "0" + s;
        return s;
    }

    /**
     * Reloads and tints every button's background on each call: set hours get the tint with white
     * text, the others grey #cecece with black text, so the grid always mirrors the current hours
     * set.
     */
    private void updateButtonColors() {
        for (int i = 0; i != 24; ++i) {
            Button btn = (Button) hourButtons[i];
            btn.setBackgroundResource(R.drawable.sex_time_pressed);
            if (hours.isFlagSet(i)) {
                btn.getBackground().setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
                btn.setTextColor(Color.WHITE);
            } else {
                btn.getBackground().setColorFilter(Color.parseColor("#cecece"), PorterDuff.Mode.SRC_IN);
                btn.setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * Returns an HTML label with a line break between start and end. In 24-hour mode hour 23 gives
     * 23:00-<br/>24:00. In 12-hour mode h2 maps 0 and 12 to 12 and the end wraps through h2 % 12 +
     * 1, so hour 0 gives 12:00-01:00 AM, hour 11 gives 11:00-12:00 AM and hour 12 gives
     * 12:00-01:00 PM.
     */
    private String hourLabel(int h) {
        if (DateFormat.is24HourFormat(getContext())) {
            return padTwoDigits(h) + ":00-<br/>" + padTwoDigits(h + 1) + ":00";
        } else {
            int h2 = h % 12 == 0 ? 12 : h % 12;
            String s = padTwoDigits(h2) + ":00-<br/>" + padTwoDigits(h2 % 12 + 1) + ":00";
            if (h >= 12) {
                s += " PM";
            } else {
                s += " AM";
            }
            return s;
        }
    }

    private void buildButtons() {
        hours = new FlagSet();

        int col = 0;

        setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams superlp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Shared by all buttons: a fixed 30dp height, 1dp margins, and weight 1 so the six buttons
        // in a row split its width equally.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtil.dpToPx(getContext(), 30));
        int spacing = AppUtil.dpToPx(getContext(), 1);
        lp.setMargins(spacing, spacing, spacing, spacing);
        lp.weight = 1;

        LinearLayout wrapper = null;
        for (int i = 0; i != 24; ++i) {
            // A new horizontal row starts whenever col returns to 0; since 24 is a multiple of
            // six, wrapper is never null when a button is added.
            if (col == 0) {
                wrapper = new LinearLayout(getContext());
                wrapper.setOrientation(LinearLayout.HORIZONTAL);
                addView(wrapper, superlp);
            }

            Button btn = new Button(getContext());
            btn.setIncludeFontPadding(false);
            btn.setPadding(0, 0, 0, 0);
            btn.setLayoutParams(lp);
            btn.setText(Html.fromHtml(hourLabel(i)));
            btn.setTextSize(10);
            // This 1dp padding replaces the zero padding set above.
            btn.setPadding(
                    AppUtil.dpToPx(getContext(), 1),
                    AppUtil.dpToPx(getContext(), 1),
                    AppUtil.dpToPx(getContext(), 1),
                    AppUtil.dpToPx(getContext(), 1));
            // Copied into a final local so each click listener keeps its own hour.
            final int buttonHour = i;
            btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Toggles just this hour, then repaints the whole grid before notifying, so
                    // the listener sees the updated count.
                    if (hours.isFlagSet(buttonHour)) {
                        hours.clearFlag(buttonHour);
                    } else {
                        hours.setFlag(buttonHour);
                    }
                    updateButtonColors();
                    if (listener != null) {
                        listener.onHoursChanged(hours.countFlags());
                    }
                }

            });
            hourButtons[i] = btn;
            wrapper.addView(btn);

            // six buttons per row, four rows
            if (col == 5) {
                col = 0;
                wrapper = null;
            } else {
                ++col;
            }
        }

        updateButtonColors();
    }

    public FlagSet getHours() {
        return hours;
    }

    /**
     * value must not be null, since updateButtonColors reads it at once; the set is kept by
     * reference, and later clicks change it.
     */
    public void setHours(FlagSet value) {
        hours = value;
        updateButtonColors();
    }

    public void setOnHoursChangedListener(OnHoursChangedListener listener) {
        this.listener = listener;
    }

}
