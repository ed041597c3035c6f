/*
 * Edits one day's sex record: a count, the hours, condom use, an orgasm count and a masturbation
 * count, and saves or removes it in the data store. setRecord must supply the date before the view
 * is created, since onViewCreated loads that date's stored values and onCreateOptionsMenu checks
 * whether a record exists. Each control has a setter that keeps the widget, its label and its icon
 * in step. The getters turn the widgets back into stored values, including the markers for "not
 * recorded". Saving always replaces the old record, and updateVisibility hides the sections the
 * user settings switch off.
 */
package com.dorsanex.fragment;

import android.content.DialogInterface;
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
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.prisalor.decimalpicker.DecimalPicker;
import com.dorsanex.R;
import com.dorsanex.MenuIds;
import com.dorsanex.CyleviaResourceIds;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.FlagSet;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.model2.YesNo;
import com.dorsanex.view.HoursView;

public class SexParameterFragment extends GenericFragment {

    /**
     * The day being edited; set by setRecord and read when loading, saving, deleting and building
     * the menu.
     */
    private SimpleDate date;
    private HoursView hoursView;
    private TextView condomTextView;
    private CheckBox condomYesCheckBox;
    private CheckBox condomNoCheckBox;
    private TextView orgasmTextView;
    private TextView orgasmCountTextView;
    private SeekBar orgasmSeekBar;
    private TextView masturbationTextView;
    private TextView masturbationCountTextView;
    private SeekBar masturbationSeekBar;

    /**
     * Whole-number picker limited to 0..24 in onViewCreated; 0 means no count.
     */
    private DecimalPicker countPicker;

    private int getMasturbationCount() {
        return this.masturbationSeekBar.getProgress();
    }

    /**
     * The No box is tested first, so NO would win if both were checked; null means neither box is
     * checked.
     */
    private YesNo getCondomUsage() {
        YesNo result = null;
        if (this.condomNoCheckBox.isChecked())
            result = YesNo.NO;
        else if (this.condomYesCheckBox.isChecked())
            result = YesNo.YES;
        return result;
    }

    // Seek bar position 0 means "not recorded", any other position is the count plus one
    private Integer getOrgasmCount() {
        return this.orgasmSeekBar.getProgress() == 0 ? null : this.orgasmSeekBar.getProgress() - 1;
    }

    /**
     * Each branch clears the other box before checking this one. Clearing it fires that box's
     * listener with false, which re-enters here with null and clears both. The final
     * setChecked(true) then re-enters with this value, so the nested calls end with only the
     * chosen box checked and its icon shown.
     */
    private void setCondomUsage(YesNo type) {
        if (type == null) {
            this.condomNoCheckBox.setChecked(false);
            this.condomYesCheckBox.setChecked(false);
            this.condomTextView.setCompoundDrawablesWithIntrinsicBounds(CyleviaResourceIds.no_record, 0, 0, 0);
        } else if (type == YesNo.NO) {
            this.condomYesCheckBox.setChecked(false);
            this.condomNoCheckBox.setChecked(true);
            this.condomTextView.setCompoundDrawablesWithIntrinsicBounds(CyleviaResourceIds.no_condom, 0, 0, 0);
        } else if (type == YesNo.YES) {
            this.condomNoCheckBox.setChecked(false);
            this.condomYesCheckBox.setChecked(true);
            this.condomTextView.setCompoundDrawablesWithIntrinsicBounds(CyleviaResourceIds.condom, 0, 0, 0);
        }
    }

    /**
     * A count of 0 shows "-" and the no-record icon, so zero is the unrecorded state for this
     * control; for example progress 3 shows "3" and the masturbation icon.
     */
    private void setMasturbationCount(int count) {
        this.masturbationSeekBar.setProgress(count);
        if (count == 0)
            this.masturbationCountTextView.setText("-");
        else
            this.masturbationCountTextView.setText(String.valueOf(count));
        if (count == 0)
            this.masturbationTextView.setCompoundDrawablesWithIntrinsicBounds(CyleviaResourceIds.no_record, 0, 0, 0);
        else
            this.masturbationTextView.setCompoundDrawablesWithIntrinsicBounds(CyleviaResourceIds.masturbation, 0, 0, 0);
    }

    /**
     * Inverse of getOrgasmCount: null moves the bar to 0 and a count n moves it to n + 1. For
     * example a count of 2 sets progress 3, and a count of 0 (progress 1) shows the localized "no"
     * text and the no-orgasm icon rather than "-".
     */
    private void setOrgasmCount(Integer count) {
        if (count != null) {
            this.orgasmSeekBar.setProgress(count + 1);
            if (count == 0)
                this.orgasmCountTextView.setText(R.string.no);
            else
                this.orgasmCountTextView.setText(count.toString());
            if (count == 0)
                this.orgasmTextView.setCompoundDrawablesWithIntrinsicBounds(CyleviaResourceIds.no_orgasm, 0, 0, 0);
            else
                this.orgasmTextView.setCompoundDrawablesWithIntrinsicBounds(CyleviaResourceIds.orgasm, 0, 0, 0);
        } else {
            this.orgasmSeekBar.setProgress(0);
            this.orgasmCountTextView.setText("-");
            this.orgasmTextView.setCompoundDrawablesWithIntrinsicBounds(CyleviaResourceIds.no_record, 0, 0, 0);
        }
    }

    /**
     * Yes removes the date's record if one exists and tells the main activity; No only closes the
     * dialog.
     */
    public void confirmDelete() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setMessage(R.string.delete_entry_warning);

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CalendarModel cal = getDataStore();
                if (cal.hasSex(date))
                    cal.removeSex(date);
                SexParameterFragment.this.getMainActivity().onParameterDeleted();
            }
        });

        builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();

    }

    /**
     * Builds the record from the controls, removes any existing record for the date and adds the
     * new one only when at least one value is recorded.
     */
    public void save() {

        int sexCount;
        CalendarModel cal = this.getDataStore();
        sexCount = (int) this.countPicker.getValue();

        // -1 stands for "no count recorded"
        if (sexCount == 0)
            sexCount = -1;

        // The masturbation bar value is what goes into partnerCount and into the last argument of
        // addSexRecord.
        int partnerCount = this.getMasturbationCount();

        FlagSet sexHours = this.hoursView.getHours();

        // Removing first means the add below replaces rather than duplicates, and when nothing is
        // recorded the date ends up with no record at all.
        if (cal.hasSex(date))
            cal.removeSex(date);

        // The hours are not part of this test. A count of 0 (saved as -1), no condom choice, the
        // orgasm bar at 0 and a masturbation count of 0 together store nothing, even if hours are
        // selected.
        if (!(sexCount == -1 && this.getCondomUsage() == null && this.getOrgasmCount() == null && partnerCount == 0))
            cal.addSexRecord(date, sexCount, sexHours, this.getCondomUsage(), this.getOrgasmCount(), partnerCount);

        getMainActivity().onParameterSaved();

    }

    /**
     * Only stores the date; it must be called before the fragment's view and menu are created.
     */
    public void setRecord(SimpleDate date) {
        this.date = date;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(MenuIds.edit_parameter, menu);
        // The delete action is hidden while the date has no record.
        if (!getDataStore().hasSex(this.date))
            menu.setGroupVisible(R.id.group_remove_parameter, false);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sex, container, false);
        setHasOptionsMenu(true);
        rootView = v;
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save_parameter) {
            this.save();
        } else if (id == R.id.action_remove_parameter) {
            this.confirmDelete();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Visibility is re-applied on each resume, so settings changed while this screen was in
        // the background take effect when it returns.
        this.updateVisibility();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int colorWhite = this.getResources().getColor(R.color.white);
        view.findViewById(R.id.background).setBackgroundColor(colorWhite);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.sex);
        this.getCompatActivity().setSupportActionBar(toolbar);
        this.getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.countPicker = (DecimalPicker) view.findViewById(R.id.sex_count_editview);
        this.countPicker.setMinValue(0);
        // The picker runs from 0 to 24 in whole steps.
        this.countPicker.setMaxValue(24);
        this.countPicker.setStep(1.0f);
        this.countPicker.setDecimalPlaces(0);

        this.hoursView = (HoursView) view.findViewById(R.id.sex_hoursview);

        // Whenever the hours selection changes, the count picker is set to the number the view
        // reports, replacing any count entered before.
        this.hoursView.setOnHoursChangedListener(new HoursView.OnHoursChangedListener() {
            @Override
            public void onHoursChanged(int hours) {
                countPicker.setValue(hours);
            }
        });

        // A new entry starts with a count of one
        int sexCount = 1;
        FlagSet sexHours = new FlagSet();
        YesNo condomUsage = null;
        Integer orgasmCount = null;
        int masturbationCount = 0;

        // Stored values replace the defaults only when the date already has a record; a stored -1
        // count shows as 0, the reverse of the mapping in save().
        if (this.getDataStore().hasSex(this.date)) {
            sexCount = this.getDataStore().getSexCount(this.date);
            if (sexCount == -1)
                sexCount = 0;
            sexHours = this.getDataStore().getSexInfo(this.date);
            condomUsage = this.getDataStore().getSexType(this.date);
            orgasmCount = this.getDataStore().getOrgasmCount(this.date);
            masturbationCount = this.getDataStore().getMasturbationCount(this.date);
        }

        this.countPicker.setValue(sexCount);

        this.hoursView.setHours(sexHours);

        this.condomTextView = (TextView) view.findViewById(R.id.condom_textview);
        this.condomNoCheckBox = (CheckBox) view.findViewById(R.id.condom_no_checkbox);
        this.condomYesCheckBox = (CheckBox) view.findViewById(R.id.condom_yes_checkbox);

        // These listeners are attached before setCondomUsage runs below, so the initial state also
        // passes through them.
        this.condomNoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    setCondomUsage(YesNo.NO);
                else
                    setCondomUsage(null);
            }
        });

        this.condomYesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    setCondomUsage(YesNo.YES);
                else
                    setCondomUsage(null);
            }
        });

        this.setCondomUsage(condomUsage);

        this.orgasmTextView = (TextView) view.findViewById(R.id.orgasm_textview);

        this.orgasmCountTextView = (TextView) view.findViewById(R.id.orgasm_count_textview);

        this.orgasmSeekBar = (SeekBar) view.findViewById(R.id.orgasm_seek_bar);

        this.orgasmSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 means not recorded; otherwise one is subtracted, so progress 4
                // becomes a count of 3.
                if (progress == 0)
                    setOrgasmCount(null);
                else
                    setOrgasmCount(progress - 1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });

        this.setOrgasmCount(orgasmCount);

        this.masturbationTextView = (TextView) view.findViewById(R.id.masturbation_textview);

        this.masturbationCountTextView = (TextView) view.findViewById(R.id.masturbation_count_textview);

        this.masturbationSeekBar = (SeekBar) view.findViewById(R.id.masturbation_seek_bar);

        this.masturbationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setMasturbationCount(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });

        this.setMasturbationCount(masturbationCount);

        Button moreButton = (Button) view.findViewById(R.id.button_sex_more);

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the show/hide settings screen with the flag that selects the sex
                // parameters.
                Fragment fragment = new ShowHideSettingsFragment();
                Bundle arguments = new Bundle();
                arguments.putBoolean("show_sex_params", true);
                fragment.setArguments(arguments);
                SexParameterFragment.this.getMainActivity().showFragment(fragment, "SHOW_HIDE_TAG");
            }
        });

        // Runs only after every control is bound, since it reads hoursView and rootView.
        this.updateVisibility();

        this.hideAds();
    }

    /**
     * Shows or hides the hours view and the condom, orgasm and masturbation sections from the user
     * settings; rootView must already have been set in onCreateView.
     */
    public void updateVisibility() {

        UserSettings settings2 = this.getDataStore().getUserSettings();

        if (!settings2.isSexTimeEnabled())
            this.hoursView.setVisibility(View.GONE);
        else
            this.hoursView.setVisibility(View.VISIBLE);

        if (!settings2.isCondomEnabled())
            rootView.findViewById(R.id.condom_layout).setVisibility(View.GONE);
        else
            rootView.findViewById(R.id.condom_layout).setVisibility(View.VISIBLE);

        if (!settings2.isOrgasmEnabled())
            rootView.findViewById(R.id.orgasm_layout).setVisibility(View.GONE);
        else
            rootView.findViewById(R.id.orgasm_layout).setVisibility(View.VISIBLE);

        if (!settings2.isMasturbationEnabled())
            rootView.findViewById(R.id.masturbation_layout).setVisibility(View.GONE);
        else
            rootView.findViewById(R.id.masturbation_layout).setVisibility(View.VISIBLE);
    }
}
