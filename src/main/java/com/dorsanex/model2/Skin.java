/*
 * Enumerates the app's visual skins and resolves each one to its resources. The style resource
 * from getStyleResId is the root: every Context-taking getter reads one attribute (logo, primary,
 * dark, background or period color) out of that style. Settings backgrounds, month arrows, skin
 * resource names and accent colors are instead fixed per constant in switches. A skin's position,
 * its declaration index plus one, is the numeric id that fromPosition turns back into a constant.
 * ORDERED_SKINS sets display order, PREFERRED_SKINS and supportsMode mark the skins open to a
 * non-paid price type, and the methods at the end are alias names over these getters.
 */
package com.dorsanex.model2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import app.ads.config.PriceType;
import com.dorsanex.R;

public enum Skin {
    DEFAULT,
    S02,
    S03,
    S04,
    S05,
    S06,
    S07,
    S08,
    S09,
    S10,
    S11,
    S12,
    S13,
    S14,
    S15,
    S16,
    S17,
    S18,
    S19,
    S20,
    S99,
    S21,
    S22,
    S23,
    S24,
    S25,
    S26,
    S27,
    S28,
    S29,
    S30;

    /**
     * Display order for all 31 constants, each exactly once: the nine preferred skins first, in
     * the same order as PREFERRED_SKINS, then the rest by number. It is independent of declaration
     * order, so changing it does not change positions or ids.
     */
    public static final Skin[] ORDERED_SKINS = new Skin[] {
            DEFAULT,
            S99,
            S02,
            S03,
            S12,
            S15,
            S17,
            S25,
            S27,
            S04,
            S05,
            S06,
            S07,
            S08,
            S09,
            S10,
            S11,
            S13,
            S14,
            S16,
            S18,
            S19,
            S20,
            S21,
            S22,
            S23,
            S24,
            S26,
            S28,
            S29,
            S30,
    };

    /**
     * The nine skins open without the paid price type; supportsMode tests the same nine constants
     * with its own list, so adding or removing one means editing both.
     */
    public static final Skin[] PREFERRED_SKINS = new Skin[] {
            DEFAULT,
            S99,
            S02,
            S03,
            S12,
            S15,
            S17,
            S25,
            S27,
    };

    /**
     * Inverse of getPosition: position 1 gives DEFAULT, 21 gives S99 and 22 gives S21, because S99
     * is declared between S20 and S21. Zero and negative positions clamp to DEFAULT; anything
     * above 31 is not clamped and makes the values() lookup throw ArrayIndexOutOfBoundsException.
     */
    public static Skin fromPosition(int position) {
        int index = position - 1;
        if (index < 0) index = 0;

        return values()[index];
    }

    /**
     * Returns the declaration index plus one, the same value as ordinal() + 1, by scanning
     * values(); DEFAULT is 1 and S30 is 31. Since ids come from here, inserting, removing or
     * reordering constants shifts the id of every skin declared after the change.
     */
    public int getPosition() {
        Skin[] values = values();
        for (int i = 0; i < values.length; i++) {
            if (values[i] == this) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * The root of every Context-based lookup below. DEFAULT is the only constant without its own
     * case, so it alone reaches the default branch and maps to Skin01.
     */
    public int getStyleResId() {
        switch (this) {
            case S04: return com.dorsanex.R.style.Skin04;
            case S05: return com.dorsanex.R.style.Skin05;
            case S06: return com.dorsanex.R.style.Skin06;
            case S07: return com.dorsanex.R.style.Skin07;
            case S08: return com.dorsanex.R.style.Skin08;
            case S09: return com.dorsanex.R.style.Skin09;
            case S10: return com.dorsanex.R.style.Skin10;
            case S11: return com.dorsanex.R.style.Skin11;
            case S13: return com.dorsanex.R.style.Skin13;
            case S14: return com.dorsanex.R.style.Skin14;
            case S16: return com.dorsanex.R.style.Skin16;
            case S02: return com.dorsanex.R.style.Skin02;
            case S03: return com.dorsanex.R.style.Skin03;
            case S12: return com.dorsanex.R.style.Skin12;
            case S15: return com.dorsanex.R.style.Skin15;
            case S17: return com.dorsanex.R.style.Skin17;
            case S18: return com.dorsanex.R.style.Skin18;
            case S19: return com.dorsanex.R.style.Skin19;
            case S20: return com.dorsanex.R.style.Skin20;
            case S21: return com.dorsanex.R.style.Skin21;
            case S22: return com.dorsanex.R.style.Skin22;
            case S23: return com.dorsanex.R.style.Skin23;
            case S24: return com.dorsanex.R.style.Skin24;
            case S25: return com.dorsanex.R.style.Skin25;
            case S26: return com.dorsanex.R.style.Skin26;
            case S27: return com.dorsanex.R.style.Skin27;
            case S28: return com.dorsanex.R.style.Skin28;
            case S29: return com.dorsanex.R.style.Skin29;
            case S30: return com.dorsanex.R.style.Skin30;
            case S99: return com.dorsanex.R.style.Skin99;
            default: return com.dorsanex.R.style.Skin01;
        }
    }

    /**
     * Every constant except DEFAULT has a case; S99 shares the plain settings_background with
     * DEFAULT, which takes the default branch.
     */
    public int getSettingsBackground() {
        switch (this) {
            case S04: return R.drawable.s04_settings_background;
            case S05: return R.drawable.s05_settings_background;
            case S06: return R.drawable.s06_settings_background;
            case S07: return R.drawable.s07_settings_background;
            case S08: return R.drawable.s08_settings_background;
            case S09: return R.drawable.s09_settings_background;
            case S10: return R.drawable.s10_settings_background;
            case S11: return R.drawable.s11_settings_background;
            case S13: return R.drawable.s13_settings_background;
            case S14: return R.drawable.s14_settings_background;
            case S16: return R.drawable.s16_settings_background;
            case S02: return R.drawable.s02_settings_background;
            case S03: return R.drawable.s03_settings_background;
            case S12: return R.drawable.s12_settings_background;
            case S15: return R.drawable.s15_settings_background;
            case S17: return R.drawable.s17_settings_background;
            case S18: return R.drawable.s18_settings_background;
            case S19: return R.drawable.s19_settings_background;
            case S20: return R.drawable.s20_settings_background;
            case S21: return R.drawable.s21_settings_background;
            case S22: return R.drawable.s22_settings_background;
            case S23: return R.drawable.s23_settings_background;
            case S24: return R.drawable.s24_settings_background;
            case S25: return R.drawable.s25_settings_background;
            case S26: return R.drawable.s26_settings_background;
            case S27: return R.drawable.s27_settings_background;
            case S28: return R.drawable.s28_settings_background;
            case S29: return R.drawable.s29_settings_background;
            case S30: return R.drawable.s30_settings_background;
            case S99: return R.drawable.settings_background;
            default:  return R.drawable.settings_background;
        }
    }

    /**
     * This and the label getters that follow ignore the receiver and return the same drawable for
     * every skin.
     */
    public int getAboutUsLabel() {
        return R.drawable.settings_about_us;
    }

    public int getMoreAppsLabel() {
        return R.drawable.settings_more_apps;
    }

    public int getLeaveFeedbackLabel() {
        return R.drawable.settings_leave_feedback;
    }

    public int getFacebookLabel() {
        return R.drawable.settings_facebook;
    }

    public int getInstagramLabel() {
        return R.drawable.settings_instagram;
    }

    public int getCyleviaAccountLabel() {
        return R.drawable.settings_cylevia_account;
    }

    public int getOtherCalendarsLabel() {
        return R.drawable.settings_other_calendars;
    }

    public int getRestoreLabel() {
        return R.drawable.settings_restore;
    }

    public int getBackupLabel() {
        return R.drawable.settings_backup;
    }

    public int getCyclePeriodLabel() {
        return R.drawable.settings_cycle_period;
    }

    public int getLutealPhaseLabel() {
        return R.drawable.settings_luteal_phase;
    }

    public int getNotificationLabel() {
        return R.drawable.settings_notification;
    }

    public int getPasswordLabel() {
        return R.drawable.settings_password;
    }

    public int getLanguageLabel() {
        return R.drawable.settings_language;
    }

    public int getMeasureUnitsLabel() {
        return R.drawable.settings_measure_units;
    }

    public int getWeekStartsWithLabel() {
        return R.drawable.settings_week_starts_with;
    }

    public int getLandscapeModeLabel() {
        return R.drawable.settings_landscape_mode;
    }

    public int getGoogleFitLabel() {
        return R.drawable.settings_google_fit;
    }

    public int getMoonPhasesLabel() {
        return R.drawable.settings_moon_phases;
    }

    public int getShowHideLabel() {
        return R.drawable.settings_show_hide;
    }

    public int getPregnancyLabel() {
        return R.drawable.settings_pregnancy;
    }

    public int getSkinsLabel() {
        return R.drawable.settings_skins;
    }

    /**
     * Only S04 to S11, S13, S14 and S16 have a name; every other skin, including DEFAULT and all
     * nine preferred skins, gets null, so callers must check for it.
     */
    public String getSkinResourceName() {
        switch (this) {
            case S04: return "cylevia_skin_04";
            case S05: return "cylevia_skin_05";
            case S06: return "cylevia_skin_06";
            case S07: return "cylevia_skin_07";
            case S08: return "cylevia_skin_08";
            case S09: return "cylevia_skin_09";
            case S10: return "cylevia_skin_10";
            case S11: return "cylevia_skin_11";
            case S13: return "cylevia_skin_13";
            case S14: return "cylevia_skin_14";
            case S16: return "cylevia_skin_16";
        }
        return null;
    }

    /**
     * Several skins reuse another's arrow: S12 and S15 take S08's, S13 takes S05's, S14 takes
     * S10's, and S11 takes the plain icon; S17 to S30, S99 and DEFAULT fall to the plain icon
     * through the default branch. getPreviousMonthIcon uses the same mapping, so the two must
     * change together to keep the arrows matched.
     */
    public int getNextMonthIcon() {
        switch (this) {
            case S02: return R.drawable.s02_next_month_vertical;
            case S03: return R.drawable.s03_next_month_vertical;
            case S04: return R.drawable.s04_next_month_vertical;
            case S05: return R.drawable.s05_next_month_vertical;
            case S06: return R.drawable.s06_next_month_vertical;
            case S07: return R.drawable.s07_next_month_vertical;
            case S08: return R.drawable.s08_next_month_vertical;
            case S09: return R.drawable.s09_next_month_vertical;
            case S10: return R.drawable.s10_next_month_vertical;
            case S11: return R.drawable.next_month_vertical;
            case S12: return R.drawable.s08_next_month_vertical;
            case S13: return R.drawable.s05_next_month_vertical;
            case S14: return R.drawable.s10_next_month_vertical;
            case S15: return R.drawable.s08_next_month_vertical;
            case S16: return R.drawable.s16_next_month_vertical;
            default:  return R.drawable.next_month_vertical;
        }
    }

    /**
     * Mirrors getNextMonthIcon case for case, with the previous-month drawables.
     */
    public int getPreviousMonthIcon() {
        switch (this) {
            case S02: return R.drawable.s02_previous_month_vertical;
            case S03: return R.drawable.s03_previous_month_vertical;
            case S04: return R.drawable.s04_previous_month_vertical;
            case S05: return R.drawable.s05_previous_month_vertical;
            case S06: return R.drawable.s06_previous_month_vertical;
            case S07: return R.drawable.s07_previous_month_vertical;
            case S08: return R.drawable.s08_previous_month_vertical;
            case S09: return R.drawable.s09_previous_month_vertical;
            case S10: return R.drawable.s10_previous_month_vertical;
            case S11: return R.drawable.previous_month_vertical;
            case S12: return R.drawable.s08_previous_month_vertical;
            case S13: return R.drawable.s05_previous_month_vertical;
            case S14: return R.drawable.s10_previous_month_vertical;
            case S15: return R.drawable.s08_previous_month_vertical;
            case S16: return R.drawable.s16_previous_month_vertical;
            default:  return R.drawable.previous_month_vertical;
        }
    }

    /**
     * Reads the headerLogo attribute from this skin's style resource, not from whatever theme the
     * context currently carries, so the logo follows the skin.
     */
    public int getHeaderLogo(Context context) {
        int[] attrsHeaderLogo = { R.attr.headerLogo };
        TypedArray attrsHeaderLogoArray = context.obtainStyledAttributes(getStyleResId(), attrsHeaderLogo);
        // Index 0 is headerLogo, the only requested attribute; if the style does not define it the
        // result is 0, which is returned unchanged.
        int headerLogoResId = attrsHeaderLogoArray.getResourceId(0, 0);
        // Returns the TypedArray to its shared pool; the value is read first because the array
        // must not be used after recycling.
        attrsHeaderLogoArray.recycle();
        return headerLogoResId;
    }

    /**
     * Same pattern as getHeaderLogo for colorPrimary, with Color.BLACK returned when the style
     * lacks the attribute. Each color getter requests one attribute per call, so index 0 is always
     * that attribute; merging several into one call would need the attribute array sorted in
     * ascending order, as obtainStyledAttributes requires.
     */
    public int getColorPrimary(Context context) {
        int[] attrsColorPrimary = { R.attr.colorPrimary };
        TypedArray attrsColorPrimaryArray = context.obtainStyledAttributes(getStyleResId(), attrsColorPrimary);
        int colorPrimary = attrsColorPrimaryArray.getColor(0, Color.BLACK);
        attrsColorPrimaryArray.recycle();
        return colorPrimary;
    }

    public int getColorPrimaryDark(Context context) {
        int[] attrsColorPrimaryDark = { R.attr.colorPrimaryDark };
        TypedArray attrsColorPrimaryDarkArray = context.obtainStyledAttributes(getStyleResId(), attrsColorPrimaryDark);
        int colorPrimaryDark = attrsColorPrimaryDarkArray.getColor(0, Color.BLACK);
        attrsColorPrimaryDarkArray.recycle();
        return colorPrimaryDark;
    }

    public int getActivityBackgroundColor(Context context) {
        int[] attrsActivityBackgroundColor = { R.attr.activityBackgroundColor };
        TypedArray attrsActivityBackgroundColorArray = context.obtainStyledAttributes(getStyleResId(), attrsActivityBackgroundColor);
        int activityBackgroundColor = attrsActivityBackgroundColorArray.getColor(0, Color.BLACK);
        attrsActivityBackgroundColorArray.recycle();
        return activityBackgroundColor;
    }

    /**
     * Reads the homeParametersBackgroundColor attribute, falling back to black like the other
     * color getters.
     */
    public int getHomeBackgroundColor(Context context) {
        int[] attrsHomeBackgroundColor = { R.attr.homeParametersBackgroundColor };
        TypedArray attrsHomeBackgroundColorArray = context.obtainStyledAttributes(getStyleResId(), attrsHomeBackgroundColor);
        int homeBackgroundColor = attrsHomeBackgroundColorArray.getColor(0, Color.BLACK);
        attrsHomeBackgroundColorArray.recycle();
        return homeBackgroundColor;
    }

    public int getHomeViewPeriodColor(Context context) {
        int[] attrsHomeViewPeriodColor = { R.attr.homeViewPeriodColor };
        TypedArray attrsHomeViewPeriodColorArray = context.obtainStyledAttributes(getStyleResId(), attrsHomeViewPeriodColor);
        int homeViewPeriodColor = attrsHomeViewPeriodColorArray.getColor(0, Color.BLACK);
        attrsHomeViewPeriodColorArray.recycle();
        return homeViewPeriodColor;
    }

    /**
     * The light, medium, forecast and heavy period colors each come from their own style attribute
     * with black as fallback, so a style missing one shows black for that period day.
     */
    public int getPeriodLightColor(Context context) {
        int[] attrsColorPeriodLight = { R.attr.periodLightColor };
        TypedArray attrsColorPeriodLightArray = context.obtainStyledAttributes(getStyleResId(), attrsColorPeriodLight);
        int colorPeriodLight = attrsColorPeriodLightArray.getColor(0, Color.BLACK);
        attrsColorPeriodLightArray.recycle();
        return colorPeriodLight;
    }

    public int getPeriodMediumColor(Context context) {
        int[] attrsColorPeriodMedium = { R.attr.periodMediumColor };
        TypedArray attrsColorPeriodMediumArray = context.obtainStyledAttributes(getStyleResId(), attrsColorPeriodMedium);
        int colorPeriodMedium = attrsColorPeriodMediumArray.getColor(0, Color.BLACK);
        attrsColorPeriodMediumArray.recycle();
        return colorPeriodMedium;
    }

    public int getPeriodForecastColor(Context context) {
        int[] attrsColorPeriodForecast = { R.attr.periodForecastColor };
        TypedArray attrsColorPeriodForecastArray = context.obtainStyledAttributes(getStyleResId(), attrsColorPeriodForecast);
        int colorPeriodForecast = attrsColorPeriodForecastArray.getColor(0, Color.BLACK);
        attrsColorPeriodForecastArray.recycle();
        return colorPeriodForecast;
    }

    public int getPeriodHeavyColor(Context context) {
        int[] attrsColorPeriodHeavy = { R.attr.periodHeavyColor };
        TypedArray attrsColorPeriodHeavyArray = context.obtainStyledAttributes(getStyleResId(), attrsColorPeriodHeavy);
        int colorPeriodHeavy = attrsColorPeriodHeavyArray.getColor(0, Color.BLACK);
        attrsColorPeriodHeavyArray.recycle();
        return colorPeriodHeavy;
    }

    /**
     * Unlike the colors above, the accent is hard-coded rather than read from the style, so it
     * needs no Context and editing a skin's style leaves it unchanged. Each string is parsed on
     * every call into an opaque color. S99 has no case and falls through to the final return,
     * which gives it DEFAULT's color.
     */
    public int getAccentColor() {
        switch (this) {
            case S18: return Color.parseColor("#457f89");
            case S19: return Color.parseColor("#4c3864");
            case S20: return Color.parseColor("#b54a03");
            case S21: return Color.parseColor("#cd4167");
            case S22: return Color.parseColor("#5563a7");
            case S23: return Color.parseColor("#e06e54");
            case S24: return Color.parseColor("#de4943");
            case S25: return Color.parseColor("#398867");
            case S26: return Color.parseColor("#767670");
            case S27: return Color.parseColor("#c8932f");
            case S28: return Color.parseColor("#cd3c4c");
            case S29: return Color.parseColor("#d46751");
            case S30: return Color.parseColor("#6893a2");

            case DEFAULT: return Color.parseColor("#b72544");
            case S02: return Color.parseColor("#a14895");
            case S03: return Color.parseColor("#6fbb45");
            case S04: return Color.parseColor("#0f92ae");
            case S05: return Color.parseColor("#884a99");
            case S06: return Color.parseColor("#6a574d");
            case S07: return Color.parseColor("#3c7504");
            case S08: return Color.parseColor("#da6b20");
            case S09: return Color.parseColor("#e8901c");
            case S10: return Color.parseColor("#67c2c7");
            case S11: return Color.parseColor("#b43040");
            case S12: return Color.parseColor("#ec7514");
            case S13: return Color.parseColor("#71428d");
            case S14: return Color.parseColor("#ca4588");
            case S15: return Color.parseColor("#f67f29");
            case S16: return Color.parseColor("#991008");
            case S17: return Color.parseColor("#525252");
        }
        return Color.parseColor("#b72544");
    }

    // The paid edition may use every skin; otherwise only the preferred skins are available.
    public boolean supportsMode(PriceType priceType) {
        // Any other price type, and null too, takes the restricted branch, since the comparison is
        // by reference and never dereferences priceType.
        if (priceType == PriceType.PAID) {
            return true;
        } else {
            // The same nine skins as PREFERRED_SKINS, listed separately.
            return DEFAULT == this || S02 == this || S03 == this || S12 == this || S15 == this || S17 == this || S99 == this || S25 == this || S27 == this;
        }
    }

    /*
     * The names the screens, views and the config table use for the values above: the skin id
     * and code are the position, the toolbar takes the primary color and the status bar the dark
     * one, and the period start, middle and end days take the heavy, medium and light colors.
     */
    public static Skin fromId(int id) {
        // fromId(0) returns DEFAULT and an id above 31 throws, exactly as fromPosition does.
        return fromPosition(id);
    }

    /**
     * The context is not used; the result is the same drawable getSettingsBackground returns.
     */
    public int getBackgroundImageResId(Context context) {
        return getSettingsBackground();
    }

    public int getId() {
        return getPosition();
    }

    public int getSkinId() {
        return getPosition();
    }

    public int getCode() {
        return getPosition();
    }

    public int getThemeResId() {
        return getStyleResId();
    }

    public int getNextMonthImageResId() {
        return getNextMonthIcon();
    }

    public int getPreviousMonthImageResId() {
        return getPreviousMonthIcon();
    }

    /**
     * The hard-coded accent, so chart colors need no Context and ignore the style.
     */
    public int getChartColor() {
        return getAccentColor();
    }

    public int getBackgroundColor(Context context) {
        return getActivityBackgroundColor(context);
    }

    public int getToolbarColor(Context context) {
        return getColorPrimary(context);
    }

    public int getStatusBarColor(Context context) {
        return getColorPrimaryDark(context);
    }

    public int getPeriodColor(Context context) {
        return getPeriodHeavyColor(context);
    }

    public int getMiddlePeriodColor(Context context) {
        return getPeriodMediumColor(context);
    }

    public int getEndPeriodColor(Context context) {
        return getPeriodLightColor(context);
    }

    public int getPredictedPeriodColor(Context context) {
        return getPeriodForecastColor(context);
    }

    /**
     * getColor, getBarColor and getTintColor all return the style's colorPrimary, the same value
     * as getToolbarColor.
     */
    public int getColor(Context context) {
        return getColorPrimary(context);
    }

    /**
     * Shares periodMediumColor with getMiddlePeriodColor, so changing that attribute in a style
     * changes both highlight and mid-period days.
     */
    public int getHighlightColor(Context context) {
        return getPeriodMediumColor(context);
    }

    public int getBarColor(Context context) {
        return getColorPrimary(context);
    }

    public int getTintColor(Context context) {
        return getColorPrimary(context);
    }
}
