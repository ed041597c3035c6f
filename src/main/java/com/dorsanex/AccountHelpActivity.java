/*
 * Static help screen about accounts. onCreate numbers three help steps as "1) ", "2) " and "3) "
 * by prefixing their layout text. It builds the automatic backup line from three strings. When
 * isPremium() is false it hides the premium help entries and their sub-items. The menu close
 * action and up navigation both finish the activity.
 */
package com.dorsanex;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class AccountHelpActivity extends GenericAppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_help);
        // toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.account_title);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // text
        TextView view;
        view = (TextView) findViewById(R.id.account_help_3);
        // The number is prepended at runtime to whatever text the layout supplied, for example "X"
        // becomes "1) X".
        view.setText("1) " + view.getText());
        view = (TextView) findViewById(R.id.account_help_4);
        view.setText("2) " + view.getText());
        view = (TextView) findViewById(R.id.account_help_5);
        view.setText("3) " + view.getText());
        view = (TextView) findViewById(R.id.automatic_backup);
        // Joined as "<title>: <limit> <delete info>" in a single TextView.
        view.setText(
            getString(R.string.automatic_backup) + ": "
            + getString(R.string.account_automatic_backup_limit) + " "
            + getString(R.string.account_automatic_backup_delete_info)
        );
        // Only these eight views are hidden. account_help_2 and the automatic backup line stay
        // visible for users who are not premium.
        if (!isPremium()) {
            findViewById(R.id.account_help_1).setVisibility(View.GONE);
            findViewById(R.id.account_help_1_1).setVisibility(View.GONE);
            findViewById(R.id.account_help_3).setVisibility(View.GONE);
            findViewById(R.id.account_help_3_1).setVisibility(View.GONE);
            findViewById(R.id.account_help_4).setVisibility(View.GONE);
            findViewById(R.id.account_help_5).setVisibility(View.GONE);
            findViewById(R.id.account_help_4_1).setVisibility(View.GONE);
            findViewById(R.id.account_help_5_1).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.help_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_close_help) {
            finish();
        }
        // finish() is called for the close item, and the event is still passed to the superclass
        // afterwards.
        return super.onOptionsItemSelected(item);
    }
}
