/*
 * Defines the rows that can appear on a settings screen and the text and skin value for each one.
 * availableItems builds the ordered row list for a given price type and store type. getTitle and
 * getSubtitle turn a row into display text through the Context's string resources. getValue asks a
 * Skin for the int that belongs to the row. No state is stored, so these methods can be called in
 * any order.
 */
package com.dorsanex.model2;

import android.content.Context;

import app.ads.config.PriceType;
import app.ads.config.StoreType;
import com.dorsanex.R;
import com.dorsanex.util.MarketUtils;

import java.util.ArrayList;
import java.util.List;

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
     * Maps each row to its title string resource. SHOW_HIDE has no case and falls to default 0,
     * but getTitle builds that title itself and never reaches this method for it.
     */
    private int getTitleResId() {
        switch (this) {
            case ABOUT_US:
                return R.string.help_about_us;
            case BACKUP:
                return R.string.backup_data_to_sdcard;
            case CYCLE_PERIOD:
                return R.string.cycle_period_length;
            case FACEBOOK:
                return R.string.find_us_on_facebook;
            case INSTAGRAM:
                return R.string.find_us_on_instagram;
            case LANGUAGE:
                return R.string.choose_language;
            case LUTEAL_PHASE:
                return R.string.luteal_phase;
            case MEASURE_UNITS:
                return R.string.measure_units;
            case NOTIFICATION:
                return R.string.reminders;
            case PASSWORD:
                return R.string.set_passcode;
            case PREGNANCY:
                return R.string.pregnancy_mode;
            case RESTORE:
                return R.string.restore_data_from_sdcard;
            case REVIEW:
                return R.string.i_like_this_app;
            case SKINS:
                return R.string.skins;
            case NEW_SKINS:
                return R.string.skins;
            case WEEK_STARTS_WITH:
                return R.string.week_starts_with;
            case OTHER_CALENDARS:
                return R.string.calendars;
            case MORE_APPS:
                return R.string.more_apps;
            case LANDSCAPE_MODE:
                return R.string.landscape_mode;
            case MOON_PHASE:
                return R.string.moon_phase;
            case ACCOUNT:
                return R.string.account_title;
            case PRO:
                return R.string.pro_buy;
            case GOOGLE_FIT:
                return R.string.google_fit;
            default:
                return 0;
        }
    }

    /**
     * Appends rows in the order they are shown, adding the conditional ones only when the flags
     * allow. For example, FREE with HUAWEI gives 17 rows: no PRO, REVIEW, MORE_APPS, GOOGLE_FIT or
     * MOON_PHASE. PAID with GOOGLE_PLAY gives 21 rows: every row except PRO, plus REVIEW,
     * MORE_APPS, GOOGLE_FIT and MOON_PHASE. LUTEAL_PHASE and SKINS are never added here.
     */
    public static SettingsItem[] availableItems(PriceType priceType, StoreType storeType, String deviceCodeName) {
        List<SettingsItem> items = new ArrayList<>();
        // The upgrade row goes first, and only for free builds outside the HUAWEI store.
        if (priceType == PriceType.FREE && storeType != StoreType.HUAWEI) {
            items.add(PRO);
        }

        items.add(ACCOUNT);
        items.add(NEW_SKINS);
        if (storeType != StoreType.HUAWEI) {
            items.add(REVIEW);
        }
        items.add(FACEBOOK);
        items.add(INSTAGRAM);
        // Only GOOGLE_PLAY shows MORE_APPS. Any other store, or a null store type, skips it.
        if (storeType == StoreType.GOOGLE_PLAY) {
            items.add(MORE_APPS);
        }
        items.add(OTHER_CALENDARS);
        items.add(CYCLE_PERIOD);
        items.add(NOTIFICATION);
        items.add(PREGNANCY);
        items.add(LANGUAGE);
        items.add(PASSWORD);

        // GOOGLE_FIT is left out only when the build is free and the store is AMAZON or HUAWEI.
        // FREE with GOOGLE_PLAY includes it, and PAID with AMAZON includes it too.
        if (!(priceType == PriceType.FREE && (storeType == StoreType.AMAZON || storeType == StoreType.HUAWEI))) {
            items.add(GOOGLE_FIT);
        }

        items.add(BACKUP);
        items.add(RESTORE);
        items.add(MEASURE_UNITS);
        items.add(WEEK_STARTS_WITH);
        // The moon phase row needs exactly PAID. Any other price type leaves it out.
        if (priceType == PriceType.PAID) {
            items.add(MOON_PHASE);
        }
        items.add(SHOW_HIDE);
        items.add(LANDSCAPE_MODE);
        items.add(ABOUT_US);

        // The presized array is filled and returned, so callers get the rows in the order they
        // were added.
        return items.toArray(new SettingsItem[items.size()]);
    }

    /**
     * Every constant has a case here, and SKINS and NEW_SKINS return the same label. The skin must
     * not be null, because each case calls a method on it.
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
            // Only reached by a constant added to the enum without a case here, which then yields
            // 0.
            default:
                return 0;
        }
    }

    /**
     * SHOW_HIDE and REVIEW build their titles from several strings. Every other row reads the
     * single resource from getTitleResId.
     */
    public String getTitle(Context context) {
        if (this == SHOW_HIDE) {
            return context.getString(R.string.show) + "/" + context.getString(R.string.hide);
        } else if (this == REVIEW) {
            // When a market is detected, its name is added in parentheses after the feedback text,
            // as in "<leave_feedback> (<market name>)". With no market, the plain text is
            // returned.
            StoreType market = MarketUtils.getMarket(context);
            if (market != null) {
                return context.getString(R.string.leave_feedback) + " (" + market.getName() + ")";
            } else {
                return context.getString(R.string.leave_feedback);
            }
        } else {
            return context.getString(getTitleResId());
        }
    }

    /**
     * Only ACCOUNT has a subtitle, made by joining two resources with ". ". Every other row
     * returns null, so callers must handle a missing subtitle.
     */
    public String getSubtitle(Context context) {
        if (this == ACCOUNT) {
            return context.getString(R.string.text_backup) + ". " + context.getString(R.string.perform_restore);
        }
        return null;
    }
}
