/*
 * Builds one calendar cell: an outer LinearLayout holds a RelativeLayout container. Inside it a
 * flow layout lists the day number, cycle day and record icons, while an optional corner view sits
 * at the bottom-right. The constructor reads display preferences, builds the layout tree, picks
 * backgrounds from the calendar model held by the application, then fills the icons from a
 * DayIconFactory. Background setters also switch the expanded flag, which the flow layout's
 * padding calculators read later. As a result, the last background applied decides the edge
 * padding.
 */
package com.dorsanex.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorsanex.R;
import com.dorsanex.MainApplication;
import com.dorsanex.CyleviaResourceIds;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.Skin;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.DrawableFactory;

/** Single day view on the calendar. */
public class CalendarDayView2 extends LinearLayout {

  private SpecificFlowLayout flowLayout;

  /**
   * Null until addCornerView runs, and stays null when the day has neither a phase icon nor a
   * fertility percent. The right padding calculator checks it.
   */
  private View cornerView;

  private RelativeLayout dayContainer;

  private MainApplication app;

  private SimpleDate day;

  /**
   * Set by setExpandedPadding and setCompactPadding. The padding calculators read it on each call,
   * so its value when they run counts, not its value during construction.
   */
  private boolean expanded = false;

  /**
   * True only when the device has room for pill icons and the large-icons preference is on. It
   * enlarges the number and cycle-day text and is passed to the icon factory.
   */
  private boolean largeText;
  
  private boolean roundedCorners;

  /**
   * The order of steps matters. roundedCorners must be set before initLayout reads it. dayContainer must
   * exist before initFlowLayout adds into it. day must be set before applyBackground and
   * addNumberView read it.
   */
  public CalendarDayView2(Context context, SimpleDate date, boolean dayActive, boolean isCurrent, boolean isVisible) {
    super(context);
    app = (MainApplication) getContext().getApplicationContext();
    PreferenceStore store = new PreferenceStore(context);
    roundedCorners = store.isCalendarRoundedCorners();
    largeText = false;
    if (AppUtil.hasRoomForPillIcon(context) && store.isLargeIcons()) {
      largeText = true;
    }
    initLayout();
    initContainer();
    initFlowLayout();

    day = date;
    // The date also rides on the view as its tag, so code holding only the view can read it back.
    setTag(date);

    applyBackground(dayActive, isCurrent, isVisible);

    DayIconFactory factory = new DayIconFactory(getContext(), date, largeText);

    // isVisible doubles as the in-month flag, so days outside the shown month get a grey number.
    addNumberView(true, isVisible);
    addCycleDayView(factory);
    addCornerView(factory);
    addDayViews(factory);
  }

  /**
   * Factory getters may return null for absent records, and those are skipped rather than added.
   */
  private void addChildView(View view) {
    if (view != null) {
      flowLayout.addView(view);
    }
  }

  private void setDayBackground(int id) {
    // The two plain day ids route to setDefaultBackground, which also clears the container and
    // sets compact padding. Any other id goes on this view's own background with expanded padding.
    if (id == CyleviaResourceIds.calendar_day || id == CyleviaResourceIds.calendar_day_new) {
      setDefaultBackground();
    } else {
      setBackgroundResource(id);
      setExpandedPadding();
    }
  }

  @SuppressLint("NewApi")
  @SuppressWarnings("deprecation")
  private void setBackgroundCompat(Drawable drawable) {
    // setBackground exists from API 16 (Jelly Bean), so older devices need the deprecated
    // setBackgroundDrawable.
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      setBackground(drawable);
    } else {
      setBackgroundDrawable(drawable);
    }
    setExpandedPadding();
  }

  private void initContainer() {
    dayContainer = new RelativeLayout(getContext());
    LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    dayContainer.setLayoutParams(params);
    addView(dayContainer);
  }

  private CalendarModel getCalendarModel() {
    return app.getDataStore();
  }

  private void initFlowLayout() {
    flowLayout = new SpecificFlowLayout(getContext());
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    params.addRule(RelativeLayout.CENTER_IN_PARENT);
    flowLayout.setLayoutParams(params);
    flowLayout.setPadding(0, 0, 0, 0);
    final float density = getContext().getResources().getDisplayMetrics().density;
    // Spacing between children is one dp rounded to pixels, so density 1.5 gives 2 px.
    flowLayout.setChildPaddingHorizontal(Math.round(density));
    flowLayout.setChildPaddingVertical(Math.round(density));
    flowLayout.setLeftPaddingCalculator(new PaddingCalculator() {

      @Override
      public int calculatePadding(int left, int top) {
        // Returns a left inset in pixels; both coordinates are first converted to dp. A 12 dp
        // circular arc is cut from the corner: x=0 adds 12 dp, x=6 adds 2 dp (12 - sqrt(144 - 36)
        // ≈ 1.6), and x=12 adds none. The second term applies the same arc to y - x. When y - x is
        // negative the square root gets a negative number, and Math.round turns the NaN into 0.
        // The base is 3 dp expanded or 1 dp compact, and the sum is scaled back by density.
        final float x = left / density;
        final float y = top / density;
        float padding;
        if (expanded) {
          padding = 3;
        } else {
          padding = 1;
        }
        if (x <= 12) {
          padding += Math.round(12 - Math.sqrt(Math.pow(12, 2) - Math.pow(12 - x, 2)));
        }
        if (y - x <= 12) {
          padding += Math.round(12 - Math.sqrt(Math.pow(12, 2) - Math.pow(12 - (y - x), 2)));
        }
        return Math.round(padding * density);
      }

    });
    flowLayout.setRightPaddingCalculator(new PaddingCalculator() {

      @Override
      public int calculatePadding(int left, int top) {
        // Uses the same base and first arc as the left side, but instead of the second arc it
        // reserves 8 dp when y - x is at most 10 and a corner view exists. Example with density 2,
        // compact, left 24 px, top 30 px: x = 12 adds 0 and y - x = 3 adds 8, giving 9 dp, or 18
        // px.
        final float x = left / density;
        final float y = top / density;
        float padding;
        if (expanded) {
          padding = 3;
        } else {
          padding = 1;
        }
        if (x <= 12) {
          padding += Math.round(12 - Math.sqrt(Math.pow(12, 2) - Math.pow(12 - x, 2)));
        }
        if (y - x <= 10 && cornerView != null) {
          padding += 8;
        }
        return Math.round(padding * density);
      }

    });
    dayContainer.addView(flowLayout);
  }

  private void initLayout() {
    setOrientation(VERTICAL);
    LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    float density = getContext().getResources().getDisplayMetrics().density;
    setPadding(0, 0, 0, 0);
    PreferenceStore preferenceStore = new PreferenceStore(getContext());
    int margin = preferenceStore.getCalendarBorderWidth();
    // Rounded corners ignore the stored border width. Density 2 and screen scale 1 give round(2.4)
    // = 2 px on each side.
    if (roundedCorners) {
      margin = Math.round(density * 1.2f * AppUtil.getScreenScale(getContext()));
    }
    params.setMargins(margin, margin, margin, margin);
    // Weight 1 lets sibling day views in a LinearLayout parent share its space equally.
    params.weight = 1.0f;
    setLayoutParams(params);
  }

  private void addCycleDayView(DayIconFactory factory) {
    // getCycleDayView may return null, which addChildView drops.
    addChildView(getCycleDayView());
  }

  private void addNumberView(boolean withBold, boolean dayInMonth) {
    View view = createNumberView(withBold, dayInMonth);
    // The number view is never null and is added first, so it always leads the flow.
    flowLayout.addView(view);
  }

  private void addDayViews(DayIconFactory factory) {
    addChildView(factory.getBbtIcon());
    addChildView(factory.getNuvaRingInsertedIcon());
    addChildView(factory.getNuvaRingRemovedIcon());
    addChildView(factory.getDepoProveraIcon());
    addChildView(factory.getPatchOnIcon());
    addChildView(factory.getPatchOffIcon());
    addChildView(factory.getPatchReplaceIcon());
    addChildView(factory.getIudInsertedIcon());
    addChildView(factory.getCheckStringsIcon());
    addChildView(factory.getIudRemovedIcon());
    addChildView(factory.getSexIcon());
    addChildView(factory.getCondomIcon());
    addChildView(factory.getOrgasmIcon());
    addChildView(factory.getMasturbationIcon());
    addChildView(factory.getFlowText());
    addChildView(factory.getDischargeText());
    addChildView(factory.getNoteIcon());
    addChildView(factory.getPillIcon());
    addChildView(factory.getCervicalMucusIcon());
    addChildView(factory.getFlowIcon());
    addChildView(factory.getBloodPressureIcon());

    // List entries are added without a null check, unlike the single icons above.
    for (View view : factory.getMoodIcons()) {
      flowLayout.addView(view);
    }

    for (View view : factory.getSymptomIcons()) {
      flowLayout.addView(view);
    }

    for (View view : factory.getTestIcons()) {
      flowLayout.addView(view);
    }

    // The count includes the number and cycle-day views. For example, a day with a number, a cycle
    // day and two icons reaches 4 and gets the dots image handed to setTooMuchView.
    if (flowLayout.getChildCount() > 3) {
      ImageView dotsView = new ImageView(getContext());
      dotsView.setImageResource(CyleviaResourceIds.calendar_dots);
      flowLayout.setTooMuchView(dotsView);
    }
  }

  private void addCornerView(DayIconFactory factory) {
    // A phase icon wins, and the fertility percent view is tried only when there is none. Both are
    // anchored bottom-right in the container, outside the flow layout.
    cornerView = factory.getPhaseIcon();
    if (cornerView != null) {
      RelativeLayout.LayoutParams flowLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      flowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      flowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      cornerView.setLayoutParams(flowLayoutParams);
      dayContainer.addView(cornerView);
    } else {
      cornerView = factory.getFertilityPercentView();
      if (cornerView != null) {
        RelativeLayout.LayoutParams flowLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // One dp in pixels, used both as the bottom and right margin and as the padding of the
        // percent view.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        flowLayoutParams.setMargins(0, 0, margin, margin);
        flowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        flowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cornerView.setLayoutParams(flowLayoutParams);
        cornerView.setPadding(margin, margin, margin, margin);
        dayContainer.addView(cornerView);
      }
    }
  }

  private void setActiveBackground() {
    // With rounded corners a predicted-period day gets the fert variant. The flat style has a
    // single active resource.
    if (roundedCorners) {
      if (getCalendarModel().isPeriodPredicted(day)) {
        dayContainer.setBackgroundResource(CyleviaResourceIds.calendar_day_active_fert);
      } else {
        dayContainer.setBackgroundResource(CyleviaResourceIds.calendar_day_active);
      }      
    } else {
      dayContainer.setBackgroundResource(CyleviaResourceIds.calendar_day_active_new);
    }
    setExpandedPadding();
  }

  /**
   * Steps run in order, and later ones overwrite earlier ones. The default reset comes first, then
   * days outside the month get the other-background, then the current day marks the container
   * active. After that, at most one data branch runs, checked as records, middle of period,
   * predicted period, period, end of period. Example: a visible, non-current predicted day gets
   * the touch drawable plus the container border, while a current one keeps the active container.
   */
  private void applyBackground(boolean dayActive, boolean isCurrent, boolean isVisible) {
    setDefaultBackground();

    if (!isVisible) {
      if (roundedCorners) {
        setDayBackground(CyleviaResourceIds.calendar_day_other);
      } else {
        setDayBackground(CyleviaResourceIds.calendar_day_other_new);
      }
    }
    if (isCurrent) {
      setActiveBackground();
    }

    Skin skin = getCalendarModel().getSkin();
    if (dayActive) {
      if (roundedCorners) {
        setDayBackground(CyleviaResourceIds.calendar_day_has_records);
      } else {
        setDayBackground(CyleviaResourceIds.calendar_day_has_records_new);
      }
    } else if (getCalendarModel().isMiddlePeriod(day)) {
      setBackgroundCompat(DrawableFactory.createSecondaryDrawableVariant(skin, getContext(), roundedCorners));
    } else if (getCalendarModel().isPeriodPredicted(day)) {
      setBackgroundCompat(DrawableFactory.createTouchDrawableVariant(new DayBackgroundDrawable(getContext(), skin, roundedCorners), getContext(), roundedCorners));
      if (!isCurrent) {
        setBorderBackground();
      }
    } else if (getCalendarModel().hasPeriod(day)) {
      setBackgroundCompat(DrawableFactory.createTertiaryDrawableVariant(skin, getContext(), roundedCorners));
    } else if (getCalendarModel().hasEndPeriod(day)) {
      setBackgroundCompat(DrawableFactory.createDayTouchDrawableVariant(skin, getContext(), roundedCorners));
    }
  }

  /**
   * Resets both layers; resource id 0 removes the container's drawable, and padding goes back to
   * compact.
   */
  private void setDefaultBackground() {
    if (roundedCorners) {
      setBackgroundResource(CyleviaResourceIds.calendar_day);
    } else {
      setBackgroundResource(CyleviaResourceIds.calendar_day_new);
    }
    dayContainer.setBackgroundResource(0);
    setCompactPadding();
  }

  /**
   * Each padding method sets flowLayout's padding and the expanded flag together, so the
   * calculators' 3 or 1 dp base matches the padding chosen.
   */
  private void setExpandedPadding() {
    AppUtil.setPaddingDp(flowLayout, 0, 3, 0, 2);
    expanded = true;
  }

  private void setCompactPadding() {
    AppUtil.setPaddingDp(flowLayout, 0, 2, 0, 1);
    expanded = false;
  }

  private void setBorderBackground() {
    if (roundedCorners) {
      dayContainer.setBackgroundResource(CyleviaResourceIds.calendar_day_border);
    } else {
      dayContainer.setBackgroundResource(CyleviaResourceIds.calendar_day_border_new);
    }
    setExpandedPadding();
  }

  public View createNumberView(boolean withBold, boolean dayInMonth) {
    TextView textView = new TextView(getContext());
    textView.setIncludeFontPadding(false);
    textView.setId(R.id.number_view_id);
    // Dark grey by default, replaced with grey below for days outside the month.
    textView.setTextColor(0xFF464343);
    textView.setText(String.valueOf(day.getDay()));
    if (withBold) {
      textView.setTypeface(null, Typeface.BOLD);
    } else {
      textView.setTypeface(null, Typeface.NORMAL);
    }

    if (largeText) {
      // Size 12 with large text, otherwise 10, both through AppUtil.setTextSizeDp.
      AppUtil.setTextSizeDp(textView, 12);
    } else {
      AppUtil.setTextSizeDp(textView, 10);      
    }

    if (!dayInMonth) {
      textView.setTextColor(Color.GRAY);
    }

    return textView;
  }

  public View getCycleDayView() {
    // A pregnancy day takes precedence. The model returns 0 for none, and then the predicted cycle
    // day is tried.
    int cycleDay = getCalendarModel().getPregnancyDay(day);
    if (cycleDay == 0) {
      cycleDay = getCalendarModel().getPredictedDay(day);
    }
    if (cycleDay != 0) {
      TextView cycleDayView = new TextView(getContext());
      cycleDayView.setIncludeFontPadding(false);
      
      if (largeText) {
        AppUtil.setTextSizeDp(cycleDayView, 7.5f);
      } else {
        AppUtil.setTextSizeDp(cycleDayView, 6.5f);
      }
      // Shown in parentheses, so day 14 becomes "(14)".
      cycleDayView.setText("(" + String.valueOf(cycleDay) + ")");
      cycleDayView.setTextColor(0xFF942542);
      return cycleDayView;
    } else {
      // With no number to show there is no view, so callers must handle null.
      return null;
    }
  }

}
