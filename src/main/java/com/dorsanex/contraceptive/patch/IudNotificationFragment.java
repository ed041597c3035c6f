/*
 * Edits the IUD reminders: whether they are on, the time of day, the start date, the usage period
 * in years, the check interval in months, and two own message texts, one for checks and one for
 * removal. onCreate copies all of these from the Profile into fields. The checkbox listener resets
 * them through enableIud/disableIud, and public setters overwrite them from outside. updateViews
 * redraws the form from the fields once onCreateView and onViewCreated have bound rootView and the
 * widgets. The save menu item stores the fields back into the Profile, syncs them, reschedules
 * notifications and leaves the screen.
 */
package com.dorsanex.contraceptive.patch;

import android.os.Bundle;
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
import com.dorsanex.fragment.CalendarDateInputFragment;
import com.dorsanex.fragment.DecimalInputFragment;
import com.dorsanex.fragment.GenericFragment;
import com.dorsanex.fragment.MessageTextFragment;
import com.dorsanex.fragment.TimeInputFragment;
import com.dorsanex.model2.Profile;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.StringUtils;
import com.dorsanex.util.TimeUtils;
import com.dorsanex.view.DataRecord;
import com.dorsanex.view.DayHolder;
import com.dorsanex.view.StatEntry;

public class IudNotificationFragment extends GenericFragment {

    /**
     * After updateViews this box is checked exactly when notificationTime > 0; its listener is
     * detached while updateViews sets it.
     */
    private CheckBox iudCheckBox;

    private Button startDateButton;
    private Button timeYearsButton;
    private Button notificationTimeButton;
    private Button checkMonthsButton;

    private TextView checkMessageView;
    private TextView removeMessageView;

    // Срок использования (годы), интервал проверки (месяцы) и время уведомления

    private int timePeriodYears;
    private int checkIntervalMonths;
    /**
     * notificationTime is given in minutes since midnight; 0 means the reminders are off, and any
     * positive value means on.
     */
    private int notificationTime;

    /**
     * Start date of use. It is null when the reminders are off or the date is unset, and then the
     * date button shows an empty label.
     */
    private SimpleDate iudDate;

    // Пользовательские тексты уведомлений для разных событий

    private String checkMessageText;
    /**
     * When either text is null or empty, the form shows the matching default resource string. Both
     * texts are kept when the reminders are switched off.
     */
    private String removeMessageText;

    /**
     * Switching on seeds every value: the time becomes the current minute (at least 1, since 0
     * means off), the start date becomes today, and the period and interval become 1 year and 1
     * month. Example: at 00:00 currentMinutesOfDay gives 0, and max raises it to 1, so the form
     * still reads as on.
     */
    private void enableIud() {
        notificationTime = Math.max(1, TimeUtils.currentMinutesOfDay());
        iudDate = SimpleDate.now();
        timePeriodYears = 1;
        checkIntervalMonths = 1;

        updateViews();
    }

    /**
     * Switching off sets the time, period and interval to 0 and drops the date; both message texts
     * stay.
     */
    private void disableIud() {
        notificationTime = 0;
        iudDate = null;
        timePeriodYears = 0;
        checkIntervalMonths = 0;

        updateViews();
    }



    /**
     * Removal is used by updateViews. CompoundButton.setChecked notifies the listener on a state
     * change, so setting the box from loaded data would otherwise call enableIud and replace all
     * loaded values with its defaults.
     */
    private void setCheckedListenerEnabled(boolean value) {
        if (value) {
            iudCheckBox.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) enableIud();
                            else disableIud();
                        }
                    });
        } else {
            iudCheckBox.setOnCheckedChangeListener(null);
        }
    }

    /**
     * Copies every field from the Profile unconditionally, replacing whatever the fields held
     * before.
     */
    private void loadSettings() {
        Profile profile = getDataStore().getProfile();

        iudDate = profile.getIudStartDate();
        notificationTime = profile.getIudNotificationTime();
        timePeriodYears = profile.getIudTimePeriod();
        checkIntervalMonths = profile.getIudCheckInterval();

        checkMessageText = profile.getOwnIudCheckMessageText();
        removeMessageText = profile.getOwnIudRemoveMessageText();
    }

    /**
     * When the time is positive, the details layout is shown and filled; otherwise it is hidden
     * and the box is cleared. The period and interval appear as bare numbers; for example, a
     * period of 5 and an interval of 12 label their buttons "5" and "12".
     */
    private void updateViews() {
        setCheckedListenerEnabled(false);

        // Если время уведомления задано, то показываем все параметры нотификаций
        if (notificationTime > 0) {
            iudCheckBox.setChecked(true);
            rootView.findViewById(R.id.iud_layout).setVisibility(View.VISIBLE);

            // Показ даты, если она установлена
            if (iudDate != null) {
                startDateButton.setText(AppUtil.formatDateLocaleDefault(getContext(), iudDate));
            } else startDateButton.setText("");

            // Установка конфигурационных настроек
            timeYearsButton.setText(String.valueOf(timePeriodYears));
            if (notificationTime > 0) {
                notificationTimeButton.setText(AppUtil.formatTime(getContext(), notificationTime));
            } else notificationTimeButton.setText(R.string.time_not_specified);
            checkMonthsButton.setText(String.valueOf(checkIntervalMonths));

            if (StringUtils.isNullOrEmpty(checkMessageText)) {
                checkMessageView.setText(StringUtils.quote(getString(R.string.iud_strings_notification_text)));
            } else {
                checkMessageView.setText(StringUtils.quote(checkMessageText));
            }

            if (StringUtils.isNullOrEmpty(removeMessageText)) {
                removeMessageView.setText(StringUtils.quote(getString(R.string.iud_remove_notification_text)));
            } else removeMessageView.setText(StringUtils.quote(removeMessageText));
        }
        // Иначе все элементы уведомлений кроме чекбокса скрыты
        else {
            iudCheckBox.setChecked(false);
            rootView.findViewById(R.id.iud_layout).setVisibility(View.GONE);
        }

        setCheckedListenerEnabled(true);
    }

    /**
     * Opens the text editor for the check message on its current value, which may be null; the
     * default check text serves as the title.
     */
    public void showCheckMessageDialog() {
        String title = getString(R.string.iud_strings_notification_text);
        String text = checkMessageText;
        GenericFragment f = new MessageTextFragment();
        String tag = "IUD_CHECK_MESSAGE_NOTIFICATION_TAG";
        f.setTextParams(title, text, tag);
        getMainActivity().showFragment(f, tag);
    }

    /**
     * Offers the check interval through DecimalInputFragment, packed into a StatEntry. Its title
     * reads "<interval> (<months>)", its count is 36, its sort order is 1, and its total carries
     * the current interval. The tag both names the fragment and is handed to it.
     */
    public void showCheckIntervalDialog() {
        StatEntry months = new StatEntry();
        String title = getString(R.string.iud_check_interval) + " (" + getString(R.string.iud_time_months) + ")";
        months.setTitle(title);
        months.setSortOrder(1);
        months.setCount(36);
        months.setTotal(checkIntervalMonths);
        GenericFragment f = new DecimalInputFragment();
        String tag = "IUD_MONTHS_NOTIFICATION_TAG";
        f.setListParams(months, tag);
        getMainActivity().showFragment(f, tag);
    }




    /**
     * Seeds the time picker with notificationTime, which is 0 when the reminders are off.
     */
    public void showNotificationTimeDialog() {
        DataRecord time = new DataRecord();
        time.setTitle(getString(R.string.notification_time));
        time.setValue(notificationTime);
        GenericFragment f = new TimeInputFragment();
        String tag = "IUD_TIME_NOTIFICATION_TAG";
        f.setEditParams(time, tag);
        getMainActivity().showFragment(f, tag);
    }

    /**
     * Works like showCheckMessageDialog, but for the removal text, with the default removal string
     * as title.
     */
    public void showRemoveMessageDialog() {
        String title = getString(R.string.iud_remove_notification_text);
        String text = removeMessageText;
        GenericFragment f = new MessageTextFragment();
        String tag = "IUD_REMOVE_MESSAGE_NOTIFICATION_TAG";
        f.setTextParams(title, text, tag);
        getMainActivity().showFragment(f, tag);
    }


    /**
     * Opens the calendar input on the current start date, which may be null.
     */
    public void showStartDateDialog() {
        DayHolder day = new DayHolder();
        day.setLabel(getString(R.string.start_date));
        day.setDay(iudDate);
        GenericFragment f = new CalendarDateInputFragment();
        String tag = "IUD_DATE_NOTIFICATION_TAG";
        f.setCustomParams(day, tag);
        getMainActivity().showFragment(f, tag);
    }

    /**
     * Works like showCheckIntervalDialog, but for the period in years with a count of 10; the
     * title matches the label that onViewCreated sets for this row.
     */
    public void showTimePeriodDialog() {
        StatEntry years = new StatEntry();
        String title = getString(R.string.iud_time_period) + " (" + getString(R.string.iud_time_years) + ")";
        years.setTitle(title);
        years.setSortOrder(1);
        years.setCount(10);
        years.setTotal(timePeriodYears);
        GenericFragment f = new DecimalInputFragment();
        String tag = "IUD_YEARS_NOTIFICATION_TAG";
        f.setListParams(years, tag);
        getMainActivity().showFragment(f, tag);
    }

    //======================================= Распаковка формы ==============================

    // "Упаковка" настроек из формы в экземпляр Profile
    public void save() {
        // Changes the Profile from the data store in place. Whether the reminders are on is
        // decided by notificationTime > 0.
        Profile settings = getDataStore().getProfile();

        if (notificationTime > 0) {
            settings.setIudNotificationTime(notificationTime);
            settings.setIudTimePeriod(timePeriodYears);
            settings.setIudCheckInterval(checkIntervalMonths);
            settings.setIudStartDate(iudDate);
            settings.setOwnIudCheckMessageText(checkMessageText);
            settings.setOwnIudRemoveMessageText(removeMessageText);
        } else {
            // When off, the time is stored as 0 and the start date as null, but the period and
            // interval are stored as 1 rather than the 0 that disableIud puts in the fields. Both
            // texts are stored in either branch.
            settings.setIudNotificationTime(0);
            settings.setIudTimePeriod(1);
            settings.setIudCheckInterval(1);
            settings.setIudStartDate(null);
            settings.setOwnIudCheckMessageText(checkMessageText);
            settings.setOwnIudRemoveMessageText(removeMessageText);
        }

        // The profile is saved first and then the six named properties are synced. Each name
        // matches a setter called above, so a new IUD setting needs an entry here too.
        getDataStore().saveProfile(settings);
        getDataStore().syncProfileFields(
                settings,
                new String[]{
                        "iudNotificationTime",
                        "iudStartDate",
                        "iudTimePeriod",
                        "iudCheckInterval",
                        "ownIudCheckMessageText",
                        "ownIudRemoveMessageText"});
        // Rescheduling follows the save and the sync, and then the form is popped.
        getMainApplication().getNotificationScheduler().reschedule();
        popBackStack();
    }

    //======================================= Сеттеры ==============================

    public void setCheckMessage(String s) {
        // The setters only store values. Nothing is redrawn until updateViews runs, as it does at
        // the end of onViewCreated.
        this.checkMessageText = s;
    }

    public void setIudDate(SimpleDate d) {
        this.iudDate = d;
    }

    public void setMonths(int m) {
        // No range check is done here; the month value reaches the Profile on save exactly as
        // given.
        this.checkIntervalMonths = m;
    }

    public void setRemoveMessage(String s) {
        this.removeMessageText = s;
    }


    public void setTime(int time) {
        this.notificationTime = time;
    }


    public void setYears(int y) {
        this.timePeriodYears = y;
    }

    //======================= Системные методы ==================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Loading in onCreate means that each creation of the fragment resets the form from the
        // Profile before the view is drawn.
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
                R.layout.iud_notification, container, false);
        // This call is what makes the framework call onCreateOptionsMenu and add the save action.
        setHasOptionsMenu(true);
        // updateViews looks up iud_layout through rootView, so rootView must be set before
        // updateViews runs.
        rootView = view;
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save runs, and the item still goes to the superclass, whose result is returned.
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
        toolbar.setTitle(R.string.iud);
        // The toolbar becomes the action bar first, so getSupportActionBar refers to it when the
        // up arrow is enabled.
        getCompatActivity().setSupportActionBar(toolbar);
        getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Инициализация компонентов
        iudCheckBox = view.findViewById(R.id.iud_checkbox);
        startDateButton = view.findViewById(R.id.startdate_datepicker);
        timeYearsButton = view.findViewById(R.id.iud_time_years);
        notificationTimeButton = view.findViewById(R.id.notification_time_button);
        checkMonthsButton = view.findViewById(R.id.iud_check_months_button);

        // The labels for the period and interval rows use the same "<name> (<unit>)" form as the
        // titles of their input dialogs.
        TextView textView = view.findViewById(R.id.time_period_textview);
        textView.setText(getString(R.string.iud_time_period) + " (" + getString(R.string.iud_time_years) + ")");
        TextView textView2 = view.findViewById(R.id.check_period_textview);
        textView2.setText(getString(R.string.iud_check_interval) + " (" + getString(R.string.iud_time_months) + ")");

        checkMessageView = view.findViewById(R.id.ownCheckMessageText);
        removeMessageView = view.findViewById(R.id.ownRemoveMessageText);


        // Установка слушателя при нажатии на кнопки

        startDateButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showStartDateDialog();
                    }
                });

        timeYearsButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showTimePeriodDialog();
                    }
                });

        checkMonthsButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showCheckIntervalDialog();
                    }
                });

        notificationTimeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showNotificationTimeDialog();
                    }
                });



        // Формирование подписи кнопки пользовательского текста для плановых проверок

        TextView textLine = view.findViewById(R.id.checkMessageTextLine);
        String checkMessageSetButtonText = getString(R.string.message_text)
                .concat(" (")
                .concat(getString(R.string.iud_check))
                .concat(")");
        textLine.setText(checkMessageSetButtonText);

        // Формирование подписи кнопки пользовательского текста для удаления ВМС

        TextView textLine2 = view.findViewById(R.id.removeMessageTextLine);
        String removeMessageSetButtonText = getString(R.string.message_text)
                .concat(" (")
                .concat(getString(R.string.iud_remove))
                .concat(")");
        textLine2.setText(removeMessageSetButtonText);

        // Формирование слушателей для кнопок пользовательских текстов уведомлений

        Button checkMessageTextSetButton = view.findViewById(R.id.checkMessageTextSetButton);
        checkMessageTextSetButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showCheckMessageDialog();
                    }
                });

        Button removeMessageTextSetButton = view.findViewById(R.id.removeMessageTextSetButton);
        removeMessageTextSetButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showRemoveMessageDialog();
                    }
                });

        // Called after all widgets and listeners are set, because updateViews writes to every view
        // field.
        updateViews();
    }
}
