/*
 * Builds one calendar day cell. The outer LinearLayout carries the border margin and the day
 * background. An inner RelativeLayout carries the active background and the optional ovulation
 * icon in its bottom-right corner. A SpecificFlowLayout inside it wraps the day number, the
 * cycle-day label and the icons from IconViewFactory. Padding calculators keep the wrapped content
 * inside the 12dp rounded corners. They read selectedPadding and cornerView, so their result
 * depends on which padding was last applied and whether a corner icon exists. The constructor
 * creates backgroundLayout before flowLayout because flowLayout is added to it and
 * updateBackground touches both.
 */
package com.dorsanex.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsanex.R;
import com.dorsanex.MainApplication;
import com.dorsanex.CyleviaResourceIds;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.util.AppUtil;

public class CalendarDayView extends LinearLayout {

  private SpecificFlowLayout flowLayout;
  private boolean largeText;
  private RelativeLayout backgroundLayout;
  private boolean selectedPadding = false;
  private View cornerView;
  private MainApplication app;
  private boolean roundedCorners;

  public CalendarDayView(Context context, boolean largeText) {
    super(context);
    this.largeText = largeText;
    app = (MainApplication) getContext().getApplicationContext();
    // Chooses between the rounded and the square resource sets everywhere below.
    roundedCorners = (new PreferenceStore(context)).isCalendarRoundedCorners();
    initLayout();
    initBackgroundLayout();
    initFlowLayout();
    // With all three flags true: reset, then the active background on the inner layout, then the
    // has-records background on the cell itself.
    updateBackground(true, true, true);
    IconViewFactory iconViewFactory = new IconViewFactory(getContext(), largeText);
    addNumberView(true, true);
    addCycleDayView(iconViewFactory);
    addCornerView(iconViewFactory);
    addDayViews(iconViewFactory);
  }

  private void addChildView(View view) {
    if (view != null) {
      this.flowLayout.addView(view);
    }
  }

  /**
   * The two plain day resources go through resetBackground, which also clears the inner background
   * and padding. Any other resource sets the cell background and switches the flow layout to
   * selected padding.
   */
  private void setDayBackground(int resId) {
    if (resId == CyleviaResourceIds.calendar_day || resId == CyleviaResourceIds.calendar_day_new) {
      resetBackground();
    } else {
      this.setBackgroundResource(resId);
      applySelectedPadding();
    }
  }

  private void initBackgroundLayout() {
    this.backgroundLayout = new RelativeLayout(getContext());
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT);
    this.backgroundLayout.setLayoutParams(layoutParams);
    this.addView(this.backgroundLayout);
  }

  private void initFlowLayout() {
    this.flowLayout = new SpecificFlowLayout(getContext());
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT);
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    this.flowLayout.setLayoutParams(layoutParams);
    this.flowLayout.setPadding(0, 0, 0, 0);
    final float scale = getContext().getResources().getDisplayMetrics().density;
    // Spacing of about 1dp between children, rounded to whole pixels.
    this.flowLayout.setChildPaddingHorizontal(Math.round(scale));
    this.flowLayout.setChildPaddingVertical(Math.round(scale));
    // Padding follows the rounded corners (radius 12dp) of the day cell
    this.flowLayout.setLeftPaddingCalculator(new PaddingCalculator() {
      // Insets each row from the left edge of a circle of radius 12dp in both the top and bottom
      // corners.
      @Override
      public int calculatePadding(int top, int height) {
        // Converts pixels to dp so the circle maths works in dp. Example: top 0 gives 12 -
        // sqrt(144 - 144) = 12dp, top 6 gives 12 - 10.39 ≈ 2dp, and top 12 or more adds nothing.
        final float leftTwelve = top / scale;
        final float heightTwelve = height / scale;
        float padding = 1.0f;
        // Selected cells carry 3dp of base inset instead of 1dp, matching applySelectedPadding.
        if (selectedPadding) {
          padding = 3.0f;
        }
        if (leftTwelve <= 12) {
          padding += (int) Math.round(12 - Math.sqrt(Math.pow(12, 2) - Math.pow(12 - leftTwelve, 2)));
        }
        // Distance from the row to the bottom edge; the same circle inset applies near the bottom
        // corner.
        float bottomTwelve = heightTwelve - leftTwelve;
        if (bottomTwelve <= 12) {
          padding += (int) Math.round(12 - Math.sqrt(Math.pow(12, 2) - Math.pow(12 - bottomTwelve, 2)));
        }
        // Back to pixels for the flow layout.
        return Math.round(padding * scale);
      }
    });
    this.flowLayout.setRightPaddingCalculator(new PaddingCalculator() {
      @Override
      public int calculatePadding(int top, int height) {
        final float leftTwelve = top / scale;
        final float heightTwelve = height / scale;
        float padding = 1.0f;
        if (selectedPadding) {
          padding = 3.0f;
        }
        if (leftTwelve <= 12) {
          padding += (int) Math.round(12 - Math.sqrt(Math.pow(12, 2) - Math.pow(12 - leftTwelve, 2)));
        }
        float bottomTen = heightTwelve - leftTwelve;
        if ((bottomTen <= 10) && (cornerView != null)) {
          padding += 8.0f;
        }
        return Math.round(padding * scale);
      }
    });
    this.backgroundLayout.addView(this.flowLayout);
  }

  private CalendarModel getCalendarModel() {
    // The application's data store is the CalendarModel.
    return this.app.getDataStore();
  }

  private void initLayout() {
    this.setOrientation(LinearLayout.VERTICAL);
    LayoutParams tableParams =
        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    // The cell itself gets no padding. The border width from preferences becomes the margin,
    // replaced in rounded mode by density × 1.2 × screen scale; for example density 2 and scale 1
    // give round(2.4) = 2px.
    int dp = 0;
    final float scale = getContext().getResources().getDisplayMetrics().density;
    this.setPadding(dp, dp, dp, dp);
    PreferenceStore app = new PreferenceStore(getContext());
    dp = app.getCalendarBorderWidth();
    if (this.roundedCorners) {
      dp = Math.round(scale * 1.2f * AppUtil.getScreenScale(getContext()));
    }
    tableParams.setMargins(dp, dp, dp, dp);
    // Cells with equal weight share the parent row's space equally.
    tableParams.weight = 1.0f;
    this.setLayoutParams(tableParams);
  }

  private void addCycleDayView(IconViewFactory iconViewFactory) {
    this.addChildView(getCycleDayView());
  }

  private void addNumberView(boolean bold, boolean enabled) {
    // Added first, so the day number is always the first item in the flow.
    View numberView = createNumberView(bold, enabled);
    this.flowLayout.addView(numberView);
  }

  private void addDayViews(IconViewFactory iconViewFactory) {
    for (View v : iconViewFactory.getIconList()) {
      this.flowLayout.addView(v);
    }
  }

  private void addCornerView(IconViewFactory iconViewFactory) {
    // The factory may return null. When present, the icon is placed outside the flow layout, so it
    // is never wrapped or trimmed by it.
    cornerView = iconViewFactory.getOvulationIconView();
    if (cornerView != null) {
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.WRAP_CONTENT,
          RelativeLayout.LayoutParams.WRAP_CONTENT);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      cornerView.setLayoutParams(layoutParams);
      this.backgroundLayout.addView(cornerView);
    }
  }

  /**
   * The active background goes on the inner layout, so it can stack with a background set on the
   * cell.
   */
  private void setActiveBackground() {
    if (roundedCorners) {
      backgroundLayout.setBackgroundResource(CyleviaResourceIds.calendar_day_active);
    } else {
      backgroundLayout.setBackgroundResource(CyleviaResourceIds.calendar_day_active_new);
    }
    applySelectedPadding();
  }

  /**
   * Later steps override earlier ones on the same view. Records override the other-month
   * background on the cell, while the active state lives on the inner layout.
   */
  private void updateBackground(boolean hasRecords,
      boolean active, boolean inCurrentMonth) {
    resetBackground();
    if (!inCurrentMonth) {
      if (roundedCorners) {
        setDayBackground(CyleviaResourceIds.calendar_day_other);
      } else {
        setDayBackground(CyleviaResourceIds.calendar_day_other_new);
      }
    }
    if (active) {
      setActiveBackground();
    }
    if (hasRecords) {
      if (roundedCorners) {
        setDayBackground(CyleviaResourceIds.calendar_day_has_records);
      } else {
        setDayBackground(CyleviaResourceIds.calendar_day_has_records_new);
      }
    }
  }

  private void resetBackground() {
    if (roundedCorners) {
      setBackgroundResource(CyleviaResourceIds.calendar_day);
    } else {
      setBackgroundResource(CyleviaResourceIds.calendar_day_new);
    }
    // 0 removes the inner layout's background.
    this.backgroundLayout.setBackgroundResource(0);
    resetPadding();
  }

  /**
   * Also sets the flag the padding calculators read on the next layout pass.
   */
  private void applySelectedPadding() {
    AppUtil.setPaddingDp(this.flowLayout, 0, 3, 0, 2);
    this.selectedPadding = true;
  }

  /**
   * Unselected padding is 2dp top and 1dp bottom, one dp less than the selected padding.
   */
  private void resetPadding() {
    AppUtil.setPaddingDp(this.flowLayout, 0, 2, 0, 1);
    this.selectedPadding = false;
  }

  /**
   * The text is always "1". The id lets the view be found later, and disabled cells switch to gray
   * after the normal colour is set.
   */
  public View createNumberView(boolean bold, boolean enabled) {
    TextView v = new TextView(getContext());
    v.setIncludeFontPadding(false);
    v.setId(R.id.number_view_id);
    v.setTextColor(0xFF464343);

    String dayText = String.valueOf(1);
    v.setText(dayText);
    if (bold) {
      v.setTypeface(null, android.graphics.Typeface.BOLD);
    } else {
      v.setTypeface(null, android.graphics.Typeface.NORMAL);
    }
    if (largeText) {
      AppUtil.setTextSizeDp(v, 12);
    } else {
      AppUtil.setTextSizeDp(v, 10);
    }
    if (!enabled) {
      v.setTextColor(Color.GRAY);
    }
    return v;
  }

  /**
   * Shows "(1)" in a smaller, dark red text; the size depends on largeText.
   */
  public View getCycleDayView() {
    TextView v = new TextView(getContext());
    v.setIncludeFontPadding(false);
    if (largeText) {
      AppUtil.setTextSizeDp(v, 7.5f);
    } else {
      AppUtil.setTextSizeDp(v, 6.5f);
    }
    v.setText("(" + String.valueOf(1) + ")");
    v.setTextColor(0xFF942542);
    return v;
  }
}
