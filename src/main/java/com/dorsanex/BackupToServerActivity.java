/*
 * Uploads every profile to the backup server under an email address the user confirms. The address
 * starts from the stored settings, and the send button is disabled while the field is empty.
 * sendBackup saves the address, refuses to upload when there are no records, and otherwise
 * serializes the profiles with XmlDiffBuilder.toXmlAlternate and uploads them on a background
 * thread. A dialog then shows the backup id or the error message. Up navigation returns
 * RESULT_CANCELED; closing the result dialog returns RESULT_OK to the caller.
 */
package com.dorsanex;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.prisalor.netbackup.NetBackupClient;
import com.dorsanex.model2.Profile;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.sync.XmlDiffBuilder;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.CrashLogger;
import com.dorsanex.util.EmailUtils;

import java.util.Date;
import java.util.List;

public class BackupToServerActivity extends GenericAppCompatActivity {

  private EditText emailEditText;
  private Button sendButton;
  
  @Override
  public boolean onSupportNavigateUp() {
    setResult(RESULT_CANCELED);
    finish();
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.backup_to_server);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.backup_data_to_server);
    setSupportActionBar(toolbar);
    ActionBar ab = getSupportActionBar();
    ab.setDisplayHomeAsUpEnabled(true);
    UserSettings settings = getModel().getUserSettings();
    sendButton = (Button) findViewById(R.id.button_backup_to_server);
    emailEditText = (EditText) findViewById(R.id.email_edittext);
    emailEditText.setText(settings.getEmail());
    
    // The text listener is added after setText, so this line alone sets the starting state for a
    // null or empty stored email.
    if((settings.getEmail() == null) || (settings.getEmail().length() == 0)) {
      sendButton.setEnabled(false);
    }
    
    emailEditText.addTextChangedListener(new TextWatcher() {

      public void afterTextChanged(Editable s) {
        if(s.length() == 0) {
          sendButton.setEnabled(false);
        } else {
          sendButton.setEnabled(true);
        }
      }

      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before,
          int count) {
      }
      
    });
  }

  public void sendBackup(View view) {
    // The address is written into settings before the record count, so it is stored even when
    // nothing gets uploaded.
    final UserSettings settings = getModel().getUserSettings();
    final String email = emailEditText.getText().toString();
    if(!EmailUtils.isValidEmail(email)) {
      AppUtil.showMessageDialog(this, null, getString(R.string.incorrect_email));
    } else {
      settings.setEmail(email);
      getModel().updateSettings(settings, false);
      final List<Profile> profiles = getModel().getAllProfiles();
      int totalEntries = 0;
      for(Profile p : profiles) {
        totalEntries = totalEntries + p.getRecords().size(); 
      }
      // Counts records across all profiles, for example 2 + 5 = 7. With zero, only a toast appears
      // and the screen stays open.
      if(totalEntries == 0) {
        Toast toast = Toast.makeText(this, R.string.no_records_to_backup, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
      } else {
        AsyncTask<Void, Void, Void> task 
          = new AsyncTask<Void, Void, Void>() {
          // exception and backupId are set on the background thread and read in onPostExecute. A
          // non-null exception means the upload, or the settings update after it, failed.
          private Exception exception;
          private String backupId;
  
          // Built when the task object is created, on the calling thread. It is shown in
          // onPreExecute and dismissed in onPostExecute.
          ProgressDialog progressDialog = new ProgressDialog(BackupToServerActivity.this);
          @Override
          protected void onPreExecute() {
            CrashLogger.setIntKey("asyncTask", 10);
            progressDialog.setMessage(BackupToServerActivity.this.getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            progressDialog.show();
          }
           
          protected Void doInBackground(Void... params) {
            CrashLogger.setIntKey("asyncTask", 11);
            try {
              String xml = XmlDiffBuilder.toXmlAlternate(profiles);
              // The settings are re-read after a successful upload and the last-server-backup date
              // is stored on that fresh copy. If the upload throws, no date is recorded.
              backupId = NetBackupClient.getInstance().uploadBackup(BackupToServerActivity.this, settings.getEmail(), xml);
              UserSettings settings = getModel().getUserSettings();
              settings.setLastManualBackupServer(new Date());
              getModel().updateSettings(settings, false);
            } catch (Exception e) {
              exception = e;
            }
             
            return null;
          }
             
          @Override
          protected void onPostExecute(Void result) {
            CrashLogger.setIntKey("asyncTask", 12);
            progressDialog.dismiss();
            // On success the message joins three lines: the success text, the backup id label
            // followed by the id, and the email prompt. On failure it is only the exception
            // message.
            String message = exception == null ? getString(R.string.backup_successful) + "\n" + getString(R.string.backup_id) + " " + backupId + "\n" + getString(R.string.please_check_your_email) : exception.getMessage();
            
            AlertDialog.Builder builder = new AlertDialog.Builder(BackupToServerActivity.this);
            builder.setMessage(message);
            // Closing the dialog reports RESULT_OK whether the upload worked or not.
            builder.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
               
              public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                setResult(RESULT_OK);
                finish();
              }
            });
            builder.setIcon(LauncherIcons.app_icon);
            builder.show();
          }
        };
         
        task.execute();
      }
    }
  }
}
