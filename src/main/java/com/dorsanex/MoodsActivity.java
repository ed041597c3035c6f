/*
 * Edits the set of moods recorded for one calendar day and writes the set back to the
 * CalendarModel. The day comes from the integer date extra. The model's moods for that day are
 * loaded into one set, which the list adapter and the item clicks share; each click toggles one
 * mood. Saving replaces the day's moods with the set. The remove action deletes them after a
 * confirmation. Up navigation finishes with RESULT_CANCELED without calling the model.
 */
package com.dorsanex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.dorsanex.adapter.MoodListAdapter;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.Mood;
import com.dorsanex.model2.SimpleDate;
import core.shared.ads.NativeAdHelper;

import java.util.Set;

public class MoodsActivity extends GenericAppCompatActivity {

    private ListView moodListView;
    private MoodListAdapter moodAdapter;
    private SimpleDate day;
    private Set<Mood> selectedMoods;
    
    @Override
    public boolean onSupportNavigateUp() {
        cancelEdit();
        return true;
    }    
    
    public void cancelEdit() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public void confirmRemove() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage(R.string.delete_entry_warning);
        dialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                CalendarModel model = getModel();
                // hasMood guards the removal, so a day without moods is left alone. The result is
                // RESULT_OK either way.
                if (model.hasMood(day)) {
                    model.removeMood(day);
                }
                setResult(Activity.RESULT_OK, new Intent());
                finish();                               
            }
        });        
        dialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();                              
            }
        });
        dialogBuilder.show();           
    }    
    
    public void saveMoods() {
        CalendarModel model = getModel();
        // Existing moods are cleared first, so saving replaces them rather than merging. An empty
        // selection therefore leaves the day with no moods. For example, stored {a, b} with
        // selection {c} ends as {c}.
        if (model.hasMood(day)) {
            model.removeMood(day);
        }
        if (selectedMoods.size()>0) {
            model.addMoods(day, selectedMoods);
        }
        setResult(Activity.RESULT_OK);
        finish();
    }    
        
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moods);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.mood);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The date extra is read as a Serializable and cast to Integer, the key form that
        // SimpleDate.fromKey takes.
        day = SimpleDate.fromKey((Integer)this.getIntent().getSerializableExtra("date"));
        // The adapter is built on this same set, so toggles made by item clicks appear in the list
        // after notifyDataSetChanged without any copying.
        selectedMoods = getModel().getMoods(day);
        
        moodListView = (ListView)this.findViewById(R.id.mood_list_view);
        moodAdapter = new MoodListAdapter(this, selectedMoods);
        moodListView.setAdapter(moodAdapter);
        moodListView.setDividerHeight(0);
        moodListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Mood mood = (Mood)moodAdapter.getItem(position);
                if (mood != null) {
                    // A selected mood is deselected, and an unselected one is selected. A null
                    // item is ignored, but the list still refreshes.
                    if (selectedMoods.contains(mood)) {
                        selectedMoods.remove(mood);
                    }
                    else {
                        selectedMoods.add(mood);
                    }
                }
                moodAdapter.notifyDataSetChanged();
            }
        }); 
        
        showAds(getString(R.string.admob_banner_unit_id), getString(R.string.fb_banner_all_tabs_unit_id), getString(R.string.fb_native_all_id),
            false, getString(R.string.admob_native_advanced), NativeAdHelper.AdSize.SMALL);        
    } 

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.edit_parameter, menu);
        // Hides the remove group of the shared edit_parameter menu on this screen.
        menu.setGroupVisible(R.id.group_remove_parameter, false);
        return true;
    }    
    
    @Override
     public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.action_save_parameter) {
            saveMoods();
        }
        else if (i == R.id.action_remove_parameter) {
            confirmRemove();
        }
    
        return super.onOptionsItemSelected(item);
     }
    
}
