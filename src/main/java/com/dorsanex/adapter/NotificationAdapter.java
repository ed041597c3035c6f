/*
 * Backs a ListView of notification settings, with one row per EventType from getMainTypes and two
 * header types drawn from a separate header layout. For each ordinary row, getView takes the
 * type's label and asks buildSubtitle for a summary read from the current profile in the
 * application's CalendarModel. A null summary means the reminder is off, so the subtitle is hidden
 * and the title stays normal weight; otherwise the title is bold. The row list is fixed at
 * construction, while subtitles are rebuilt on every getView, so refresh only has to signal a
 * redraw after settings change.
 */
package com.dorsanex.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsanex.MainApplication;
import com.dorsanex.R;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.EventType;
import com.dorsanex.model2.Profile;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.StringUtils;

public class NotificationAdapter extends BaseAdapter {
    private Context context;
    /**
     * Fixed at construction; positions index straight into this array, which is why getItemId can
     * simply return the position.
     */
    private EventType[] items;

    public NotificationAdapter(Context context) {
        this.context = context;
        items = EventType.getMainTypes();
    }

    /**
     * Returns the one-line summary for a reminder type, or null when the type has no branch here
     * or its reminder is not switched on. Each branch joins a formatted time with dates, day
     * counts and the message text, using the user's own text when it is non-empty and the built-in
     * string otherwise.
     */
    private String buildSubtitle(EventType item) {
        CalendarModel model = getModel();
        Profile settings = model.getSettings();

        // The three pill schemes are checked in the order daily, periodic, defined; only the first
        // one enabled is summarised, even if several are set.
        if (item == EventType.CONTRACEPTIVE_PILL) {
            if (settings.hasPillNotification()) {
                return AppUtil.formatTime(context, settings.getPillNotificationTime()) + ", " + context.getString(R.string.every_day);
            } else if (settings.hasPeriodicPillNotification()) {
                // Take and break lengths are joined as take count, day abbreviation, slash, break
                // count, day abbreviation; for 21 take days and 7 break days that reads 21,
                // abbreviation, slash, 7, abbreviation, then the reminder time.
                String s = AppUtil.formatDateLocaleDefault(context, settings.getPeriodicPillFirstDate()) + " " +
                        settings.getPeriodicPillTakeDays() + context.getString(R.string.day_abbrev) +
                        "/" + settings.getPeriodicPillBreakDays() + context.getString(R.string.day_abbrev) + " " + AppUtil.formatTime(context, settings.getPeriodicPillNotificationTime());

                // The bracketed advance reminder is added only when its time value is positive,
                // and it shows the advance day count with a minus sign.
                if (settings.getPeriodicPillBeforeNotificationTime() > 0) {
                    s += " (-" + settings.getPeriodicPillBeforeNotificationDays() + context.getString(R.string.day_abbrev) + " " + AppUtil.formatTime(context, settings.getPeriodicPillBeforeNotificationTime()) + ")";
                }
                s += ", " + context.getString(R.string.not_every_day);
                return s;
            } else if (settings.hasDefinedNotification()) {
                return settings.getDefinedStartDay() + context.getString(R.string.day_abbrev) + ", " + settings.getDefinedEndDay() + context.getString(R.string.day_abbrev) + ", " +
                        AppUtil.formatTime(context, settings.getDefinedNotificationTime()) + ", " + context.getString(R.string.defined_days);
            }
        } else if (item == EventType.MENSTRUATION) {
            if (settings.hasPeriodNotificationTime()) {
                String result = AppUtil.formatTime(context, settings.getPeriodNotificationTime()) + ", -" + settings.getPeriodNotificationDaysBefore() + " " + context.getString(R.string.day_abbrev);
                // The days-before value picks the wording: 0 gives the today text, 1 the tomorrow
                // text, and any other value, negatives included, the in-X-days text.
                int sdb = settings.getPeriodNotificationDaysBefore();
                String note = null;
                if (sdb == 0) {
                    note = context.getString(R.string.your_cycle_should_start_today);
                    if (!StringUtils.isNullOrEmpty(model.getSettings().getOwnPeriodTodayNotificationText())) {
                        note = model.getSettings().getOwnPeriodTodayNotificationText();
                    }
                } else if (sdb == 1) {
                    note = context.getString(R.string.your_cycle_should_start_tommorow);
                    if (!StringUtils.isNullOrEmpty(model.getSettings().getOwnPeriodTomorrowNotificationText())) {
                        note = model.getSettings().getOwnPeriodTomorrowNotificationText();
                    }
                } else {
                    // The number replaces a space-padded X, so for 3 days " X " becomes " 3 "; a
                    // template without that exact padded token is left unchanged.
                    note = context.getString(R.string.your_cycle_should_start_after_x_days).replace(" X ", " " + sdb + " ");
                    // A custom in-X-days text replaces the template whole, so no day count is put
                    // into it.
                    if (!StringUtils.isNullOrEmpty(model.getSettings().getOwnPeriodInXNotificationText())) {
                        note = model.getSettings().getOwnPeriodInXNotificationText();
                    }
                }
                return result.concat(", ").concat(StringUtils.quote(note));
            }
        } else if (item == EventType.OVULATION) {
            if (settings.hasOvulationNotificationTime()) {
                String result = AppUtil.formatTime(context, settings.getOvulationNotificationTime()) + ", -" + settings.getOvulationNotificationDaysBefore() + " " + context.getString(R.string.day_abbrev);
                // Same scheme as the menstruation branch: 0 days before picks the today text, 1
                // the tomorrow text, and anything else the in-X-days template or the user's own
                // text.
                int sdb = settings.getOvulationNotificationDaysBefore();
                String note = null;
                if (sdb == 0) {
                    note = context.getString(R.string.ovulation_should_start_today);
                    if (!StringUtils.isNullOrEmpty(model.getSettings().getOwnOvulationTodayNotificationText())) {
                        note = model.getSettings().getOwnOvulationTodayNotificationText();
                    }
                } else if (sdb == 1) {
                    note = context.getString(R.string.ovulation_should_start_tommorow);
                    if (!StringUtils.isNullOrEmpty(model.getSettings().getOwnOvulationTomorrowNotificationText())) {
                        note = model.getSettings().getOwnOvulationTomorrowNotificationText();
                    }
                } else {
                    note = context.getString(R.string.ovulation_should_start_after_x_days).replace(" X ", " " + sdb + " ");
                    if (!StringUtils.isNullOrEmpty(model.getSettings().getOwnOvulationInXNotificationText())) {
                        note = model.getSettings().getOwnOvulationInXNotificationText();
                    }
                }
                return result.concat(", ").concat(StringUtils.quote(note));
            }
        } else if (item == EventType.MULTIVITAMIN_PILL) {
            if (settings.hasMultivitaminPillNotification()) {
                return AppUtil.formatTime(context, settings.getMultivitaminPillNotificationTime()).concat(", ").concat(StringUtils.quote(context.getString(R.string.take_multivitamin_pill)));
            }
        } else if (item == EventType.WEIGHT) {
            if (settings.hasWeightNotification()) {
                return AppUtil.formatTime(context, settings.getWeightNotificationTime()).concat(", ").concat(StringUtils.quote(context.getString(R.string.please_enter_your_weight)));
            }
        } else if (item == EventType.BMT) {
            if (settings.hasBmtNotification()) {
                return AppUtil.formatTime(context, settings.getBmtNotificationTime()).concat(", ").concat(StringUtils.quote(context.getString(R.string.please_enter_your_temperature)));
            }
        } else if (item == EventType.BREAST_SELF_EXAM) {
            if (settings.hasBreastSelfExamNotification()) {
                // Starts empty, so if neither day value is positive the summary begins with a
                // comma before the quoted message.
                String s = "";
                if (settings.getBreastSelfExamDaysAfter() > 0) {
                    s = AppUtil.formatTime(context, settings.getBreastSelfExamNotificationTime()) + ", +" + settings.getBreastSelfExamDaysAfter() + " " + context.getString(R.string.day_abbrev);
                }
                // When both values are positive, this assignment overwrites the days-after form,
                // so the day-of-month form is the one shown; a value of 10 gives the time, then
                // +10, abbreviation, /31, abbreviation.
                if (settings.getBreastSelfExamMonthDay() > 0) {
                    s = AppUtil.formatTime(context, settings.getBreastSelfExamNotificationTime()) + ", +" + settings.getBreastSelfExamMonthDay() + " " + context.getString(R.string.day_abbrev) + "/31 " + context.getString(R.string.day_abbrev);
                }
                String note = context.getString(R.string.do_a_breast_self_exam);
                if (!StringUtils.isNullOrEmpty(settings.getOwnBreastNotificationText())) {
                    note = settings.getOwnBreastNotificationText();
                }
                return s.concat(", ").concat(StringUtils.quote(note));
            }
        } else if (item == EventType.NUVARING) {
            // The insert and remove messages are each chosen separately, so one can be the user's
            // text while the other stays built in.
            if (settings.hasNuvaring()) {
                String s = AppUtil.formatTime(context, settings.getNuvaringNotificationTime()) + ", " + AppUtil.formatDateLocaleDefault(context, settings.getNuvaringFirstDate());
                if (StringUtils.isNullOrEmpty(settings.getOwnNuvaringInsertNotificationText())) {
                    s = s.concat(", ").concat(StringUtils.quote(context.getString(R.string.insert_nuvaring)));
                } else {
                    s = s.concat(", ").concat(StringUtils.quote(settings.getOwnNuvaringInsertNotificationText()));
                }
                s += ", ";
                if (StringUtils.isNullOrEmpty(settings.getOwnNuvaringRemoveNotificationText())) {
                    s = s.concat(StringUtils.quote(context.getString(R.string.remove_nuvaring)));
                } else {
                    s = s.concat(StringUtils.quote(settings.getOwnNuvaringRemoveNotificationText()));
                }
                return s;
            }
        } else if (item == EventType.DEPO_INJECTION) {
            if (settings.hasDepoProveraNotification()) {
                String s = AppUtil.formatTime(context, settings.getDepoProveraNotificationTime()) + ", " + AppUtil.formatDateLocaleDefault(context, settings.getDepoProveraFirstDate());
                if (StringUtils.isNullOrEmpty(settings.getOwnDepoProveraNotificationText())) {
                    s = s.concat(", ").concat(StringUtils.quote(context.getString(R.string.depo_provera_injection)));
                } else {
                    s = s.concat(", ").concat(StringUtils.quote(settings.getOwnDepoProveraNotificationText()));
                }
                return s;
            }
        } else if (item == EventType.CONTRACEPTIVE_PATCH) {
            if (settings.hasPatchNotification()) {
                // Unlike the other contraceptive branches with a first date, the patch summary
                // carries only the time and that date, with no quoted message.
                return AppUtil.formatTime(context, settings.getPatchNotificationTime()) + ", " + AppUtil.formatDateLocaleDefault(context, settings.getPatchFirstDate());
            }
        } else if (item == EventType.IUD) {
            if (settings.hasIudNotification()) {
                String s = AppUtil.formatTime(context, settings.getIudNotificationTime()) + ", " + AppUtil.formatDateLocaleDefault(context, settings.getIudStartDate());
                if (StringUtils.isNullOrEmpty(settings.getOwnIudCheckMessageText())) {
                    s = s.concat(", ").concat(StringUtils.quote(context.getString(R.string.iud_strings_notification_text)));
                } else {
                    s = s.concat(", ").concat(StringUtils.quote(settings.getOwnIudCheckMessageText()));
                }
                s += ", ";
                if (StringUtils.isNullOrEmpty(settings.getOwnIudRemoveMessageText())) {
                    s = s.concat(StringUtils.quote(context.getString(R.string.iud_remove_notification_text)));
                } else {
                    s = s.concat(StringUtils.quote(settings.getOwnIudRemoveMessageText()));
                }
                return s;
            }
        }
        // Reached for header types and for any type whose reminder is off; getView treats null as
        // no subtitle.
        return null;
    }

    /**
     * Casts the application context, so the app must run with MainApplication as its Application
     * class; getDataStore is called on each use, so summaries reflect whatever it returns at that
     * moment.
     */
    protected CalendarModel getModel() {
        return ((MainApplication) context.getApplicationContext()).getDataStore();
    }

    /**
     * Rows are fixed, so this only tells the list to redraw; getView then rebuilds every visible
     * subtitle from the current settings.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types: 0 for reminder rows and 1 for the two header types, matching the values
        // getItemViewType returns.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (items[position] == EventType.EMPTY_HEADER || items[position] == EventType.BIRTH_CONTROL_HEADER) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewGroup layout;

        EventType item = items[position];

        int type = getItemViewType(position);

        // Each call inflates a fresh layout rather than filling convertView, so hiding the
        // subtitle on one row never carries over into another.
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (type == 0) {
            layout = (ViewGroup) mInflater.inflate(R.layout.notification_list_item, null);

            String subtitle = buildSubtitle(item);

            TextView textView = (TextView) layout.findViewById(R.id.notification_list_item_textview);
            textView.setText(context.getString(item.getLabelResId()));
            TextView subTextView = (TextView) layout.findViewById(R.id.notification_list_item_sub_textview);

            if (subtitle != null) {
                subTextView.setText(subtitle);
                textView.setTypeface(null, Typeface.BOLD);
            } else {
                subTextView.setVisibility(View.GONE);
                textView.setTypeface(null, Typeface.NORMAL);
            }
        } else {
            layout = (ViewGroup) mInflater.inflate(R.layout.notification_list_header, null);
            TextView textView = (TextView) layout.findViewById(R.id.notification_list_header_textview);
            // A label id of 0 marks a header with no title, so the text is cleared instead of
            // looked up.
            if (item.getLabelResId() != 0) {
                textView.setText(context.getString(item.getLabelResId()));
            } else {
                textView.setText(null);
            }
        }
        return layout;
    }
}
