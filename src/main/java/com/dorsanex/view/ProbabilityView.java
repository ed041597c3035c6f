/*
 * Shows one probability entry as a colored row with a percent and either a single date or a start
 * and end date. The constructor picks the single-day layout when the info has no end day and the
 * range layout otherwise. It then looks up the child views by id and fills them from the
 * ProbabilityInfo.
 */
package com.dorsanex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsanex.R;
import com.dorsanex.model2.ProbabilityInfo;
import com.dorsanex.util.AppUtil;

/** Probability view that displays percent and date range. */
public class ProbabilityView extends LinearLayout {

  LinearLayout mainLayout;

  TextView percentText;

  TextView startNumberText;

  TextView startWeekText;

  TextView startMonthText;

  TextView endNumberText;

  TextView endWeekText;

  TextView endMonthText;

  View middleLayout;

  View endLayout;

  /**
   * Instantiates a new probability view.
   * 
   * @param context
   *          the context
   * @param info
   *          the info
   */
  public ProbabilityView(Context context, ProbabilityInfo info) {
    super(context);
    // The end day decides which layout is inflated, and every field below is looked up in that
    // layout.
    if (info.getEndDay() == null) {
      LayoutInflater.from(context).inflate(R.layout.probability_day, this);
    } else {
      LayoutInflater.from(context).inflate(R.layout.probability_range, this);
    }
    mainLayout = (LinearLayout) findViewById(R.id.main_layout);
    percentText = (TextView) findViewById(R.id.probability_percent);
    startNumberText = (TextView) findViewById(R.id.start_day_number);
    startWeekText = (TextView) findViewById(R.id.start_day_weekname);
    startMonthText = (TextView) findViewById(R.id.start_day_month);
    endNumberText = (TextView) findViewById(R.id.end_day_number);
    endWeekText = (TextView) findViewById(R.id.end_day_weekname);
    endMonthText = (TextView) findViewById(R.id.end_day_month);
    middleLayout = findViewById(R.id.middle_day_layout);
    endLayout = findViewById(R.id.end_day_layout);

    mainLayout.setBackgroundColor(info.getColor());
    // Highlighted entries bold the percent and start-date texts, while end-date texts keep their
    // layout style.
    if (info.isHighlighted()) {
      percentText.setTypeface(null, Typeface.BOLD);
      startNumberText.setTypeface(null, Typeface.BOLD);
      startWeekText.setTypeface(null, Typeface.BOLD);
      startMonthText.setTypeface(null, Typeface.BOLD);
    } else {
      percentText.setTypeface(null, Typeface.NORMAL);
      startNumberText.setTypeface(null, Typeface.NORMAL);
      startWeekText.setTypeface(null, Typeface.NORMAL);
      startWeekText.setTypeface(null, Typeface.NORMAL);
    }

    // The percent appears only on white rows, and any other color blanks it. Values of 90 and
    // above read ">90%", so 90 itself shows ">90%", while 45 shows "45%".
    if (info.getColor() != Color.WHITE) {
      percentText.setText("");
    } else {
      if (info.getPercent() >= 90) {
        percentText.setText(">90%");
      } else {
        percentText.setText(String.valueOf(info.getPercent()).concat("%"));
      }
    }
    // The start day must be present. Its day number, short weekday and short month fill the three
    // start texts.
    startNumberText.setText(String.valueOf(info.getStartDay().getDay()));
    startWeekText.setText(AppUtil.formatWeekdayShort(context, info.getStartDay()));
    startMonthText.setText(AppUtil.formatMonthShort(context, info.getStartDay()));

    // End texts are filled only for a range, so a single-day row leaves them untouched.
    if (info.getEndDay() != null) {
      endNumberText.setText(String.valueOf(info.getEndDay().getDay()));
      endWeekText.setText(AppUtil.formatWeekdayShort(context, info.getEndDay()));
      endMonthText.setText(AppUtil.formatMonthShort(context, info.getEndDay()));
    }
  }

}
