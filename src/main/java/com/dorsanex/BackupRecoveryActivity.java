/*
 * Lets the user ask for a backup recovery email. The address field is prefilled from the stored
 * settings, and the send button is turned off whenever the field is empty. recoverBackup checks
 * the address, then runs NetBackupClient.sendRecoveryEmail on a background thread. The outcome
 * comes back as a message string, which the post-execute step shows as a toast before the screen
 * closes.
 */
package com.dorsanex;

import android.app.ProgressDialog;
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
import androidx.appcompat.widget.Toolbar;

import com.prisalor.netbackup.BackupNotFoundException;
import com.prisalor.netbackup.NetBackupClient;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.CrashLogger;
import com.dorsanex.util.EmailUtils;

public class BackupRecoveryActivity extends GenericAppCompatActivity {

  private EditText emailEditText;
  private Button sendButton;
  
  @Override
  public boolean onSupportNavigateUp() {
    cancel();
    return true;
  }

  public void cancel() {
    finish();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.backup_recovery);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.forgot_backup_id);
    setSupportActionBar(toolbar);
    ActionBar ab = getSupportActionBar();
    ab.setDisplayHomeAsUpEnabled(true);
    emailEditText = (EditText) findViewById(R.id.email_edittext);
    sendButton = (Button) findViewById(R.id.button_backup_recovery);
    
    UserSettings settings = getModel().getUserSettings();
    
    emailEditText.setText(settings.getEmail());
    
    // The listener below is added only after setText, so the prefilled text never fires it. The
    // starting button state has to be set here, for a null or empty stored email.
    if((settings.getEmail() == null) || (settings.getEmail().length() == 0)) {
      sendButton.setEnabled(false);
    }
    
    emailEditText.addTextChangedListener(new TextWatcher() {

      // Fires after every edit: any text at all enables sending, and an empty field disables it.
      // The address format is checked later, in recoverBackup.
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
  
  public void recoverBackup(View view) {
    final String email = emailEditText.getText().toString();
    // An invalid address stops here with a dialog: no progress dialog and no background task.
    if(!EmailUtils.isValidEmail(email)) {
      AppUtil.showMessageDialog(this, null, getString(R.string.incorrect_email));
      return;
    }
    
    final ProgressDialog progressDialog = ProgressDialog.show(BackupRecoveryActivity.this, "", getString(R.string.sending_email), true);

    AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

      protected String doInBackground(Void... params) {
        // Sets the asyncTask crash key to a value different from the one in onPostExecute, so the
        // background step and the UI step can be told apart.
        CrashLogger.setIntKey("asyncTask", 130);
        // Starts as the success message and is replaced only if the send throws.
        String result = getString(R.string.backup_id_recovery_email_sent);
        try {
          NetBackupClient.getInstance().sendRecoveryEmail(BackupRecoveryActivity.this, email);
        } catch (Exception e) {
          e.printStackTrace();
          result = getString(R.string.error_sending_email);
          // The generic error message is set first, then replaced when the exception is a
          // BackupNotFoundException.
          if(e instanceof BackupNotFoundException) {
            result = getString(R.string.backup_recovery_not_possible);
          }
        }
        return result;
      }
      @Override
      protected void onPostExecute(String result) {
        CrashLogger.setIntKey("asyncTask", 131);
        // Wrapped so that a failure closing the dialog still lets the toast show and the activity
        // finish.
        try{
          progressDialog.cancel();
        } catch (Exception e) {
          e.printStackTrace();
        }
        Toast toast = Toast.makeText(BackupRecoveryActivity.this, result, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        
        // Closes the screen whatever the outcome, so the user sees an error only through the
        // toast.
        finish();
      }
    };
    task.execute();


  }
}
