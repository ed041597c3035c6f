/*
 * Shows a list of backup or restore options, chosen by the "backup" intent extra, and runs the
 * flow for the tapped BackupType. The local-storage backup and restore need permission 1 from
 * PermissionManager. restoreMode records which of the two asked, so that
 * onRequestPermissionsResult can retry it once the permission is granted. The server backup,
 * server restore and automatic-backup flows start sub-activities with request codes 1, 2 and 3; an
 * OK result from any of them closes this list.
 */
package com.dorsanex;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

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

import java.io.FileNotFoundException;
import java.util.Date;
import java.util.List;

public class BackupRestoreListActivity extends GenericAppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

  private ListView listView;
  private BackupRestoreAdapter adapter;
  /**
   * 0 until a local-storage action runs, then 1 for backup or 2 for restore. It is set before the
   * permission check so the permission callback knows what to retry.
   */
  private int restoreMode;
  
  /**
   * Reads the stored backup text, parses it into profiles and replaces every profile in the model,
   * all on a background thread. In every case it then shows a short toast and finishes.
   */
  private void restoreData() {
    final ProgressDialog progressDialog = ProgressDialog.show(BackupRestoreListActivity.this, "", getString(R.string.please_wait), true);
    AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

      protected String doInBackground(Void... params) {
        CrashLogger.setIntKey("asyncTask", 98);
        String result;
        try {
          String xml = BackupStorage.readBackup();
          List<Profile> profileList = ProfileXmlParser.parse(xml);
          getModel().replaceProfiles(profileList);
          result = getString(R.string.restore_successful);
        } catch (FileNotFoundException e) {
          // A missing backup file gets its own message, with the exception text in parentheses.
          // Any other failure is shown as "Error: " plus the exception message.
          result = getString(R.string.file_not_found) + "(" + e.getMessage() + ")";
        } catch (Exception e) {
          result = "Error: " + e.getMessage();
        }
        return result;
      }
      @Override
      protected void onPostExecute(String result) {
        CrashLogger.setIntKey("asyncTask", 99);
        progressDialog.dismiss();
        Toast toast = Toast.makeText(BackupRestoreListActivity.this, result, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        finish();
      }
    };
    task.execute();
  }
  
  @Override
  public boolean onSupportNavigateUp() {
    finish();
    return true;
  }
  
  public void startAutomaticBackupSetting() {
    Intent intent = new Intent(Screen.AUTOMATIC_BACKUP_SETTING.actionName(this));
    startActivityForResult(intent, 3);
  }
  
  /**
   * Runs on the calling thread. It counts records across all profiles, for example 3 + 0 = 3, and
   * writes a backup only when the total is above zero. An empty model only shows a toast and keeps
   * the list open.
   */
  public void backupToSdCard() {
    restoreMode = 1;
    if(PermissionManager.checkPermission(1, this)) {
      try {
        List<Profile> profileList = getModel().getAllProfiles();
        int totalEntries = 0;
        for(Profile p : profileList) {
          totalEntries = totalEntries + p.getRecords().size(); 
        }
        if(totalEntries > 0) {
          String xml = XmlDiffBuilder.toXmlAlternate(profileList);
          BackupStorage.writeBackup(xml);
          
          UserSettings settings = getModel().getUserSettings();
          // The manual backup date is recorded only after writeBackup returns without throwing.
          settings.setLastManualBackupSdCard(new Date());
          getModel().updateSettings(settings, false);
          
          Toast toast = Toast.makeText(BackupRestoreListActivity.this, R.string.backup_successful, Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
          finish();
        } else {
          Toast toast = Toast.makeText(BackupRestoreListActivity.this, R.string.no_records_to_backup, Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
        }
      } catch (Exception e) {
        e.printStackTrace();
        AppUtil.showMessageDialog(BackupRestoreListActivity.this, "Error", e.getMessage());
      }
    } else {
      PermissionManager.requestPermission(1, this);
    }
  }
  
  public void backupToServer() {
    Intent intent = new Intent(Screen.BACKUP_TO_SERVER.actionName(this));
    startActivityForResult(intent, 1);
  }
  
  public void restoreFromSdCard() {
    // Set before the cloud-sync check, so restoreMode can be 2 even when the method returns early
    // with the warning.
    restoreMode = 2;
    
    UserSettings settings = getModel().getUserSettings();
    // With cloud sync on, a local restore is refused before any permission request or
    // confirmation.
    if(settings.isCloudSync()) {
      AppUtil.showMessageDialog(this, null, getString(R.string.cloud_backup_restore_warning));
      return;
    }
    
    if(PermissionManager.checkPermission(1, this)) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(getString(R.string.restore_data_from_sdcard));
      LinearLayout layout = new LinearLayout(this);
      layout.setOrientation(LinearLayout.VERTICAL);
      layout.setPadding(5, 5, 5, 5);
      
      TextView textView = new TextView(this);
      textView.setText(R.string.restore_warning);
      
      layout.addView(textView);
      builder.setView(layout);
      
      // Restore starts the background restore. Cancel closes the whole list, not just the dialog.
      builder.setPositiveButton(R.string.restore, new DialogInterface.OnClickListener() {
        
        public void onClick(DialogInterface dialog, int which) {
          restoreData();                    
        }
      });
      
      builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
        
        public void onClick(DialogInterface dialog, int which) {
          finish();
        }
      });
      
      builder.show();
    } else {
      PermissionManager.requestPermission(1, this);
    }
  }
  
  public void restoreFromServer() {
    Intent intent = new Intent(Screen.RESTORE_FROM_SERVER.actionName(this));
    startActivityForResult(intent, 2);
  }
  
  @Override
  protected void onActivityResult (int requestCode, int resultCode, Intent data) {
    // A cancelled sub-activity leaves the list open. BackupToServerActivity returns RESULT_OK
    // whenever its result dialog is closed, so the list closes after any finished upload attempt,
    // successful or not.
    if(((requestCode == 1) || (requestCode == 2) || (requestCode == 3)) && (resultCode == RESULT_OK)) {
      finish();
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState); 
    String title;
    // A missing extra counts as true, so the backup list is the default.
    boolean backup = getIntent().getBooleanExtra("backup", true);
    if(backup) {
      title = getString(R.string.backup);
      adapter = BackupRestoreAdapter.createBackupAdapter(BackupRestoreListActivity.this);
    } else {
      title = getString(R.string.restore);
      adapter = BackupRestoreAdapter.createRestoreAdapter(BackupRestoreListActivity.this);
    }
	setContentView(R.layout.backup_restore_list); 
	Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	toolbar.setTitle(title);
	setSupportActionBar(toolbar);
	ActionBar ab = getSupportActionBar();
	ab.setDisplayHomeAsUpEnabled(true);
		
	listView = (ListView) findViewById(R.id.backup_restore_listview);
	listView.setDividerHeight(0);
	listView.setAdapter(adapter);
	
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        // Each list item is a BackupType. Values not matched below are ignored.
        BackupType backupType = (BackupType)parent.getItemAtPosition(position);
        if(backupType == BackupType.BACKUP_SD_CARD) {
          backupToSdCard();
        } else if(backupType == BackupType.BACKUP_SERVER) {
          backupToServer();
        } else if(backupType == BackupType.AUTOMATIC_BACKUP) {
          startAutomaticBackupSetting(); 
        } else if(backupType == BackupType.RESTORE_SD_CARD) {
          restoreFromSdCard();
        } else if(backupType == BackupType.RESTORE_SERVER) {
          restoreFromServer();
        }
      }
      
    });
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    Log.d("onRequestPermission", "requestCode: " + String.valueOf(requestCode));
    // Only request code 1 is handled; other codes fall to the empty default.
    switch(requestCode) {
    case 1:
      // An empty grantResults array, as when the request is interrupted, is treated like a denial
      // and shows the permission message.
      if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        // permission was granted
        if(restoreMode == 2) {
          restoreFromSdCard();
        } else if(restoreMode == 1) {
          backupToSdCard();
        }
      } else {
        AppUtil.showMessageDialog(this, "Error", PermissionManager.getPermissionMessage(1, this));
      }
      break;
      default:
    }
  }
}
