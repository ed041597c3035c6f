/*
 * Edits the menstruation reminder: whether it is on, its time of day, how many days before the
 * expected cycle start it fires, and a custom text for the chosen lead time. The fields are filled
 * from the Profile in onCreate, reset by the checkbox listener through
 * enableReminder/disableReminder, and overwritten by public setters. daysBefore decides which of
 * three message slots is shown, edited and written: 0 uses the today slot, 1 the tomorrow slot,
 * and any other value the "in X days" slot. updateViews needs rootView and the widgets bound in
 * onCreateView and onViewCreated. save stores the fields, syncs them, reschedules notifications
 * and leaves the screen.
 */
package com.dorsanex.contraceptive.patch;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.R;
import com.dorsanex.MenuIds;
import com.dorsanex.fragment.DecimalInputFragment;
import com.dorsanex.fragment.GenericFragment;
import com.dorsanex.fragment.MessageTextFragment;
import com.dorsanex.fragment.TimeInputFragment;
import com.dorsanex.model2.Profile;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.StringUtils;
import com.dorsanex.util.TimeUtils;
import com.dorsanex.view.DataRecord;
import com.dorsanex.view.StatEntry;

public class MenstruationNotificationFragment extends GenericFragment {

    /**
     * updateViews keeps this box in step with notificationTime > 0, and save reads it to decide
     * between on and off.
     */
    private CheckBox notificationCheckBox;

    private Button notificationTimeButton;
    private Button daysBeforeButton;

    private TextView messageView;

    // Время нотификации, разница в днях между текущей датой и плановой датой начала цикла

    private int notificationTime;
    private int daysBefore;

    // Пользовательский текст нотификации

    private String todayMessage;
    /**
     * There are three separate slots, chosen by daysBefore. When the active slot is null or empty,
     * the form shows the default string for that lead.
     */
    private String tomorrowMessage;
    private String inXDaysMessage;

    /**
     * Switching on uses the current minute (raised to 1 at midnight, since 0 means off) and a lead
     * of 1 day, so the tomorrow message is the one shown.
     */
    private void enableReminder() {
        notificationTime = Math.max(1, TimeUtils.currentMinutesOfDay());
        daysBefore = 1;
        updateViews();
    }

    /**
     * Switching off sets both the time and the lead to 0; the three texts stay.
     */
    private void disableReminder() {
        notificationTime = 0;
        daysBefore = 0;
        updateViews();
    }

    /**
     * Offers daysBefore through DecimalInputFragment via a StatEntry with a count of 100, a sort
     * order of 0 and the current lead as its total. The tag names the fragment and is handed to
     * it.
     */
    private void showDaysBeforeDialog() {
        StatEntry days = new StatEntry();
        days.setTitle(getString(R.string.set_notification_x_days_before));
        days.setSortOrder(0);
        days.setCount(100);
        days.setTotal(daysBefore);
        GenericFragment f = new DecimalInputFragment();
        String tag = "MENSTRUATION_DAYS_BEFORE_TAG";
        f.setListParams(days, tag);
        getMainActivity().showFragment(f, tag);
    }

    /**
     * updateViews detaches this listener because CompoundButton.setChecked notifies it on a state
     * change. Otherwise, drawing the loaded settings would call enableReminder and reset the time
     * and the lead.
     */
    private void setCheckedListenerEnabled(boolean value) {
        if (value) {
            notificationCheckBox.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) enableReminder();
                            else disableReminder();
                        }
                    });
        } else {
            notificationCheckBox.setOnCheckedChangeListener(null);
        }
    }

    /**
     * Overwrites all five fields from the Profile each time it runs.
     */
    private void loadSettings() {
        Profile profile = getDataStore().getProfile();

        notificationTime = profile.getPeriodNotificationTime();
        daysBefore = profile.getPeriodNotificationDaysBefore();

        todayMessage = profile.getOwnPeriodTodayNotificationText();
        tomorrowMessage = profile.getOwnPeriodTomorrowNotificationText();
        inXDaysMessage = profile.getOwnPeriodInXNotificationText();

    }

    /**
     * When the time is not positive, the details are hidden. Otherwise the form shows the time,
     * the lead as "<n> <day abbrev>", and the message for the current lead. Example: with
     * daysBefore 3 and no own text, the after-X-days string has " X " replaced by " 3 "; a string
     * without " X " surrounded by spaces is shown unchanged.
     */
    private void updateViews() {
        setCheckedListenerEnabled(false);

        // Если время нотификации > 0, то показываем все параметры нотификаций
        if (notificationTime > 0) {
            notificationCheckBox.setChecked(true);
            rootView.findViewById(R.id.menstruation_layout).setVisibility(View.VISIBLE);

            // Установка времени уведомления
            if (notificationTime > 0) {
                notificationTimeButton.setText(AppUtil.formatTime(getContext(), notificationTime));
            } else {
                notificationTimeButton.setText(R.string.time_not_specified);
            }

            // Установка конфигурационных настроек
            daysBeforeButton.setText(daysBefore + " " + getString(R.string.day_abbrev));

            // Установка пользовательских текстов уведомлений
            if (daysBefore == 0) {
                if (StringUtils.isNullOrEmpty(todayMessage)) messageView.setText(StringUtils.quote(getString(R.string.your_cycle_should_start_today)));
                else messageView.setText(StringUtils.quote(todayMessage));
            } else if (daysBefore == 1) {
                if (StringUtils.isNullOrEmpty(tomorrowMessage)) messageView.setText(StringUtils.quote(getString(R.string.your_cycle_should_start_tommorow)));
                else messageView.setText(StringUtils.quote(tomorrowMessage));
            } else {
                if (StringUtils.isNullOrEmpty(inXDaysMessage)) messageView.setText(StringUtils.quote(
                        getString(R.string.your_cycle_should_start_after_x_days).replace(" X ", " " + daysBefore + " ")));
                else messageView.setText(StringUtils.quote(inXDaysMessage));
            }
        }
        // Иначе все элементы уведомлений кроме чекбокса скрыты
        else {
            notificationCheckBox.setChecked(false);
            rootView.findViewById(R.id.menstruation_layout).setVisibility(View.GONE);
        }

        setCheckedListenerEnabled(true);
    }

    /**
     * The title and starting text follow the same daysBefore choice as updateViews, so the editor
     * opens on the slot currently shown.
     */
    public void showMessageDialog() {
        String title;
        String text;
        if (daysBefore == 0) {
            title = getString(R.string.your_cycle_should_start_today);
            text = todayMessage;
        } else if (daysBefore == 1) {
            title = getString(R.string.your_cycle_should_start_tommorow);
            text = tomorrowMessage;
        } else {
            title = getString(R.string.your_cycle_should_start_after_x_days).replace(" X ", " " + daysBefore + " ");
            text = inXDaysMessage;
        }

        GenericFragment f = new MessageTextFragment();
        String tag = "MENSTRUATION_TEXT_TAG";
        f.setTextParams(title, text, tag);
        getMainActivity().showFragment(f, tag);
    }

    /**
     * Seeds the time picker with notificationTime, which is 0 when the reminder is off.
     */
    public void showTimeDialog() {
        DataRecord time = new DataRecord();
        time.setTitle(getString(R.string.notification_time));
        time.setValue(notificationTime);
        GenericFragment f = new TimeInputFragment();
        String tag = "MENSTRUATION_TIME_TAG";
        f.setEditParams(time, tag);
        getMainActivity().showFragment(f, tag);
    }

    //======================================= Распаковка формы ==============================

    public void save() {
        // Changes the Profile from the data store in place, with on/off read from the checkbox
        // rather than from notificationTime. When off, the time and lead are stored as 0; all
        // three texts are stored either way.
        Profile settings = getDataStore().getProfile();
        if (notificationCheckBox.isChecked()) {
            settings.setPeriodNotificationTime(notificationTime);
            settings.setPeriodNotificationDaysBefore(daysBefore);
            settings.setOwnPeriodTodayNotificationText(todayMessage);
            settings.setOwnPeriodTomorrowNotificationText(tomorrowMessage);
            settings.setOwnPeriodInXNotificationText(inXDaysMessage);
        } else {
            settings.setPeriodNotificationTime(0);
            settings.setPeriodNotificationDaysBefore(0);
            settings.setOwnPeriodTodayNotificationText(todayMessage);
            settings.setOwnPeriodTomorrowNotificationText(tomorrowMessage);
            settings.setOwnPeriodInXNotificationText(inXDaysMessage);
        }
        getDataStore().saveProfile(settings);
        // The five names match the properties set above, so a new menstruation setting needs an
        // entry here too.
        getDataStore().syncProfileFields(
                settings,
                new String[]{
                        "periodNotificationTime",
                        "periodNotificationDaysBefore",
                        "ownPeriodTodayNotificationText",
                        "ownPeriodTomorrowNotificationText",
                        "ownPeriodInXNotificationText"});
        // Notifications are rescheduled after the save and the sync, and then the form is popped.
        getMainApplication().getNotificationScheduler().reschedule();
        popBackStack();
    }

    //======================================= Сеттеры ==============================

    public void setDaysBefore(int days) {
        // The setters store values without redrawing; the updateViews at the end of onViewCreated
        // shows them.
        this.daysBefore = days;
    }

    /**
     * The incoming text goes to the slot chosen by the current daysBefore, as in
     * showMessageDialog, so if daysBefore changes first, the text lands in the slot for the new
     * lead. Example: with daysBefore 5 it becomes inXDaysMessage.
     */
    public void setText(String message) {
        Log.d("Notif", message);
        if (daysBefore == 0) {
            todayMessage = message;
        } else if (daysBefore == 1) {
            tomorrowMessage = message;
        } else {
            inXDaysMessage = message;
        }
    }

    public void setTime(int time) {
        this.notificationTime = time;
    }

    //======================= Системные методы ==================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Loading here resets the form from the Profile on each creation, before the view is
        // drawn.
        super.onCreate(savedInstanceState);
        // Загрузка настроек
        this.loadSettings();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.save_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.menstruation_notification, container, false);
        // This call makes the framework call onCreateOptionsMenu, which adds the save action.
        setHasOptionsMenu(true);
        // updateViews finds menstruation_layout through rootView, so rootView is set before
        // updateViews can run.
        rootView = view;
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save runs, and the item still reaches the superclass, whose result is returned.
        if (item.getItemId() == R.id.action_save) save();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Установка фона
        int color = getResources().getColor(R.color.white);
        View background = view.findViewById(R.id.background);
        background.setBackgroundColor(color);

        // Настройка тулбара
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.menstruation);
        // The toolbar is made the action bar before getSupportActionBar is used, so the up arrow
        // is enabled on this toolbar.
        getCompatActivity().setSupportActionBar(toolbar);
        getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Инициализация компонентов
        notificationCheckBox = view.findViewById(R.id.notification_checkbox);
        notificationTimeButton = view.findViewById(R.id.notification_time_button);
        daysBeforeButton = view.findViewById(R.id.days_before_button);

        messageView = view.findViewById(R.id.ownMessageText);

        // Установка слушателя при нажатии на кнопки
        daysBeforeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showDaysBeforeDialog();
                    }
                });

        notificationTimeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showTimeDialog();
                    }
                });


        // Установка слушателей для кнопки пользовательских текстов
        Button messageTextSetButton = view.findViewById(R.id.messageTextSetButton);
        messageTextSetButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showMessageDialog();
                    }
                });

        // Runs last, once all widgets and listeners are bound, because updateViews writes to them.
        updateViews();
    }
}
