// Stand-in for the maker's number picker widget (com.prisalor.decimalpicker): a row of a minus
// button, the value and a plus button, built in code, with min, max, step and decimal places.
package com.prisalor.decimalpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

public class DecimalPicker extends LinearLayout {

    private final Button minusButton;
    private final TextView valueText;
    private final Button plusButton;

    private float minValue = 0;
    private float maxValue = Float.MAX_VALUE;
    private float step = 1;
    private int decimalPlaces = 0;
    private float value = 0;

    public DecimalPicker(Context context) {
        this(context, null);
    }

    public DecimalPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        minusButton = createButton(context, "-", -1);
        valueText = new TextView(context);
        valueText.setGravity(Gravity.CENTER);
        plusButton = createButton(context, "+", 1);
        addView(minusButton);
        addView(valueText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(plusButton);
        showValue();
    }

    private Button createButton(Context context, String label, final int direction) {
        Button button = new Button(context);
        button.setText(label);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setValue(value + direction * step);
            }
        });
        return button;
    }

    private void showValue() {
        valueText.setText(String.format(Locale.getDefault(), "%." + decimalPlaces + "f", value));
    }

    /** Clamps to [min, max] and rounds to the decimal places, so repeated steps do not drift. */
    public void setValue(float newValue) {
        double scale = Math.pow(10, decimalPlaces);
        float clamped = Math.min(Math.max(newValue, minValue), maxValue);
        value = (float) (Math.round(clamped * scale) / scale);
        showValue();
    }

    public float getValue() {
        return value;
    }

    public int getIntValue() {
        return Math.round(value);
    }

    public void setMinValue(float minValue) {
        this.minValue = minValue;
        setValue(value);
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        setValue(value);
    }

    public void setStep(float step) {
        this.step = step;
    }

    public void setDecimalPlaces(int decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
        setValue(value);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        minusButton.setEnabled(enabled);
        valueText.setEnabled(enabled);
        plusButton.setEnabled(enabled);
    }
}
