/*
 * Refreshes every requested home-screen widget with today's date and the first three phase spans
 * from the data store. The date string and span list are computed once and shared by all widget
 * ids. Each widget also gets a click intent that opens the calendar screen. After the loop,
 * scheduleUpdate is called once for the whole batch.
 */
package com.cylevia.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.dorsanex.R;
import com.dorsanex.MainApplication;
import com.dorsanex.Screen;
import com.dorsanex.model2.PhaseSpan;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.widget.GenericAppWidgetProvider;

import java.util.List;

public class FreeAppWidgetProvider extends GenericAppWidgetProvider {

    @Override
    public void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Current Date
        SimpleDate date = SimpleDate.now();
        // Uses the device's locale short date format, the same format formatForecastDates applies
        // to span dates.
        String strDate = DateFormat.getDateFormat(context).format(date.toDate());

        // Fetched once per update call and reused for every widget id.
        List<PhaseSpan> spans = ((MainApplication) context.getApplicationContext()).getDataStore().getPhaseSpans(true);

        // Update each widget
        for (int appWidgetId : appWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.free_appwidget);
            // Every widget uses request code 0 and an equal intent, so they all share one
            // PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    0,
                    new Intent(Screen.CALENDAR.actionName(context)),
                    0
            );
            remoteViews.setOnClickPendingIntent(R.id.widget_main_layout, pendingIntent);

            // Current Date
            remoteViews.setTextViewText(R.id.current_date, strDate);

            // Forecast
            final int[] forecastIcons = {R.id.forecast_icon_1, R.id.forecast_icon_2, R.id.forecast_icon_3};
            final int[] forecastTexts = {R.id.forecast_text_1, R.id.forecast_text_2, R.id.forecast_text_3};
            // Slots 0 to 2 map to the fixed icon and text ids. Example: with 2 spans, slot index 2
            // is set INVISIBLE, which keeps its space so the other slots do not shift.
            for (int i = 0; i < 3; i++) {
                if (spans.size() > i) {
                    PhaseSpan span = spans.get(i);
                    // The image resource comes from getWidgetTitle in the base provider, keyed by
                    // the span's phase.
                    remoteViews.setImageViewResource(forecastIcons[i], getWidgetTitle(span.getPhase()));
                    remoteViews.setTextViewText(forecastTexts[i], formatForecastDates(context, span));
                    remoteViews.setViewVisibility(forecastIcons[i], View.VISIBLE);
                    remoteViews.setViewVisibility(forecastTexts[i], View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(forecastIcons[i], View.INVISIBLE);
                    remoteViews.setViewVisibility(forecastTexts[i], View.INVISIBLE);
                }
            }

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }

        scheduleUpdate(context);
    }

    /**
     * Returns the start date alone when the span starts and ends on the same date, otherwise start
     * and end on two lines. Sameness depends on SimpleDate.equals.
     */
    protected String formatForecastDates(Context context, PhaseSpan span) {
        java.text.DateFormat df = DateFormat.getDateFormat(context);
        StringBuffer sb = new StringBuffer();
        sb.append(df.format(span.getStartDate().toDate()));
        if (!span.getStartDate().equals(span.getEndDate())) {
            sb.append("\n");
            sb.append(df.format(span.getEndDate().toDate()));
        }
        return sb.toString();

    }
}
