/*
 * Edits the note for one date, set through setEntry before the view and menu are created.
 * onViewCreated loads any stored text, event time and reminder. The two buttons open a time
 * picker, with this fragment as its listener, and a single-choice reminder dialog; each updates a
 * field and then refreshes the button labels. Saving replaces the stored note with the current
 * text. Particular fixed texts also refresh in-app messages or show a diagnostic dialog instead of
 * returning. Removal asks for confirmation first.
 */
package com.dorsanex.fragment;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.util.Calendar;

import app.ads.AdPlatformSettings;
import app.ads.config.AdNetwork;
import com.dorsanex.R;
import com.dorsanex.MenuIds;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.ReminderType;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.util.AppInfo;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.TimeUtils;

public class NoteFragment extends GenericFragment implements TimePickerDialog.OnTimeSetListener {
    private SimpleDate entry;
    private EditText noteEditText;
    private Button eventTimeButton;
    /**
     * Time of day in the int form used by TimeUtils; 0 or less counts as unset in updateButtons
     * and setEventTime.
     */
    private int eventTime;
    private Button reminderButton;
    /**
     * Null means no reminder, shown as the first choice in the reminder dialog.
     */
    private ReminderType reminder;

    /**
     * Builds platform settings for the two networks passed in and lists the display names of the
     * banner and interstitial platforms it reports. The close button returns to the main screen.
     */
    private void showAdPlatforms() {
        AdPlatformSettings platforms = AdPlatformSettings.create(getContext(),
                new AdNetwork[]{AdNetwork.ADMOB, AdNetwork.FACEBOOK});
        AdNetwork[] bannerPlatforms = platforms.getBannerPlatforms();
        AdNetwork[] interstitialPlatforms = platforms.getInterstitialPlatforms();
        StringBuffer message = new StringBuffer();
        message.append("Banner ad platforms: ");
        for (AdNetwork platform : bannerPlatforms) {
            message.append(platform.getDisplayName());
            message.append(" ");
        }
        message.append("\nInterstitial ad platforms: ");
        for (AdNetwork platform : interstitialPlatforms) {
            message.append(platform.getDisplayName());
            message.append(" ");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(message.toString());
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                getMainActivity().returnToMain();
            }
        });
        builder.show();
    }

    /**
     * Shows screen size, density bucket and pixel and dp dimensions. Closing it returns to the
     * main screen.
     */
    private void showDeviceInfo() {
        String info = "Size: " + AppUtil.getScreenSizeName(getContext())
                + "\nDensity: " + AppUtil.getDensityBucketName(getContext())
                + "\nPixel size: " + AppUtil.describeScreenPx(getContext())
                + "\nDensity size: " + AppUtil.describeScreenDp(getContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(info);
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                getMainActivity().returnToMain();
            }
        });
        builder.show();
    }

    private void updateButtons() {
        if (eventTime > 0) {
            eventTimeButton.setText(AppUtil.formatTime(getContext(), eventTime));
        } else {
            eventTimeButton.setText(R.string.event_time_not_specified);
        }
        // The reminder label comes from AppUtil even when reminder is null.
        reminderButton.setText(AppUtil.getReminderLabelResId(reminder));
    }

    public void confirmRemove() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.delete_entry_warning);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                CalendarModel dataStore = getDataStore();
                // Removes only an existing note, but returns through returnAfterDelete either way.
                if (dataStore.hasNote(entry)) {
                    dataStore.removeNote(entry);
                }
                getMainActivity().returnAfterDelete();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void saveNote() {
        CalendarModel dataStore = getDataStore();
        String code = noteEditText.getText().toString();
        // Removing first and then adding makes an edit replace the old note, and empty text just
        // deletes it.
        if (dataStore.hasNote(entry)) {
            dataStore.removeNote(entry);
        }
        if (noteEditText.getText().length() > 0) {
            getDataStore().addNoteWithValue(entry, code, eventTime, reminder);
        }
        // This particular text is still saved as a note before the refresh runs.
        if (code != null && "a11skins4free".equals(code)) {
            getDataStore().refreshInAppMessages();
        }
        // These texts show a dialog instead of returning; the keyboard is left as it is, and the
        // dialog's close button returns to the main screen.
        if (code != null && "screeninfo2000".equals(code)) {
            showDeviceInfo();
        } else if (code != null && "ad_platforms_50505".equals(code)) {
            showAdPlatforms();
        } else {
            hideKeyboard();
            getMainActivity().returnToMain();
        }
    }

    /**
     * Must be called before the view and menu are created, since both look up the note for this
     * date.
     */
    public void setEntry(SimpleDate date) {
        this.entry = date;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.edit_parameter, menu);
        // The remove action is hidden for a date that has no stored note yet.
        if (!getDataStore().hasNote(entry)) {
            menu.setGroupVisible(R.id.group_remove_parameter, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.note, container, false);
        setHasOptionsMenu(true);
        rootView = view;
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_save_parameter) {
            saveNote();
        } else if (itemId == R.id.action_remove_parameter) {
            confirmRemove();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Stores the picked time in the single int form that setEventTime later splits back into
        // hours and minutes.
        eventTime = TimeUtils.toMinutesOfDay(hourOfDay, minute);
        updateButtons();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.background).setBackgroundColor(getResources().getColor(R.color.white));
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.note);
        getCompatActivity().setSupportActionBar(toolbar);
        getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.noteEditText = (EditText) view.findViewById(R.id.note_edittext);
        this.eventTimeButton = (Button) view.findViewById(R.id.event_time_button);
        this.reminderButton = (Button) view.findViewById(R.id.reminder_button);
        // Small screens keep the layout's line count. Other screens get 6 lines, or 10 when the
        // smallest width is at least 600 dp.
        if (!AppUtil.isSmallScreen(getContext())) {
            noteEditText.setLines(6);
            if (getResources().getConfiguration().smallestScreenWidthDp >= 600) {
                Log.d("NoteFragment", "10 lines");
                noteEditText.setLines(10);
            }
        }
        // The basic edition hides the event time and reminder controls entirely.
        if (AppInfo.isBasicEdition(getContext())) {
            view.findViewById(R.id.time_reminder_layout).setVisibility(View.GONE);
        }
        // For a new note, eventTime and reminder keep their field defaults of 0 and null.
        if (getDataStore().hasNote(entry)) {
            this.noteEditText.setText(getDataStore().getNote(entry));
            this.eventTime = getDataStore().getNoteTime(entry);
            this.reminder = getDataStore().getNoteReminder(entry);
        }
        // Looks up the same buttons again as locals; the handlers pass null because neither method
        // uses its View argument.
        Button eventTimeButton = (Button) view.findViewById(R.id.event_time_button);
        eventTimeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setEventTime(null);
            }
        });
        Button reminderButton = (Button) view.findViewById(R.id.reminder_button);
        reminderButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setReminder(null);
            }
        });
        hideAds();
        updateButtons();
    }

    public void setEventTime(View view) {
        Calendar calendar = Calendar.getInstance();
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // The picker opens at the current clock time unless a stored event time exists, and uses
        // the device's 24-hour setting.
        if (this.eventTime > 0) {
            hourOfDay = TimeUtils.getHours(this.eventTime);
            minute = TimeUtils.getMinutes(this.eventTime);
        }
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), this, hourOfDay, minute, DateFormat.is24HourFormat(getContext()));
        timePickerDialog.show();
    }

    public void setReminder(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.reminder));
        int index;
        if (reminder != null) {
            // The dialog list is offset by one: position 0 is no reminder and position i plus 1
            // maps to ReminderType.values()[i]. Example: a reminder with index 2 preselects
            // position 3. The preselection matches onClick's mapping only when getIndex equals the
            // enum ordinal.
            index = reminder.getIndex() + 1;
        } else {
            index = 0;
        }
        builder.setSingleChoiceItems(AppUtil.getReminderLabels(getContext()), index, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item > 0) {
                    reminder = ReminderType.values()[item - 1];
                } else {
                    reminder = null;
                }
                dialog.dismiss();
                updateButtons();
            }
        });
        builder.show();
    }
}
