/*
 * Lists backup or restore options and runs the one the user taps. backupMode picks which adapter
 * and toolbar title onViewCreated uses. Local backup and local restore both need permission 1 from
 * PermissionManager. When it is missing, they store pendingAction and request it, and
 * onRequestPermissionsResult calls the same method again once the permission is granted. The
 * server and automatic-backup items open other fragments through the main activity. A local
 * restore reads the stored backup XML, parses it into profiles and passes them to the data store
 * on a background thread.
 */
package com.dorsanex.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import java.io.FileNotFoundException;
import java.util.Date;
import java.util.List;

import com.dorsanex.R;
import com.dorsanex.adapter.BackupRestoreAdapter;
import com.dorsanex.model2.BackupType;
import com.dorsanex.model2.Profile;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.subscription.PermissionManager;
import com.dorsanex.sync.BackupStorage;
import com.dorsanex.sync.ProfileXmlParser;
import com.dorsanex.sync.XmlDiffBuilder;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.CrashLogger;

public class BackupRestoreFragment extends GenericFragment {

  private BackupRestoreAdapter adapter;
  private ListView listView;
  /**
   * Read only in onViewCreated, so switchToRestoreMode takes effect only if it is called before
   * the view is created.
   */
  private boolean backupMode = true;
  // Action to resume after the permission request: 1 = backup, 2 = restore
  private int pendingAction;

  /**
   * The background step turns every outcome into the toast text. FileNotFoundException gives the
   * file-not-found string plus its message in parentheses, and any other exception gives "Error: "
   * plus its message. Profiles are restored only if both reading and parsing succeed.
   */
  private void performRestore() {
    final ProgressDialog progressDialog =
        ProgressDialog.show(getContext(), "", getString(R.string.please_wait), true);
    AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
      @Override
      protected String doInBackground(Void... params) {
        CrashLogger.setIntKey("asyncTask", 92);
        try {
          String xml = BackupStorage.readBackup();
          List<Profile> profiles = ProfileXmlParser.parse(xml);
          getDataStore().restoreProfiles(profiles);
          return getString(R.string.restore_successful);
        } catch (FileNotFoundException fnfe) {
          return getString(R.string.file_not_found) + "(" + fnfe.getMessage() + ")";
        } catch (Exception e) {
          return "Error: " + e.getMessage();
        }
      }

      @Override
      protected void onPostExecute(String result) {
        CrashLogger.setIntKey("asyncTask", 93);
        progressDialog.dismiss();
        Toast toast = Toast.makeText(getContext(), result, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // The adapter is refreshed after failures as well as after success.
        adapter.refresh();
      }
    };

    task.execute();
  }

  public void showAutomaticBackup() {
    AutomaticBackupFragment automaticBackupFragment =
        new AutomaticBackupFragment();
    getMainActivity().showFragment(automaticBackupFragment,
        "AUTOMATIC_BACKUP_SETTING_TAG");
  }

  public void backupToSdCard() {
    // Set before the permission check, so a permission request started below leads the result
    // callback back to this method.
    pendingAction = 1;
    if (PermissionManager.checkPermission(1,
        getActivity())) {
      try {
        List<Profile> profiles = getDataStore().getProfiles();
        // Counts entries across all profiles. For example, profiles with 3 and 0 entries give 3
        // and a backup is written. If every profile is empty, nothing is written and only the
        // no-records toast appears.
        int records = 0;
        for (Profile profile : profiles) {
          records += profile.getEntries()
              .size();
        }
        if (records > 0) {
          // The file is written before the last-manual-backup date is set, so a failed write
          // throws into the catch below and leaves the stored date unchanged.
          BackupStorage.writeBackup(XmlDiffBuilder.toXmlAlternate(profiles));
          UserSettings settings = getDataStore().getUserSettings();
          settings.setLastManualBackupSdCard(new Date());
          getDataStore().saveSettings(settings, false);
          Toast toast = Toast.makeText(getContext(), R.string.backup_successful, Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
          adapter.refresh();
        } else {
          Toast toast = Toast.makeText(getContext(), R.string.no_records_to_backup, Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
        }
      } catch (Exception e) {
        // Any exception from counting, writing or saving settings is shown with its message in an
        // error dialog.
        e.printStackTrace();
        AppUtil.showMessageDialog(getContext(), "Error", e.getMessage());
      }
    } else {
      PermissionManager.requestPermission(1, this);
    }

  }

  public void backupToServer() {
    BackupFragment backupFragment = new BackupFragment();
    getMainActivity().showFragment(backupFragment,
        "BACKUP_TO_SERVER_TAG");
  }

  public void confirmRestore() {
    // Set before the cloud-sync check. When cloud sync is on, only the warning appears, with no
    // permission request and no restore.
    pendingAction = 2;
    if (getDataStore().getUserSettings()
        .isCloudSync()) {
      AppUtil.showMessageDialog(getContext(), null, getString(R.string.cloud_backup_restore_warning));
      return;
    }
    if (PermissionManager
        .checkPermission(1, getActivity())) {
      // Builds a confirmation dialog with the restore warning. Only the positive button starts
      // performRestore, and Cancel pops this fragment off the back stack.
      AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
      builder.setTitle(getString(R.string.restore_data_from_sdcard));
      LinearLayout linearLayout = new LinearLayout(getContext());
      linearLayout.setOrientation(LinearLayout.VERTICAL);
      linearLayout.setPadding(5, 5, 5, 5);
      TextView labelForNoteEdit = new TextView(getContext());
      labelForNoteEdit.setText(R.string.restore_warning);
      linearLayout.addView(labelForNoteEdit);
      builder.setView(linearLayout);
      builder.setPositiveButton(
          R.string.restore,
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              performRestore();
            }
          });
      builder.setNegativeButton(R.string.cancel,
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              BackupRestoreFragment.this.popBackStack();
            }
          });
      builder.show();
    } else {
      PermissionManager.requestPermission(1, this);
    }

  }

  public void restoreFromServer() {
    RestoreFromServerFragment backupFragment = new RestoreFromServerFragment();
    getMainActivity().showFragment(backupFragment,
        "BACKUP_FROM_SERVER_TAG");
  }

  public void switchToRestoreMode() {
    this.backupMode = false;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.backup_restore_list, container, false);
    setHasOptionsMenu(true);
    return rootView;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                         int[] grantResults) {
    Log.d("Fragment: onRequestPermission", "requestCode: " + String.valueOf(requestCode));
    // Only request code 1 is handled, the code both backupToSdCard and confirmRestore request
    // with.
    if (requestCode != 1) {
      return;
    }
    // An empty grantResults array counts as a denial and shows the permission message. With
    // pendingAction still 0, a grant does nothing.
    if (grantResults.length > 0
        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      if (pendingAction == 2) {
        confirmRestore();
      } else if (pendingAction == 1) {
        backupToSdCard();
      }
    } else {
      AppUtil.showMessageDialog(
          getContext(),
          "Error",
          PermissionManager.getPermissionMessage(1, getContext())
      );
    }
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    view.findViewById(R.id.background)
        .setBackgroundColor(getResources().getColor(R.color.white));

    final String title;
    // The adapter decides which BackupType items appear. The click handler below covers all five
    // types in either mode.
    if (backupMode) {
      title = getString(R.string.backup);
      adapter = BackupRestoreAdapter.createBackupAdapter(getContext());
    } else {
      title = getString(R.string.restore);
      adapter = BackupRestoreAdapter.createRestoreAdapter(getContext());
    }
    Toolbar toolbar = view.findViewById(R.id.toolbar);
    toolbar.setTitle(title);
    getCompatActivity().setSupportActionBar(toolbar);
    getCompatActivity().getSupportActionBar()
        .setDisplayHomeAsUpEnabled(true);

    listView = view.findViewById(R.id.backup_restore_listview);
    listView.setDividerHeight(0);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {

          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position,
                                  long id) {
            // Items are BackupType values, and any value not listed here is ignored.
            BackupType item = (BackupType) parent.getItemAtPosition(position);
            if (item == BackupType.BACKUP_SD_CARD) {
              backupToSdCard();
            } else if (item == BackupType.BACKUP_SERVER) {
              backupToServer();
            } else if (item == BackupType.AUTOMATIC_BACKUP) {
              showAutomaticBackup();
            } else if (item == BackupType.RESTORE_SD_CARD) {
              confirmRestore();
            } else if (item == BackupType.RESTORE_SERVER) {
              restoreFromServer();
            }
          }

        });
  }
}
