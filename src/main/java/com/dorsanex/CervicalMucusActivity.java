/*
 * Edits the cervical mucus entry for one day, whose date key arrives as the "date" extra and is
 * turned into a SimpleDate. onCreate builds a CervicalMucusView with the model's skin, adds it to
 * the layout and fills it with any stored value. Saving replaces the stored entry with the view's
 * selection, while deleting goes through a confirmation dialog. Both end with RESULT_OK, and
 * up-navigation returns RESULT_CANCELED.
 */
package com.dorsanex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.MucusSet;
import com.dorsanex.view.CervicalMucusView;

public class CervicalMucusActivity extends GenericAppCompatActivity {

    private SimpleDate cycleDate;
    private CervicalMucusView cervicalMucusView;

    @Override
    public boolean onSupportNavigateUp() {
        cancelEdit();
        return true;
    }

    public void cancelEdit() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public void confirmDelete() {
        AlertDialog.Builder alert_box = new AlertDialog.Builder(this);
        alert_box.setMessage(R.string.delete_entry_warning);
        alert_box.setPositiveButton(
                R.string.yes,
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        CalendarModel m = getModel();
                        // The existence check means confirming on a day with no entry simply
                        // closes the screen with RESULT_OK.
                        if (m.hasCervicalMucus(cycleDate)) {
                            m.removeCervicalMucus(cycleDate);
                        }
                        setResult(Activity.RESULT_OK, new Intent());
                        finish();
                    }
                });
        // No only dismisses the dialog, leaving the screen and the stored entry unchanged.
        alert_box.setNeutralButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        alert_box.show();
    }

    /**
     * Any old entry is removed first, and the new selection is added only when it is not empty.
     * Saving an empty selection therefore deletes the entry without the confirmation dialog.
     */
    public void saveCervicalMucus() {
        CalendarModel m = getModel();
        if (m.hasCervicalMucus(cycleDate)) {
            m.removeCervicalMucus(cycleDate);
        }
        MucusSet s = cervicalMucusView.getCervicalMucus();
        if (s.isNotEmpty()) {
            m.addCervicalMucus(cycleDate, s);
        }
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cervical_mucus);

        Toolbar toolbar = this.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.cervical_mucus);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Integer date = (Integer) getIntent().getSerializableExtra("date");
        cycleDate = SimpleDate.fromKey(date);
        CalendarModel m = getModel();
        cervicalMucusView = new CervicalMucusView(this, m.getSkin());
        ViewGroup layout = (ViewGroup) findViewById(R.id.cervical_mucus_layout);
        layout.addView(cervicalMucusView);
        if (m.hasCervicalMucus(cycleDate)) {
            cervicalMucusView.setCervicalMucus(m
                    .getCervicalMucusValue(cycleDate));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.edit_parameter, menu);

        // The remove action is hidden when the day has no stored entry, because there is nothing
        // to delete.
        if (!getModel().hasCervicalMucus(cycleDate)) {
            menu.setGroupVisible(R.id.group_remove_parameter, false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_save_parameter) {
            saveCervicalMucus();
        } else if (itemId == R.id.action_remove_parameter) {
            confirmDelete();
        }
        return super.onOptionsItemSelected(item);
    }

}
