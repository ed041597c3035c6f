/*
 * Adds a clear button to an edit text: while the field is focused and non-empty, a cancel icon
 * tinted with the hint color sits in the right compound drawable slot, and a tap on it empties the
 * text and its error. The view registers itself through super as its own touch, focus and text
 * listener, and its overridden setters only store outside listeners, which it calls after its own
 * handling.
 */
package com.dorsanex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.dorsanex.CyleviaResourceIds;

public class ClearableEditText extends AppCompatEditText
        implements View.OnTouchListener, View.OnFocusChangeListener, TextWatcher {

    private Drawable clearIcon;
    private OnFocusChangeListener focusChangeListener;
    private OnTouchListener touchListener;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat
                .getDrawable(context, CyleviaResourceIds.baseline_cancel_black_24));
        DrawableCompat.setTint(drawable, getCurrentHintTextColor());
        clearIcon = drawable;
        // Both sides use the intrinsic height, giving a square.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicHeight(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    private void setClearIconVisible(boolean visible) {
        clearIcon.setVisible(visible, false);
        Drawable[] cd = getCompoundDrawables();
        // Keeps the left, top and bottom drawables; only the right slot at index 2 changes.
        setCompoundDrawables(
                cd[0],
                cd[1],
                visible ? clearIcon : null,
                cd[3]);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(v, hasFocus);
        }
    }
    @Override
    public final void onTextChanged(CharSequence string, int start, int before, int count) {
        // Text set while unfocused shows no icon; onFocusChange catches up when focus arrives.
        if (isFocused()) {
            setClearIconVisible(string.length() > 0);
        }
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override public void afterTextChanged(Editable s) {}

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        // Hit area is the strip right of width minus right padding minus icon width: width 400,
        // padding 20 and icon 48 mean x above 332. Every event there is consumed, so the outside
        // listener never sees it, and only ACTION_UP clears.
        if (clearIcon.isVisible() && x > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                this.setError(null);
                setText("");
            }
            return true;
        }
        if (touchListener != null) {
            return touchListener.onTouch(v, event);
        } else {
            return false;
        }
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        focusChangeListener = onFocusChangeListener;
    }

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        touchListener = onTouchListener;
    }
}
