/*
 * Edits the cervical mucus entry of one day. The day is given through setDay before the fragment
 * is shown, the editor is prefilled from the stored entry if there is one, and the toolbar menu
 * saves or removes the entry. After either change the main activity is notified through
 * onParameterSaved or onParameterRemoved.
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.dorsanex.R;
import com.dorsanex.MenuIds;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.MucusSet;
import com.dorsanex.view.CervicalMucusView;

public class CervicalMucusFragment extends GenericFragment {

    /**
     * Must be set through setDay before the menu and the view are built, since both look up the
     * stored entry for this day.
     */
    private SimpleDate day;

    private CervicalMucusView mucusView;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(MenuIds.edit_parameter, menu);
        // The remove action is hidden while the day has no entry.
        if (!getDataStore().hasCervicalMucus(day))
            menu.setGroupVisible(R.id.group_remove_parameter, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.cervical_mucus, container, false);
        // Needed for onCreateOptionsMenu to be called, so the save and remove actions appear.
        setHasOptionsMenu(true);
        rootView = v;
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        View background = v.findViewById(R.id.background);
        background.setBackgroundColor(getResources().getColor(R.color.white));

        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.cervical_mucus);

        getCompatActivity().setSupportActionBar(toolbar);
        getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show back button

        CalendarModel modelAccessor = getDataStore();
        mucusView = new CervicalMucusView(getContext(), modelAccessor.getSkin());
        ViewGroup layout = v.findViewById(R.id.cervical_mucus_layout);
        layout.addView(mucusView);
        // Prefills the editor only when the day already has an entry; otherwise it starts empty.
        if (modelAccessor.hasCervicalMucus(day))
            mucusView.setCervicalMucus(modelAccessor.getCervicalMucusValue(day));
        hideAds();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == R.id.action_save_parameter) {
            saveParameter();
        } else if (id == R.id.action_remove_parameter) {
            confirmRemove();
        }

        // Every item is still passed on to the superclass, including the ones handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes the entry only after the user confirms. The no button just closes the dialog and
     * does not notify the activity.
     */
    public void confirmRemove() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.delete_entry_warning);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                CalendarModel modelAccessor = getDataStore();
                if (modelAccessor.hasCervicalMucus(day))
                    modelAccessor.removeCervicalMucus(day);
                getMainActivity().onParameterRemoved();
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
     * Replaces rather than merges: the old entry is removed first and the new set is stored only
     * if it is not empty, so saving an empty selection deletes the entry. The activity is told the
     * entry was saved in either case.
     */
    public void saveParameter() {
        CalendarModel modelAccessor = getDataStore();
        if (modelAccessor.hasCervicalMucus(day))
            modelAccessor.removeCervicalMucus(day);
        MucusSet mucusValue = mucusView.getCervicalMucus();
        if (mucusValue.isNotEmpty())
            modelAccessor.addCervicalMucus(day, mucusValue);
        getMainActivity().onParameterSaved();
    }

    public void setDay(SimpleDate day) {
        this.day = day;
    }
}
