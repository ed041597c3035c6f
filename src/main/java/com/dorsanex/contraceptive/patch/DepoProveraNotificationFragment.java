/*
 * Lets the user turn a Depo-Provera injection reminder on or off and edit its time of day, first
 * injection date and own message text, then writes them into the stored Profile. The state lives
 * in three fields. onCreate fills them from the Profile, the checkbox listener resets them through
 * enableDepoProvera/disableDepoProvera, and the public setters overwrite them from outside.
 * updateViews redraws the form from those fields and works only after onCreateView and
 * onViewCreated have bound rootView and the widgets. The save menu item calls save, which persists
 * the fields, syncs them, reschedules notifications and leaves the screen.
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
import com.dorsanex.fragment.CalendarDateInputFragment;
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

public class DepoProveraNotificationFragment extends GenericFragment {

    /**
     * After updateViews this box is checked exactly when notificationTime > 0; its listener is
     * detached while updateViews sets it.
     */
    private CheckBox checkBox;

    private Button firstDateButton;
    private Button notificationTimeButton;

    private TextView messageView;

    /**
     * Minutes since midnight for the reminder. The value -1 marks "not loaded yet" so that
     * loadSettings fills it, 0 means off, and any positive value means on.
     */
    private int notificationTime = -1;

    /**
     * First injection date. It is null when the reminder is off or no date was set, and then the
     * date button shows an empty label.
     */
    private SimpleDate insertionDate;

    /**
     * The user's own reminder text. When it is null or empty the form shows the default resource
     * text instead; the text is also kept when the reminder is turned off.
     */
    private String notificationText;

    /**
     * Turning the reminder on starts from the current minute of the day (at least 00:01, as 0
     * means off) and today's date; the user adjusts both afterwards.
     */
    private void enableDepoProvera() {
        notificationTime = Math.max(1, TimeUtils.currentMinutesOfDay());
        insertionDate = SimpleDate.now();

        updateViews();
    }

    /**
     * Turning off zeroes the time and drops the date but leaves notificationText as it is, so a
     * custom message survives an off/on toggle.
     */
    private void disableDepoProvera() {
        notificationTime = 0;
        insertionDate = null;

        updateViews();
    }

    /**
     * Removal exists for updateViews. CompoundButton.setChecked notifies the listener when the
     * state changes, so setting the box on a freshly loaded form would otherwise run
     * enableDepoProvera and replace the saved time and date with now.
     */
    private void setCheckedListenerEnabled(boolean value) {
        if (value) {
            checkBox.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) enableDepoProvera();
                            else disableDepoProvera();
                        }
                    });
        } else checkBox.setOnCheckedChangeListener(null);
    }

    /**
     * The unset markers are null for the date and the text and -1 for the time. A time of 0 (off)
     * is not a marker, so an explicit off placed by setTime is kept.
     */
    private void loadSettings() {
        Profile profile = getDataStore().getProfile();

        // Подставляем значения из настроек только для ещё не заданных полей
        if (insertionDate == null) insertionDate = profile.getDepoProveraFirstDate();
        if (notificationTime == -1) notificationTime = profile.getDepoProveraNotificationTime();
        if (notificationText == null) notificationText = profile.getOwnDepoProveraNotificationText();
    }

    /**
     * With a positive time, the details layout is shown and filled; otherwise it is hidden and the
     * box is cleared. The listener stays off for the whole pass and is re-attached at the end.
     * Example: notificationTime 540 with no own text shows the formatted time for minute 540 and
     * the quoted default message.
     */
    private void updateViews() {
        setCheckedListenerEnabled(false);

        if (notificationTime > 0) {
            checkBox.setChecked(true);
            rootView.findViewById(R.id.depo_layout).setVisibility(View.VISIBLE);

            // Установка времени уведомления
            if (notificationTime > 0) {
                notificationTimeButton.setText(AppUtil.formatTime(getContext(), notificationTime));
            } else {
                notificationTimeButton.setText(R.string.time_not_specified);
            }

            // Установка текста уведомления

            if (StringUtils.isNullOrEmpty(notificationText)) {
                messageView.setText(StringUtils.quote(getString(R.string.depo_provera_notification_text)));
            } else {
                messageView.setText(StringUtils.quote(notificationText));
            }

            if (insertionDate != null) firstDateButton.setText(AppUtil.formatDateLocaleDefault(getContext(), insertionDate));
            else firstDateButton.setText("");
        } else {
            checkBox.setChecked(false);
            rootView.findViewById(R.id.depo_layout).setVisibility(View.GONE);
        }

        setCheckedListenerEnabled(true);
    }

    /**
     * Opens the calendar input on the current date, which may be null. The same tag string names
     * the fragment and is passed to it.
     */
    public void showInsertionDateDialog() {
        DayHolder day = new DayHolder();
        day.setLabel(getString(R.string.first_insertion_date));
        day.setDay(insertionDate);
        GenericFragment f = new CalendarDateInputFragment();
        String tag = "DEPO_PROVERA_DATE_NOTIFICATION_TAG";
        f.setCustomParams(day, tag);
        getMainActivity().showFragment(f, tag);
    }

    /**
     * Opens the text editor on the current custom text, which may be null; the default message
     * string serves as its title.
     */
    public void showNotificationTextDialog() {
        String title = getString(R.string.depo_provera_notification_text);
        String text = notificationText;
        GenericFragment f = new MessageTextFragment();
        String tag = "DEPO_PROVERA_TEXT_NOTIFICATION_TAG";
        f.setTextParams(title, text, tag);
        getMainActivity().showFragment(f, tag);
    }

    /**
     * Seeds the time picker with notificationTime, which is the minute value, or 0 when the
     * reminder is off.
     */
    public void showNotificationTimeDialog() {
        DataRecord time = new DataRecord();
        time.setTitle(getString(R.string.notification_time));
        time.setValue(notificationTime);
        GenericFragment f = new TimeInputFragment();
        String tag = "DEPO_PROVERA_TIME_NOTIFICATION_TAG";
        f.setEditParams(time, tag);
        getMainActivity().showFragment(f, tag);
    }

    //======================================= Сохранение формы ==============================

    // "Упаковка" настроек из формы в экземпляр Profile
    public void save() {
        // The Profile from the data store is changed in place and then saved; this method touches
        // only the three Depo-Provera properties.
        Profile settings = getDataStore().getProfile();

        // Off is written as time 0 with no date; the custom text is stored in both branches.
        if (notificationTime > 0) {
            settings.setDepoProveraNotificationTime(notificationTime);
            settings.setDepoProveraFirstDate(insertionDate);
            settings.setOwnDepoProveraNotificationText(notificationText);
        } else {
            settings.setDepoProveraNotificationTime(0);
            settings.setDepoProveraFirstDate(null);
            settings.setOwnDepoProveraNotificationText(notificationText);
        }

        getDataStore().saveProfile(settings);
        // The names list the three properties set above. A new Depo-Provera setting has to be
        // added here as well as to the setters.
        getDataStore().syncProfileFields(
                settings,
                new String[]{
                        "depoProveraNotificationTime",
                        "depoProveraFirstDate",
                        "ownDepoProveraNotificationText"});
        // Notifications are rescheduled only after the profile has been saved and synced, and then
        // the screen is popped.
        getMainApplication().getNotificationScheduler().reschedule();
        popBackStack();
    }

    //======================================= Сеттеры ==============================

    public void setInsertionDate(SimpleDate d) {
        // The setters only store the value. The form shows it on the next updateViews, which
        // onViewCreated runs whenever the view is built.
        this.insertionDate = d;

    }

    public void setText(String s) {
        this.notificationText = s;
    }

    public void setTime(int time) {
        this.notificationTime = time;
    }

    //======================= Системные методы ==================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Settings load in onCreate, before any view exists, so the updateViews at the end of
        // onViewCreated draws the loaded values.
        super.onCreate(savedInstanceState);

        Log.d("DepoProvera","onCreate");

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
        Log.d("DepoProvera","onCreateView");

        View view = inflater.inflate(
                R.layout.depo_provera_notification, container, false);
        // Without this, the framework would not call onCreateOptionsMenu, and the save action
        // would not be added.
        setHasOptionsMenu(true);
        // rootView is the inherited field through which updateViews finds depo_layout, so it must
        // be set before updateViews runs.
        rootView = view;
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save also pops the back stack; the item is still passed to the superclass, and its
        // result is returned.
        if (item.getItemId() == R.id.action_save) save();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.d("DepoProvera","onViewCreated");


        // Установка фона
        int color = getResources().getColor(R.color.white);
        View background = view.findViewById(R.id.background);
        background.setBackgroundColor(color);

        // Настройка тулбара
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.depo_provera_injection);
        // The toolbar is installed as the action bar before getSupportActionBar is used, so the up
        // arrow is enabled on this toolbar.
        getCompatActivity().setSupportActionBar(toolbar);
        getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Инициализация компонентов
        checkBox = view.findViewById(R.id.depo_checkbox);
        notificationTimeButton = view.findViewById(R.id.notification_time_button);
        firstDateButton = view.findViewById(R.id.firstdate_datepicker);

        messageView = view.findViewById(R.id.ownInsertMessageText);

        // Установка слушателя при нажатии на кнопки
        notificationTimeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showNotificationTimeDialog();
                    }
                });

        firstDateButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showInsertionDateDialog();
                    }
                });


        Button notificationTextSetButton = view.findViewById(R.id.definedMessageTextSetButton);
        notificationTextSetButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showNotificationTextDialog();
                    }
                });

        // Runs last, once every widget field is bound, because updateViews writes to all of them.
        updateViews();
    }
}
