/*
 * Static helpers for screen measurement and scaled sizing, locale handling, date and time
 * formatting, status and widget text, dialogs and version labels. The screen helpers measure the
 * display in dp on first use, cache it in two private fields, and derive a scale factor against a
 * 320 dp baseline; the text-size, paint and padding helpers multiply by that factor. Locale
 * helpers read the locale chosen in the CalendarModel user settings and fall back to the
 * application's or the configuration's locale, and the date formatters use that same choice. The
 * status and widget text come from the same CalendarModel. Many methods cast the application
 * context to MainApplication, so they rely on the app running under that class.
 */
package com.dorsanex.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorsanex.LauncherIcons;
import com.dorsanex.MainApplication;
import com.dorsanex.Screen;
import com.dorsanex.R;
import com.dorsanex.CyleviaResourceIds;
import com.dorsanex.model.CalendarModel;
import com.dorsanex.model2.ReminderType;
import com.dorsanex.model2.SimpleDate;

import app.ads.config.StoreType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AppUtil {

    public static int displayMode = 1;
    /**
     * Zero means "not measured yet". Only getScreenHeightDp writes this field, and nothing in this
     * class resets it, so the first measurement is kept for the rest of the process.
     */
    private static int cachedHeightDp = 0;
    /**
     * Same caching rule as cachedHeightDp, written only by computeWidthDp. Both fields are plain
     * statics with no synchronization.
     */
    private static int cachedWidthDp = 0;

    /**
     * Holds 29 entries; index i must pair with languageNameIds[i], so an insertion here needs the
     * matching insertion there. Arabic is the only entry without a country. The array is public
     * and mutable.
     */
    public static Locale[] supportedLocales = {new Locale("en"), new Locale("de", "DE"), new Locale("fr", "FR"),
            new Locale("it", "IT"), new Locale("es", "ES"), new Locale("pt", "PT"), new Locale("da", "DK"),
            new Locale("et", "EE"), new Locale("lv", "LV"), new Locale("lt", "LT"), new Locale("hu", "HU"),
            new Locale("nl", "NL"), new Locale("no", "NO"), new Locale("pl", "PL"), new Locale("sv", "SE"),
            new Locale("fi", "FI"), new Locale("cs", "CZ"), new Locale("ru", "RU"), new Locale("uk", "UA"),
            new Locale("ja", "JP"), new Locale("zh", "CN"), new Locale("zh", "TW"), new Locale("ko", "KR"),
            new Locale("ar"), new Locale("tr", "TR"), new Locale("hi", "IN"), new Locale("th", "TH"),
            new Locale("he", "IL"), new Locale("el", "GR")};

    // language names, in the same order as supportedLocales
    public static int[] languageNameIds = {R.string.language_name_en, R.string.language_name_de_DE,
            R.string.language_name_fr_FR, R.string.language_name_it_IT,
            R.string.language_name_es_ES, R.string.language_name_pt_PT,
            R.string.language_name_da_DK, R.string.language_name_et_EE,
            R.string.language_name_lv_LV, R.string.language_name_lt_LT,
            R.string.language_name_hu_HU, R.string.language_name_nl_NL,
            R.string.language_name_no_NO, R.string.language_name_pl_PL,
            R.string.language_name_sv_SE, R.string.language_name_fi_FI,
            R.string.language_name_cs_CZ, R.string.language_name_ru_RU,
            R.string.language_name_uk_UA, R.string.language_name_ja_JP,
            R.string.language_name_zh_CN, R.string.language_name_zh_TW,
            R.string.language_name_ko_KR, R.string.language_name_ar,
            R.string.language_name_tr_TR, R.string.language_name_hi_IN,
            R.string.language_name_th_TH, R.string.language_name_he_IL,
            R.string.language_name_el_GR};

    /**
     * Scales relative to a 320 dp short side. For example, a 360 dp short side gives 360 / 320 =
     * 1.125, so the sizing helpers below enlarge everything by 12.5%.
     */
    public static float getScreenScale(Context context) {
        final float maxWidth = 320.0f;
        float screenWidth = AppUtil.getScreenWidthDp(context);
        return screenWidth / maxWidth;
    }

    /**
     * Takes the smaller of the cached width and height, so the result does not depend on rotation.
     * A 360 x 640 dp screen gives 360 in portrait and in landscape, because each dimension is
     * cached the first time it is measured.
     */
    public static int getScreenWidthDp(Context context) {
        int screenWidth = AppUtil.computeWidthDp(context);
        int screenHeight = AppUtil.getScreenHeightDp(context);
        return Math.min(screenWidth, screenHeight);
    }

    /**
     * Falls back to "0.0.0" only when the package manager cannot find this app's own package.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "0.0.0";
        }
    }

    /**
     * Reads the integer versionCode field and returns it as text, with "0" as the fallback.
     * getAppVersionLabel puts this value in parentheses.
     */
    public static String getVersionCode(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return String.valueOf(pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    /**
     * Expects a Calendar day constant, which runs from SUNDAY (1) to SATURDAY (7). Any other value
     * returns 0, which is not a valid resource id, so callers must check for it before calling
     * getString.
     */
    public static int getShortWeekdayResId(int day) {
        switch (day) {
            case Calendar.SUNDAY:
                return R.string.weekday_short_sun;
            case Calendar.MONDAY:
                return R.string.weekday_short_mon;
            case Calendar.TUESDAY:
                return R.string.weekday_short_tue;
            case Calendar.WEDNESDAY:
                return R.string.weekday_short_wed;
            case Calendar.THURSDAY:
                return R.string.weekday_short_thu;
            case Calendar.FRIDAY:
                return R.string.weekday_short_fri;
            case Calendar.SATURDAY:
                return R.string.weekday_short_sat;
            default:
                return 0;
        }
    }

    /**
     * Uses the user's info-line settings to decide which parts appear; composeStatusText(context,
     * true) bypasses them.
     */
    public static String getStatusText(Context context) {
        return composeStatusText(context, false);
    }

    // ignoreSettings: show days left and pregnancy chance regardless of user settings
    public static String composeStatusText(Context context, boolean ignoreSettings) {
        // Three outcomes: no recorded periods gives the enter-period prompt; today counted as a
        // cycle day and not pregnant gives the days text and/or the chance text; otherwise the
        // pregnancy-day text is returned.
        CalendarModel calendarModel = ((MainApplication) context.getApplicationContext()).getDataStore();
        if (calendarModel.getPeriods().size() > 0) {
            String daysLabel = context.getString(R.string.days_left);
            int daysLeft = calendarModel.getDaysLeft();
            SimpleDate today = SimpleDate.today();
            int cycleDay = calendarModel.getCycleDay(today);
            // A negative daysLeft means the period is overdue. The sign is flipped and the label
            // becomes "days late", and cycleDay is recomputed past the cycle's end. For example,
            // daysLeft -3 with a 28-day cycle shows "3" under days_late and sets cycleDay to 31,
            // which is non-zero, so the cycle branch is still taken.
            if (daysLeft < 0) {
                daysLeft *= -1;
                daysLabel = context.getString(R.string.days_late);
                cycleDay = calendarModel.getCycleLength() + daysLeft;
            }
            if (cycleDay != 0 && !calendarModel.isPregnant(today)) {
                String text = daysLabel.concat(": ").concat(String.valueOf(daysLeft).concat(". "));
                // The days text is blanked rather than skipped, so the chance part can still be
                // appended to an empty prefix.
                if (!calendarModel.getUserSettings().isShowInfoLine() && !ignoreSettings) {
                    text = "";
                }
                // Low is the default. An ovulation, fertile or high-fertility day makes it high.
                // Otherwise a medium-fertility day makes it medium. The high checks win over
                // medium when several apply.
                String chance = context.getString(R.string.ia_pregnancy_chance_low);
                if (!calendarModel.isOvulationDay(today) && !calendarModel.isFertileDay(today)
                        && !calendarModel.isHighFertilityDay(today)) {
                    if (calendarModel.isMediumFertilityDay(today)) {
                        chance = context.getString(R.string.ia_pregnancy_chance_medium);
                    }
                } else {
                    chance = context.getString(R.string.ia_pregnancy_chance_high);
                }
                if (!calendarModel.getUserSettings().isShowInfoLineChance() && !ignoreSettings) {
                    return text;
                }
                return text.concat(context.getString(R.string.ia_widget_pregnancy_chance)).concat(": ")
                        .concat(chance).concat(".");
            }
            // Reached when cycleDay is 0 or today counts as pregnant.
            int pregnancyDay = calendarModel.getPregnancyDay(today);
            return context.getString(R.string.pregnancy_day).concat(": ").concat(String.valueOf(pregnancyDay));
        }
        return context.getString(R.string.enter_period);
    }

    /**
     * Follows the same branches and chance ranking as composeStatusText, but the caller's two
     * flags replace the user settings. With both flags false and a cycle in progress, the result
     * is an empty string.
     */
    public static String composeWidgetText(Context context, boolean showDaysLeft, boolean showPregnancyChance) {
        CalendarModel calendarModel = ((MainApplication) context.getApplicationContext()).getDataStore();
        if (calendarModel.getPeriods().size() > 0) {
            String daysLabel = context.getString(R.string.days_left);
            int daysLeft = calendarModel.getDaysLeft();
            SimpleDate today = SimpleDate.today();
            int cycleDay = calendarModel.getCycleDay(today);
            if (daysLeft < 0) {
                daysLeft *= -1;
                daysLabel = context.getString(R.string.days_late);
                cycleDay = calendarModel.getCycleLength() + daysLeft;
            }
            if (cycleDay != 0 && !calendarModel.isPregnant(today)) {
                String text = daysLabel.concat(": ").concat(String.valueOf(daysLeft).concat(". "));
                if (!showDaysLeft) {
                    text = "";
                }
                String chance = context.getString(R.string.ia_pregnancy_chance_low);
                if (!calendarModel.isOvulationDay(today) && !calendarModel.isFertileDay(today)
                        && !calendarModel.isHighFertilityDay(today)) {
                    if (calendarModel.isMediumFertilityDay(today)) {
                        chance = context.getString(R.string.ia_pregnancy_chance_medium);
                    }
                } else {
                    chance = context.getString(R.string.ia_pregnancy_chance_high);
                }
                if (showPregnancyChance) {
                    return text.concat(context.getString(R.string.ia_widget_pregnancy_chance)).concat(": ")
                            .concat(chance).concat(".");
                }
                return text;
            }
            int pregnancyDay = calendarModel.getPregnancyDay(today);
            return context.getString(R.string.pregnancy_day).concat(": ").concat(String.valueOf(pregnancyDay));
        }
        return context.getString(R.string.enter_period);
    }

    /**
     * Any orientation other than portrait counts, so an undefined or square configuration also
     * reports landscape.
     */
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Checks whether a day cell, one seventh of the display's x extent minus fixed margins, is at
     * least 3.5 times the icon width padded by 1.3. For example, with x = 1080 the cell is (1080 -
     * 4) / 7 - 4 = 153 - 4 = 149, using integer division. A 30 px icon needs 39.0, and 149 / 39 ≈
     * 3.82, so the result is true.
     */
    public static boolean hasRoomForPillIcon(Context context) {
        final int dayCount = 7;
        final double maxPillIconRatio = 1.3;

        WindowManager window = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int maxHeight = size.x;

        int bottomAreaHeight = 4;
        int innerMargins = 4;
        int availableSpaceToEachSide = (maxHeight - bottomAreaHeight) / dayCount
                - innerMargins;

        MainApplication app = (MainApplication) context.getApplicationContext();
        // Relies on the app bitmap cache returning this drawable. A null bitmap would throw on
        // getWidth below.
        Bitmap pillIcon = app.getBitmapCache().getBitmap(
                CyleviaResourceIds.calendar_allergy_pill);

        double recommendedSpace = maxPillIconRatio * pillIcon.getWidth();
        return (availableSpaceToEachSide / recommendedSpace) >= 3.5;
    }

    /**
     * Masks out only the size bits of screenLayout; the other layout flags share that integer.
     */
    public static boolean isSmallScreen(Context context) {
        int screenSize = context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        Log.d("AppUtil", "screenSize: " + screenSize);
        return screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }

    public static boolean isXLargeScreen(Context context) {
        int screenSize = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Applies the saved user locale, or the app's initial locale when none is saved, to this
     * context's resources and to the JVM default. It does nothing when the configuration already
     * matches. Every exception is swallowed, so a failure leaves the old locale in place.
     */
    public static void refreshLocale(Context context) {
        Log.d("AppUtil", "Refresh locale...");
        try {
            MainApplication app = (MainApplication) context.getApplicationContext();
            CalendarModel calendarModel = app.getDataStore();
            Locale newLocale = calendarModel.getUserSettings().getLocale();
            Log.d("AppUtil", "Current locale from DB: " + newLocale);

            if (newLocale == null) {
                newLocale = app.getLocale();
                Log.d("AppUtil", "Using initial locale: " + newLocale);
            }

            if (newLocale != null) {
                Resources resources = context.getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                Configuration conf = resources.getConfiguration();
                Log.d("AppUtil", "Current locale: " + conf.locale);

                if ((conf.locale != null) && (conf.locale.equals(newLocale))) {
                    Log.d("AppUtil", "Do not change locale");
                } else {
                    // Both the JVM default and the resource configuration are changed, so
                    // getCurrentLocale's fallback and Android string lookups agree afterwards.
                    Locale.setDefault(newLocale);
                    conf.locale = newLocale;
                    resources.updateConfiguration(conf, dm);
                    Log.d("AppUtil", "Locale changed to: " + conf.locale);
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * "abc" becomes "cba". A null argument makes the StringBuffer constructor throw.
     */
    public static String reverseString(String str) {
        StringBuffer strBuffer = new StringBuffer(str);
        return strBuffer.reverse().toString();
    }

    /**
     * Multiplies by the screen scale and applies the result in dip units, so font-scale
     * accessibility settings are not applied. For example, 14 dp at scale 1.125 gives 15.75 dp.
     */
    public static void setTextSizeDp(TextView view, float textSizeDp) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDp * AppUtil.getScreenScale(view.getContext()));
    }

    /**
     * Widens the int to a float and delegates, giving the same dip-unit behaviour.
     */
    public static void setTextSize(TextView view, int textSizeDp) {
        setTextSizeDp(view, textSizeDp);
    }

    /**
     * Paint takes raw pixels, so the scaled dp is multiplied by density by hand. For example, 12
     * dp at scale 1.125 on a density-2 screen gives 13.5 dp, which is 27 px.
     */
    public static void setPaintTextSizeScaled(Context context, Paint paint, float textSizeDp) {
        float density = context.getResources().getDisplayMetrics().density;
        float sdp = AppUtil.getScreenScale(context) * textSizeDp;
        float px = density * sdp;
        paint.setTextSize(px);
    }

    /**
     * Unlike setTextSizeDp, the single-argument TextView.setTextSize treats the value as sp, so
     * the user's font scale is applied on top of the screen scale.
     */
    public static void setViewTextSizeDp(TextView view, float textSize) {
        view.setTextSize(AppUtil.getScreenScale(view.getContext()) * textSize);
    }

    /**
     * Same locale logic as refreshLocale, but it also broadcasts the widget-update action, limited
     * to this package, and only when the locale actually changed. An unchanged locale sends
     * nothing.
     */
    public static void setLocaleAndNotifyWidget(Context context) {
        Log.d("AppUtil", "Setting locale...");
        try {
            MainApplication app = (MainApplication) context.getApplicationContext();
            CalendarModel calendarModel = app.getDataStore();
            Locale newLocale = calendarModel.getUserSettings().getLocale();
            Log.d("AppUtil", "Current locale from DB: " + newLocale);

            if (newLocale == null) {
                newLocale = app.getLocale();
                Log.d("AppUtil", "Using initial locale: " + newLocale);
            }

            if (newLocale != null) {
                Resources resources = context.getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                Configuration conf = resources.getConfiguration();
                Log.d("AppUtil", "Current locale: " + conf.locale);

                if ((conf.locale != null) && (conf.locale.equals(newLocale))) {
                    Log.d("AppUtil", "Do not change locale");
                } else {
                    Locale.setDefault(newLocale);
                    conf.locale = newLocale;
                    resources.updateConfiguration(conf, dm);
                    Log.d("AppUtil", "Locale changed to: " + conf.locale);

                    // notify widget
                    Intent intent = new Intent().setPackage(context.getPackageName());
                    intent.setAction(Screen.WIDGET_UPDATE.actionName(context));
                    context.sendBroadcast(intent);
                }
            }
        } catch (Exception ignored) {
        }
    }

    // value in dp not pixels
    public static void setPaddingDp(View view, int left, int top, int right, int bottom) {
        Context context = view.getContext();
        Resources resources = context.getResources();

        // Combines density with the screen scale before rounding each side. For example, 10 dp at
        // density 2 and scale 1.125 gives 22.5, which rounds to 23 px.
        final float scale = resources.getDisplayMetrics().density * AppUtil.getScreenScale(context);

        left = Math.round(left * scale);
        top = Math.round(top * scale);
        right = Math.round(right * scale);
        bottom = Math.round(bottom * scale);

        view.setPadding(left, top, right, bottom);
    }

    /**
     * A FileOutputStream opened without append truncates an existing file. Closing in finally
     * flushes the buffered text and releases the stream even when the write throws.
     */
    public static void writeUtf8File(File file, String text) throws IOException {
        BufferedWriter output = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(file), "UTF8"));
        try {
            output.write(text);
        } finally {
            output.close();
        }
    }

    public static void showMessageDialog(Context context, String title, String message) {
        AppUtil.showAlertDialog(context, title, message, true);
    }

    /**
     * The single button cancels the dialog. Any exception while building or showing the dialog is
     * logged and dropped, so callers get no signal that nothing was shown.
     */
    public static void showAlertDialog(Context context, String title, String message, boolean showIcon) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(context.getString(com.dorsanex.R.string.close),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                dialog.cancel();
                            } catch (Exception e) {
                                Log.d("AppUtil", "Dialog cancel error");
                                e.printStackTrace();
                            }
                        }
                    }
            );
            if (showIcon) {
                builder.setIcon(LauncherIcons.app_icon);
            }
            builder.show();
        } catch (Exception e) {
            Log.d("AppUtil", "Full error");
            e.printStackTrace();
        }
    }

    /**
     * Used for density comparisons, where float values need not be exactly equal to the bucket
     * constants.
     */
    private static boolean isWithinTolerance(float value, float center,
                                             float tolerance) {
        return Math.abs(value - center) <= tolerance;
    }

    /**
     * Each date formatter returns null for a null date and formats with getCurrentLocale, so month
     * and weekday names follow the app's chosen language.
     */
    public static String formatDateFullWeekday(Context context, SimpleDate date) {
        String dateString = null;
        if (date != null) {
            dateString = new SimpleDateFormat("EEEE dd MMM yyyy", getCurrentLocale(context)).format(date.toDate());
        }
        return dateString;
    }

    /**
     * toUpperCase() without arguments uses the JVM default locale, which refreshLocale keeps in
     * line with the chosen locale once it has run.
     */
    public static String formatMonthShort(Context context, SimpleDate date) {
        String monthString = null;
        if (date != null) {
            monthString = new SimpleDateFormat("MMM", getCurrentLocale(context)).format(date.toDate());
            monthString = monthString.toUpperCase();
        }
        return monthString;
    }

    /**
     * Uses Android's system short date format for this context, not a fixed pattern with
     * getCurrentLocale, so field order follows the device's regional settings.
     */
    public static String formatDateLocaleDefault(Context context, SimpleDate date) {
        String dateString = null;
        if (date != null) {
            java.text.DateFormat format = DateFormat.getDateFormat(context);
            dateString = format.format(date.toDate());
        }
        return dateString;
    }

    public static String formatDateShort(Context context, SimpleDate date) {
        String dateString = null;
        if (date != null) {
            dateString = new SimpleDateFormat("dd MMM yyyy", getCurrentLocale(context)).format(date.toDate());
        }
        return dateString;
    }

    public static String formatDateLong(Context context, SimpleDate date) {
        String dateString = null;
        if (date != null) {
            dateString = new SimpleDateFormat("dd MMMM yyyy", getCurrentLocale(context)).format(date.toDate()
            );
        }
        return dateString;
    }

    /**
     * Non-breaking spaces keep day, month and year on one line when text wraps.
     */
    public static String formatDateNonBreaking(Context context, SimpleDate date) {
        String dateString = null;
        if (date != null) {
            dateString = new SimpleDateFormat("dd\u00A0MMM\u00A0yyyy", getCurrentLocale(context)).format(date.toDate());
        }
        return dateString;
    }

    public static String formatDateUsStyle(Context context, SimpleDate date) {
        if (date != null) {
            return new SimpleDateFormat("MMM/dd/yyyy", getCurrentLocale(context)).format(date.toDate());
        }
        return null;
    }

    public static String formatWeekdayShort(Context context, SimpleDate date) {
        String weekdayString = null;
        if (date != null) {
            weekdayString = new SimpleDateFormat("EEE", getCurrentLocale(context)).format(date.toDate());
            weekdayString = weekdayString.toUpperCase();
        }
        return weekdayString;
    }

    /**
     * Matches the exact Android density buckets within 0.001. Values between buckets fall through,
     * so a density of 2.625 gives "other 2.625x".
     */
    public static String getDensityBucketName(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        float tolerance = 0.001f;
        if (isWithinTolerance(density, 0.75f, tolerance)) {
            return "ldpi 0.75x";
        } else if (isWithinTolerance(density, 1f, tolerance)) {
            return "mdpi 1x";
        } else if (isWithinTolerance(density, 1.5f, tolerance)) {
            return "hdpi 1.5x";
        } else if (isWithinTolerance(density, 2f, tolerance)) {
            return "xhdpi 2x";
        } else if (isWithinTolerance(density, 3f, tolerance)) {
            return "xxhdpi 3x";
        } else if (isWithinTolerance(density, 4f, tolerance)) {
            return "xxxhdpi 4x";
        }
        return "other " + density + "x";
    }

    /**
     * Rounds to the nearest pixel without the screen scale. For example, 5 dp at density 1.5 is
     * 7.5, which becomes 8.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        float px = density * (float) dp;
        px = Math.round(px);
        return (int) px;
    }

    /**
     * Shortens a " beta" suffix to "b", appends s, a or h for the Samsung, Amazon or Huawei store,
     * then adds the version code in parentheses. For example, a name "N beta" from the Samsung
     * store with code C gives "Nbs (C)". Any other store gets no letter.
     */
    public static String getAppVersionLabel(Context context) {
        String result = getVersionName(context);
        result = result.replace(" beta", "b");
        if (MarketUtils.getMarket(context) == StoreType.SAMSUNG) {
            result += "s";
        } else if (MarketUtils.getMarket(context) == StoreType.AMAZON) {
            result += "a";
        } else if (MarketUtils.getMarket(context) == StoreType.HUAWEI) {
            result += "h";
        }
        result += " (";
        result += getVersionCode(context);
        result += ")";
        return result;
    }

    /**
     * A value of 0 returns an empty string, so midnight is shown as blank. In 12-hour mode hours
     * above 11 are reduced by 12 and hour 0 becomes 12. If TimeUtils yields 13 hours and 5
     * minutes, the output is "01:05 PM"; in 24-hour mode it is "13:05". Both fields are
     * zero-padded to two digits.
     */
    public static String formatTime(Context context, int minutes) {
        if (minutes == 0) {
            return "";
        }

        boolean is24HFormat = android.text.format.DateFormat.is24HourFormat(context);
        int hours = TimeUtils.getHours(minutes);
        boolean pm = false;
        if (!is24HFormat) {
            pm = hours > 11;
            if (pm) {
                hours -= 12;
            }
            if (hours == 0) {
                hours = 12;
            }
        }
        int mins = TimeUtils.getMinutes(minutes);
        StringBuffer result = new StringBuffer();

        if (hours < 10) {
            result.append("0");
        }
        result.append(hours);
        result.append(":");
        if (mins < 10) {
            result.append("0");
        }
        result.append(mins);
        if (!is24HFormat) {
            if (pm) {
                result.append(" PM");
            } else {
                result.append(" AM");
            }
        }
        return result.toString();
    }

    /**
     * Uses an Activity's own WindowManager when it has one, otherwise the system service. The
     * pixel height is divided by density and truncated, so 1920 px at density 3 gives 640 dp.
     */
    public static int getScreenHeightDp(Context context) {
        if (AppUtil.cachedHeightDp == 0) {
            DisplayMetrics dm = new DisplayMetrics();

            java.lang.Object windowService = null;
            if (context instanceof Activity) {
                windowService = ((Activity) context).getWindowManager();
            } else {
                windowService = context.getSystemService(Context.WINDOW_SERVICE);
            }

            Display mDisplay = ((WindowManager) windowService).getDefaultDisplay();
            mDisplay.getMetrics(dm);
            float sizeDp = dm.heightPixels / dm.density;
            AppUtil.cachedHeightDp = (int) sizeDp;
        }
        return AppUtil.cachedHeightDp;
    }

    /**
     * Mirror of getScreenHeightDp for width. It is reached only through getScreenWidthDp.
     */
    private static int computeWidthDp(Context context) {
        if (AppUtil.cachedWidthDp == 0) {
            DisplayMetrics dm = new DisplayMetrics();

            java.lang.Object windowService = null;
            if (context instanceof Activity) {
                windowService = ((Activity) context).getWindowManager();
            } else {
                windowService = context.getSystemService(Context.WINDOW_SERVICE);
            }

            Display mDisplay = ((WindowManager) windowService).getDefaultDisplay();
            mDisplay.getMetrics(dm);
            float sizeDp = dm.widthPixels / dm.density;
            AppUtil.cachedWidthDp = (int) sizeDp;
        }
        return AppUtil.cachedWidthDp;
    }

    /**
     * Prefers the locale saved in user settings, then the configuration locale. If reading either
     * throws, for example because the application is not a MainApplication, Locale.getDefault() is
     * returned. It never changes the configuration.
     */
    private static Locale getCurrentLocale(Context context) {
        Log.d("AppUtil", "Get locale...");
        try {
            MainApplication app = (MainApplication) context.getApplicationContext();
            CalendarModel calendarModel = app.getDataStore();
            Locale newLocale = calendarModel.getUserSettings().getLocale();
            Log.d("AppUtil", "Current locale from DB: " + newLocale);

            if (newLocale == null) {
                Resources resources = context.getResources();
                Configuration conf = resources.getConfiguration();
                Log.d("AppUtil", "Current locale: " + conf.locale);
                return conf.locale;
            } else {
                return newLocale;
            }
        } catch (Exception ignored) {
        }
        return Locale.getDefault();
    }

    /**
     * Same lookup as getCurrentLocale, but it returns only the language part. A null configuration
     * locale throws inside the try, which also ends in the "en" fallback.
     */
    public static String getCurrentLanguageCode(Context context) {
        Log.d("AppUtil", "Get locale...");
        try {
            MainApplication app = (MainApplication) context.getApplicationContext();
            CalendarModel calendarModel = app.getDataStore();
            Locale newLocale = calendarModel.getUserSettings().getLocale();
            Log.d("AppUtil", "Current locale from DB: " + newLocale);

            if (newLocale == null) {
                Resources resources = context.getResources();
                Configuration conf = resources.getConfiguration();
                Log.d("AppUtil", "Current locale: " + conf.locale);
                return conf.locale.getLanguage();
            } else {
                return newLocale.getLanguage();
            }
        } catch (Exception ignored) {
        }
        return "en";
    }

    /**
     * Index is zero-based like Calendar.MONTH, so Calendar.JANUARY (0) maps to month_1. Values
     * outside 0 to 11 return 0, which is not a usable resource id.
     */
    public static int getMonthNameResId(int i) {
        switch (i) {
            case 0:
                return R.string.month_1;
            case 1:
                return R.string.month_2;
            case 2:
                return R.string.month_3;
            case 3:
                return R.string.month_4;
            case 4:
                return R.string.month_5;
            case 5:
                return R.string.month_6;
            case 6:
                return R.string.month_7;
            case 7:
                return R.string.month_8;
            case 8:
                return R.string.month_9;
            case 9:
                return R.string.month_10;
            case 10:
                return R.string.month_11;
            case 11:
                return R.string.month_12;
            default:
                return 0;
        }
    }

    /**
     * Joins the prefix from getKeyPrefix to the body, then replaces one marker substring with
     * another. The marker lies in the prefix, so the replacement only works after concatenation.
     */
    public static String getKeyString() {
        String k = "DuX5G3aq38AUL7d++haG1x/jJ025ReGPDFR/TmV+J+zTaDI+ST23/69hCbPEVa6e1" +
                "39NQlr6ngDW0M6H3uEu8Wj3jDses3AI3jOOdVDVZVloJpT08eJzloxVyv0BjQ58M" +
                "EiZLsQuT4jS0sGU1u6qLxdwN+Bmh2wHGdXWVzZbzXxc0NMRPbg7C5ox1Hqv9yAE/" +
                "SDynDqx0XclO33qvabJRgcmwHjctrjA5KLSQWic8NpWeoaNP8r57kDnRWrP1LUcu" +
                "FDXpF/hv6voGHvDEX9P0i9XLxZD/Pqf8RcBfIRokVSAlGspcQF6uC7cM6iPsGhKt" +
                "FNVrDZ3pHbkIljwIDAQAB";

        String result = getKeyPrefix() + k;

        result = result.replace("ZOOF8123mF", "QEFAAOCAQ8");

        return result;
    }

    /**
     * Built from two pieces. The first ends with the marker that getKeyString replaces.
     */
    private static String getKeyPrefix() {
        String p = "MIIBIjANBgkqhkiG9w0BAZOOF8123mF";
        String p2 = "AMIIBCgKCAQEAwbcFWj";
        p += p2;
        return p;
    }

    /**
     * A null type, or any constant not listed in the switch, falls through to no_reminder.
     */
    public static int getReminderLabelResId(ReminderType reminderType) {
        if (reminderType != null) {
            switch (reminderType) {
                case AT_TIME_OF_EVENT:
                    return R.string.remind_at_time_of_event;
                case BEFORE_5_MINUTES:
                    return R.string.remind_5_minutes_before;
                case BEFORE_15_MINUTES:
                    return R.string.remind_15_minutes_before;
                case BEFORE_30_MINUTES:
                    return R.string.remind_30_minutes_before;
                case BEFORE_1_HOUR:
                    return R.string.remind_1_hour_before;
                case BEFORE_2_HOURS:
                    return R.string.remind_2_hours_before;
                case BEFORE_1_DAY:
                    return R.string.remind_1_day_before;
                case BEFORE_2_DAYS:
                    return R.string.remind_2_days_before;
            }
        }

        return R.string.no_reminder;
    }

    /**
     * Index 0 is "no reminder". The labels follow in ReminderType declaration order, so the label
     * at position i + 1 belongs to ReminderType.values()[i], and the array has one more entry than
     * the enum.
     */
    public static String[] getReminderLabels(Context context) {
        String[] result = new String[ReminderType.values().length + 1];

        result[0] = context.getString(R.string.no_reminder);

        for (int i = 0; i < ReminderType.values().length; i++) {
            result[i + 1] = context.getString(getReminderLabelResId(ReminderType.values()[i]));
        }

        return result;
    }

    /**
     * Only the size bits are compared. The "other" text shows the whole unmasked screenLayout
     * value.
     */
    public static String getScreenSizeName(Context context) {
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        int screenSize = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            return "small";
        }

        if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            return "normal";
        }

        if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return "large";
        }

        if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            return "xlarge";
        }

        return "other " + screenLayout;
    }

    /**
     * Measures fresh on every call, bypassing the cached dp fields, and uses the resource density
     * for the division, truncating each dimension.
     */
    public static String describeScreenDp(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return "width " + (int) (dm.widthPixels / density) + "dp height " + (int) (dm.heightPixels / density) + "dp";
    }

    public static String describeScreenPx(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return "width " + dm.widthPixels + "px height " + dm.heightPixels + "px";
    }

    /**
     * Counterpart of booleanToInt. isValueOne(booleanToInt(b)) returns b, and any stored value
     * other than 1 reads as false.
     */
    public static boolean isValueOne(int b) {
        return b == 1;
    }

    public static int booleanToInt(boolean b) {
        if (b) {
            return 1;
        } else {
            return 0;
        }
    }
}
