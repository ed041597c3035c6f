/*
 * Edits the intimacy record of one calendar date, taken from the Integer "date" extra, using a
 * count picker, an hours view, a pair of condom check boxes and two seek bars. onCreate loads any
 * stored record from the model into the widgets through the set* helpers, which also keep each
 * label's icon and count text in step. The get* helpers read the widgets back when saving. Saving
 * removes any stored record for the date and adds a new one unless every field is empty. Deleting
 * removes the record after a confirmation dialog. User settings decide which sections are shown,
 * and they are reapplied whenever the settings screen returns.
 */
package com.dorsanex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import core.shared.ads.NativeAdHelper.AdSize;

import com.prisalor.decimalpicker.DecimalPicker;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.FlagSet;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.model2.YesNo;
import com.dorsanex.util.AppUtil;
import com.dorsanex.view.HoursView;

public class SexActivity extends GenericAppCompatActivity {
 
    /**
     * Date being edited, built from the intent's "date" key; every record call on the model in
     * this class passes it.
     */
    private SimpleDate cycleDate;
    private CheckBox condomYesCheckBox;
    private CheckBox condomNoCheckBox;
    private TextView condomTextView;
    private SeekBar orgasmSeekBar;
    private TextView orgasmTextView;
    private TextView orgasmCountTextView;
    private SeekBar masturbationSeekBar;
    private TextView masturbationTextView;
    private TextView masturbationCountTextView;
    private HoursView hoursView;
    private DecimalPicker countPicker;

    // Setters and getters

    private YesNo getCondomUse() {
        // NO is tested first, so if both boxes were ever checked this returns NO; null means no
        // condom value is recorded.
        if (condomNoCheckBox.isChecked()) {
            return YesNo.NO;
        } else if (condomYesCheckBox.isChecked()) {
            return YesNo.YES;
        } else {
            return null;
        }
    }

    /**
     * The raw progress is the count, and 0 means none. saveEntry passes it as the last argument of
     * addSexRecord, held there in partnerCount.
     */
    private int getMasturbationCount() {
        return masturbationSeekBar.getProgress();
    }

    /**
     * Progress is shifted by one so that position 0 can mean "no record": progress 0 gives null,
     * progress 1 gives 0 orgasms, and progress 3 gives 2.
     */
    private Integer getOrgasmCount() {
        if (orgasmSeekBar.getProgress() == 0) {
            return null;
        } else {
            return orgasmSeekBar.getProgress() - 1;
        }
    }

    /**
     * A non-null value first unchecks the other box and then checks its own. Null clears both
     * boxes and shows the no-record icon.
     */
    private void setCondomUse(YesNo val) {
        if (val == null) {
            condomNoCheckBox.setChecked(false);
            condomYesCheckBox.setChecked(false);
            condomTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.no_record, 0, 0, 0);
        } else if (val == YesNo.NO) {
            condomYesCheckBox.setChecked(false);
            condomNoCheckBox.setChecked(true);
            condomTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.no_condom, 0, 0, 0);
        } else if (val == YesNo.YES) {
            condomNoCheckBox.setChecked(false);
            condomYesCheckBox.setChecked(true);
            condomTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.condom, 0, 0, 0);
        }
    }

    /**
     * Moves the bar to the value. 0 shows "-" with the no-record icon; any other value shows the
     * number with the masturbation icon, so 2 shows "2".
     */
    private void setMasturbationCount(int val) {
        masturbationSeekBar.setProgress(val);
        if (val == 0) {
            masturbationCountTextView.setText("-");
        } else {
            masturbationCountTextView.setText(String.valueOf(val));
        }
        if (val == 0) {
            masturbationTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.no_record, 0, 0, 0);
        } else {
            masturbationTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.masturbation, 0, 0, 0);
        }
    }

    /**
     * Inverse of getOrgasmCount: a count of 0 puts the bar at 1 and shows the "no" string with the
     * no-orgasm icon. A count of 2 puts it at 3 and shows "2". Null puts it at 0 with "-" and the
     * no-record icon.
     */
    private void setOrgasmCount(Integer val) {
        if (val != null) {
            orgasmSeekBar.setProgress(val + 1);
            if (val == 0)
                orgasmCountTextView.setText(R.string.no);
            else
                orgasmCountTextView.setText(val.toString());
            if (val == 0) {
                orgasmTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.no_orgasm, 0, 0, 0);
            } else {
                orgasmTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.orgasm, 0, 0, 0);
            }
        } else {
            orgasmSeekBar.setProgress(0);
            orgasmCountTextView.setText("-");
            orgasmTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.no_record, 0, 0, 0);
        }
    }

    /**
     * Up navigation leaves without writing anything to the model.
     */
    @Override
    public boolean onSupportNavigateUp() {
        closeWithoutSaving();
        return true;
    }

    /**
     * RESULT_CANCELED tells the caller that nothing was changed.
     */
    public void closeWithoutSaving() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * "Yes" removes the date's record if there is one and closes with RESULT_OK. "No" only
     * dismisses the dialog and keeps this screen open.
     */
    public void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.delete_entry_warning);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final CalendarModel model = getModel();
                // Calling removeSex on a date that already has an entry is the same call saveEntry
                // uses to remove it.
                if (model.hasSex(cycleDate)) {
                    model.removeSex(cycleDate);
                }
                setResult(Activity.RESULT_OK, new Intent());
                finish();
            }
         });
        builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
         });
        builder.show();
    }

    /**
     * A picker value of 0 is stored as -1, the same sentinel that onCreate turns back into 0 when
     * loading.
     */
    public void saveEntry() {
        final CalendarModel model = getModel();
        int sexCount = (int)countPicker.getValue();
        if (sexCount == 0)
            sexCount = -1;
        int partnerCount = getMasturbationCount();
        FlagSet sexHours = hoursView.getHours();

        // Removing first turns every save into a replace, so addSexRecord is only reached after
        // any old entry for the date is gone.
        if (model.hasSex(cycleDate)) {
            // remove existing entry
            model.removeSex(cycleDate);
        }
        // When the picker is 0 (now -1), condom and orgasm are unrecorded and masturbation is 0,
        // nothing is added and the date ends up with no record. The selected hours take no part in
        // this test, so hours chosen on their own are not stored.
        if (sexCount == -1 && 
            getCondomUse() == null &&
            getOrgasmCount() == null &&
            partnerCount == 0) {
            // do nothing
        } else {
            model.addSexRecord(cycleDate, sexCount, sexHours, getCondomUse(), getOrgasmCount(), partnerCount);
        }
        // RESULT_OK is returned both when a record was written and when the date was left empty.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * The "showOnlySexParams" extra limits the settings screen to the sex-related toggles; its
     * return is handled by onActivityResult.
     */
    public void sexMoreOptions(View v) {
        Intent intent = new Intent(Screen.SHOW_HIDE_SETTING.actionName(this));
        intent.putExtra("showOnlySexParams", true);
        startActivityForResult(intent, 1);
    }

    /**
     * Each section follows its own user setting. Hidden sections keep their widget values, so
     * saveEntry still stores whatever they hold.
     */
    public void updateVisibility() {
        UserSettings userSettings = getModel().getUserSettings();

        if (!userSettings.isSexTimeEnabled()) {
            hoursView.setVisibility(View.GONE);
        } else {
            hoursView.setVisibility(View.VISIBLE);
        }
        if (!userSettings.isCondomEnabled()) {
            findViewById(R.id.condom_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.condom_layout).setVisibility(View.VISIBLE);
        }
        if (!userSettings.isOrgasmEnabled()) {
            findViewById(R.id.orgasm_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.orgasm_layout).setVisibility(View.VISIBLE);
        }
        if (!userSettings.isMasturbationEnabled()) {
            findViewById(R.id.masturbation_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.masturbation_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Visibility is reapplied on every return, whatever the request or result code, because the
     * settings screen may have changed the toggles.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("SexActity", "onActivityResult");
        updateVisibility();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content is set, so this check comes ahead of
        // super.onCreate and setContentView.
        if (AppUtil.isSmallScreen(this)) {
            // Hide the status bar on smaller screens
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                                 WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sex);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.sex);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The picker holds whole numbers from 0 to 24, and 0 is the value saveEntry treats as "no
        // count".
        countPicker = (DecimalPicker) findViewById(R.id.sex_count_editview);
        countPicker.setMinValue(0);
        countPicker.setMaxValue(24);
        countPicker.setStep(1.0f);
        countPicker.setDecimalPlaces(0);

        hoursView = (HoursView) findViewById(R.id.sex_hoursview);
        // Changing the hours copies the number reported by the hours view into the count picker,
        // replacing any count already entered.
        hoursView.setOnHoursChangedListener(new HoursView.OnHoursChangedListener() {
             public void onHoursChanged(int hours) {
                 countPicker.setValue(hours);
             }
        });

        Integer key = (Integer) getIntent().getSerializableExtra("date");
        if (key != null) {
            cycleDate = SimpleDate.fromKey(key);
        } else {
            finish();
        }


        // Defaults for a date with no record: a count of 1, no hours, condom and orgasm
        // unrecorded, and masturbation 0.
        int sexCount = 1;
        FlagSet hours = new FlagSet();
        YesNo sex_protection = null;
        Integer orgasm_count = null;
        int sex_partner_count = 0;  

        if (getModel().hasSex(cycleDate)) {
            sexCount = getModel().getSexCount(cycleDate);
            // A stored -1 means "no count" and is shown as 0 in the picker.
            if (sexCount == -1)
                sexCount = 0;
            hours = getModel().getSexInfo(cycleDate);
            sex_protection = getModel().getSexType(cycleDate);
            orgasm_count = getModel().getOrgasmCount(cycleDate);
            sex_partner_count = getModel().getMasturbationCount(cycleDate);
        }
        countPicker.setValue(sexCount);
        hoursView.setHours(hours);

        condomTextView = (TextView) findViewById(R.id.condom_textview);
        condomNoCheckBox = (CheckBox)findViewById(R.id.condom_no_checkbox);
        condomYesCheckBox = (CheckBox)findViewById(R.id.condom_yes_checkbox);

        // Through setCondomUse the two boxes act as one three-state control: checking either box
        // selects its value, and unchecking either one clears it.
        condomNoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    setCondomUse(YesNo.NO);
                else
                    setCondomUse(null);
            }
        });

        condomYesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    setCondomUse(YesNo.YES);
                else
                    setCondomUse(null);
            }
        });

        // This runs after the lookups because setCondomUse touches all three condom views.
        setCondomUse(sex_protection);

        orgasmTextView = (TextView) findViewById(R.id.orgasm_textview);
        orgasmCountTextView = (TextView) findViewById(R.id.orgasm_count_textview);

        orgasmSeekBar = (SeekBar) findViewById(R.id.orgasm_seek_bar);
        // Each progress change, whether from the user or from setOrgasmCount itself, goes through
        // setOrgasmCount so that the label and icon follow the bar.
        orgasmSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress == 0) {
                    setOrgasmCount(null);
                } else {
                    setOrgasmCount(progress-1);
                }
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        setOrgasmCount(orgasm_count);

        masturbationTextView = (TextView) findViewById(R.id.masturbation_textview);
        masturbationCountTextView = (TextView) findViewById(R.id.masturbation_count_textview);

        masturbationSeekBar = (SeekBar) findViewById(R.id.masturbation_seek_bar);
        masturbationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The progress is used directly as the count; setMasturbationCount updates the text
            // and icon to match.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setMasturbationCount(progress);
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });  

        setMasturbationCount(sex_partner_count);

        // Settings decide which of the now-filled sections are visible.
        updateVisibility();

        // Banner and small native ads use the unit ids held in string resources.
        showAds(getString(R.string.admob_banner_unit_id),
                getString(R.string.fb_banner_all_tabs_unit_id),
                getString(R.string.fb_native_all_id),
                true,
                getString(R.string.admob_native_advanced),
                AdSize.SMALL);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.edit_parameter, menu);
        // The remove action is offered only when the date already has a record.
        if (!getModel().hasSex(cycleDate))
            menu.setGroupVisible(R.id.group_remove_parameter, false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Save and remove are handled here, and the item is then still passed on to the
        // superclass.
        if (id == R.id.action_save_parameter) {
            saveEntry();
        }
        else if (id == R.id.action_remove_parameter) {
            confirmDelete();
        }
        return super.onOptionsItemSelected(item);
    }

}
