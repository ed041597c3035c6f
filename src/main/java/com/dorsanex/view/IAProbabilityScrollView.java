/*
 * Shows a horizontally scrolling row of ProbabilityView items built from a list of
 * ProbabilityInfo. init adds a single LinearLayout as the scroll view's only child, and
 * refreshParameters rebuilds that row's contents.
 */
package com.dorsanex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dorsanex.model2.ProbabilityInfo;

import java.util.List;

public class IAProbabilityScrollView extends HorizontalScrollView {

    private LinearLayout container;
    private Context context;

    public IAProbabilityScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IAProbabilityScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        Log.d("IAProbabilityScrollView", "init");
        this.context = context;
        // HorizontalScrollView holds one direct child, so all items go into this container rather
        // than into the view itself.
        container = new LinearLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(lp);
        addView(container);
    }

    public void refreshParameters(List<ProbabilityInfo> parameters) {
        Log.d("IAProbabilityScrollView", "refreshParameters");
        // Old items are cleared first, so each call shows exactly the given list in order; an
        // empty list leaves the row empty.
        container.removeAllViews();

        for (ProbabilityInfo pi : parameters) {
            ProbabilityView pv = new ProbabilityView(context, pi);
            container.addView(pv);
        }
    }
}
