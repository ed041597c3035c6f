/*
 * Lists backup or restore options, each row showing the option's title and up to two lines about
 * the last backups. The private constructor is reached only through the two factory methods, which
 * fix the option array. getDetailLines reads the user settings from the application's data store
 * on every getView call, so refresh() is enough to show new backup times.
 */
package com.dorsanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorsanex.MainApplication;
import com.dorsanex.R;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.BackupType;
import com.dorsanex.model2.UserSettings;

import java.util.ArrayList;
import java.util.List;

public class BackupRestoreAdapter extends BaseAdapter {

    private Context context;
    /**
     * Fixed option array chosen by the factory; rows appear in its order.
     */
    private BackupType[] options;

    private BackupRestoreAdapter(Context context, BackupType[] options) {
        this.context = context;
        this.options = options;
    }

    /**
     * Builds the lines for one option. Each backup option shows its own last time, automatic
     * backup shows both targets, restore from server shows both server times, and restore from SD
     * card shows only the newer SD backup when both exist. Each line is the label, a space, and
     * the value's string form. No branch adds more than two lines, which getView relies on because
     * it has exactly two sub views.
     */
    private String[] getDetailLines(BackupType backupType) {

        List<String> lines = new ArrayList<>();
        UserSettings userSettings = getModel().getUserSettings();

        if (backupType == BackupType.BACKUP_SD_CARD) {
            if (userSettings.getLastManualBackupToSdCard() != null)
                lines.add(context.getString(R.string.last_manual_backup_to_sdcard) + " " + userSettings.getLastManualBackupToSdCard());
        } else if (backupType == BackupType.BACKUP_SERVER) {
            if (userSettings.getLastManualBackupToServer() != null) {
                lines.add(context.getString(R.string.last_manual_backup_to_server) + " " + userSettings.getLastManualBackupToServer());
            }
        } else if (backupType == BackupType.AUTOMATIC_BACKUP) {
            if (userSettings.getLastAutomaticBackupToSdCard() != null)
                lines.add(context.getString(R.string.last_automatic_backup_to_sdcard) + " " + userSettings.getLastAutomaticBackupToSdCard());

            if (userSettings.getLastAutomaticBackupToServer() != null)
                lines.add(context.getString(R.string.last_automatic_backup_to_server) + " " + userSettings.getLastAutomaticBackupToServer());
        } else if (backupType == BackupType.RESTORE_SD_CARD) {
            if ((userSettings.getLastManualBackupToSdCard() != null ) && (userSettings.getLastAutomaticBackupToSdCard() != null)){
                // Example: a manual time of 2000 ms against an automatic time of 1000 ms gives the
                // manual line; equal times fall through to the automatic line.
                if (userSettings.getLastManualBackupToSdCard().getTime() > userSettings.getLastAutomaticBackupToSdCard().getTime()) {
                    // last manual backup is newer
                    lines.add(context.getString(R.string.last_manual_backup_to_sdcard) + " " + userSettings.getLastManualBackupToSdCard());
                }
                else {
                    lines.add(context.getString(R.string.last_automatic_backup_to_sdcard) + " " + userSettings.getLastAutomaticBackupToSdCard());
                }
            }
            else {
                // Here at most one SD time is present, so this adds that one line or nothing.
                if (userSettings.getLastManualBackupToSdCard() != null)
                    lines.add(context.getString(R.string.last_manual_backup_to_sdcard) + " " + userSettings.getLastManualBackupToSdCard());

                if (userSettings.getLastAutomaticBackupToSdCard() != null)
                    lines.add(context.getString(R.string.last_automatic_backup_to_sdcard) + " " + userSettings.getLastAutomaticBackupToSdCard());
            }
        } else if (backupType == BackupType.RESTORE_SERVER) {
            if (userSettings.getLastManualBackupToServer() != null)
                lines.add(context.getString(R.string.last_manual_backup_to_server) + " " + userSettings.getLastManualBackupToServer());

            if (userSettings.getLastAutomaticBackupToServer() != null)
                lines.add(context.getString(R.string.last_automatic_backup_to_server) + " " + userSettings.getLastAutomaticBackupToServer());
        }

        return (String[]) lines.toArray(new String[lines.size()]);
    }

    /**
     * Maps an option to its title string; a type not listed here yields null.
     */
    private String getTitle(BackupType type) {
        if (type == BackupType.BACKUP_SD_CARD) {
            return context.getString(R.string.backup_data_to_sdcard);
        } else if (type == BackupType.BACKUP_SERVER) {
            return context.getString(R.string.backup_data_to_server);
        } else if (type == BackupType.AUTOMATIC_BACKUP) {
            return context.getString(R.string.automatic_backup);
        } else if (type == BackupType.RESTORE_SD_CARD) {
            return context.getString(R.string.restore_data_from_sdcard);
        } else if (type == BackupType.RESTORE_SERVER) {
            return context.getString(R.string.restore_data_from_server);
        } else {
            return null;
        }
    }

    public static BackupRestoreAdapter createBackupAdapter(Context context) {
        return new BackupRestoreAdapter(context, BackupType.BACKUP_TO_SD_OPTIONS);
    }

    public static BackupRestoreAdapter createRestoreAdapter(Context context) {
        return new BackupRestoreAdapter(context, BackupType.RESTORE_FROM_SD_OPTIONS);
    }

    /**
     * The application context must be a MainApplication for this cast to succeed.
     */
    protected CalendarModel getModel() {
        return ((MainApplication) context.getApplicationContext()).getDataStore();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return options.length;
    }

    @Override
    public Object getItem(int position) {
        return options[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh row on each call rather than reusing convertView.
        BackupType currentType = options[position];
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup root = (ViewGroup) li.inflate(R.layout.backup_restore_list_item, null);
        TextView textView = root.findViewById(R.id.backup_restore_list_item_textview);
        TextView[] subTextViews = new TextView[2];
        subTextViews[0] = root.findViewById(R.id.backup_restore_list_item_sub_textview1);
        subTextViews[1] = root.findViewById(R.id.backup_restore_list_item_sub_textview2);
        // Both sub lines start hidden and are shown only when a line exists for them; for example,
        // an option with one backup time shows just the first.
        subTextViews[0].setVisibility(View.GONE);
        subTextViews[1].setVisibility(View.GONE);
        textView.setText(getTitle(currentType));

        String[] lines = getDetailLines(currentType);
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] != null) {
                subTextViews[i].setVisibility(View.VISIBLE);
                subTextViews[i].setText(lines[i]);
            }
        }
        return root;
    }
}
