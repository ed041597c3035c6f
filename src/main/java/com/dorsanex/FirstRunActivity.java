/*
 * Runs the first-launch onboarding as one activity that swaps whole layouts with setContentView
 * and keeps a step counter for the toolbar and for back navigation. The user moves from the
 * introduction to a sign-in or sign-up screen (email, Google, Facebook or a stored password from
 * the credentials API), then to a cloud backup list or an automatic restore, then to cycle and
 * period length pickers and a profile screen. The flow ends on either the subscription store
 * screen or the calendar. Account calls run in AsyncTasks against NetAccountClient and switch
 * screens from onPostExecute on the main thread. The flags newUser, skipUser, hasBackups and
 * backupRestored record the branch taken so navigateBack can replay it in reverse, and
 * openCalendar ends the flow by stamping the first launch date that onResume checks.
 */
package com.dorsanex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResponse;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.credentials.CredentialsOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.prisalor.decimalpicker.DecimalPicker;
import com.prisalor.netaccount.AppBackupInfo;
import com.prisalor.netaccount.NetAccountClient;
import com.prisalor.netaccount.PaaNetAccountServerException;
import com.dorsanex.adapter.BackupListAdapter;
import com.dorsanex.info.HeightUnitFormatter;
import com.dorsanex.info.WeightUnitFormatter;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.AccountError;
import com.dorsanex.model2.AccountType;
import com.dorsanex.model2.LengthUnit;
import com.dorsanex.model2.Measurement;
import com.dorsanex.model2.Profile;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.SubscriptionTier;
import com.dorsanex.model2.TemperatureUnit;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.sync.ProfileXmlParser;
import com.dorsanex.util.AppInfo;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.CrashLogger;
import com.dorsanex.util.EmailUtils;
import com.dorsanex.util.MarketUtils;
import com.dorsanex.util.Period;
import com.dorsanex.util.StringUtils;
import com.dorsanex.view.DayHolder;

import app.ads.config.StoreType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Implements OnConnectionFailedListener because onCreate passes this activity to enableAutoManage
 * as the failure listener. Implements View.OnClickListener because showSignIn and showSignUp route
 * their buttons to onClick.
 */
public class FirstRunActivity extends GenericAppCompatActivity implements GoogleApiClient.OnConnectionFailedListener,
        View.OnClickListener {

    /**
     * Request codes for startActivityForResult. onActivityResult dispatches on them, so each value
     * must stay distinct. The first three come back from the weight, birth date and height
     * editors, whose results refresh the buttons of the profile screen.
     */
    private static final int RC_WEIGHT = 1;
    private static final int RC_BIRTH_DATE = 2;
    private static final int RC_HEIGHT = 3;
    /**
     * RC_SIGN_IN carries the Google sign-in intent result. RC_SAVE is used when saving a
     * credential needs a user resolution. RC_READ is used for the credential picker resolution,
     * whose result is passed to onCredentialRetrieved.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_SAVE = 9101;
    private static final int RC_READ = 9102;

    /**
     * Position in the onboarding, with 0 for the introduction. It changes only through showStep,
     * which nextStep and previousStep call with a relative value. navigateBack branches on it, so
     * every screen switch must be paired with the matching step change.
     */
    private int currentStep;

    /**
     * newUser is true on the sign-up path. It becomes false after choosing sign-in or starting a
     * restore. It selects which half of navigateBack applies and whether showStep counts 4 or 3
     * steps.
     */
    private boolean newUser;
    /**
     * Set by the skip button on the sign-up screen, where the backup step is bypassed. showSignUp
     * clears it again.
     */
    private boolean skipUser;
    /**
     * hasBackups becomes true after any restore, whether automatic or manual. backupRestored is
     * true only when loadBackups found a restore already done on the server. showBackupList resets
     * both to false.
     */
    private boolean hasBackups;
    private boolean backupRestored;
    /**
     * Record count of the backup chosen in nextRestore. showRestoreDone prints it only when it is
     * non-zero. The automatic restore in loadBackups does not set it.
     */
    private long restoreRecordCount = 0;

    /**
     * Rebound each time showSignIn or showSignUp inflates its layout, and cleared after a
     * successful login.
     */
    private EditText loginEmailField;
    private EditText loginPasswordField;

    /**
     * Bound in showSubscriptionParams. The refresh methods write into these buttons, so they must
     * run only while that screen is shown.
     */
    Button weightButton;
    Button birthDateButton;
    Button heightButton;

    /**
     * Working copies for the profile screen. A null value means "not set". They are loaded in
     * showSubscriptionParams, replaced by editor results in onActivityResult, and written to the
     * profile in paramsNext.
     */
    private Measurement height;
    private SimpleDate birthDate;
    /**
     * Facebook callback manager. It is created only for premium builds in onCreate, is used when
     * registering the login button callback, and receives activity results in onActivityResult.
     */
    CallbackManager callbackManager;
    /**
     * Client for Google sign-in, built only when isPremium() holds. Without premium the Google
     * button is hidden, so startGoogleSignIn is not reached.
     */
    private GoogleApiClient googleApiClient;
    private Switch shareDataSwitch;
    /**
     * credentialsClient and credentialRequest exist only for premium builds and stay null
     * otherwise. disableAutoSignIn and the sign-in screens therefore test credentialsClient for
     * null.
     */
    CredentialsClient credentialsClient;
    /**
     * Guards against opening the credential picker resolution more than once. The sign-in screens
     * reset it before each request, and startResolution sets it only after the launch succeeded.
     */
    boolean resolutionStarted;
    CredentialRequest credentialRequest;
    /**
     * Preference store created once in onCreate. The subscription tasks read the access token from
     * it in onPreExecute.
     */
    PreferenceStore accountStorage;

    /**
     * Play Billing state. The client is connected in onCreate. latestPurchase holds the newest
     * subscription purchase found by findLatestSubscription and is what the restore-purchases link
     * sends to the server.
     */
    private BillingClient billingClient;
    private PurchasesUpdatedListener purchasesUpdatedListener;
    private AcknowledgePurchaseResponseListener acknowledgeListener;
    private Purchase latestPurchase;
    private Purchase.PurchasesResult purchasesResult;
    /**
     * Both are created in showSubscription. checkSubscriptionStatus writes to skuAdapter, so it
     * may run only after that screen exists.
     */
    private RecyclerView recyclerView;
    private SkuAdapter skuAdapter;

    /**
     * The toolbar Up arrow follows the same path as the back button. Returning true reports the Up
     * event as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        navigateBack();

        return true;
    }

    /**
     * Slides of the subscription feature pager, in display order. An entry's ordinal is its pager
     * position, so the text switch in FeaturePagerAdapter depends on this order.
     */
    private enum SubscriptionFeature {
        FEATURE_1(
                R.layout.sub_feature_1),
        FEATURE_2(
                R.layout.sub_feature_2),
        FEATURE_3(
                R.layout.sub_feature_3),
        FEATURE_4(
                R.layout.sub_feature_4),
        FEATURE_5(
                R.layout.sub_feature_5);

        private int layoutId;

        SubscriptionFeature(int layoutId) {
            this.layoutId = layoutId;
        }

        public int getLayoutId() {
            return layoutId;
        }
    }

    /**
     * Pager adapter that inflates one page per SubscriptionFeature and uses the inflated view
     * itself as the page key.
     */
    class FeaturePagerAdapter extends PagerAdapter {

        private Context context;

        public FeaturePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The page count follows the enum, so adding an entry adds a page without further
            // changes.
            return SubscriptionFeature.values().length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the very view it added to
            // the container.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // The position indexes values() directly, which is valid because getCount returns
            // values().length.
            SubscriptionFeature feature = SubscriptionFeature.values()[position];
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with attachToRoot false and then added explicitly below, so that each add
            // is matched by the removeView in destroyItem.
            ViewGroup layout = (ViewGroup) inflater.inflate(
                    feature.getLayoutId(), collection, false);

            TextView layoutText = layout.findViewById(R.id.feature_text);
            // Positions 1 to 4 replace the feature_text with a title, ". " and a description.
            // Position 1, for example, shows the period forecast title, ". ", then intro text 4.
            // Position 3 appends a final "." after its description, and position 4 shows only its
            // title. Position 0 falls through to the default intro text.
            switch (position) {
                case 1:
                    layoutText.setText(context.getResources().getString(R.string.period_forecast_plus_title)
                            .concat(". ").concat(context.getResources().getString(R.string.ia_text_sub_intro_4)));
                    break;
                case 2:
                    layoutText.setText(context.getResources().getString(R.string.fertility_forecast_plus_title)
                            .concat(". ").concat(context.getResources().getString(R.string.ia_text_sub_intro_5)));
                    break;
                case 3:
                    layoutText.setText(context.getResources().getString(R.string.symptom_forecast_plus_title)
                            .concat(". ").concat(context.getResources().getString(R.string.ia_symptom_probability)
                                    .concat(".")));
                    break;
                case 4:
                    layoutText.setText(R.string.report_for_your_doctor_title);
                    break;
                default:
                    layoutText.setText(R.string.ia_text_sub_intro_1);
                    break;
            }
            // The pager does not add pages itself; the page must be in the container before it is
            // returned.
            collection.addView(layout);


            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Reverses the forward flow. For the current step and the branch flags, it redraws the
     * previous screen and lowers currentStep to match. Step 0 puts the task in the background, and
     * step 1 always returns to the introduction. Going back to a sign-in or sign-up screen first
     * calls signOutPreviousAccount, so the user arrives there logged out.
     */
    private void navigateBack() {
        Log.d("FirstRunActivity", "currentStep: " + String.valueOf(currentStep));
        Log.d("FirstRunActivity", "newUser: " + String.valueOf(newUser));
        Log.d("FirstRunActivity", "skipUser: " + String.valueOf(skipUser));
        Log.d("FirstRunActivity", "hasBackups: " + String.valueOf(hasBackups));

        // The sign-in screens have text fields, so the keyboard is closed before the layout is
        // replaced under it.
        hideKeyboard();

        if (currentStep == 0) {
            // Moving the task back keeps the activity alive instead of finishing it, so the
            // onboarding resumes where it was.
            moveTaskToBack(true);
        } else if (currentStep == 1) {
            showIntroduction();
            previousStep();
        } else if (newUser) {
            // Step 2 is either the backup list or, after skip, the cycle picker. Both were reached
            // directly from sign-up.
            if (currentStep == 2) {
                signOutPreviousAccount();
                showSignUp();
                previousStep();
            } else if (currentStep == 3) {
                // With skip, step 3 is the period length picker, which came from the cycle picker
                // at step 2.
                if (skipUser) {
                    showCyclePeriodSetting();
                    previousStep();
                } else {
                    // If the user picked a backup by hand (hasBackups true, backupRestored false),
                    // the list is shown again. Otherwise the backup step left no screen of its
                    // own, so two steps are undone. Example: sign-up (1) to the list (2),
                    // automatic restore to the restore screen (3); back goes from 3 to 2 to 1,
                    // landing on sign-up.
                    if (hasBackups && !backupRestored) {
                        showBackupList();
                        previousStep();
                    } else {
                        signOutPreviousAccount();
                        showSignUp();
                        previousStep();
                        previousStep();
                    }
                }
            } else if (currentStep == 4) {
                // Step 4 is the profile screen after skip, the final screen after a restore, or
                // the period length picker on the plain path. Each returns to the screen that led
                // to it.
                if (skipUser) {
                    showPeriodLengthSetting();
                    previousStep();
                } else {
                    if (hasBackups) {
                        showRestoreDone();
                        previousStep();
                    } else {
                        showCyclePeriodSetting();
                        previousStep();
                    }
                }
            } else if (currentStep == 5) {
                // Only the plain path, with no skip and no restore, has the profile screen at step
                // 5, reached from the period length picker. In the other combinations this step is
                // left unchanged.
                if (!skipUser && !hasBackups) {
                    showPeriodLengthSetting();
                    previousStep();
                }
            } else if (currentStep == 6) {
                // On the plain path, step 6 follows paramsNext and may be the subscription store
                // screen. Back returns to the profile screen at step 5.
                if (!skipUser && !hasBackups) {
                    showSubscriptionParams();
                    previousStep();
                }
            }
        } else {
            // Sign-in path. There is no skip here, so the steps match the sign-up path without the
            // skip branches.
            if (currentStep == 2) {
                signOutPreviousAccount();
                showSignIn();
                previousStep();
            } else if (currentStep == 3) {
                // Same rule as on the sign-up path: a hand-picked backup reopens the list, and
                // otherwise the user returns to sign-in across two steps.
                if (hasBackups && !backupRestored) {
                    showBackupList();
                    previousStep();
                } else {
                    signOutPreviousAccount();
                    showSignIn();
                    previousStep();
                    previousStep();
                }
            } else if (currentStep == 4) {
                if (hasBackups) {
                    showRestoreDone();
                    previousStep();
                } else {
                    showCyclePeriodSetting();
                    previousStep();
                }
            } else if (currentStep == 5) {
                if (!hasBackups) {
                    showPeriodLengthSetting();
                    previousStep();
                }
            } else if (currentStep == 6) {
                if (!hasBackups) {
                    showSubscriptionParams();
                    previousStep();
                }
            }
        }
    }

    /**
     * Row for one subscription product. bind builds a two-line button label from the product's
     * period, trial and price, and wires the button to launch the Play billing flow.
     */
    class SkuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Button skuButton;
        SkuDetails sku;

        SkuViewHolder(View itemView) {
            super(itemView);
            skuButton = itemView.findViewById(R.id.sku_title);
            itemView.setOnClickListener(this);
        }

        /**
         * isSubscribed disables the button, so an account that already subscribes cannot start the
         * billing flow from this row.
         */
        void bind(SkuDetails sku, boolean isPurchased, boolean isSubscribed) {
            this.sku = sku;
            Log.d("onBind", sku.getSku());
            Log.d("onBind: Period", sku.getSubscriptionPeriod());
            Log.d("onBind: freeTrialPeriod", sku.getFreeTrialPeriod());
            Log.d("onBind: introPrice", sku.getIntroductoryPrice());
            Log.d("onBind: introPricCycle", String.valueOf(sku.getIntroductoryPriceCycles()));

            String subscription;
            String subPeriod = "";
            String subPrice = "";

            // The first line starts as the period count and unit. For a P1M period, subPrice
            // becomes "1" and subPeriod the month text. For P1Y it is "1" and the year text. Any
            // other unit leaves both empty.
            Period skuPeriod = Period.parse(sku.getSubscriptionPeriod());
            if (skuPeriod.getUnit() == Period.PeriodUnit.MONTH) {
                subPeriod = getString(R.string.sub_month);
                subPrice = String.valueOf(skuPeriod.getMonths());
            } else if (skuPeriod.getUnit() == Period.PeriodUnit.YEAR) {
                subPrice = String.valueOf(skuPeriod.getYears());
                subPeriod = getString(R.string.year);
            }

            // With a free trial, the first line is replaced by trial text. The trial period
            // becomes a string resource name such as sub_free_7d for seven days or sub_free_2w for
            // two weeks. A trial of 30 or 31 days is treated as one month and gives sub_free_1m.
            if (!sku.getFreeTrialPeriod().isEmpty()) {
                String freePeriodText = "";
                String freeTrial = sku.getFreeTrialPeriod();
                Period freePeriod = Period.parse(freeTrial);
                if (freePeriod.getUnit() == Period.PeriodUnit.YEAR) {
                    freePeriodText = String.format("sub_free_%dy", freePeriod.getYears());
                } else if (freePeriod.getUnit() == Period.PeriodUnit.MONTH) {
                    freePeriodText = String.format("sub_free_%dm", freePeriod.getMonths());
                } else if (freePeriod.getUnit() == Period.PeriodUnit.WEEK) {
                    freePeriodText = String.format("sub_free_%dw", freePeriod.getWeeks());
                } else if (freePeriod.getUnit() == Period.PeriodUnit.DAY) {
                    if (freePeriod.getDays() == 30 || freePeriod.getDays() == 31) {
                        freePeriodText = String.format("sub_free_%dm", 1);
                    } else {
                        freePeriodText = String.format("sub_free_%dd", freePeriod.getDays());
                    }
                }

                // getIdentifier returns 0 when no string resource has that name. In that case the
                // raw name is shown instead of failing.
                int resId = getResources().getIdentifier(freePeriodText,
                        "string", getPackageName());

                // For a one-week trial the label starts with the sub_free_1w text and a line
                // break, then the sub_after text and a space. The price line that follows
                // therefore reads as the charge after the trial.
                subPrice = (resId != 0 ? getString(resId) : freePeriodText)
                        .concat(System.getProperty("line.separator"))
                        .concat(getString(R.string.sub_after)).concat(" ");

            } else {
                // Without a trial, the first line reads like "1 <month text>", followed by a line
                // break.
                subPrice = subPrice.concat(" ")
                        .concat(subPeriod).concat(System.getProperty("line.separator"));
            }

            // Second line: "<price> / <unit text>". A monthly product without trial ends up as "1
            // <month>" on the first line and "<price> / <month>" on the second.
            subscription = sku.getPrice().concat(" / ").concat(subPeriod);

            skuButton.setText(subPrice.concat(subscription));

            // The listener reads SkuViewHolder.this.sku when clicked, so after a rebind the button
            // buys the product it currently shows.
            skuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                    builder.setSkuDetails(SkuViewHolder.this.sku);
                    BillingFlowParams flowParams = builder.build();
                    // Only the launch response code is logged here. The purchase outcome arrives
                    // later through purchasesUpdatedListener, set up in onCreate.
                    int responseCode = billingClient.launchBillingFlow(FirstRunActivity.this, flowParams).getResponseCode();
                    Log.d("FirstRunActivity", "responseCode: " + responseCode);
                }
            });

            if (isSubscribed) {
                skuButton.setEnabled(false);
            }
        }

        @Override
        public void onClick(View v) {}
    }

    /**
     * Holds the product list and one subscribed flag that applies to every row.
     */
    private class SkuAdapter extends RecyclerView.Adapter<SkuViewHolder> {
        private final LayoutInflater inflater;
        private List<SkuDetails> skus;
        private boolean subscribed;

        SkuAdapter() {
            this.inflater = LayoutInflater.from(FirstRunActivity.this);
            this.skus = new ArrayList<>();
            this.subscribed = false;
        }

        /**
         * Rebinds all rows so the flag reaches every button already on screen.
         */
        public void setSubscribed(boolean subscribed) {
            this.subscribed = subscribed;
            notifyDataSetChanged();
        }

        @Override
        public SkuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = this.inflater.inflate(R.layout.sku, parent, false);
            return new SkuViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SkuViewHolder holder, int position) {
            SkuDetails sku = this.skus.get(position);
            // Each row gets the adapter-wide subscribed flag; isPurchased is passed as false.
            holder.bind(sku, false, this.subscribed);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows, so setSkus(null) still leaves the adapter usable.
            return this.skus != null ? this.skus.size() : 0;
        }

        /**
         * Stores the given list reference and rebinds every row.
         */
        public void setSkus(List<SkuDetails> skus) {
            this.skus = skus;
            notifyDataSetChanged();
        }
    }

    /**
     * Required by enableAutoManage. Connection failures are not acted on.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Backup list widgets, bound in showBackupList. selectedBackup stays -1 until a row is tapped.
     */
    private Button restoreButton;
    private BackupListAdapter backupAdapter;
    private int selectedBackup;
    private ListView backupListView;
    private TextView emptyView;

    /**
     * Leads from the restore screen to the final screen.
     */
    public void nextDataTransfer(View v) {
        showFinalStep();
        nextStep();
    }

    /**
     * For StoreType.HUAWEI the calendar opens directly. Otherwise checkAccountSubscription asks
     * the server and then opens either the calendar or the store screen.
     */
    public void nextFinal(View v) {
        if (MarketUtils.getMarket(this) == StoreType.HUAWEI) {
            openCalendar();
        } else {
            checkAccountSubscription();
        }
    }

    /**
     * Unlike nextNewUserIntro, this leaves newUser unchanged.
     */
    public void nextNewUser(View v) {
        showSignUp();
        nextStep();
    }

    /**
     * Entering sign-up from the introduction puts back navigation on the sign-up branch.
     */
    public void nextNewUserIntro(View v) {
        newUser = true;
        showSignUp();
        nextStep();
    }

    /**
     * The picker value must be saved before the layout is replaced; afterwards findViewById would
     * no longer find the picker.
     */
    public void nextPLength(View v) {
        savePeriodLength();
        showSubscriptionParams();
        nextStep();
    }

    /**
     * Same order rule: the cycle length is read from the picker while its layout is still shown.
     */
    public void nextPeriodLength(View v) {
        saveCycleLength();
        showPeriodLengthSetting();
        nextStep();
    }

    /**
     * Asks for confirmation before restoring the selected backup. Setting newUser to false moves
     * back navigation onto the sign-in branch.
     */
    public void nextRestore(View v) {
        newUser = false;

        // Depends on selectedBackup from the row click. The restore button stays disabled until a
        // row is tapped, so -1 does not reach this call through that button.
        final AppBackupInfo backup = (AppBackupInfo) backupAdapter.getItem(selectedBackup);

        String title = getString(R.string.perform_restore)
                .concat("?");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        // The "%s" placeholder is replaced with String.replace, not String.format. A count of 42
        // gives the string with "42" in its place, and a count of 0 leaves the dialog with only
        // its title.
        String message = getString(R.string.account_backup_record_number);
        restoreRecordCount = backup.getRecordCount();
        if (restoreRecordCount != 0) {
            message = message.replace("%s",
                    String.valueOf(restoreRecordCount));
            builder.setMessage(message);
        }
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The restore runs only on "yes". The backup key is passed on to the
                        // download.
                        restoreBackup(backup.getKey());
                    }
                });

        // "No" only closes the dialog and keeps the user on the list.
        builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {

            }
        });
        builder.show();
    }

    /**
     * Entering sign-in from the introduction puts back navigation on the sign-in branch.
     */
    public void nextSignIn(View v) {
        newUser = false;
        showSignIn();
        nextStep();
    }

    /**
     * The week start is read from the radio buttons before showFinalStep replaces the layout that
     * holds them.
     */
    public void nextWeekStart(View v) {
        saveWeekStart();
        showFinalStep();
        nextStep();
    }

    /**
     * Sorts activity results by request code. Google sign-in and the credential picker are handled
     * first; the profile editors only act on RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // Extracts the Google sign-in result from the returned intent; success and failure are
            // both handled in handleSignInResult.
            GoogleSignInResult result = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else if (requestCode == RC_READ) {
            if (resultCode == RESULT_OK) {
                // A credential chosen in the picker is used to log in; a cancelled picker is only
                // logged.
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                onCredentialRetrieved(credential);
            } else {
                Log.e("FirstRunActivity", "Credential Read: NOT OK");
            }
        } else {
            // A cancelled editor leaves the stored values and button texts untouched.
            if (resultCode == RESULT_OK) {
                if (requestCode == RC_WEIGHT) {
                    // The weight editor stores the value itself. Here the app only asks for a sync
                    // and re-reads today's weight from the model.
                    getMainApplication().getSyncManager().requestSync();
                    refreshWeightText();
                } else if (requestCode == RC_BIRTH_DATE) {
                    // An "extra_value" of 0 means the user cleared the field, so the working copy
                    // becomes null. Otherwise "result_value" holds the new value.
                    if ((Integer) data.getSerializableExtra("extra_value") == 0) {
                        birthDate = null;
                    } else {
                        birthDate = (SimpleDate) data.getSerializableExtra("result_value");
                    }
                    refreshBirthDateText();
                } else if (requestCode == RC_HEIGHT) {
                    if ((Integer) data.getSerializableExtra("extra_value") == 0) {
                        height = null;
                    } else {
                        height = (Measurement) data.getSerializableExtra("result_value");
                    }
                    refreshHeightText();
                }
            }
        }
        // Only set up when social sign-in is available
        if (callbackManager != null) {
            // Forwarded for every request code. The callback manager, not this method, decides
            // which result belongs to Facebook login.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The system back button never finishes the activity directly; it goes through the same step
     * logic as Up.
     */
    @Override
    public void onBackPressed() {
        navigateBack();
    }

    /**
     * Handles the buttons wired in showSignIn and showSignUp.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.sign_in_button) {
            // Sets the permanent login to the current time plus 120000 ms, two minutes ahead,
            // before the Google sign-in screen opens.
            getSession().setPermanentLogin(System.currentTimeMillis()
                    + 120000L);
            startGoogleSignIn();
        } else if (view.getId() == R.id.login_button) {
            signInWithEmail();
        } else if (view.getId() == R.id.forgot_button) {
            // Opens the forgot-password screen through its Screen action name.
            startActivity(new Intent(
                    Screen.FORGOT_ACCOUNT_PASSWORD.actionName(this)));
        } else if (view.getId() == R.id.facebook_login_button) {
            // Only the same two-minute timestamp is set here. The login outcome arrives through
            // the FacebookCallback registered in showSignIn or showSignUp.
            getSession().setPermanentLogin(System.currentTimeMillis()
                    + 120000L);
        } else if (view.getId() == R.id.register_button) {
            startActivity(new Intent(Screen.ACCOUNT_REGISTER.actionName(this)));
        } else if (view.getId() == R.id.skip_button) {
            // Skipping marks the sign-up path as skipped, so navigateBack uses the shorter step
            // layout, and goes straight to the cycle picker at step 2.
            skipUser = true;
            showCycleSettingStep();
        }
    }

    /**
     * Sets up social sign-in for premium builds, shows the introduction at step 0, stores locale
     * and tablet defaults, and connects Play Billing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults before the user chooses: the sign-up branch, not skipped.
        newUser = true;
        skipUser = false;

        accountStorage = new PreferenceStore(this);

        // The Google client, credentials client, credential request and Facebook callback manager
        // exist only for premium builds. Without premium they stay null and the social buttons are
        // hidden later.
        if (isPremium()) {
            // The requested ID token is what signInWithGoogle sends to the account server.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail().requestIdToken(getString(R.string.oathClientId))
                    .build();
            // enableAutoManage ties the client's connection to this activity's lifecycle and
            // reports failures to onConnectionFailed.
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(com.google.android.gms.auth.api.Auth.GOOGLE_SIGN_IN_API, gso);
            googleApiClient = builder.build();

            CredentialsOptions.Builder builder2 = new CredentialsOptions.Builder();
            // Forces the save dialog when saveSmartLockCredentials stores a password.
            builder2.forceEnableSaveDialog();
            credentialsClient = Credentials.getClient(this, builder2.build());

            CredentialRequest.Builder builder3 = new CredentialRequest.Builder();
            // Password login support makes saved passwords available. onCredentialRetrieved uses
            // only credentials whose account type is null.
            builder3.setPasswordLoginSupported(true);
            builder3.setAccountTypes("Cylevia");
            credentialRequest = builder3.build();
            callbackManager = CallbackManager.Factory.create();
        }

        // The layout must be set before showStep, because showStep looks up the toolbar in the
        // current layout.
        setContentView(R.layout.first_run_introduction);
        showStep(0);

        UserSettings userSettings = getModel().getUserSettings();
        // Locale.equals compares language and country. Only en_US gets Fahrenheit; en_GB or es_US
        // get Celsius.
        Locale phoneLocale = getResources().getConfiguration().locale;
        if (Locale.US.equals(phoneLocale))
            userSettings.setTemperatureUnit(TemperatureUnit.FAHRENHEIT);
        else
            userSettings.setTemperatureUnit(TemperatureUnit.CELSIUS);

        // Tablet mode is switched on when the resource flag says so; it is never switched off
        // here.
        boolean tablet = getResources().getBoolean(R.bool.isTablet);
        if (tablet) {
            userSettings.setTabletMode(true);
        }

        getModel().updateUserSettings(userSettings, false);

        // Orientation is adjusted only after the tablet flag has been stored.
        if (tablet) {
            updateOrientation();
        }

        handler = new Handler();

        // On response code 0, the billing library's OK, each delivered purchase goes to
        // acknowledgePurchase. Any other code leads to no action.
        purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                Log.d("FirstRunActivity", "onPurchasesUpdated: " + billingResult + " - " + purchases);

                if (billingResult.getResponseCode() == 0 && purchases != null) {
                    for (Purchase purchase : purchases) {
                        acknowledgePurchase(purchase);
                    }
                } else {
                    billingResult.getResponseCode();
                }
            }
        };

        // The acknowledgement result is only logged; the server registration in
        // acknowledgePurchase does not wait for it.
        acknowledgeListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Log.d("FirstRunActivity", "onAcknowledgePurchaseResponse: " + billingResult);
            }
        };

        BillingClient.Builder billingBuilder = BillingClient.newBuilder(this);
        billingBuilder.setListener(purchasesUpdatedListener);
        billingBuilder.enablePendingPurchases();

        billingClient = billingBuilder.build();

        // The connection is asynchronous. Only after a successful setup does
        // findLatestSubscription look up existing purchases. A disconnect is only logged and does
        // not reconnect.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    Log.d("FirstRunActivity", "onBillingSetupFinished");
                    findLatestSubscription();
                } else {

                    Log.d("FirstRunActivity", "onBillingSetupFinished: " + billingResult.getResponseCode() + " : " + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d("FirstRunActivity", "onBillingServiceDisconnected");
            }
        });
    }

    /**
     * openCalendar sets the first launch date. Finishing here stops a completed onboarding from
     * showing again when this activity resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        getMainApplication().ignoreFlag(true);

        if (getModel().getUserSettings().getFirstLaunchDate() != null) {
            finish();
        }
    }

    /**
     * Saves the profile screen into the profile and user settings, then leaves the onboarding.
     */
    public void paramsNext(View v) {
        Profile settings = getModel().getSettings();
        settings.setUserBirthDate(birthDate);

        UserSettings userSettings = getModel().getUserSettings();

        // Share data is stored as 1 when the switch is on and 0 when it is off.
        if (shareDataSwitch.isChecked()) {
            settings.setShareData(1);
        } else {
            settings.setShareData(0);
        }

        // A missing height is stored as 0, which showSubscriptionParams reads back as "not set".
        // The length unit is only changed when a height exists.
        if (height != null) {
            settings.setUserHeight(height.getValue());
            userSettings.setLengthUnit(height.getUnit());
        } else
            settings.setUserHeight(0);

        // The full profile is saved, then the user settings, then the three named profile fields,
        // and finally a sync is requested.
        getModel().updateProfile(settings);
        getModel().updateUserSettings(userSettings, false);
        getModel()
                .updateProfileFields(
                        settings,
                        new String[]{"userHeight",
                                "userBirthDate",
                                "shareData"});
        getMainApplication().getSyncManager().requestSync();

        // The step advances before the screen is left. On the plain path it becomes 6, so back
        // from the store screen returns here.
        nextStep();

        // A logged-in user not on StoreType.HUAWEI has their subscription checked on the server.
        // Anyone else goes straight to the calendar.
        if (accountStorage.isLoggedIn()) {
            if (MarketUtils.getMarket(this) == StoreType.HUAWEI) {
                openCalendar();
            } else {
                checkAccountSubscription();
            }
        } else {
            openCalendar();
        }
    }

    /**
     * With no birth date yet, the date input opens on today, unflagged. An existing date opens
     * flagged. The result comes back under RC_BIRTH_DATE.
     */
    public void editBirthDate(View v) {
        DayHolder dayHolder = new DayHolder();

        dayHolder.setLabel(getString(R.string.user_birth_date));

        if (birthDate == null) {
            dayHolder.setDay(SimpleDate.now());
            dayHolder.setFlagged(false);
        } else {
            dayHolder.setDay(birthDate);
            dayHolder.setFlagged(true);
        }

        startCalendarDateInput(dayHolder, RC_BIRTH_DATE);
    }

    /**
     * The current height is passed only when one is set, so a null height opens an empty editor.
     */
    public void editHeight(View v) {
        Intent intent;
        intent = new Intent(Screen.HEIGHT.actionName(this));

        if (height != null)
            intent.putExtra("height", height);
        startActivityForResult(intent, RC_HEIGHT);
    }

    /**
     * Opens the weight editor for today's date key, without an ad. On return only the model is
     * re-read.
     */
    public void editWeight(View v) {
        SimpleDate today = SimpleDate.now();
        Intent intent = new Intent(Screen.WEIGHT.actionName(this));

        intent.putExtra("date", today.toKey());
        intent.putExtra("showAd", false);
        startActivityForResult(intent, RC_WEIGHT);
    }

    /**
     * The model is the application's data store, shared with every other screen.
     */
    @Override
    public CalendarModel getModel() {
        return ((MainApplication) getApplicationContext()).getDataStore();
    }

    /**
     * Queries the "subs" product details for the fixed ID list. When they arrive, the rows are
     * filled and the server is asked whether the account already subscribes, which disables every
     * row if so.
     */
    private void loadSubscriptions() {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(getSubscriptionSkuIds());
        params.setType("subs");
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                skuAdapter.setSkus(skuDetailsList);
                checkSubscriptionStatus();
            }
        });
    }

    /**
     * Asks the account server to reset the password for a valid email, then reports the outcome in
     * a dialog.
     */
    private void resetPassword(final String email) {
        if (!EmailUtils.isValidEmail(email)) {
            AppUtil.showMessageDialog(this, null, getString(R.string.incorrect_email));
        } else {
            // The progress dialog is a field initializer, so it is created and shown when the task
            // is constructed on the main thread, before the background work starts.
            new AsyncTask<Void, Void, String>() {
                ProgressDialog pd = ProgressDialog.show(
                        FirstRunActivity.this, "",
                        getString(R.string.account_resetting_password_text),
                        true);

                @Override
                protected String doInBackground(Void... params) {
                    CrashLogger.setIntKey("asyncTask", 70);
                    // An empty string means success. Any failure returns the exception message, or
                    // its toString when the message is null, so failure always yields non-empty
                    // text.
                    String errorMessage = "";
                    try {
                        NetAccountClient client = NetAccountClient.getInstance();
                        client.resetPassword(FirstRunActivity.this, email);
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMessage = e.getMessage();
                        if (errorMessage == null) {
                            errorMessage = e.toString();
                        }
                    }
                    return errorMessage;
                }

                @Override
                protected void onPostExecute(String errorMessage) {
                    CrashLogger.setIntKey("asyncTask", 71);
                    try {
                        pd.cancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A failure message is turned into user text by AccountError.getMessage.
                    if (errorMessage.length() > 0) {
                        errorMessage = AccountError.getMessage(FirstRunActivity.this,
                                errorMessage);
                        AppUtil.showMessageDialog(FirstRunActivity.this,
                                null,
                                errorMessage);
                    } else if (!isFinishing()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                FirstRunActivity.this);
                        builder.setTitle(R.string.account_password_restore);
                        builder.setMessage(R.string.account_password_restore_check);
                        builder.setCancelable(false);
                        builder.setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int id) {
                                        hideKeyboard();
                                    }
                                });
                        builder.show();
                    }
                }
            }.execute();
        }
    }

    /**
     * Reads the cycle length from the picker, which exists only while the cycle layout is shown,
     * and stores it. The default cycle length is then set from the profile's effective cycle
     * length.
     */
    private void saveCycleLength() {
        DecimalPicker numberPicker = findViewById(R.id.cycle_length_editview);
        Profile settings = getModel().getSettings();
        int cycleLength = numberPicker.getIntValue();
        settings.setCycleLength(cycleLength);
        settings.setDefaultCycleLength(settings.getEffectiveCycleLength());
        getModel().updateProfile(settings);
    }

    /**
     * Same rule as saveCycleLength: the picker is found only while the period length layout is
     * current.
     */
    private void savePeriodLength() {
        DecimalPicker numberPicker = findViewById(R.id.period_length_editview);
        Profile settings = getModel().getSettings();
        int periodLength = numberPicker.getIntValue();
        settings.setPeriodLength(periodLength);
        getModel().updateProfile(settings);
    }

    /**
     * Stores the email and password with the credentials API after a successful email login. It
     * stops early for the basic edition on StoreType.AMAZON or StoreType.HUAWEI.
     */
    private void saveSmartLockCredentials(String username, String password) {
        StoreType market = MarketUtils.getMarket(this);
        Log.d("FirstRunActivity", market.toString());
        if (market == StoreType.AMAZON || market == StoreType.HUAWEI) {
            if (AppInfo.isBasicEdition(this)) {
                return;
            }
        }

        Log.d("FirstRunActivity", "saveSmartLockCredentials");
        Credential.Builder builder = new Credential.Builder(username);

        builder.setPassword(password);

        Credential credential = builder.build();

        // Saving is asynchronous. A ResolvableApiException needs the user's consent, so its
        // resolution screen is started with RC_SAVE; other failures are only logged.
        credentialsClient.save(credential).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d("FirstRunActivity", "SAVE: OK");
                    return;
                }

                Exception e = task.getException();
                Log.d("FirstRunActivity", e.getMessage());
                if (e instanceof ResolvableApiException) {
                    ResolvableApiException rae = (ResolvableApiException) e;

                    try {
                        rae.startResolutionForResult(FirstRunActivity.this, RC_SAVE);
                    } catch (IntentSender.SendIntentException s) {
                        Log.e("FirstRunActivity", "Failed to send resolution.", s);
                    }
                }
            }
        });
    }

    /**
     * Maps the checked radio button to a week start value. Phone settings give 0, Sunday 1, Monday
     * 2, and so on up to Saturday 7. Each check is independent, so if several were checked the
     * last one in this order would win.
     */
    private void saveWeekStart() {
        UserSettings userSettings = getModel().getUserSettings();

        if (((RadioButton) findViewById(R.id.phone_settings_radiobutton))
                .isChecked()) {
            userSettings.setWeekStart(0);
        }
        if (((RadioButton) findViewById(R.id.sun_radiobutton))
                .isChecked()) {
            userSettings.setWeekStart(1);
        }
        if (((RadioButton) findViewById(R.id.mon_radiobutton))
                .isChecked()) {
            userSettings
                    .setWeekStart(2);
        }
        if (((RadioButton) findViewById(R.id.tue_radiobutton))
                .isChecked()) {
            userSettings
                    .setWeekStart(3);
        }
        if (((RadioButton) findViewById(R.id.wed_radiobutton))
                .isChecked()) {
            userSettings
                    .setWeekStart(4);
        }
        if (((RadioButton) findViewById(R.id.thu_radiobutton))
                .isChecked()) {
            userSettings
                    .setWeekStart(5);
        }
        if (((RadioButton) findViewById(R.id.fri_radiobutton))
                .isChecked()) {
            userSettings
                    .setWeekStart(6);
        }
        if (((RadioButton) findViewById(R.id.sat_radiobutton))
                .isChecked()) {
            userSettings
                    .setWeekStart(7);
        }
        getModel().updateUserSettings(userSettings, false);
    }

    /**
     * Moves one step forward. The caller must already have shown the new screen, because showStep
     * reads its toolbar.
     */
    private void nextStep() {
        showStep(currentStep + 1);
    }

    /**
     * Moves one step back, with the same rule as nextStep.
     */
    private void previousStep() {
        showStep(currentStep - 1);
    }

    /**
     * Records the step and installs the current layout's toolbar as the action bar.
     */
    private void showStep(int step) {
        currentStep = step;

        String appName = AppInfo.isProEdition(this) ? "CyleVia Pro"
                : "CyleVia";

        // A new user counts 4 steps and a returning user 3. Step 2 on sign-up would read "name - 2
        // / 4".
        int scCount;
        if (newUser) scCount = 4;
        else scCount = 3;

        // The toolbar is looked up again each time because setContentView replaces the whole view
        // tree; a reference from an earlier layout would be stale.
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (currentStep > 0) {
            toolbar.setTitle(appName + " - " + step + " / " + scCount);
        } else {
            toolbar.setTitle("");
        }

        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // The Up arrow is hidden on the introduction, where navigateBack would only put the task
        // in the background.
        if (currentStep > 0) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * The sign-in intent's result returns under RC_SIGN_IN to onActivityResult.
     */
    private void startGoogleSignIn() {
        Intent signInIntent = com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Signs out whichever account type the preferences store holds.
     */
    private void signOutPreviousAccount() {
        PreferenceStore preferences = new PreferenceStore(this);
        String accountType = preferences.getAccountType();

        signOutAccountType(accountType);
    }

    /**
     * Clears the stored account for the given type. Types other than Google, native or Facebook
     * change nothing.
     */
    private void signOutAccountType(String accountType) {
        PreferenceStore preferences = new PreferenceStore(this);

        if (accountType.equals(AccountType.GOOGLE.toString())) {
            // A Google account is signed out only while the client is connected. The stored
            // account is cleared in the result callback, so it stays saved if the client is not
            // connected.
            if (googleApiClient != null) {
                if (googleApiClient.isConnected()) {
                    com.google.android.gms.auth.api.Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                            new ResultCallback<Status>() {
                                @Override
                                public void onResult(Status status) {
                                    PreferenceStore preferences = new PreferenceStore(FirstRunActivity.this);
                                    preferences.saveAccount("", "",
                                            "", "");
                                }
                            });
                }
            }
        } else if (accountType.equals(AccountType.NATIVE.toString())) {
            preferences.saveAccount("", "", "",
                    "");
        } else if (accountType.equals(AccountType.FACEBOOK.toString())) {
            // Facebook also needs the SDK's own session logged out.
            preferences.saveAccount("", "", "",
                    "");
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * Logs in with an email and password taken from a stored credential. It follows
     * signInWithEmail's result handling but does not save the credential again.
     */
    private void signInWithCredential(final String email, final String password) {

        new AsyncTask<Void, Void, Void>() {
            private Exception exception;
            private String token;
            // Shown in onPreExecute and dismissed in onPostExecute. Dismissing is wrapped because
            // the window may already be gone.
            ProgressDialog pd = new ProgressDialog(FirstRunActivity.this);
            private boolean accountExists = false;

            @Override
            protected Void doInBackground(Void... unused) {
                CrashLogger.setIntKey("asyncTask", 17);
                try {
                    NetAccountClient client = NetAccountClient.getInstance();
                    token = client.login(FirstRunActivity.this, email, password);
                } catch (PaaNetAccountServerException e) {
                    try {
                        // A retryable server exception is read as "this account already exists";
                        // the user then gets the password reset dialog instead of an error. If
                        // getRetryable itself throws, that exception is reported instead.
                        if (e.getRetryable()) {
                            accountExists = true;
                        } else {
                            e.printStackTrace();
                            exception = e;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        exception = ex;
                    }
                } catch (Exception e) {
                    exception = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                CrashLogger.setIntKey("asyncTask", 18);
                try {
                    pd.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // An error is shown as mapped text, and the user stays on the sign-in screen.
                if (exception != null) {
                    String message = AccountError.getMessage(
                            FirstRunActivity.this, exception.getMessage());
                    AppUtil.showMessageDialog(FirstRunActivity.this, null, message);
                } else if (!accountExists) {
                    // Stores the account as NATIVE with the returned token, sets the account
                    // email, clears the fields and moves on to the backup step.
                    PreferenceStore preferences = new PreferenceStore(FirstRunActivity.this);
                    preferences.saveAccount(email,
                            AccountType.NATIVE.toString(), token,
                            "");

                    UserSettings userSettings = getModel()
                            .getUserSettings();
                    userSettings.setAccountEmail(email);
                    getModel().updateUserSettings(userSettings, false);

                    String message = getString(R.string.account_authenticated);
                    loginEmailField.getText().clear();
                    loginPasswordField.getText().clear();
                    hideKeyboard();
                    Toast toastMessage = Toast.makeText(FirstRunActivity.this, message,
                            Toast.LENGTH_LONG);
                    toastMessage.setGravity(Gravity.CENTER, 0, 0);
                    toastMessage.show();
                    showBackupStep();
                } else if (accountExists && !isFinishing()) {
                    hideKeyboard();
                    showAccountExistsDialog(email);
                }
            }

            @Override
            protected void onPreExecute() {
                CrashLogger.setIntKey("asyncTask", 16);
                pd.setMessage(getString(R.string.account_authentication));
                pd.setIndeterminate(true);
                pd.show();
            }

        }.execute();

    }

    /**
     * Validates the input, then logs in on a background thread.
     */
    private void signInWithEmail() {
        final String email = loginEmailField.getText().toString();
        if (!EmailUtils.isValidEmail(email)) {
            AppUtil.showMessageDialog(this, null, getString(R.string.incorrect_email));
        } else {
            // Only the password is trimmed, so "  secret " becomes "secret". The email is checked
            // as typed.
            final String password = loginPasswordField.getText().toString().trim();
            if (password.length() == 0) {
                AppUtil.showMessageDialog(this, null, getString(R.string.enter_password));
            } else {
                new AsyncTask<Void, Void, Void>() {
                    private Exception exception;
                    private String token;
                    ProgressDialog pd = new ProgressDialog(FirstRunActivity.this);
                    private boolean accountExists = false;

                    @Override
                    protected Void doInBackground(Void... unused) {
                        CrashLogger.setIntKey("asyncTask", 14);
                        try {
                            NetAccountClient client = NetAccountClient.getInstance();
                            token = client.login(FirstRunActivity.this, email, password);
                        } catch (PaaNetAccountServerException e) {
                            try {
                                if (e.getRetryable()) {
                                    accountExists = true;
                                } else {
                                    e.printStackTrace();
                                    exception = e;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                exception = ex;
                            }
                        } catch (Exception e) {
                            exception = e;
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        CrashLogger.setIntKey("asyncTask", 15);
                        try {
                            pd.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        if (exception != null) {
                            String message = AccountError.getMessage(FirstRunActivity.this,
                                    exception.getMessage());
                            AppUtil.showMessageDialog(FirstRunActivity.this, null, message);
                        } else if (!accountExists) {
                            PreferenceStore preferences = new PreferenceStore(
                                    FirstRunActivity.this);
                            preferences.saveAccount(email,
                                    AccountType.NATIVE.toString(), token, "");

                            UserSettings userSettings = getModel().getUserSettings();
                            userSettings.setAccountEmail(email);
                            getModel().updateUserSettings(userSettings, false);

                            String message = getString(R.string.account_authenticated);

                            // The password is offered to the credentials API only on this path,
                            // after the server has accepted it.
                            saveSmartLockCredentials(email, password);

                            loginEmailField.getText().clear();
                            loginPasswordField.getText().clear();
                            hideKeyboard();
                            Toast toastMessage = Toast.makeText(FirstRunActivity.this, message,
                                    Toast.LENGTH_LONG);
                            toastMessage.setGravity(Gravity.CENTER, 0, 0);
                            toastMessage.show();
                            // Success leads to the backup list and step 2.
                            showBackupStep();
                        } else if (accountExists) {
                            hideKeyboard();
                            showAccountExistsDialog(email);
                        }
                    }

                    @Override
                    protected void onPreExecute() {
                        CrashLogger.setIntKey("asyncTask", 13);
                        pd.setMessage(getString(R.string.account_authentication));
                        pd.setIndeterminate(true);
                        pd.show();
                    }

                }.execute();
            }
        }

    }

    /**
     * Only credentials with a null account type, meaning stored passwords, are used for login.
     * Others are ignored.
     */
    private void onCredentialRetrieved(Credential credential) {
        String accountType = credential.getAccountType();

        Log.d("FirstRunActivity", "onCredentialRetrieved: " + accountType);

        if (accountType == null) {
            String email = credential.getId();
            String password = credential.getPassword();

            signInWithCredential(email, password);
        }
    }

    /**
     * Starts the resolution screen for a credential request. resolutionStarted is set only if the
     * launch succeeded.
     */
    private void startResolution(ResolvableApiException resolution, int requestCode) {
        Log.d("FirstRunActivity", "resolveResult");

        try {
            resolution.startResolutionForResult(this, requestCode);
            resolutionStarted = true;
        } catch (IntentSender.SendIntentException e) {
            Log.e("FirstRunActivity", "Failed to send resolution.", e);
        }
    }

    /**
     * Redraws the introduction layout. Callers change the step separately.
     */
    private void showIntroduction() {
        setContentView(R.layout.first_run_introduction);
    }

    /**
     * Shows the sign-in screen: it signs out any earlier account, wires the buttons, sets up the
     * social logins for premium builds and asks the credentials API for a saved password.
     */
    private void showSignIn() {
        StoreType market = MarketUtils.getMarket(this);

        // Earlier sessions are cleared and automatic credential sign-in is disabled before the
        // screen is drawn.
        signOutPreviousAccount();

        disableAutoSignIn();

        setContentView(R.layout.first_run_signin);
        findViewById(R.id.sign_in_button).setOnClickListener(this);
        findViewById(R.id.login_button).setOnClickListener(this);
        findViewById(R.id.forgot_button).setOnClickListener(this);
        loginEmailField = findViewById(R.id.login_email);
        loginPasswordField = findViewById(R.id.login_password);

        SignInButton signInButton = findViewById(R.id.sign_in_button);
        LoginButton facebookSignInButton = findViewById(R.id.facebook_login_button);
        // The Google button is widened, and the Facebook button asks for the email permission,
        // because the email is the account key.
        if (isPremium()) {
            signInButton.setSize(SignInButton.SIZE_WIDE);

            facebookSignInButton
                    .setReadPermissions("email");

            // On success, a Graph "me" request fetches the name and email, and signInWithFacebook
            // runs in its callback.
            facebookSignInButton.registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            final String token = loginResult.getAccessToken().getToken();
                            GraphRequest request = GraphRequest
                                    .newMeRequest(
                                            loginResult.getAccessToken(),
                                            new GraphRequest.GraphJSONObjectCallback() {
                                                @Override
                                                public void onCompleted(
                                                        JSONObject object,
                                                        GraphResponse response) {
                                                    Log.d("FirstRunActivity",
                                                            response
                                                                    .toString());
                                                    String name = "";
                                                    String email = "";

                                                    try {
                                                        // The name is "first last". If any field is missing,
                                                        // such as the email when it was not granted, the
                                                        // catch signs Facebook out again.
                                                        name += object
                                                                .getString("first_name");
                                                        name += " ";
                                                        name += object
                                                                .getString("last_name");
                                                        email = object
                                                                .getString("email");
                                                        signInWithFacebook(
                                                                email,
                                                                token,
                                                                name);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        signOutAccountType(AccountType.FACEBOOK
                                                                .toString());
                                                    }
                                                }
                                            });
                            // Only these three fields are requested, matching the keys read in the
                            // callback.
                            Bundle parameters = new Bundle();
                            parameters.putString("fields",
                                    "first_name, last_name, email");
                            request.setParameters(parameters);
                            request.executeAsync();
                        }

                        @Override
                        public void onCancel() {
                            Log.d("FirstRunActivity", "onCancel");
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            Log.d("FirstRunActivity",
                                    "onError: ".concat(exception.getMessage()));
                        }
                    });
            facebookSignInButton.setOnClickListener(this);
        } else {
            signInButton.setVisibility(View.GONE);
            facebookSignInButton.setVisibility(View.GONE);
        }

        boolean showSmartLockRequest = true;
        // The basic edition on StoreType.AMAZON hides the Google button and skips the saved
        // password request.
        if (market == StoreType.AMAZON) {
            if (AppInfo.isBasicEdition(this)) {
                findViewById(R.id.sign_in_button).setVisibility(View.GONE);
                showSmartLockRequest = false;
            }
        }

        // Reset before each request so the resolution for this screen can start once.
        resolutionStarted = false;
        if (showSmartLockRequest) {
            if (credentialsClient != null) {
                // Success logs in with the returned credential. A resolvable failure opens the
                // picker once with RC_READ unless its status is SIGN_IN_REQUIRED, which ends the
                // attempt. Other API errors are only logged.
                credentialsClient.request(credentialRequest)
                        .addOnCompleteListener(
                                new OnCompleteListener<CredentialRequestResponse>() {
                                    @Override
                                    public void onComplete(
                                            Task<CredentialRequestResponse> task) {
                                        if (task.isSuccessful()) {
                                            Log.d("FirstRunActivity",
                                                    "mCredentialsApiClient: isSuccessful");
                                            CredentialRequestResponse response = task
                                                    .getResult();
                                            onCredentialRetrieved(response
                                                    .getCredential());
                                            return;
                                        }

                                        Exception e = task.getException();
                                        Log.d("FirstRunActivity",
                                                "mCredentialsApiClient: fail: "
                                                        + e.getMessage());
                                        if (e instanceof ResolvableApiException) {
                                            ResolvableApiException rae = (ResolvableApiException) e;
                                            Log.d("FirstRunActivity",
                                                    "mCredentialsApiClient: resolveableapiexception: "
                                                            + rae.getStatusCode());
                                            if (rae.getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED) {
                                                return;
                                            }
                                            if (!resolutionStarted) {
                                                startResolution(rae, RC_READ);
                                            }
                                        } else if (e instanceof ApiException) {
                                            Log.e("FirstRunActivity",
                                                    "Unsuccessful credential request.",
                                                    e);
                                            ApiException ae = (ApiException) e;
                                            ae.getStatusCode();
                                        }
                                    }
                                });
            }
        }
    }

    /**
     * Same setup as showSignIn, plus the register and skip buttons. It also clears skipUser, since
     * returning to sign-up undoes an earlier skip.
     */
    private void showSignUp() {
        skipUser = false;

        StoreType market = MarketUtils.getMarket(this);

        signOutPreviousAccount();

        disableAutoSignIn();

        setContentView(R.layout.first_run_signup);
        findViewById(R.id.sign_in_button).setOnClickListener(this);
        findViewById(R.id.login_button).setOnClickListener(this);
        findViewById(R.id.forgot_button).setOnClickListener(this);
        findViewById(R.id.register_button).setOnClickListener(this);
        findViewById(R.id.skip_button).setOnClickListener(this);

        loginEmailField = findViewById(R.id.login_email);
        loginPasswordField = findViewById(R.id.login_password);

        SignInButton signInButton = findViewById(R.id.sign_in_button);
        LoginButton facebookSignInButton = findViewById(R.id.facebook_login_button);
        if (isPremium()) {
            signInButton.setSize(SignInButton.SIZE_WIDE);

            facebookSignInButton
                    .setReadPermissions("email");

            facebookSignInButton.registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            final String token = loginResult.getAccessToken().getToken();
                            GraphRequest request = GraphRequest
                                    .newMeRequest(
                                            loginResult.getAccessToken(),
                                            new GraphRequest.GraphJSONObjectCallback() {
                                                @Override
                                                public void onCompleted(
                                                        JSONObject object,
                                                        GraphResponse response) {
                                                    Log.d("FirstRunActivity",
                                                            response
                                                                    .toString());
                                                    String name = "";
                                                    String email = "";

                                                    try {
                                                        name += object
                                                                .getString("first_name");
                                                        name += " ";
                                                        name += object
                                                                .getString("last_name");
                                                        email = object
                                                                .getString("email");
                                                        signInWithFacebook(
                                                                email,
                                                                token,
                                                                name);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        signOutAccountType(AccountType.FACEBOOK
                                                                .toString());
                                                    }
                                                }
                                            });
                            Bundle parameters = new Bundle();
                            parameters.putString("fields",
                                    "first_name, last_name, email");
                            request.setParameters(parameters);
                            request.executeAsync();
                        }

                        @Override
                        public void onCancel() {
                            Log.d("FirstRunActivity", "onCancel");
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            Log.d("FirstRunActivity",
                                    "onError: ".concat(exception.getMessage()));
                        }
                    });
            facebookSignInButton.setOnClickListener(this);
        } else {
            signInButton.setVisibility(View.GONE);
            facebookSignInButton.setVisibility(View.GONE);
        }

        boolean showSmartLockRequest = true;
        if (market == StoreType.AMAZON) {
            if (AppInfo.isBasicEdition(this)) {
                findViewById(R.id.sign_in_button).setVisibility(View.GONE);
                showSmartLockRequest = false;
            }
        }

        resolutionStarted = false;
        if (showSmartLockRequest) {
            if (credentialsClient != null) {
                credentialsClient.request(credentialRequest)
                        .addOnCompleteListener(
                                new OnCompleteListener<CredentialRequestResponse>() {
                                    @Override
                                    public void onComplete(
                                            Task<CredentialRequestResponse> task) {
                                        if (task.isSuccessful()) {
                                            Log.d("FirstRunActivity",
                                                    "mCredentialsApiClient: isSuccessful");
                                            CredentialRequestResponse response = task
                                                    .getResult();
                                            onCredentialRetrieved(response
                                                    .getCredential());
                                            return;
                                        }

                                        Exception e = task.getException();
                                        Log.d("FirstRunActivity",
                                                "mCredentialsApiClient: fail: "
                                                        + e.getMessage());
                                        if (e instanceof ResolvableApiException) {
                                            ResolvableApiException rae = (ResolvableApiException) e;
                                            Log.d("FirstRunActivity",
                                                    "mCredentialsApiClient: resolveableapiexception: "
                                                            + rae.getStatusCode());
                                            if (rae.getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED) {
                                                return;
                                            }
                                            if (!resolutionStarted) {
                                                startResolution(rae, RC_READ);
                                            }
                                        } else if (e instanceof ApiException) {
                                            Log.e("FirstRunActivity",
                                                    "Unsuccessful credential request.",
                                                    e);
                                            ApiException ae = (ApiException) e;
                                            ae.getStatusCode();
                                        }
                                    }
                                });
            }
        }
    }

    /**
     * Shows the birth date in US date style, or the "not set" text when it is null.
     */
    private void refreshBirthDateText() {
        if (birthDate != null)
            birthDateButton.setText(AppUtil.formatDateUsStyle(this,
                    birthDate));
        else
            birthDateButton
                    .setText(R.string.not_set);
    }

    /**
     * Shows the height through HeightUnitFormatter, or "not set" when it is null.
     */
    private void refreshHeightText() {
        if (height != null) {
            HeightUnitFormatter hf = new HeightUnitFormatter(this);
            heightButton.setText(height.format(hf));
        } else {
            heightButton.setText(R.string.not_set);
        }
    }

    /**
     * Reads today's weight from the model, not from a field, so it reflects whatever the weight
     * editor saved.
     */
    private void refreshWeightText() {
        SimpleDate today = SimpleDate.now();

        if (getModel().hasWeight(today)) {
            WeightUnitFormatter wf = new WeightUnitFormatter(this);
            weightButton.setText(getModel().getWeightValue(today)
                    .format(wf));
        } else
            weightButton.setText(R.string.not_set);
    }

    /**
     * Shows the backup list and starts loading it. Both backup flags are reset, because the load
     * decides them anew.
     */
    private void showBackupList() {
        hasBackups = false;
        backupRestored = false;

        setContentView(R.layout.first_run_backup_list);

        backupListView = findViewById(R.id.backup_listview);
        restoreButton = findViewById(R.id.first_run_restore_button);
        emptyView = findViewById(android.R.id.empty);

        backupListView.setEmptyView(emptyView);

        backupAdapter = new BackupListAdapter(this);
        backupListView.setAdapter(backupAdapter);
        // Tapping a row remembers its position and enables the restore button; nextRestore reads
        // that position.
        backupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                selectedBackup = position;
                Log.d("FirstRunActivity", "Backup position: " + position);
                view.setSelected(true);
                restoreButton.setEnabled(true);
            }
        });

        loadBackups();
    }

    /**
     * Loads backups for the logged-in account. The server may report a restore already done; in
     * that case all documents are pulled and the list is skipped.
     */
    private void loadBackups() {
        // Clears the previous state so a reload does not show an old message or a stale selection.
        emptyView.setText("");
        restoreButton.setEnabled(false);
        selectedBackup = -1;

        // Without an account login nothing is loaded; the list stays empty and the restore button
        // stays disabled.
        if (new PreferenceStore(this).getAccountLogin().length() == 0) {
            return;
        }

        new AsyncTask<Void, Void, Void>() {
            private Exception exception;
            private List<AppBackupInfo> backups = new ArrayList<>();
            private String restoredKey = "";
            // The progress dialog is created and shown when the task is constructed.
            ProgressDialog pd = ProgressDialog.show(FirstRunActivity.this,
                    "", getString(R.string.please_wait), true);

            @Override
            protected Void doInBackground(Void... unused) {
                CrashLogger.setIntKey("asyncTask", 76);
                try {
                    PreferenceStore preferences = new PreferenceStore(FirstRunActivity.this);
                    NetAccountClient client = NetAccountClient.getInstance();
                    try {
                        // A non-empty key means the server has a restore for this account. Errors
                        // that AccountError marks ignorable count as "no key".
                        restoredKey = client.checkBackup(FirstRunActivity.this, preferences.getAccessToken(), "W");
                    } catch (Exception e) {
                        if (!AccountError.isIgnorable(e.getMessage())) {
                            throw new Exception(e.getMessage());
                        }
                        restoredKey = "";
                    }
                    // An empty result means the user picks a backup from the list
                    if (StringUtils.isEmpty(restoredKey)) {
                        // Fetches the account's backup list for the user to choose from.
                        backups = client.getBackups(FirstRunActivity.this, preferences.getAccessToken(), false);
                    } else if (!getMainApplication().getSyncManager().pullAllDocuments()) {
                        // A false result from pullAllDocuments means the pull failed. The stored
                        // cloud error, if any, becomes the task's error.
                        String error = preferences.getCloudLastError();
                        if (error != null) {
                            throw new Exception(error);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                CrashLogger.setIntKey("asyncTask", 77);
                try {
                    pd.cancel();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // An error is shown both as a toast and as the list's empty text.
                if (exception != null) {
                    String message = AccountError.getMessage(FirstRunActivity.this,
                            exception.getMessage());
                    Toast toastMessage = Toast.makeText(FirstRunActivity.this, message,
                            Toast.LENGTH_LONG);
                    toastMessage.setGravity(Gravity.CENTER, 0, 0);
                    toastMessage.show();
                    emptyView.setText(message);
                } else if (StringUtils.isEmpty(restoredKey)) {
                    backupAdapter.setBackups(backups);
                    emptyView.setText(R.string.account_no_backups);
                    // With no backups there is nothing to choose, so the cycle picker follows at
                    // the next step and no list screen remains on the back path.
                    if (backups.size() == 0) {
                        hasBackups = false;
                        showCyclePeriodSetting();
                        nextStep();
                    }
                } else {
                    // Automatic restore: both flags are set, auto backup is switched on and cloud
                    // sync off, and the restore screen follows.
                    hasBackups = true;
                    backupRestored = true;
                    UserSettings userSettings = getModel().getUserSettings();
                    userSettings.setAutoBackupEnabled(true);
                    userSettings.setCloudSync(false);
                    getModel().updateUserSettings(userSettings, true);
                    showRestoreDone();
                    nextStep();
                }
            }
        }.execute();
    }

    /**
     * The cycle picker allows 15 to 365 days and starts at the profile's current cycle length.
     */
    private void showCyclePeriodSetting() {
        setContentView(R.layout.first_run_cycle_period_setting);
        DecimalPicker numberPicker = findViewById(R.id.cycle_length_editview);
        numberPicker.setMinValue(15);
        numberPicker.setMaxValue(365);
        numberPicker.setValue(getModel().getSettings().getCycleLength());
    }

    private void showFinalStep() {
        setContentView(R.layout.first_run_final);
    }

    /**
     * The period picker allows 2 to 50 days and starts at the profile's current period length.
     */
    private void showPeriodLengthSetting() {
        setContentView(R.layout.first_run_period_length_setting);
        DecimalPicker numberPicker = findViewById(R.id.period_length_editview);
        numberPicker.setMinValue(2);
        numberPicker.setMaxValue(50);
        numberPicker.setValue(getModel().getSettings().getPeriodLength());
    }

    /**
     * Fills the profile screen from stored values. The working height and birth date are reloaded
     * here, so edits from an earlier visit that were not saved are dropped.
     */
    private void showSubscriptionParams() {
        setContentView(R.layout.subscription_params);
        TextView helpText = findViewById(R.id.add_info_more);
        // The middle help text is bold; Html.fromHtml turns the <b> tags into styling.
        helpText.setText(Html.fromHtml(getString(R.string.ia_text_add_info_2) + " "
                + "<b>" + getString(R.string.ia_text_add_info_3) + "</b>"
                + " " + getString(R.string.ia_text_add_info_4)));

        // A stored height of 0 means unset. A missing length unit falls back to centimeters, so
        // 170 with no unit becomes 170 cm.
        float heightValue = getModel().getSettings().getUserHeight();
        LengthUnit heightUnit = getModel().getUserSettings().getLengthUnit();
        if (heightUnit == null)
            heightUnit = LengthUnit.CENTIMETER;
        if (heightValue != 0) {
            height = Measurement.of(heightValue, heightUnit);
        } else {
            height = null;
        }

        weightButton = findViewById(R.id.subscription_weight);
        refreshWeightText();

        birthDateButton = findViewById(R.id.subscription_birthdate);
        birthDate = getModel().getSettings().getUserBirthDate();
        refreshBirthDateText();

        heightButton = findViewById(R.id.subscription_height);
        refreshHeightText();

        shareDataSwitch = findViewById(R.id.share_data);
        int shareData = getModel().getSettings().getShareData();

        // The switch is only turned on for 1. A freshly inflated switch starts in its layout
        // default.
        if (shareData == 1)
            shareDataSwitch.setChecked(true);
    }

    /**
     * Shows the subscription store screen with its own toolbar, product rows, purchase restore and
     * the policy links.
     */
    private void showSubscription() {
        setContentView(R.layout.first_run_subscription);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // This screen sets its toolbar directly rather than through showStep, so currentStep stays
        // where paramsNext or nextFinal left it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        skuAdapter = new SkuAdapter();
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(skuAdapter);

        // Starts the product query. The rows appear when its callback fills skuAdapter.
        loadSubscriptions();

        ((TextView) findViewById(R.id.restore_purchases_view)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("FirstRunActivity", "restorePurchasesClick");
                // Restoring sends the newest purchase found at billing setup to the server.
                // Without one the tap does nothing.
                if (latestPurchase != null) {
                    sendPurchaseToServer(latestPurchase);
                }
            }
        });

        ((TextView) findViewById(R.id.manage_subscriptions_view)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the store's subscription management page in a viewer.
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse("https://play.google.com/store/account/subscriptions"));
                startActivity(intent);
            }
        });

        ((TextView) findViewById(R.id.privacy_policy_view)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse("https://www.cyclediary.example/privacy_policy"));
                startActivity(intent);
            }
        });

        ((TextView) findViewById(R.id.terms_of_use_view)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse("https://www.cyclediary.example/terms_of_use"));
                startActivity(intent);
            }
        });

        // The info text joins five strings with single spaces.
        TextView infoText = findViewById(R.id.subscription_info);
        ((ViewPager) findViewById(R.id.ia_feature_pager)).setAdapter(new FeaturePagerAdapter(this));
        infoText.setText(getString(R.string.sub_info_1_google).concat(" ").concat(getString(R.string.sub_info_2))
                .concat(" ").concat(getString(R.string.sub_info_3)).concat(" ")
                .concat(getString(R.string.sub_info_4)).concat(" ").concat(getString(R.string.sub_info_5)));
    }

    /**
     * Shows the restore result. The "%s" placeholder gets the record count; a count of 0 hides the
     * line.
     */
    private void showRestoreDone() {
        setContentView(R.layout.first_run_restore_done);
        TextView recordNumber = findViewById(R.id.restore_success_count);

        String message = getString(R.string.account_backup_record_number);
        if (restoreRecordCount != 0) {
            message = message.replace("%s", String.valueOf(restoreRecordCount));
            recordNumber.setText(message);
        } else {
            recordNumber.setVisibility(View.GONE);
        }
    }

    /**
     * Six subscription product IDs. A new, mutable list is returned on each call.
     */
    private List<String> getSubscriptionSkuIds() {
        List<String> skus = new ArrayList<>();
        skus.addAll(Arrays.asList("intelligent_assistant_yearly", "intelligent_assistant_monthly",
                "intelligent_assistant_yearly_fv", "intelligent_assistant_monthly_fv",
                "intelligent_assistant_yearly_no_free_trial_fv", "intelligent_assistant_yearly_no_free_trial"));
        return skus;
    }

    /**
     * Told for a login whose account already exists. It clears the password and offers a password
     * reset for that email.
     */
    private void showAccountExistsDialog(final String email) {
        loginPasswordField.getText().clear();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.account_title).concat(": ").concat(email).concat(
                System.getProperty("line.separator")));
        // Not cancelable, so the user must choose close or reset.
        builder.setCancelable(false);

        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setPositiveButton(R.string.account_password_restore, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetPassword(email);
            }
        });

        builder.show();
    }

    /**
     * On success, the email, ID token and display name go to signInWithGoogle. A failed result
     * does nothing beyond the log line.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d("FirstRunActivity", "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            final String email = acct.getEmail();
            final String token = acct.getIdToken();
            final String fullName = acct.getDisplayName();
            Log.d("FirstRunActivity", "handleSignInResult: token received");
            signInWithGoogle(email, token, fullName);
        }
    }

    /**
     * Logs in to the account server with the Facebook token. A retryable server error is read as
     * "no account yet", so the user is registered and logged in again. The second login's token is
     * the one kept.
     */
    private void signInWithFacebook(final String email, final String token, final String name) {
        new AsyncTask<Void, Void, Void>() {
            private Exception exception;
            private String accessToken;
            ProgressDialog pd = ProgressDialog.show(FirstRunActivity.this, "", "", true);

            @Override
            protected Void doInBackground(Void... unused) {
                CrashLogger.setIntKey("asyncTask", 74);
                try {
                    NetAccountClient client = NetAccountClient
                            .getInstance();
                    accessToken = client.loginWithFacebook(FirstRunActivity.this,
                            email, token);
                } catch (PaaNetAccountServerException e) {
                    try {
                        if (e.getRetryable()) {
                            NetAccountClient client = NetAccountClient
                                    .getInstance();
                            client.registerWithFacebook(FirstRunActivity.this, email, token);
                            accessToken = client
                                    .loginWithFacebook(FirstRunActivity.this, email,
                                            token);
                        } else {
                            exception = e;
                        }
                    } catch (Exception ex) {
                        exception = ex;
                    }
                } catch (Exception e) {
                    exception = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                CrashLogger.setIntKey("asyncTask", 75);
                try {
                    pd.cancel();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // On error the Facebook session is also signed out, so the next attempt starts
                // clean.
                if (exception != null) {
                    signOutAccountType(AccountType.FACEBOOK
                            .toString());
                    String message = AccountError.getMessage(
                            FirstRunActivity.this, exception.getMessage());
                    AppUtil.showMessageDialog(FirstRunActivity.this, null, message);
                } else {
                    PreferenceStore preferences = new PreferenceStore(FirstRunActivity.this);

                    // The account is stored with the FACEBOOK type, the server's access token and
                    // the display name, then the backup step follows.
                    preferences.saveAccount(
                            email, AccountType.FACEBOOK.toString(),
                            accessToken, name);

                    UserSettings userSettings = getModel().getUserSettings();
                    userSettings.setAccountEmail(email);
                    getModel().updateUserSettings(userSettings, false);

                    showBackupStep();
                }
            }
        }.execute();
    }

    /**
     * Same flow as signInWithFacebook, using the Google ID token: log in, or register and log in
     * on a retryable error.
     */
    private void signInWithGoogle(final String email, final String token, final String fullName) {
        new AsyncTask<Void, Void, Void>() {
            private Exception exception;
            private String accessToken;
            ProgressDialog pd = ProgressDialog.show(FirstRunActivity.this, "", "", true);

            @Override
            protected Void doInBackground(Void... unused) {
                CrashLogger.setIntKey("asyncTask", 72);
                try {
                    NetAccountClient client = NetAccountClient
                            .getInstance();
                    accessToken = client.loginWithGoogle(FirstRunActivity.this,
                            email, token);
                } catch (PaaNetAccountServerException e) {
                    try {
                        if (e.getRetryable()) {
                            NetAccountClient client = NetAccountClient
                                    .getInstance();
                            client.registerWithGoogle(FirstRunActivity.this, email, token);
                            accessToken = client
                                    .loginWithGoogle(FirstRunActivity.this, email,
                                            token);
                        } else {
                            exception = e;
                        }
                    } catch (Exception ex) {
                        exception = ex;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                CrashLogger.setIntKey("asyncTask", 73);
                try {
                    pd.cancel();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (exception != null) {
                    // On error the Google session is signed out before the message is shown.
                    signOutAccountType(AccountType.GOOGLE
                            .toString());
                    String message = AccountError.getMessage(
                            FirstRunActivity.this, exception.getMessage());
                    AppUtil.showMessageDialog(FirstRunActivity.this, null, message);
                } else {

                    PreferenceStore preferences = new PreferenceStore(FirstRunActivity.this);
                    preferences.saveAccount(email,
                            AccountType.GOOGLE.toString(),
                            accessToken, fullName);

                    UserSettings userSettings = getModel().getUserSettings();
                    userSettings.setAccountEmail(email);
                    getModel().updateUserSettings(userSettings, false);

                    showBackupStep();
                }
            }
        }.execute();
    }

    /**
     * Downloads the chosen backup as XML, parses its profiles and replaces the model's profiles,
     * all on the background thread.
     */
    private void restoreBackup(final String documentKey) {
        new AsyncTask<Void, Void, Void>() {
            private Exception exception;

            ProgressDialog pd = ProgressDialog.show(FirstRunActivity.this,
                    "", getString(R.string.perform_restore), true);

            @Override
            protected Void doInBackground(Void... unused) {
                CrashLogger.setIntKey("asyncTask", 78);
                try {
                    PreferenceStore preferences = new PreferenceStore(FirstRunActivity.this);
                    NetAccountClient client = NetAccountClient.getInstance();
                    String xmlContent = client.downloadBackup(
                            FirstRunActivity.this, preferences.getAccessToken(),
                            documentKey);
                    List<Profile> importedProfiles = ProfileXmlParser.parse(xmlContent);
                    getModel().replaceProfiles(importedProfiles);
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                CrashLogger.setIntKey("asyncTask", 79);
                try {
                    pd.cancel();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // A failure is shown as a toast, and the user stays on the list.
                if (exception != null) {
                    Toast toastMessage = Toast
                            .makeText(
                                    FirstRunActivity.this,
                                    AccountError.getMessage(
                                            FirstRunActivity.this,
                                            exception.getMessage()),
                                    Toast.LENGTH_LONG);
                    toastMessage.setGravity(Gravity.CENTER, 0, 0);
                    toastMessage.show();
                } else {
                    // Manual restore sets hasBackups but leaves backupRestored false, so back from
                    // the restore screen reopens the list.
                    hasBackups = true;

                    showRestoreDone();
                    nextStep();
                }
            }
        }.execute();
    }

    /**
     * Asks the server whether the account already subscribes. A positive answer disables every
     * product row.
     */
    private void checkSubscriptionStatus() {
        new AsyncTask<Void, Void, Void>() {
            private Exception exception;
            String accountToken;
            ProgressDialog pd = new ProgressDialog(FirstRunActivity.this);
            Boolean subscribed = Boolean.FALSE;

            @Override
            protected Void doInBackground(Void... unused) {
                CrashLogger.setIntKey("asyncTask", 701);
                try {
                    NetAccountClient client = NetAccountClient.getInstance();
                    subscribed = client.isSubscribed(
                            FirstRunActivity.this, accountToken);
                } catch (PaaNetAccountServerException e) {
                    try {
                        e.printStackTrace();
                        exception = e;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        exception = ex;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                CrashLogger.setIntKey("asyncTask", 702);
                try {
                    pd.dismiss();
                } catch (Exception ex) {
                }
                if (exception != null) {
                    Log.d("Exception", exception.toString());

                    AppUtil.showMessageDialog(
                            FirstRunActivity.this, null,
                            AccountError.getMessage(FirstRunActivity.this,
                                    exception.getMessage()));
                } else {
                    // Only a successful answer updates the rows. A failure shows the mapped error
                    // and leaves the buttons enabled.
                    skuAdapter.setSubscribed(subscribed);
                }
            }

            @Override
            protected void onPreExecute() {
                CrashLogger.setIntKey("asyncTask", 700);
                // The token is read in onPreExecute on the main thread and used in the background
                // call.
                accountToken = accountStorage.getAccessToken();

                try {
                    pd.setMessage(getResources()
                            .getString(R.string.please_wait));
                    pd.setIndeterminate(true);
                    pd.show();
                } catch (Exception e) {
                }
            }
        }.execute();
    }

    /**
     * Asks the server whether the account subscribes. If it does, the subscription flags are
     * stored and the calendar opens; if not, the store screen is shown.
     */
    private void checkAccountSubscription() {
        new AsyncTask<Void, Void, Void>() {
            private Exception exception;
            String accountToken;
            ProgressDialog pd = new ProgressDialog(FirstRunActivity.this);
            Boolean subscribed = Boolean.FALSE;

            @Override
            protected Void doInBackground(Void... unused) {
                CrashLogger.setIntKey("asyncTask", 701);
                try {
                    NetAccountClient client = NetAccountClient.getInstance();
                    subscribed = client.isSubscribed(
                            FirstRunActivity.this, accountToken);
                } catch (PaaNetAccountServerException e) {
                    try {
                        e.printStackTrace();
                        exception = e;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        exception = ex;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                CrashLogger.setIntKey("asyncTask", 702);
                try {
                    pd.dismiss();
                } catch (Exception ex) {
                }
                if (exception != null) {
                    Log.d("Exception", exception.toString());

                    AppUtil.showMessageDialog(
                            FirstRunActivity.this, null,
                            AccountError.getMessage(FirstRunActivity.this,
                                    exception.getMessage()));
                } else {
                    if (subscribed) {
                        // Marks the subscription and the assistant as active and sets the PLUS
                        // tier before leaving.
                        UserSettings userSettings = getModel().getUserSettings();

                        userSettings.setSubscriptionActive(true);
                        userSettings.setIntelligentAssistant(true);
                        getModel().updateUserSettings(userSettings, false);

                        Profile settings = getModel().getSettings();
                        settings.setSubscriptionTier(SubscriptionTier.PLUS);
                        getModel().updateProfile(settings);
                        openCalendar();
                    } else {
                        showSubscription();
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                CrashLogger.setIntKey("asyncTask", 700);
                accountToken = accountStorage.getAccessToken();

                pd.setMessage(getResources()
                        .getString(R.string.please_wait));
                pd.setIndeterminate(true);
                pd.show();
            }
        }.execute();
    }

    /**
     * Registers a purchase with the account server: the first product ID, order ID, package, time,
     * state as a string, and token. On success it stores the PLUS tier and opens the calendar.
     */
    private void sendPurchaseToServer(final Purchase purchase) {
        new AsyncTask<Void, Void, Void>() {
            private Exception exception;
            String accountToken;

            ProgressDialog pd = new ProgressDialog(FirstRunActivity.this);

            @Override
            protected Void doInBackground(Void... unused) {
                CrashLogger.setIntKey("asyncTask", 601);
                try {
                    NetAccountClient client = NetAccountClient.getInstance();
                    client.registerPurchase(
                            FirstRunActivity.this, accountToken,
                            purchase.getSkus().get(0),
                            purchase.getOrderId(), purchase.getPackageName(),
                            purchase.getPurchaseTime(),
                            String.valueOf(purchase.getPurchaseState()),
                            purchase.getPurchaseToken());
                } catch (PaaNetAccountServerException e) {
                    try {
                        e.printStackTrace();
                        exception = e;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        exception = ex;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                CrashLogger.setIntKey("asyncTask", 602);
                try {
                    pd.dismiss();
                } catch (Exception ex) {
                }
                // A failed registration is only logged, and the user stays on the current screen.
                if (exception != null) {
                    Log.d("Exception", exception.toString());
                } else {
                    UserSettings userSettings = getModel().getUserSettings();

                    userSettings.setSubscriptionActive(true);
                    userSettings.setIntelligentAssistant(true);

                    getModel().updateUserSettings(userSettings, false);

                    Profile settings = getModel().getSettings();
                    settings.setSubscriptionTier(SubscriptionTier.PLUS);
                    getModel().updateProfile(settings);
                    openCalendar();
                }
            }

            @Override
            protected void onPreExecute() {
                CrashLogger.setIntKey("asyncTask", 600);
                accountToken = accountStorage.getAccessToken();

                try {
                    pd.setMessage(getResources()
                            .getString(R.string.please_wait));
                    pd.setIndeterminate(true);
                    pd.show();
                } catch (Exception e) {
                }
            }
        }.execute();
    }

    /**
     * Disables automatic credential sign-in when the credentials client exists; the result is only
     * logged.
     */
    private void disableAutoSignIn() {
        if (credentialsClient != null) {
            credentialsClient.disableAutoSignIn().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    Log.d("FirstRunActivity", "disableAutoSignIn");
                }
            });
        }
    }

    /**
     * Scans the cached subscription purchases and keeps the one with the greatest purchase time.
     * For times 1000, 3000 and 2000 it keeps 3000, and on a tie the earlier entry stays. If there
     * are no purchases, latestPurchase stays null.
     */
    void findLatestSubscription() {
        latestPurchase = null;
        purchasesResult = billingClient.queryPurchases("subs");
        final List<Purchase> purchases = purchasesResult.getPurchasesList();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                if (latestPurchase != null) {
                    if (latestPurchase.getPurchaseTime() < purchase.getPurchaseTime()) {
                        latestPurchase = purchase;
                    }
                } else {
                    latestPurchase = purchase;
                }
            }
        }
    }

    /**
     * Only purchases in state 1, the library's PURCHASED, that are not yet acknowledged are
     * processed; pending purchases are skipped. Acknowledgement and server registration start
     * together, and neither waits for the other.
     */
    void acknowledgePurchase(final Purchase purchase) {
        if (purchase.getPurchaseState() == 1) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                builder.setPurchaseToken(purchase.getPurchaseToken());
                final AcknowledgePurchaseParams params = builder.build();

                billingClient.acknowledgePurchase(params, acknowledgeListener);
                sendPurchaseToServer(purchase);
            }
        }
    }

    /**
     * Ends the onboarding: it stamps the first launch date that onResume checks, requests an ad,
     * finishes this activity and opens the calendar.
     */
    public void openCalendar() {
        UserSettings userSettings = getModel().getUserSettings();
        userSettings.setFirstLaunch(new Date());
        getModel().updateUserSettings(userSettings, true);

        getMainApplication().requestAd();

        finish();

        startActivity(new Intent(Screen.CALENDAR.actionName(this)));
    }

    /**
     * Leaves the store screen without buying and opens the calendar.
     */
    public void subsFinal(View v) {
        openCalendar();
    }

    /**
     * Used after any successful login. The step advances to 2 before the backup task's
     * onPostExecute can advance it again.
     */
    public void showBackupStep() {
        showBackupList();
        nextStep();
    }

    /**
     * Used by the skip button: the cycle picker appears at step 2 in place of the backup list.
     */
    public void showCycleSettingStep() {
        showCyclePeriodSetting();
        nextStep();
    }
}
