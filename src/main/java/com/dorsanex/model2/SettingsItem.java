package com.dorsanex.model2;

import android.content.Context;

import app.ads.config.PriceType;
import app.ads.config.StoreType;
import com.dorsanex.StringRes;
import com.dorsanex.util.MarketUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Entries of the settings screen. Titles come from string resources and values from the current
 * skin.
 */
public enum SettingsItem {

    ABOUT_US,
    BACKUP,
    CYCLE_PERIOD,
    FACEBOOK,
    INSTAGRAM,
    LANGUAGE,
    LUTEAL_PHASE,
    MEASURE_UNITS,
    NOTIFICATION,
    PASSWORD,
    PREGNANCY,
    RESTORE,
    REVIEW,
    SKINS,
    NEW_SKINS,
    WEEK_STARTS_WITH,
    OTHER_CALENDARS,
    MORE_APPS,
    MOON_PHASE,
    SHOW_HIDE,
    LANDSCAPE_MODE,
    ACCOUNT,
    PRO,
    GOOGLE_FIT;

    /**
     * SHOW_HIDE has no case here and would give 0. getTitle builds that title itself and never
     * calls this for it.
     */
    private int getTitleResId() {
        switch (this) {
            case ABOUT_US:
                return StringRes.help_about_us;
            case BACKUP:
                return StringRes.backup_data_to_sdcard;
            case CYCLE_PERIOD:
                return StringRes.cycle_period_length;
            case FACEBOOK:
                return StringRes.find_us_on_facebook;
            case INSTAGRAM:
                return StringRes.find_us_on_instagram;
            case LANGUAGE:
                return StringRes.choose_language;
            case LUTEAL_PHASE:
                return StringRes.luteal_phase;
            case MEASURE_UNITS:
                return StringRes.measure_units;
            case NOTIFICATION:
                return StringRes.reminders;
            case PASSWORD:
                return StringRes.set_passcode;
            case PREGNANCY:
                return StringRes.pregnancy_mode;
            case RESTORE:
                return StringRes.restore_data_from_sdcard;
            case REVIEW:
                return StringRes.i_like_this_app;
            case SKINS:
                return StringRes.skins;
            case NEW_SKINS:
                return StringRes.skins;
            case WEEK_STARTS_WITH:
                return StringRes.week_starts_with;
            case OTHER_CALENDARS:
                return StringRes.calendars;
            case MORE_APPS:
                return StringRes.more_apps;
            case LANDSCAPE_MODE:
                return StringRes.landscape_mode;
            case MOON_PHASE:
                return StringRes.moon_phase;
            case ACCOUNT:
                return StringRes.account_title;
            case PRO:
                return StringRes.pro_buy;
            case GOOGLE_FIT:
                return StringRes.google_fit;
            default:
                return 0;
        }
    }

    /**
     * Builds the list in display order. deviceCodeName is not read. LUTEAL_PHASE and SKINS are
     * never added. For example, a paid Google Play build omits PRO but gets MORE_APPS, GOOGLE_FIT
     * and MOON_PHASE.
     */
    public static SettingsItem[] availableItems(PriceType priceType, StoreType storeType, String deviceCodeName) {
        List<SettingsItem> items = new ArrayList<>();
        // PRO appears only for free builds outside the Huawei store.
        if (priceType == PriceType.FREE && storeType != StoreType.HUAWEI) {
            items.add(PRO);
        }

        items.add(ACCOUNT);
        items.add(NEW_SKINS);
        // REVIEW is hidden only in the Huawei store, and MORE_APPS is shown only in Google Play.
        if (storeType != StoreType.HUAWEI) {
            items.add(REVIEW);
        }
        items.add(FACEBOOK);
        items.add(INSTAGRAM);
        if (storeType == StoreType.GOOGLE_PLAY) {
            items.add(MORE_APPS);
        }
        items.add(OTHER_CALENDARS);
        items.add(CYCLE_PERIOD);
        items.add(NOTIFICATION);
        items.add(PREGNANCY);
        items.add(LANGUAGE);
        items.add(PASSWORD);

        // GOOGLE_FIT is hidden only for free builds on Amazon or Huawei. Paid builds get it in
        // every store.
        if (!(priceType == PriceType.FREE && (storeType == StoreType.AMAZON || storeType == StoreType.HUAWEI))) {
            items.add(GOOGLE_FIT);
        }

        items.add(BACKUP);
        items.add(RESTORE);
        items.add(MEASURE_UNITS);
        items.add(WEEK_STARTS_WITH);
        // MOON_PHASE appears only in paid builds.
        if (priceType == PriceType.PAID) {
            items.add(MOON_PHASE);
        }
        items.add(SHOW_HIDE);
        items.add(LANDSCAPE_MODE);
        items.add(ABOUT_US);

        return items.toArray(new SettingsItem[items.size()]);
    }

    /**
     * Every constant has a case. A constant added later without one falls to default and gets 0.
     */
    public int getValue(Skin skin) {
        switch (this) {
            case ABOUT_US:
                return skin.getAboutUsLabel();
            case BACKUP:
                return skin.getBackupLabel();
            case CYCLE_PERIOD:
                return skin.getCyclePeriodLabel();
            case FACEBOOK:
                return skin.getFacebookLabel();
            case INSTAGRAM:
                return skin.getInstagramLabel();
            case LANGUAGE:
                return skin.getLanguageLabel();
            case LUTEAL_PHASE:
                return skin.getLutealPhaseLabel();
            case MEASURE_UNITS:
                return skin.getMeasureUnitsLabel();
            case NOTIFICATION:
                return skin.getNotificationLabel();
            case PASSWORD:
                return skin.getPasswordLabel();
            case PREGNANCY:
                return skin.getPregnancyLabel();
            case RESTORE:
                return skin.getRestoreLabel();
            case REVIEW:
                return skin.getLeaveFeedbackLabel();
            case SKINS:
                return skin.getSkinsLabel();
            case NEW_SKINS:
                return skin.getSkinsLabel();
            case WEEK_STARTS_WITH:
                return skin.getWeekStartsWithLabel();
            case OTHER_CALENDARS:
                return skin.getOtherCalendarsLabel();
            case MORE_APPS:
                return skin.getMoreAppsLabel();
            case SHOW_HIDE:
                return skin.getShowHideLabel();
            case LANDSCAPE_MODE:
                return skin.getLandscapeModeLabel();
            case MOON_PHASE:
                return skin.getMoonPhasesLabel();
            case ACCOUNT:
                return skin.getCyleviaAccountLabel();
            case PRO:
                return skin.getMoreAppsLabel();
            case GOOGLE_FIT:
                return skin.getGoogleFitLabel();
            default:
                return 0;
        }
    }

    public String getTitle(Context context) {
        if (this == SHOW_HIDE) {
            // The show and hide texts are joined by a slash, since there is no single resource for
            // this entry.
            return context.getString(StringRes.show) + "/" + context.getString(StringRes.hide);
        } else if (this == REVIEW) {
            StoreType market = MarketUtils.getMarket(context);
            // With no market found, the plain feedback text is used.
            if (market != null) {
                return context.getString(StringRes.leave_feedback) + " (" + market.getName() + ")";
            } else {
                return context.getString(StringRes.leave_feedback);
            }
        } else {
            return context.getString(getTitleResId());
        }
    }

    /**
     * Only ACCOUNT has a subtitle. All others return null, so callers must handle null.
     */
    public String getSubtitle(Context context) {
        if (this == ACCOUNT) {
            return context.getString(StringRes.text_backup) + ". " + context.getString(StringRes.perform_restore);
        }
        return null;
    }
}
