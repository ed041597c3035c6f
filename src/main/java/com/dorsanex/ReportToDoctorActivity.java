/*
 * Lets the user email a report of their tracked data. The address typed in is saved to user
 * settings, every profile is turned into XML, and that XML goes to a report client on a background
 * task together with a list of text lines. The lines are the keys of the checked boxes, then the
 * weight scale, the temperature scale and the report date. The Send menu group is shown only while
 * the address field has text. When the send ends, a toast gives the result and the screen closes,
 * whether the send worked or failed.
 */
package com.dorsanex;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.TemperatureUnit;
import com.dorsanex.model2.TrackableItem;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.model2.WeightUnit;
import com.dorsanex.sync.XmlDiffBuilder;
import com.dorsanex.util.CrashLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReportToDoctorActivity extends GenericAppCompatActivity {

    /**
     * Looked up in onCreate and again in onCreateOptionsMenu. Its trimmed text is the address the
     * report is sent to.
     */
    private EditText emailEditText;
    /**
     * Maps each report key to its checkbox. Only the keys of checked boxes go into the report
     * lines. onCreate creates it empty.
     */
    private HashMap<String, CheckBox> checkBoxes;

    /**
     * Looks up the toolbar menu on each call. The send group only exists once onCreateOptionsMenu
     * has inflated the menu.
     */
    private void setSendMenuVisible(boolean b) {
        final Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        final Menu menu = toolbar.getMenu();
        menu.setGroupVisible(R.id.group_send, b);
    }

    @Override
    public boolean onSupportNavigateUp() {
        closeScreen();
        return true;
    }

    public void closeScreen() {
        finish();
    }


    /**
     * Does nothing if the trimmed address is empty, so an address of only spaces sends nothing.
     * The trimmed address is saved to settings before the send starts, so it is kept even if the
     * send later fails.
     */
    public void sendReport() {
        UserSettings us = getModel().getUserSettings();

        if (emailEditText.getText().toString().trim().length() > 0) {
            final String email = emailEditText.getText().toString().trim();
            // The profiles are turned into XML here on the calling thread, before the task starts,
            // so the background work only reads the finished string.
            final String xml = XmlDiffBuilder.toXmlAlternate(getModel().getProfiles());
            us.setEmail(email);
            getModel().saveUserSettings(us, false);

            // save the progress dialog in an object so we can close it later
            final ProgressDialog pd = ProgressDialog.show(this, "", getString(R.string.please_wait), true);

            // get all selected values
            final List<String> lines = new ArrayList<>();
            // HashMap gives no fixed iteration order, so the selected keys can reach the report in
            // any order. The unit and date lines are always added after them.
            String[] keys = checkBoxes.keySet().toArray(new String[checkBoxes.size()]);

            for (int i = 0; i < keys.length; i++) {
                CheckBox cb = checkBoxes.get(keys[i]);

                if (cb.isChecked()) {
                    lines.add(keys[i]);
                }
            }

            // add unit information
            String weightScale;
            // POUND gives LB and STONE gives ST. Any other unit, kilograms included, falls through
            // to KG.
            if (us.getWeightUnit() == WeightUnit.POUND) {
                weightScale = "LB";
            } else if (us.getWeightUnit() == WeightUnit.STONE) {
                weightScale = "ST";
            } else {
                weightScale = "KG";
            }
            lines.add("WEIGHT_SCALE=" + weightScale);
            // Gives F only for FAHRENHEIT. Every other temperature unit is reported as C.
            lines.add("TEMPERATURE_SCALE=" + ((us.getTemperatureUnit() == TemperatureUnit.FAHRENHEIT) ? "F" : "C"));

            // add report date information
            lines.add("REPORT_DATE=" + SimpleDate.now().toString());

            // doInBackground returns null on success, or error text if the send threw.
            // onPostExecute then runs on the main thread with that value.
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {
                    String errorMsg = null;

                    CrashLogger.setIntKey("asyncTask", 136);
                    try {
                        // send report
                        com.prisalor.netreport.ReportClient.getInstance().sendReport(ReportToDoctorActivity.this, email, xml, lines);
                    } catch (Exception e) {
                        // Uses the exception's message. When the message is null it falls back to
                        // toString, so a failed send always gives a non-null result.
                        try {
                            // send failed
                            errorMsg = e.getMessage() != null ? e.getMessage() : e.toString();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    return errorMsg;
                }

                @Override
                protected void onPostExecute(String result) {
                    CrashLogger.setIntKey("asyncTask", 137);
                    // If cancelling the progress dialog fails, the error is only printed, so the
                    // toast and finish below still run.
                    try {
                        // close progress dialog
                        pd.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // send completed
                    String emailDialogMsg = getString(R.string.email_sent);

                    // For example, a result of "timeout" shows the error_sending_email text
                    // followed by " (timeout)".
                    if (result != null) {
                        emailDialogMsg = getString(R.string.error_sending_email) + " (" + result + ")";
                    }

                    Toast.makeText(ReportToDoctorActivity.this, emailDialogMsg, Toast.LENGTH_LONG).show();
                    // The screen closes after success and after failure alike.
                    ReportToDoctorActivity.this.finish();
                }
            }.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_to_doctor);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.report_for_your_doctor_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        UserSettings us = getModel().getUserSettings();
        emailEditText = (EditText)findViewById(R.id.email_edittext);

        // listen for text changes so we can hide the Send action while email address is empty
        emailEditText.setText(us.getEmail());
        // Checks the raw length, not the trimmed one. Because the text is set just before this
        // listener is added, that first setText does not fire it.
        emailEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    setSendMenuVisible(false);
                } else {
                    setSendMenuVisible(true);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {
            }

        });

        checkBoxes = new HashMap<>();

        TrackableItem.START_PERIOD.toString();
        TrackableItem.END_PERIOD.toString();
        TrackableItem.PILL.toString();
        TrackableItem.TEMPERATURE.toString();
        TrackableItem.NOTE.toString();
        TrackableItem.SEX.toString();
        TrackableItem.CERVICAL_MUCUS.toString();
        TrackableItem.MOOD.toString();
        TrackableItem.WEIGHT.toString();
        TrackableItem.PREGNANCY.toString();
        TrackableItem.OVULATION.toString();
        TrackableItem.OVULATION_TEST.toString();
        TrackableItem.PREGNANCY_TEST.toString();
        TrackableItem.BLOOD_PRESSURE.toString();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated first. Setting the text again now fires the watcher added in
        // onCreate, which can then toggle the send group because the menu exists.
        getMenuInflater().inflate(MenuIds.send_menu, menu);

        UserSettings us = getModel().getUserSettings();
        emailEditText = (EditText)findViewById(R.id.email_edittext);
        emailEditText.setText(us.getEmail());


        // Covers a stored address that is null or empty, which the watcher does not catch when
        // setText leaves the field empty.
        if (us.getEmail() == null || us.getEmail().length() == 0) {
            setSendMenuVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.action_send) {
            sendReport();
        }
        // After starting a send, the item is still passed on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean isSensorOrientationAllowed() {
        return false;
    }
}
