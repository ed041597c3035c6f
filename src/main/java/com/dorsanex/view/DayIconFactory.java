/*
 * Builds the small views shown inside one day's calendar cell for a fixed day. Each method asks
 * the CalendarModel about one kind of record for that day and returns a view, or null when there
 * is nothing to show; the list methods return an empty list instead. Icons come from the
 * application's bitmap cache, scaled by 1.25 when enlarged is set. Text sizes depend on enlarged
 * and, for temperature and weight, on whether both values share the cell.
 */
package com.dorsanex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsanex.MainApplication;
import com.dorsanex.CyleviaResourceIds;
import com.dorsanex.icons.CervicalMucusResources;
import com.dorsanex.icons.MoodResources;
import com.dorsanex.icons.MoonPhaseResources;
import com.dorsanex.icons.OvulationTestResources;
import com.dorsanex.icons.PillResources;
import com.dorsanex.icons.PregnancyTestResources;
import com.dorsanex.icons.SymptomResources;
import com.dorsanex.info.WeightUnitFormatter;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.Mood;
import com.dorsanex.model2.MoonPhase;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.TrackableItem;
import com.dorsanex.model2.YesNo;
import com.dorsanex.util.AppInfo;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.SymptomTitleComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DayIconFactory {

    private Context context;
    private MainApplication application;
    private SimpleDate day;
    private boolean enlarged;
    /**
     * Dark gray is used for every text view and count badge made here.
     */
    private int textColor = Color.DKGRAY;

    public DayIconFactory(Context context, SimpleDate day, boolean enlarged) {
        this.context = context;
        this.application = (MainApplication) context.getApplicationContext();
        this.day = day;
        this.enlarged = enlarged;
    }

    private CalendarModel getCalendarModel() {
        return application.getDataStore();
    }

    private View getIconView(int id) {
        // A count of 0 means no badge, so this returns the bare image view.
        return getIconViewWithCount(id, 0);
    }

    private View getIconViewWithCount(int id, int count) {
        ImageView imageView = new ImageView(context);
        // The enlarged path makes a new scaled bitmap and leaves the cached one as it is.
        Bitmap bitmap = application.getBitmapCache().getBitmap(id);
        if (enlarged) {
            // The int cast truncates each side: a 30 by 30 bitmap becomes 37 by 37.
            Bitmap b = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 1.25), (int) (bitmap.getHeight() * 1.25), true);
            Log.d("getIconViewWithCount", "enlarged bitmap H:" + b.getHeight() + ", W:" + b.getWidth());
            imageView.setImageBitmap(b);
        } else {
            Log.d("getIconViewWithCount", "normal bitmap H:" + bitmap.getHeight() + ", W:" + bitmap.getWidth());
            imageView.setImageBitmap(bitmap);
        }

        // With a positive count the image is wrapped in a FrameLayout and the number is drawn
        // right-aligned over it at 7 dp. Callers here pass only counts above 1.
        if (count > 0) {
            FrameLayout ll = new FrameLayout(context);
            ll.addView(imageView);

            TextView tv = new TextView(context);
            tv.setTextColor(textColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 7.0f);
            tv.setText(String.valueOf(count));
            tv.setGravity(Gravity.RIGHT);
            ll.addView(tv);
            return ll;
        }
        return imageView;
    }

    /**
     * Returns one icon per enabled trackable item, but only on a day the model reports as having
     * symptoms. On any other day the list is empty.
     */
    public List<View> getSymptomIcons() {
        List<View> list = new ArrayList<View>();
        if (getCalendarModel().hasSymptoms(day)) {
            TrackableItem[] items = TrackableItem.ALL_ITEMS;
            // Icons follow the SymptomTitleComparator order; the sort works on the ALL_ITEMS array
            // itself, not on a copy.
            Arrays.sort(items, new SymptomTitleComparator(context));
            for (int i = 0; i < items.length; i++) {
                TrackableItem item = items[i];
                if (getCalendarModel().isRecordEnabled(day, item)) {
                    list.add(this.getIconView(SymptomResources.getCalendarSymptomIconRes(item)));
                }
            }
        }
        return list;
    }

    /**
     * Shows the day's temperature text. When enlarged it uses 7.7 dp if a weight also shares the
     * cell and 8.4 dp if not; otherwise it uses 7.0 dp.
     */
    public View getFlowText() {
        if (getCalendarModel().hasTemperature(day)) {
            TextView textView = new TextView(context);
            textView.setTextColor(textColor);
            textView.setHorizontallyScrolling(true);
            if (enlarged) {
                if (getCalendarModel().hasWeight(day)) {
                    AppUtil.setTextSizeDp(textView, 7.7f);
                } else {
                    AppUtil.setTextSizeDp(textView, 8.4f);
                }
            } else {
                AppUtil.setTextSizeDp(textView, 7.0f);
            }
            textView.setText(getCalendarModel().getTemperatureValue(day).format(true));
            return textView;
        }
        return null;
    }

    /**
     * Shows the day's weight, formatted by WeightUnitFormatter. When enlarged it uses 7.7 dp
     * beside a temperature and 8.0 dp alone; otherwise it uses 7.0 dp.
     */
    public View getDischargeText() {
        if (getCalendarModel().hasWeight(day)) {
            TextView textView = new TextView(context);
            textView.setTextColor(textColor);
            textView.setHorizontallyScrolling(true);
            if (enlarged) {
                if (getCalendarModel().hasTemperature(day)) {
                    AppUtil.setTextSizeDp(textView, 7.7f);
                } else {
                    AppUtil.setTextSizeDp(textView, 8.0f);
                }
            } else {
                AppUtil.setTextSizeDp(textView, 7.0f);
            }
            textView.setText(getCalendarModel().getWeightValue(day).format(new WeightUnitFormatter(context)));
            return textView;
        }
        return null;
    }

    public View getBloodPressureIcon() {
        if (getCalendarModel().hasBloodPressure(day)) {
            return getIconView(CyleviaResourceIds.calendar_blood_pressure);
        }
        return null;
    }

    /**
     * Returns the cervical mucus icon for the day's mucus type.
     */
    public View getPillIcon() {
        if (getCalendarModel().hasCervicalMucus(day)) {
            return this.getIconView(CervicalMucusResources.getCalendarCervicalMucusRes(getCalendarModel().getMucusType(day)));
        }
        return null;
    }

    public View getDepoProveraIcon() {
        if (getCalendarModel().isDepoProveraDay(day)) {
            return getIconView(CyleviaResourceIds.calendar_depo_provera_injection);
        }
        return null;
    }

    public View getCheckStringsIcon() {
        if (getCalendarModel().isIudCheckDay(day)) {
            return this.getIconView(CyleviaResourceIds.calendar_check_strings);
        }

        return null;
    }

    public View getIudInsertedIcon() {
        if (getCalendarModel().isIudInsertDay(day)) {
            return this.getIconView(CyleviaResourceIds.calendar_iud_inserted);
        }
        return null;
    }

    public View getIudRemovedIcon() {
        if (getCalendarModel().isIudRemovalDay(day)) {
            return this.getIconView(CyleviaResourceIds.calendar_remove_iud);
        }
        return null;
    }

    public List<View> getMoodIcons() {
        List<View> list = new ArrayList<View>();
        if (getCalendarModel().hasMood(day)) {
            for (Mood mood : getCalendarModel().getMoods(day)) {
                list.add(this.getIconView(MoodResources.getCalendarMoodRes(mood)));
            }
        }
        return list;
    }

    /**
     * Returns the moon phase icon, and only in the pro edition with moon phases turned on and a
     * quarter known for the day.
     */
    public View getBbtIcon() {
        if (AppInfo.isProEdition(context)) {
            if (getCalendarModel().getUserSettings().isMoonPhaseEnabled()) {
                MoonPhase moonQuarter = getCalendarModel().getMoonQuarter(day);
                if (moonQuarter != null) {
                    return this.getIconView(MoonPhaseResources.getCalendarMoonRes(moonQuarter));
                }
            }
        }
        return null;
    }

    public View getNoteIcon() {
        if (getCalendarModel().hasNote(day)) {
            int iconId = CyleviaResourceIds.calendar_note;
            // The reminder variant needs both a reminder on the note and an edition other than
            // basic.
            if (!AppInfo.isBasicEdition(context) && getCalendarModel().getNoteReminder(day) != null) {
                iconId = CyleviaResourceIds.calendar_note_reminder;
            }
            return this.getIconView(iconId);
        }
        return null;
    }

    public View getNuvaRingInsertedIcon() {
        if (getCalendarModel().isRingInsertDay(day)) {
            return getIconView(CyleviaResourceIds.calendar_nuvaring_inserted);
        }
        return null;
    }

    public View getNuvaRingRemovedIcon() {
        if (getCalendarModel().isRingRemovalDay(day)) {
            return getIconView(CyleviaResourceIds.calendar_nuvaring_removed);
        }
        return null;
    }

    /**
     * Returns the ovulation test icon for the day's test result.
     */
    public View getCervicalMucusIcon() {
        if (getCalendarModel().hasOvulationTest(day)) {
            return getIconView(OvulationTestResources.getOvulationTestRes(getCalendarModel().getOvulationTestResult(day)));
        }
        return null;
    }

    public View getPatchOffIcon() {
        if (getCalendarModel().isPatchOffDay(day)) {
            return getIconView(CyleviaResourceIds.calendar_contraceptive_patch_off);
        }
        return null;
    }

    public View getPatchOnIcon() {
        if (getCalendarModel().isPatchOnDay(day)) {
            return getIconView(CyleviaResourceIds.calendar_contraceptive_patch_on);
        }
        return null;
    }

    public View getPatchReplaceIcon() {
        if (getCalendarModel().isPatchReplaceDay(day)) {
            return getIconView(CyleviaResourceIds.calendar_contraceptive_patch_replace);
        }
        return null;
    }

    /**
     * When the day has pills, one pill icon is returned for each type that getSymptomTypes gives
     * for the day.
     */
    public List<View> getTestIcons() {
        List<View> views = new ArrayList<View>();
        if (getCalendarModel().hasPills(day)) {
            for (TrackableItem item : getCalendarModel().getSymptomTypes(day)) {
                views.add(getIconView(PillResources.getCalendarPillRes(item)));
            }
        }
        return views;
    }

    /**
     * Only the first matching state is shown, in this order: pregnancy, fertile day, fertile sign,
     * peak fertility, manual ovulation. A day that is both fertile and at peak shows the fertility
     * icon.
     */
    public View getPhaseIcon() {
        if (getCalendarModel().isPregnant(day)) {
            return getIconView(CyleviaResourceIds.calendar_pregnancy);
        } else {
            if (getCalendarModel().isFertileDay(day)) {
                return getIconView(CyleviaResourceIds.calendar_fertility);
            } else {
                if (getCalendarModel().isFertileSign(day)) {
                    return getIconView(CyleviaResourceIds.calendar_semifertility);
                } else {
                    if (getCalendarModel().isPeakFertility(day)) {
                        return getIconView(CyleviaResourceIds.calendar_ovulation);
                    } else {
                        if (getCalendarModel().hasOvulation(day)) {
                            return getIconView(CyleviaResourceIds.calendar_manual_ovulation);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the pregnancy test icon for the day's test result.
     */
    public View getFlowIcon() {
        if (getCalendarModel().hasPregnancyTest(day)) {
            return getIconView(PregnancyTestResources.getPregnancyTestRes(getCalendarModel().getPregnancyTestResult(day)));
        }
        return null;
    }

    /**
     * Shows the period probability as a percent on a white background. Values under 10 give null,
     * so 45 shows "45%" and 95 shows ">90%". With no probability for the day, textView stays null
     * and null is returned.
     */
    public View getFertilityPercentView() {
        TextView textView = null;
        if (getCalendarModel().hasPeriodProbability(day)) {

            Integer value = getCalendarModel().getPeriodProbability(day);
            if (value < 10) {
                return null;
            }

            textView = new TextView(context);
            textView.setBackgroundColor(Color.WHITE);
            textView.setTextColor(textColor);
            textView.setHorizontallyScrolling(true);
            if (enlarged) {
                AppUtil.setTextSizeDp(textView, 8.4f);
            } else {
                AppUtil.setTextSizeDp(textView, 7.0f);
            }
            String text = String.valueOf(value);
            if (value >= 90) {
                text = ">" + 90;
            }
            textView.setText(text
                    + "%");
        }
        return textView;
    }

    public View getCondomIcon() {
        YesNo condom = getCalendarModel().getSexType(day);
        // Shows nothing unless condom tracking is on; a YesNo value other than YES or NO also
        // gives null.
        if (condom != null && getCalendarModel().getUserSettings().isCondomEnabled()) {
            if (condom == YesNo.NO) {
                return this.getIconView(CyleviaResourceIds.calendar_no_condom);
            } else if (condom == YesNo.YES) {
                return this.getIconView(CyleviaResourceIds.calendar_condom);
            }
        }
        return null;
    }

    public View getMasturbationIcon() {
        // Needs a sex record for the day as well as the setting. A count of 3 gives the icon with
        // a "3" badge, 1 gives the plain icon, and 0 or less gives null.
        if (getCalendarModel().hasSex(day) && getCalendarModel().getUserSettings().isMasturbationEnabled()) {
            int count = getCalendarModel().getMasturbationCount(day);
            if (count > 1) {
                return getIconViewWithCount(CyleviaResourceIds.calendar_masturbation, count);
            } else if (count == 1) {
                return getIconView(CyleviaResourceIds.calendar_masturbation);
            }
        }
        return null;
    }

    public View getOrgasmIcon() {
        Integer orgasms = getCalendarModel().getOrgasmCount(day);
        if (orgasms != null && getCalendarModel().getUserSettings().isOrgasmEnabled()) {
            // A null count shows nothing; 0 shows the no-orgasm icon and any other value shows the
            // orgasm icon.
            if (orgasms == 0) {
                return this.getIconView(CyleviaResourceIds.calendar_no_orgasm);
            } else {
                return this.getIconView(CyleviaResourceIds.calendar_orgasm);
            }
        }
        return null;
    }

    public View getSexIcon() {
        if (getCalendarModel().hasSex(day)) {
            // Same count rule as masturbation: above 1 adds a badge, exactly 1 gives the plain
            // icon, anything lower gives null.
            int count = getCalendarModel().getSexCount(day);
            if (count > 1) {
                return getIconViewWithCount(CyleviaResourceIds.calendar_sex, count);
            } else if (count == 1) {
                return getIconView(CyleviaResourceIds.calendar_sex);
            }
        }
        return null;
    }


}
