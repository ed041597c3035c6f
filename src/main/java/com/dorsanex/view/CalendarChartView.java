/*
 * Abstract RelativeLayout base for calendar charts, giving subclasses the application's
 * CalendarModel and a highlight set that marks every day inside the cycle statistics ranges in the
 * skin's highlight color.
 */
package com.dorsanex.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.dorsanex.MainApplication;
import com.dorsanex.chart.HighlightSet;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.DateRange;
import com.dorsanex.model2.SimpleDate;

import java.util.HashSet;
import java.util.Set;

public abstract class CalendarChartView extends RelativeLayout {

    public CalendarChartView(Context context) {
        super(context);
    }

    protected CalendarModel getCalendarModel() {
        // The application object must be a MainApplication or this cast throws.
        return ((MainApplication) getContext().getApplicationContext()).getDataStore();
    }

    protected HighlightSet getOneDayStripeGraph() {
        // A set, so a day lying in more than one range is marked only once.
        Set<SimpleDate> dateSet = new HashSet<SimpleDate>();
        for (DateRange dateRange : getCalendarModel().getCycleStatistics().getRanges()) {
            dateSet.addAll(dateRange.listDays());
        }
        HighlightSet highlightSet = new HighlightSet(dateSet);
        highlightSet.setColor(getCalendarModel().getSkin().getHighlightColor(getContext()));
        return highlightSet;
    }
}
