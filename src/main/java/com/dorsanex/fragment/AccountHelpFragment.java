/*
 * Shows a fixed account help screen with a toolbar and a close menu item. onCreateView inflates
 * the layout and turns on the options menu, and onCreateOptionsMenu adds the help menu whose close
 * item pops the back stack. onViewCreated installs the toolbar as the action bar, numbers three
 * help paragraphs and builds the automatic-backup line from three string resources. When
 * isFreeVersion() returns false, the account help rows are hidden after being numbered.
 */
package com.dorsanex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.R;
import com.dorsanex.MenuIds;

public class AccountHelpFragment extends GenericFragment {
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.help_menu, menu);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.account_help, container, false);
        // Without setHasOptionsMenu(true) the framework never calls onCreateOptionsMenu, so the
        // close item would not appear.
        this.setHasOptionsMenu(true);
        // The inherited rootView field is set so base-class code can reach the inflated layout.
        this.rootView = rootView;
        return rootView;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_close_help) {
            // The item is still passed to super afterwards, so the base class also sees the close
            // selection.
            popBackStack();
        }
        return super.onOptionsItemSelected(item);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.background).setBackgroundColor(getResources().getColor(R.color.white));
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.account_title);
        getCompatActivity().setSupportActionBar(toolbar);
        getCompatActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView help3Text = (TextView) view.findViewById(R.id.account_help_3);
        // The prefixes "1) ", "2) " and "3) " are prepended to the layout's own text; each view
        // creation inflates fresh text, so they are not doubled.
        help3Text.setText("1) " + help3Text.getText());
        TextView help4Text = (TextView) view.findViewById(R.id.account_help_4);
        help4Text.setText("2) " + help4Text.getText());
        TextView help5Text = (TextView) view.findViewById(R.id.account_help_5);
        help5Text.setText("3) " + help5Text.getText());

        TextView automaticBackupTextView = (TextView) view.findViewById(R.id.automatic_backup);
        // The line reads as the backup label, ": ", the limit text, a space, then the delete info
        // text.
        automaticBackupTextView.setText(getString(R.string.automatic_backup) + ": " +
                getString(R.string.account_automatic_backup_limit) + " " +
                getString(R.string.account_automatic_backup_delete_info));

        // The numbering above runs in both cases, so hidden rows still carry their prefixes.
        if (!isFreeVersion()) {
            // hide the account-related help items
            view.findViewById(R.id.account_help_1).setVisibility(View.GONE);
            view.findViewById(R.id.account_help_1_1).setVisibility(View.GONE);
            view.findViewById(R.id.account_help_3).setVisibility(View.GONE);
            view.findViewById(R.id.account_help_3_1).setVisibility(View.GONE);
            view.findViewById(R.id.account_help_4).setVisibility(View.GONE);
            view.findViewById(R.id.account_help_5).setVisibility(View.GONE);
            view.findViewById(R.id.account_help_4_1).setVisibility(View.GONE);
            view.findViewById(R.id.account_help_5_1).setVisibility(View.GONE);
        }
    }
}
