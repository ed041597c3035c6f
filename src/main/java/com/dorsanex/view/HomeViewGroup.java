/*
 * Stacks a HomeView and a text button in a RelativeLayout and links the two. At the end of every
 * draw the HomeView calls onPeriodButtonUpdate, and the group relabels the button and sets its top
 * margin and width so it sits under the centre text. In tablet mode the button stays hidden.
 * Button clicks go to the RedrawListener, and refresh invalidates the HomeView, which redraws and
 * reports again.
 */
package com.dorsanex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsanex.CyleviaResourceIds;
import com.dorsanex.util.AppUtil;

/**
 * Holds the HomeView and the period button that is placed below the
 * text in the middle of the HomeView.
 */
public class HomeViewGroup extends RelativeLayout implements DateSelectListener {
    private Context context;
    private HomeView homeView;
    private TextView periodButton;
    private RedrawListener editListener;
    /**
     * When true, onPeriodButtonUpdate leaves the button hidden.
     */
    private boolean tabletMode;

    public HomeViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HomeViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // full parent width, height wraps the content
        this.context = context;
        tabletMode = false;
        setLayoutParams(new LayoutParams(
            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutParams homeViewLayoutParams = new LayoutParams(
            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // HomeView gets the group's attrs and reports back through onPeriodButtonUpdate on every draw.
        homeView = new HomeView(context, attrs);
        homeView.setHomeViewUpdateListener(this);
        addView(homeView, homeViewLayoutParams);

        // configure the button
        LayoutParams buttonLayoutParams = new LayoutParams(
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centred horizontally with no vertical rule, so its top margin counts from the group's
        // top, the same origin as the HomeView's y.
        buttonLayoutParams.addRule(CENTER_HORIZONTAL);
        periodButton = new TextView(context);
        // Small screens get narrow side padding and, later, no maximum width.
        if (AppUtil.isSmallScreen(context)) {
            periodButton.setPadding(5, 5, 5, 5);
        } else {
            periodButton.setPadding(30, 5, 30, 5);
        }
        periodButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editListener != null) {
                    editListener.onEditPeriodClick();
                }
            }
        });
        periodButton.setBackgroundResource(CyleviaResourceIds.home_period_button_background);
        periodButton.setGravity(Gravity.CENTER);
        // Hidden until the first onPeriodButtonUpdate call places it.
        periodButton.setVisibility(View.GONE);
        addView(periodButton, buttonLayoutParams);
    }

    // called by HomeView.onDraw to place and label the period button
    @Override
    public void onPeriodButtonUpdate(String header, final int maxWidth,
            final int margin) {
        Log.d("HomeViewGroup", "onPeriodButtonUpdate: " + header + "/"
            + margin);
        // Hiding first means tablet mode, which skips the block below, leaves the button hidden.
        periodButton.setVisibility(View.GONE);
        if (!tabletMode) {
            LayoutParams buttonLayoutParams = (LayoutParams) periodButton.getLayoutParams();
            // margin is the y just below the HomeView's centre text plus a gap; it matches the
            // group's y because both children start at the top.
            buttonLayoutParams.setMargins(0, margin, 0, 0);
            if (!AppUtil.isSmallScreen(context)) {
                periodButton.setMaxWidth(maxWidth);
            }
            periodButton.setText(header);
            // Only the xlarge size class gets a 30 dip label.
            if (AppUtil.getScreenSizeName(getContext()).equals("xlarge")) {
                periodButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
            }
            periodButton.setLayoutParams(buttonLayoutParams);
            periodButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Invalidating causes a redraw, which in turn repositions and relabels the button.
     */
    public void refresh() {
        homeView.invalidate();
    }

    public void setEditPeriodListener(RedrawListener editListener) {
        this.editListener = editListener;
    }

    public void setTabletMode(boolean tabletMode) {
        this.tabletMode = tabletMode;
    }
}
