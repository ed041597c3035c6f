/*
 * Runs a three-step subscription sign-up screen: a feature overview, a form for birth date,
 * height, weight and data sharing, and a list of store subscription offers. showStep swaps the
 * whole layout and records the current step, and goBack reads that step to walk back one screen or
 * close. onCreate builds and connects the billing client; once connected, it remembers the newest
 * existing subscription purchase for the restore link. Step 3 loads offer details into SkuAdapter,
 * then asks the account server whether purchases are locked. A completed purchase arrives through
 * the purchases listener, is acknowledged and registered on the account server, and on success the
 * local profile and settings are marked subscribed before the activity closes.
 */
package com.dorsanex;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.prisalor.netaccount.NetAccountClient;
import com.prisalor.netaccount.PaaNetAccountServerException;
import com.dorsanex.info.HeightUnitFormatter;
import com.dorsanex.info.WeightUnitFormatter;
import com.dorsanex.model2.AccountError;
import com.dorsanex.model2.LengthUnit;
import com.dorsanex.model2.Measurement;
import com.dorsanex.model2.Profile;
import com.dorsanex.model2.SimpleDate;
import com.dorsanex.model2.SubscriptionTier;
import com.dorsanex.model2.UserSettings;
import com.dorsanex.model2.Weight;
import com.dorsanex.storage.PreferenceStore;
import com.dorsanex.util.AppInfo;
import com.dorsanex.util.AppUtil;
import com.dorsanex.util.CrashLogger;
import com.dorsanex.util.Period;
import com.dorsanex.view.DayHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SubscriptionViewActivity extends GenericAppCompatActivity{

    private static final String LOG_TAG = "SubViewActivity";
    /**
     * Current wizard step, set only by showStep; goBack understands 1, 2 and 3, so any other value
     * would make back presses do nothing.
     */
    private int step;

    private RecyclerView skuList;
    Button birthDateButton;
    Button heightButton;
    Button weightButton;
    private Switch shareDataSwitch;

    /**
     * Working copy of the birth date while step 2 is open; null means not set, and paramsNext
     * writes it to the profile as it stands.
     */
    private SimpleDate birthDate;
    /**
     * Null when the stored profile height is 0 or the user cleared it; paramsNext then saves a
     * height of 0.
     */
    private Measurement height;

    /**
     * Supplies the account token that both server tasks read on the main thread before their
     * background work starts.
     */
    PreferenceStore accountHelper;

    /**
     * Created only when step 3 is shown, and both querySkuDetails and checkSubscriptionStatus use
     * it, so those calls must come after step 3 has been built.
     */
    private SkuAdapter adapter;

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Back and toolbar-up share this: step 1 closes the activity, and steps 2 and 3 rebuild the
     * previous layout through showStep, so the user walks back one screen at a time.
     */
    private void goBack() {
        if (step == 1) {
            this.finish();
        } else if (step == 2){
            showStep(1);
        } else if (step == 3){
            showStep(2);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        goBack();
        return true;
    }

    /**
     * Asks the account server in the background whether purchasing is locked for this account,
     * then pushes the answer into the adapter so every offer button is rebound. It is started from
     * the offer-details callback, after the adapter has its list.
     */
    private void checkSubscriptionStatus() {
        new AsyncTask<Void, Void, Void>() {
            private Exception exception;
            String accountToken;
            ProgressDialog progressDialog = new ProgressDialog(SubscriptionViewActivity.this);
            // Stays false if the server call throws, but on error the adapter is not updated at
            // all.
            Boolean locked = false;

            protected void onPreExecute() {
                // Each phase of this task writes its own number under the same crash key (700,
                // 701, 702), so a crash report shows how far the task got.
                CrashLogger.setIntKey("asyncTask", 700);

                // The token is read here on the main thread and only the copied string is used in
                // doInBackground.
                accountToken = accountHelper.getAccountToken();
                // Any exception from showing the dialog is swallowed, so the server request still
                // runs even if the dialog cannot appear.
                try {
                    progressDialog.setMessage(getResources().getString(R.string.please_wait));
                    progressDialog.setIndeterminate(true);
                    progressDialog.show();
                } catch (Exception e) {
                }
            }

            protected Void doInBackground(Void... params) {
                CrashLogger.setIntKey("asyncTask", 701);
                NetAccountClient client;
                try {
                    client = NetAccountClient.getInstance();
                    // Both exception kinds are stored the same way; onPostExecute only checks
                    // whether one was captured.
                    locked = client.isSubscriptionLocked(SubscriptionViewActivity.this, accountToken);
                } catch (PaaNetAccountServerException e) {
                    e.printStackTrace();
                    exception = e;
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                CrashLogger.setIntKey("asyncTask", 702);

                try {
                    progressDialog.dismiss();
                } catch (Exception ex) {
                }
                // A failure shows a message built from the exception text through AccountError and
                // leaves the adapter's locked flag unchanged.
                if (exception != null) {
                    Log.d("Exception", exception.toString());
                    AppUtil.showMessageDialog(SubscriptionViewActivity.this, null, AccountError.getMessage(SubscriptionViewActivity.this, exception.getMessage()));
                } else {
                    adapter.setLocked(locked);
                }
            }
        }.execute((Void[]) null);
    }

    /**
     * Holds one offer row and turns its store details into a label and a purchase button.
     */
    class SkuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Button titleButton;
        SkuDetails sku;

        SkuViewHolder(View itemView) {
            super(itemView);
            titleButton = itemView.findViewById(R.id.sku_title);

            // The row itself gets an empty click handler; purchases are started only from
            // titleButton's own listener set in bind.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }

        /**
         * The highlighted argument is accepted but not read here; disabled comes from the
         * adapter's locked flag.
         */
        void bind(final SkuDetails sku, boolean highlighted, boolean disabled) {
            this.sku = sku;

            Log.d("onBind", sku.getSku());
            Log.d("onBind: Period", sku.getSubscriptionPeriod());
            Log.d("onBind: freeTrialPeriod", sku.getFreeTrialPeriod());
            Log.d("onBind: introPrice", sku.getIntroductoryPrice());
            Log.d("onBind: introPricCycle", String.valueOf(sku.getIntroductoryPriceCycles()));

            String unit = "";
            String unitText = "";

            // Only month and year periods produce a unit; for any other unit both unit and
            // unitText stay empty and the label shows just the price and a slash.
            Period p = Period.parse(sku.getSubscriptionPeriod());
            if (p.getUnit() == Period.PeriodUnit.MONTH) {
                unit = getString(R.string.sub_month);
                unitText = String.valueOf(p.getMonths());
            } else if (p.getUnit() == Period.PeriodUnit.YEAR) {
                unit = getString(R.string.year);
                unitText = String.valueOf(p.getYears());
            }

            String text = "";
            // Example without a trial, for a one-month period: the label becomes "1", a space, the
            // month string, a line break, then the price, " / " and the month string again.
            if (sku.getFreeTrialPeriod().isEmpty()) {
                // no free trial
                text = unitText + " " + unit + System.getProperty("line.separator");
            } else {
                // With a trial, the first label line comes from a string resource whose name is
                // built from the trial length. For example, a two-week trial gives the key
                // sub_free_2w.
                String key = "";
                Period free = Period.parse(sku.getFreeTrialPeriod());
                if (free.getUnit() == Period.PeriodUnit.YEAR) {
                    key = String.format("sub_free_%dy", free.getYears());
                } else if (free.getUnit() == Period.PeriodUnit.MONTH) {
                    key = String.format("sub_free_%dm", free.getMonths());
                } else if (free.getUnit() == Period.PeriodUnit.WEEK) {
                    key = String.format("sub_free_%dw", free.getWeeks());
                } else if (free.getUnit() == Period.PeriodUnit.DAY) {

                    // A trial of 30 or 31 days is shown with the one-month text (key sub_free_1m),
                    // so a store period written in days still reads as a month; 7 days would give
                    // sub_free_7d.
                    if (free.getDays() == 30 || free.getDays() == 31) {
                        key = String.format("sub_free_%dm", 1);
                    } else {
                        key = String.format("sub_free_%dd", free.getDays());
                    }
                }

                // Resources are looked up by name at runtime; when no resource matches, resId is 0
                // and the raw key text is shown instead, so a new trial length never crashes but
                // displays the key.
                int resId = getResources().getIdentifier(key, "string", getPackageName());
                String freeTrialText = resId != 0 ? getString(resId) : key;
                // The trial line is followed by a line break and the "after" text, and the price
                // and unit are appended below.
                text = freeTrialText + System.getProperty("line.separator") + getString(R.string.sub_after) + " ";
            }
            text += sku.getPrice() + " / " + unit;
            titleButton.setText(text);
            // Starting the billing flow only opens the store dialog; the outcome arrives later
            // through purchasesListener set up in onCreate, not through this return code, which is
            // only logged.
            titleButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                    builder.setSkuDetails(sku);
                    BillingFlowParams flowParams = builder.build();
                    int responseCode = billingClient.launchBillingFlow(SubscriptionViewActivity.this, flowParams).getResponseCode();
                    Log.d(LOG_TAG, "responseCode: " + responseCode);
                }
            });

            // When the server reports the account as locked, the button is disabled so no billing
            // flow can start from this row.
            if (disabled) {
                titleButton.setEnabled(false);
            }
        }
    }

    /**
     * Feeds the offer list to the RecyclerView and carries the locked flag that every bind passes
     * on.
     */
    private class SkuAdapter extends RecyclerView.Adapter<SkuViewHolder> {

        private final LayoutInflater inflater;
        private List<SkuDetails> skus;
        private boolean locked;

        SkuAdapter() {
            inflater = LayoutInflater.from(SubscriptionViewActivity.this);
            skus = new ArrayList<>();
            locked = false;
        }

        public void setSkus(List<SkuDetails> skus) {
            // The list comes straight from the store callback and may be null; getItemCount then
            // reports 0, so no row is bound.
            this.skus = skus;
            notifyDataSetChanged();
        }

        /**
         * Changing the flag refreshes every row, because the flag is applied only during bind.
         */
        public void setLocked(boolean locked) {
            this.locked = locked;
            notifyDataSetChanged();
        }

        @Override
        public SkuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = inflater.inflate(R.layout.sku, parent, false);
            return new SkuViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SkuViewHolder holder, int position) {
            SkuDetails sku = skus.get(position);
            holder.bind(sku, false, locked);
        }

        @Override
        public int getItemCount() {
            return skus != null ? skus.size() : 0;
        }
    }

    /**
     * Fixed subscription ids sent to the store query; the rows shown are whatever details the
     * store returns for these ids.
     */
    private List<String> getSkuIds() {
        List<String> skuIds = new ArrayList<>();
        skuIds.addAll(Arrays.asList(
                "intelligent_assistant_yearly",
                "intelligent_assistant_monthly",
                "intelligent_assistant_yearly_fv",
                "intelligent_assistant_monthly_fv",
                "intelligent_assistant_yearly_no_free_trial_fv",
                "intelligent_assistant_yearly_no_free_trial"));
        return skuIds;
    }

    /**
     * Registers a purchase with the account server in the background. On success it marks the user
     * as subscribed locally, asks the sync manager to recheck status and closes the activity. It
     * is used both for new purchases and for the restore link.
     */
    private void sendPurchaseToServer(Purchase purchase) {
        new AsyncTask<Void, Void, Void>() {
            private Exception exception;
            String accountToken;
            ProgressDialog progressDialog = new ProgressDialog(SubscriptionViewActivity.this);

            protected void onPreExecute() {
                CrashLogger.setIntKey("asyncTask", 600);
                try {
                    accountToken = accountHelper.getAccountToken();
                    progressDialog.setMessage(getResources().getString(R.string.please_wait));
                    progressDialog.setIndeterminate(true);
                    progressDialog.show();
                } catch (Exception e) {
                }
            }

            protected Void doInBackground(Void... params) {
                CrashLogger.setIntKey("asyncTask", 601);
                try {
                    NetAccountClient client = NetAccountClient.getInstance();
                    // Only the first SKU of the purchase is sent, together with its order id,
                    // package, purchase time, the state number as a string and the purchase token.
                    client.registerPurchase(SubscriptionViewActivity.this, accountToken, purchase.getSkus().get(0), purchase.getOrderId(), purchase.getPackageName(),
                            purchase.getPurchaseTime(), String.valueOf(purchase.getPurchaseState()), purchase.getPurchaseToken());
                } catch (PaaNetAccountServerException e) {
                    e.printStackTrace();
                    exception = e;
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                CrashLogger.setIntKey("asyncTask", 602);
                try {
                    progressDialog.dismiss();
                } catch (Exception ex) {
                }
                // A failed registration is only logged: nothing is shown to the user and the
                // activity stays open, so restore can be tried again.
                if (exception != null) {
                    Log.d("Exception", exception.toString());
                } else {
                    // Settings and profile are saved separately, and the intelligent-assistant
                    // flag is turned on together with the subscribed flag.
                    UserSettings settings = getModel().getUserSettings();
                    settings.setSubscribed(true);
                    settings.setIntelligentAssistant(true);
                    getModel().saveUserSettings(settings, false);

                    Profile profile = getModel().getProfile();
                    profile.setSubscriptionTier(SubscriptionTier.PLUS);
                    getModel().saveProfile(profile);

                    // After the local change, the sync manager is asked to recheck subscription
                    // status, and then the activity closes.
                    getMainApplication().getSyncManager().checkSubscriptionStatus();
                    finish();
                }
            }
        }.execute((Void[]) null);
    }

    /**
     * Built and connected in onCreate; the offer query, purchase lookup, acknowledgement and
     * billing flow all go through this one client.
     */
    private BillingClient billingClient;
    private PurchasesUpdatedListener purchasesListener;

    private AcknowledgePurchaseResponseListener acknowledgeListener;

    /**
     * Newest subscription purchase found by findLatestPurchase, or null when there is none; the
     * restore link sends it to the server.
     */
    private Purchase activePurchase;

    private Purchase.PurchasesResult purchasesResult;

    /**
     * Only purchases in the PURCHASED state that are not yet acknowledged are handled. Pending or
     * already acknowledged purchases are skipped here and reach the server only through restore.
     */
    void handlePurchase(Purchase purchase) {
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if(!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                builder.setPurchaseToken(purchase.getPurchaseToken());
                AcknowledgePurchaseParams acknowledgePurchaseParams = builder.build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
                // Registration starts right after the acknowledgement request is sent, not in its
                // listener, so the two run independently; the acknowledge listener only logs.
                sendPurchaseToServer(purchase);
            }
        }
    }

    /**
     * Rebuilds activePurchase from the client's subscription purchases, keeping the one with the
     * largest purchase time. For example, times 100, 300 and 200 leave the purchase at 300; with
     * equal times, the first in the list is kept because the comparison is strict.
     */
    void findLatestPurchase() {
        activePurchase = null;

        // Runs synchronously on the calling thread and is called only after setup reports OK; a
        // null list leaves activePurchase null.
        purchasesResult = billingClient.queryPurchases("subs");
        if(purchasesResult.getPurchasesList() != null) {
            for(Purchase purchase: purchasesResult.getPurchasesList()) {
                if(activePurchase != null) {
                    if(activePurchase.getPurchaseTime() < purchase.getPurchaseTime()) activePurchase = purchase;
                } else {
                    activePurchase = purchase;
                }
            }
        }
    }

    /**
     * Requests subscription details for the fixed ids. The callback fills the adapter before
     * starting the lock check, so setLocked then applies to the loaded rows. The callback does not
     * look at the billing result code.
     */
    private void querySkuDetails() {
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(getSkuIds());
        builder.setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                adapter.setSkus(list);
                checkSubscriptionStatus();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before showStep, since later steps and both server tasks read the token from it.
        accountHelper = new PreferenceStore(this);
        showStep(1);

        purchasesListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                Log.d(LOG_TAG, "onPurchasesUpdated: " + billingResult + " - " + list);
                // Only an OK result with a list is processed; cancellations and errors are just
                // logged above, and no message is shown.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    for(Purchase purchase : list) {
                        handlePurchase(purchase);
                    }
                } else {
                    billingResult.getResponseCode();
                }
            }
        };

        acknowledgeListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Log.d(LOG_TAG, "onAcknowledgePurchaseResponse: " + billingResult);
            }
        };

        BillingClient.Builder builder = BillingClient.newBuilder(this);
        builder.setListener(purchasesListener);
        // Pending purchases are allowed, but handlePurchase ignores them until the store reports
        // them as PURCHASED.
        builder.enablePendingPurchases();
        billingClient = builder.build();

        // Setup finishes asynchronously, so activePurchase may still be null if restore is tapped
        // before it completes. A disconnect is only logged and no reconnection is attempted.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(LOG_TAG, "onBillingSetupFinished");
                    findLatestPurchase();
                } else {
                    Log.d(LOG_TAG, "onBillingSetupFinished: "+billingResult.getResponseCode()+" : "+billingResult.getDebugMessage());
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                Log.d(LOG_TAG, "onBillingServiceDisconnected");
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each call replaces the whole content view, so views and button fields from the previous step
     * are gone. It also rebuilds the toolbar with an "n / 3" title and an up arrow, which is
     * routed to goBack.
     */
    private void showStep(int number) {
        step = number;
        if (number == 1) {
            setContentView(R.layout.subscription_welcome);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(number + " / 3");
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);

            ImageView ia_info1_image = (ImageView) findViewById(R.id.add_info1_image);
            ia_info1_image.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_green_dark));
            TextView ia_info1 = (TextView) findViewById(R.id.add_info1);
            ia_info1.setText(getString(R.string.period_forecast_plus_title) + ". " + getString(R.string.ia_text_sub_intro_4));

            ImageView ia_info2_image = (ImageView) findViewById(R.id.add_info2_image);
            ia_info2_image.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_green_dark));
            TextView ia_info2 = (TextView) findViewById(R.id.add_info2);
            ia_info2.setText(getString(R.string.fertility_forecast_plus_title) + ". " + getString(R.string.ia_text_sub_intro_5));

            ImageView ia_info6_image = (ImageView) findViewById(R.id.add_info6_image);
            ia_info6_image.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_green_dark));
            TextView ia_info6 = (TextView) findViewById(R.id.add_info6);
            ia_info6.setText(getString(R.string.symptom_forecast_plus_title) + ". " + getString(R.string.ia_symptom_probability) + ".");

            ImageView ia_info3_image = (ImageView) findViewById(R.id.add_info3_image);
            ia_info3_image.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_green_dark));
            TextView ia_info3 = (TextView) findViewById(R.id.add_info3);
            ia_info3.setText(getString(R.string.report_for_your_doctor_title));

            ImageView ia_info5_image = (ImageView) findViewById(R.id.add_info5_image);
            ia_info5_image.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_green_dark));
            TextView ia_info5 = (TextView) findViewById(R.id.add_info5);
            ia_info5.setText(getString(R.string.ia_unlimited_backups));

            LinearLayout no_popupAds = (LinearLayout) findViewById(R.id.no_popupads_layout);
            // The no-ads row is shown with a red icon only in the basic edition; otherwise its
            // layout is hidden.
            if (AppInfo.isBasicEdition(this)) {
                ImageView ia_info4_image = (ImageView) findViewById(R.id.add_info4_image);
                TextView ia_info4 = (TextView) findViewById(R.id.add_info4);
                ia_info4_image.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_red_dark));
                ia_info4.setText(R.string.ia_no_popup_ads);
            } else {
                no_popupAds.setVisibility(View.GONE);
            }

            ImageView robot = (ImageView) findViewById(R.id.sub_robot_image);
            // The animation runs only when the layout contains the robot image, and the drawable
            // set here is cast to AnimationDrawable.
            if (robot != null) {
                robot.setImageResource(R.drawable.robot_smile_animation);
                final AnimationDrawable animation = (AnimationDrawable) robot.getDrawable();
                animation.start();
            }
        } else if (number == 2) {
            setContentView(R.layout.subscription_params);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(number + " / 3");
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);

            TextView paramsInfo2 = (TextView) findViewById(R.id.add_info_more);
            paramsInfo2.setText(Html.fromHtml(getString(R.string.ia_text_add_info_2) + " <b>" + getString(R.string.ia_text_add_info_3) + "</b> " + getString(R.string.ia_text_add_info_4)));

            // Height is rebuilt from the profile each time step 2 opens, so unsaved edits from an
            // earlier visit are dropped; a missing length unit falls back to centimeters, and a
            // stored 0 means not set.
            float userHeightFloat = getModel().getProfile().getUserHeight();
            LengthUnit lengthUnit = getModel().getUserSettings().getLengthUnit();
            if (lengthUnit == null) {
                lengthUnit = LengthUnit.CENTIMETER;
            }
            if (userHeightFloat != 0) {
                height = Measurement.of(userHeightFloat, lengthUnit);
            } else {
                height = null;
            }

            weightButton = (Button) findViewById(R.id.subscription_weight);
            // Weight is never held in a field: the button shows today's stored weight from the
            // model, if there is one.
            updateWeightText();

            birthDateButton = (Button) findViewById(R.id.subscription_birthdate);
            birthDate = getModel().getProfile().getUserBirthDate();
            updateBirthDateText();

            heightButton = (Button) findViewById(R.id.subscription_height);
            updateHeightText();

            shareDataSwitch = (Switch) findViewById(R.id.share_data);
            // The switch starts unchecked from the layout and is turned on only when the profile
            // value is exactly 1.
            if (getModel().getProfile().getShareData() == 1) {
                shareDataSwitch.setChecked(true);
            }
        } else if (number == 3) {
            setContentView(R.layout.subscription_final);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(number + " / 3");
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);

            // A new adapter is created every time step 3 is shown, and the offers are queried
            // again.
            adapter = new SkuAdapter();
            skuList = findViewById(R.id.recycler);
            skuList.setLayoutManager(new LinearLayoutManager(this));
            skuList.setAdapter(adapter);

            querySkuDetails();

            TextView restorePurchasesText = findViewById(R.id.restore_purchases_view);
            restorePurchasesText.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    Log.d(LOG_TAG, "restorePurchasesClick");
                    // Restore does nothing when no earlier subscription purchase was found.
                    if(activePurchase != null) {
                        sendPurchaseToServer(activePurchase);
                    }
                }
            });

            TextView manageSubText = findViewById(R.id.manage_subscriptions_view);
            manageSubText.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
                    startActivity(i);
                }
            });

            TextView privacyPolicyText = findViewById(R.id.privacy_policy_view);
            privacyPolicyText.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.cycle-tracker.example/privacy_policy"));
                    startActivity(i);
                }
            });

            TextView termsOfUseText = findViewById(R.id.terms_of_use_view);
            termsOfUseText.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.cycle-tracker.example/terms_of_use"));
                    startActivity(i);
                }
            });

            // The info text is a space-joined sequence of five string resources.
            TextView subscriptionInfo = (TextView) findViewById(R.id.subscription_info);
            subscriptionInfo.setText(getString(R.string.sub_info_1_google) + " "
                    + getString(R.string.sub_info_2) + " "
                    + getString(R.string.sub_info_3) + " "
                    + getString(R.string.sub_info_4) + " "
                    + getString(R.string.sub_info_5));
        }
    }

    public void welcomeNext(View view) {
        showStep(2);
    }

    private void updateBirthDateText() {
        // Null shows the not-set text, and any date is formatted by AppUtil in its US-style
        // layout.
        if (birthDate != null) {
            birthDateButton.setText(AppUtil.formatDateUsStyle(this, birthDate));
        } else {
            birthDateButton.setText(R.string.not_set);
        }
    }

    private void updateHeightText() {
        if (height != null) {
            HeightUnitFormatter formatter = new HeightUnitFormatter(this);
            heightButton.setText(height.format(formatter));
        } else {
            heightButton.setText(R.string.not_set);
        }
    }

    private void updateWeightText() {
        SimpleDate today = SimpleDate.now();
        // The weight is read from the model for today's date only, so weights logged on other days
        // show as not set.
        if (getModel().hasWeight(today)) {
            WeightUnitFormatter formatter = new WeightUnitFormatter(this);
            Weight measurement = getModel().getWeightValue(today);
            weightButton.setText(measurement.format(formatter));
        } else {
            weightButton.setText(getString(R.string.not_set));
        }
    }

    public void editBirthDate(View view) {
        DayHolder dayHolder = new DayHolder();

        dayHolder.setLabel(getString(R.string.user_birth_date));
        // With no birth date, the picker opens on today with the flag off; with one, it opens on
        // that date with the flag on. Request code 2 is handled in onActivityResult.
        if(birthDate == null) {
            dayHolder.setDay(SimpleDate.now());
            dayHolder.setFlagged(false);
        } else {
            dayHolder.setDay(birthDate);
            dayHolder.setFlagged(true);
        }

        startCalendarDateInput(dayHolder, 2);
    }

    public void editHeight(View view) {
        // The current height is passed along only when set, and the result comes back under
        // request code 3.
        Intent intent = new Intent(Screen.HEIGHT.actionName(this));
        if (height != null) {
            intent.putExtra("height", height);
        }
        startActivityForResult(intent, 3);
    }

    public void editWeight(View view) {
        SimpleDate day = SimpleDate.now();
        Intent intent = new Intent(Screen.WEIGHT.actionName(this));
        // The weight screen receives today's date key with ads turned off, and it saves the value
        // itself; request code 1 only refreshes the label.
        intent.putExtra("date", day.toKey());
        intent.putExtra("showAd", false);
        startActivityForResult(intent, 1);
    }

    /**
     * Writes the step-2 edits into the profile and settings, saves both and syncs only the three
     * changed profile fields, then moves on. It must run while step 2's views are shown, because
     * it reads shareDataSwitch.
     */
    public void paramsNext(View view) {
        Profile profile = getModel().getProfile();
        profile.setUserBirthDate(birthDate);

        UserSettings settings = getModel().getUserSettings();

        if (shareDataSwitch.isChecked()) {
            profile.setShareData(1);
        } else {
            profile.setShareData(0);
        }

        // The length unit is stored only with a set height; clearing the height saves 0 and leaves
        // the unit unchanged.
        if (height != null) {
            profile.setUserHeight(height.getValue());
            settings.setLengthUnit(height.getUnit());
        } else {
            profile.setUserHeight(0);
        }

        getModel().saveProfile(profile);
        getModel().saveUserSettings(settings, false);

        // These names pick which profile fields are synced; a field changed here but missing from
        // the list would be saved only locally.
        String[] fieldArray = {"userHeight", "userBirthDate", "shareData"};
        getModel().syncProfileFields(profile, fieldArray);
        getMainApplication().getDataChangeNotifier().notifyDataChanged();

        showStep(3);
    }

    public void subsFinal(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than OK are ignored, so a cancelled editor keeps the previous value.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                getMainApplication().getDataChangeNotifier().notifyDataChanged();
                updateWeightText();
            } else if (requestCode == 2) {
                // In the date and height results, an extra_value of 0 means the user cleared the
                // field, and any other value means result_value holds the new entry.
                if ((Integer) data.getSerializableExtra("extra_value") == 0) {
                    birthDate = null;
                } else {
                    birthDate = (SimpleDate) data.getSerializableExtra("result_value");
                }
                updateBirthDateText();
            } else if (requestCode == 3) {
                if ((Integer) data.getSerializableExtra("extra_value") == 0) {
                    height = null;
                } else {
                    height = (Measurement) data.getSerializableExtra("result_value");
                }
                updateHeightText();
            }
        }
    }
}
