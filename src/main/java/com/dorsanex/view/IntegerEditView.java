/*
 * Integer input with minus and plus buttons around a numeric text field, bounded by minValue and
 * maxValue read from XML attributes. The text field holds the value: getValue reads and clamps it,
 * and step builds on getValue to move by one and set which buttons are enabled.
 */
package com.dorsanex.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class IntegerEditView extends LinearLayout {

    private Button minusButton;
    private Button plusButton;
    private EditText valueField;
    private int minValue;
    private int maxValue;

    /**
     * Writes the text as given, without clamping; the bounds are applied only when the value is
     * read back.
     */
    public void setValue(int val) {
        valueField.setText(String.valueOf(val));
    }

    /**
     * Parses the field and clamps the result, e.g. text 150 with max 100 gives 100; empty or
     * non-numeric text gives minValue.
     */
    public int getValue() {
        try {
            int i = Integer.valueOf(valueField.getText().toString());
            if (i < minValue) {
                i = minValue;
            }
            if (i > maxValue) {
                i = maxValue;
            }
            return i;
        } catch (Exception e) {
            return minValue;
        }
    }

    /**
     * Button enabled states change only here. For example, a step down from 1 to 0 with min 0
     * disables the minus button.
     */
    public void step(boolean up) {
        int v = getValue();
        v += up ? 1 : -1;
        if (v <= minValue) {
            v = minValue;
            minusButton.setEnabled(false);
        } else {
            minusButton.setEnabled(true);
        }
        if (v >= maxValue) {
            v = maxValue;
            plusButton.setEnabled(false);
        } else {
            plusButton.setEnabled(true);
        }
        setValue(v);
    }

    /**
     * attrs must not be null. Missing attributes default to min 0, max 100 and initial 0.
     */
    public IntegerEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int minValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/lib/com.dorsanex",
                "minValue", 0);
        int maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/lib/com.dorsanex",
                "maxValue", 100);
        int initialValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/lib/com.dorsanex",
                "initialValue", 0);
        init(minValue, maxValue, initialValue);
    }

    private void init(int minValue, int maxValue, int initialValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        setOrientation(LinearLayout.HORIZONTAL);

        minusButton = new StepButton(getContext(), false);
        minusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(false);
            }
        });
        addView(minusButton);

        valueField = new EditText(getContext());
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // 40dp converted to pixels with the display density.
        int width = (int) (40 * scale);
        valueField.setWidth(width);
        valueField.setMinWidth(width);
        valueField.setInputType(InputType.TYPE_CLASS_NUMBER);

        addView(valueField);

        plusButton = new StepButton(getContext(), true);
        plusButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(true);
            }
        });

        addView(plusButton);

        setValue(initialValue);
    }
}
