/*
 * Hosts the intelligent-assistant section: four IAWidgetView cards followed by a row holding a
 * title, a settings icon and an on/off switch. The switch mirrors the assistant flag in the data
 * store's UserSettings. Turning it on checks the account's subscription on a background task, and
 * turning it off asks for confirmation before the flags are cleared. Every programmatic switch
 * change goes through removeCheckListener, setChecked, setCheckListener so it does not re-enter
 * the listener. Each path ends in updateWidgetVisibility, and refreshState resyncs the view after
 * settings change elsewhere.
 */
package com.dorsanex.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.prisalor.netaccount.NetAccountClient;
import com.prisalor.netaccount.PaaNetAccountServerException;
import com.dorsanex.MainApplication;
import com.dorsanex.R;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.Profile;
import com.dorsanex.model2.SubscriptionTier;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.util.CrashLogger;
import androidx.appcompat.app.AlertDialog;

public class IALayoutView extends LinearLayout {

    IAWidgetView periodWidget;
    IAWidgetView fertilityWidget;
    IAWidgetView symptomWidget;
    IAWidgetView doctorWidget;
    LinearLayout widgetRow;
    Switch intelligentSwitch;
    /**
     * Used here only for login state and the account token.
     */
    PreferenceStore billingHelper;
    CalendarModel dataStore;
    Context context;

    ImageView settingsButton;

    public IALayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public IALayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Called by both constructors. The cards are added hidden, and the final
     * updateWidgetVisibility shows them if the stored setting is on.
     */
    private void init(final Context context, AttributeSet attrs) {
        this.context = context;

        dataStore = ((MainApplication) context.getApplicationContext()).getDataStore();

        billingHelper = new PreferenceStore(context);

        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // One LayoutParams with 10dp margins on every side is reused by all four cards.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        periodWidget = new IAWidgetView(context);

        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        lp.setMargins(size,size,size,size);
        periodWidget.setLayoutParams(lp);
        periodWidget.setWidgetType(IAWidgetView.WidgetType.PERIOD_WIDGET);
        addView(periodWidget);
        periodWidget.setVisibility(GONE);

        fertilityWidget = new IAWidgetView(context);
        fertilityWidget.setLayoutParams(lp);
        fertilityWidget.setWidgetType(IAWidgetView.WidgetType.FERTILITY_WIDGET);
        addView(fertilityWidget);
        fertilityWidget.setVisibility(GONE);

        symptomWidget = new IAWidgetView(context);
        symptomWidget.setLayoutParams(lp);
        symptomWidget.setWidgetType(IAWidgetView.WidgetType.SYMPTOM_WIDGET);
        addView(symptomWidget);
        symptomWidget.setVisibility(GONE);

        doctorWidget = new IAWidgetView(context);
        doctorWidget.setWidgetType(IAWidgetView.WidgetType.DOCTOR_WIDGET);
        doctorWidget.setLayoutParams(lp);
        addView(doctorWidget);
        doctorWidget.setVisibility(GONE);

        int switchHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());

        widgetRow = new LinearLayout(context);
        // Left, top and right padding are raw pixels; the bottom uses the 40dp switchHeight.
        widgetRow.setPadding(16, 16, 16, switchHeight);

        TextView agentTitle = new TextView(context);
        LayoutParams lparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Weight 1 lets the title take whatever row width the icon and switch leave over.
        lparams.weight = 1;
        agentTitle.setText(R.string.intelligent_agent_title);
        agentTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        agentTitle.setLayoutParams(lparams);

        settingsButton = new ImageView(context);

        LayoutParams settingsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        settingsParams.setMargins(0,0,8,0);
        settingsParams.gravity = Gravity.CENTER_VERTICAL;

        settingsButton.setImageResource(R.drawable.tab_settings);
        settingsButton.setColorFilter(androidx.core.content.ContextCompat.getColor(context, R.color.black));

        settingsButton.setLayoutParams(settingsParams);
        // Shown only while the switch is on; a tap asks the application to refresh the home
        // screen.
        settingsButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("IALayoutView", "onClick");
                ((MainApplication) context.getApplicationContext()).refreshHome();
            }
        });

        intelligentSwitch = new Switch(context);

        widgetRow.addView(agentTitle);
        widgetRow.addView(settingsButton);
        widgetRow.addView(intelligentSwitch);

        addView(widgetRow);

        // Set before setCheckListener runs, so restoring the stored state neither starts a
        // subscription check nor opens the off dialog.
        intelligentSwitch.setChecked(dataStore.getUserSettings().isIntelligentAssistant());
        Log.d("IALayoutView", "isIntelligentAssistant: " + dataStore.getUserSettings().isIntelligentAssistant());

        setCheckListener();

        updateWidgetVisibility();
    }

    private void setCheckListener() {
        intelligentSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning on proceeds only for a logged-in account; otherwise the switch is put
                // back to off without re-entering this listener, and the main tab is refreshed.
                if (isChecked) {
                    if (billingHelper.isLoggedIn()) {
                        checkSubscription();
                    } else {
                        removeCheckListener();
                        intelligentSwitch.setChecked(false);
                        setCheckListener();
                        ((MainApplication) context.getApplicationContext()).refreshMainTab();
                    }
                } else {
                    // keep the switch on until the user confirms
                    removeCheckListener();
                    intelligentSwitch.setChecked(true);
                    setCheckListener();

                    // Three warning strings joined by blank lines form the confirmation message.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.intelligent_agent_title);
                    String message = getResources().getString(R.string.ia_off_warning_1);
                    message += System.getProperty("line.separator") + System.getProperty("line.separator");
                    message += getResources().getString(R.string.ia_off_warning_2);
                    message += System.getProperty("line.separator") + System.getProperty("line.separator");
                    message += getResources().getString(R.string.ia_off_warning_3);
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming clears the assistant and subscribed flags, sets the
                            // profile tier to ADVANCED, then turns the switch off and hides the
                            // cards.
                            UserSettings settings = dataStore.getUserSettings();
                            settings.setIntelligentAssistant(false);
                            settings.setSubscribed(false);
                            dataStore.updateSettings(settings,false);

                            Profile profile = dataStore.getProfile();
                            profile.setSubscriptionTier(SubscriptionTier.ADVANCED);
                            dataStore.updateProfile(profile);

                            removeCheckListener();
                            intelligentSwitch.setChecked(false);
                            setCheckListener();

                            updateWidgetVisibility();
                        }
                    });
                    // Cancel does nothing, so the switch stays on as restored above.
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    builder.show();
                }
            }
        });
    }

    /**
     * Paired with setCheckListener around every programmatic setChecked, so that change does not
     * re-enter onCheckedChanged.
     */
    private void removeCheckListener() {
        intelligentSwitch.setOnCheckedChangeListener(null);
    }

    /**
     * Runs the subscription check off the UI thread. onPreExecute reads the token and shows a
     * progress dialog, and doInBackground only calls the network client. onPostExecute runs back
     * on the UI thread, dismisses the dialog and applies one of three outcomes.
     */
    private void checkSubscription() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            Exception error = null;
            String token;
            // Built with the view's context when the task object is created, shown in onPreExecute
            // and dismissed in onPostExecute on every outcome.
            ProgressDialog progressDialog = new ProgressDialog(context);
            Boolean subscribed = false;

            @Override
            protected void onPreExecute() {
                CrashLogger.setIntKey("asyncTask", 500);
                token = billingHelper.getAccountToken();
                progressDialog.setMessage(getResources().getString(R.string.please_wait));
                progressDialog.setIndeterminate(true);
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                CrashLogger.setIntKey("asyncTask", 501);
                // Any exception is kept in error rather than thrown, so onPostExecute can decide
                // the outcome on the UI thread.
                try {
                    subscribed = NetAccountClient.getInstance()
                            .isSubscribed(context, token);
                } catch (PaaNetAccountServerException e) {
                    e.printStackTrace();
                    error = e;
                } catch (Exception e) {
                    e.printStackTrace();
                    error = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                CrashLogger.setIntKey("asyncTask", 502);
                progressDialog.dismiss();
                // On failure the switch goes back to off and the cards hide, but the stored
                // settings are left unchanged; the error is handed to the application's onFailure.
                if (null != error) {
                    Log.d("Exception",error.toString());

                    removeCheckListener();
                    intelligentSwitch.setChecked(false);
                    setCheckListener();
                    updateWidgetVisibility();

                    ((MainApplication) context.getApplicationContext()).onFailure(error);
                } else {
                    // An active subscription stores assistant and subscribed as true, sets tier
                    // PLUS and shows the cards, then requests a sync and notifies the application.
                    if (subscribed) {
                        Log.d("subStatus", "subscription active");

                        removeCheckListener();
                        intelligentSwitch.setChecked(true);
                        setCheckListener();

                        UserSettings settings = dataStore.getUserSettings();
                        settings.setIntelligentAssistant(true);
                        settings.setSubscribed(true);
                        dataStore.updateSettings(settings,false);

                        Profile profile = dataStore.getProfile();
                        profile.setSubscriptionTier(SubscriptionTier.PLUS);
                        dataStore.updateProfile(profile);

                        updateWidgetVisibility();

                        ((MainApplication) context.getApplicationContext()).getSyncManager().requestSync();
                        ((MainApplication) context.getApplicationContext()).onSubscriptionActivated();
                    } else {
                        // Without a subscription both flags are stored false and a sync is
                        // requested; the profile tier is not changed on this path.
                        Log.d("subStatus", "NO Subscription active");

                        removeCheckListener();
                        intelligentSwitch.setChecked(false);
                        setCheckListener();

                        UserSettings settings = dataStore.getUserSettings();
                        settings.setIntelligentAssistant(false);
                        settings.setSubscribed(false);
                        dataStore.updateSettings(settings,false);
                        ((MainApplication) context.getApplicationContext()).getSyncManager().requestSync();

                        updateWidgetVisibility();

                        // With fewer than three recorded periods, e.g. two, a dialog offers either
                        // to go to setup through refreshHome or to skip; with three or more the
                        // home screen is refreshed right away.
                        if (dataStore.getPeriods().size() < 3) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(R.string.intelligent_agent_title);
                            builder.setMessage(R.string.ia_on_warning_1);
                            builder.setPositiveButton(R.string.ia_on_warning_setup,  new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((MainApplication) context.getApplicationContext()).refreshHome();
                                }
                            });
                            builder.setNegativeButton(R.string.ia_on_warning_later, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                            builder.show();
                        } else {
                            ((MainApplication) context.getApplicationContext()).refreshHome();
                        }
                    }
                }
            }

        };

        task.execute();
    }

    /**
     * Driven by the switch's checked state, not the stored settings. Showing refreshes the period,
     * fertility and symptom cards, while the doctor card is only made visible. The settings icon
     * follows the same state.
     */
    private void updateWidgetVisibility() {
        if (intelligentSwitch.isChecked()) {
            periodWidget.setVisibility(VISIBLE);
            periodWidget.refresh();
            fertilityWidget.setVisibility(VISIBLE);
            fertilityWidget.refresh();
            symptomWidget.setVisibility(VISIBLE);
            symptomWidget.refresh();
            doctorWidget.setVisibility(VISIBLE);
            settingsButton.setVisibility(VISIBLE);
        } else {
            periodWidget.setVisibility(GONE);
            fertilityWidget.setVisibility(GONE);
            symptomWidget.setVisibility(GONE);
            doctorWidget.setVisibility(GONE);
            settingsButton.setVisibility(GONE);
        }
    }

    /**
     * When the switch differs from the stored setting, it is resynced without firing the listener
     * and the cards are updated. If they already match and the switch is on, only the three data
     * cards are refreshed; when it is off, nothing happens.
     */
    public void refreshState() {
        if (intelligentSwitch.isChecked() != dataStore.getUserSettings().isIntelligentAssistant()) {
            removeCheckListener();

            intelligentSwitch.setChecked(dataStore.getUserSettings().isIntelligentAssistant());
            setCheckListener();

            updateWidgetVisibility();
        } else if (intelligentSwitch.isChecked()) {
            periodWidget.refresh();
            fertilityWidget.refresh();
            symptomWidget.refresh();
        }
    }
}
