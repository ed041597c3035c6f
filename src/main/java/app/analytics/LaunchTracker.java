/*
 * Builds and sends a launch report, at most once per hour. reportLaunch checks the time since the
 * last report, then sets up a NetLogSender with the stored listeners and with freshly created
 * message, inbox, event and ad-settings stores. It then hands the sender the URL from buildUrl.
 * buildUrl gathers app, locale, time and device fields, signs them with an MD5 checksum built by
 * checksum and md5, and URL-encodes each pair through appendParam. Listeners must be set before
 * reportLaunch, because each report copies whichever listeners are current at that moment.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import app.ads.config.StoreType;
import app.ads.AdPlatformSettings;
import app.events.AppEventConfig;
import app.messages.store.InboxToUserStore;
import app.messages.store.MessagesToUserStore;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class LaunchTracker {

    private AcceptListener acceptListener;
    @Deprecated
    private MessageUrlHandler legacyListener;
    @Deprecated
    private InterstitialListener secondaryListener;
    private ErrorListener errorListener;
    private WarningHandler warningHandler;
    private FinishListener finishListener;

    /**
     * Wall-clock milliseconds of the last report that passed the throttle. 0 means no report yet
     * in this instance, so the first call with a non-null firstLaunch always sends.
     */
    private long lastSendTime = 0;
    /**
     * Minimum gap between reports: 1000 × 60 × 60 = 3,600,000 ms, one hour.
     */
    private long minIntervalMs = 1000 * 60 * 60;

    /**
     * A null firstLaunch returns without sending and without touching lastSendTime. synchronized
     * stops two threads from both passing the interval check and sending twice.
     */
    public synchronized void reportLaunch(Context context, StoreType storeType, Date firstLaunch, int skin) {
        if (firstLaunch == null) {
            return;
        }

        // Example: a report sent at 10:00:00.000 means a call at 10:59 is skipped and one at
        // 11:00:00.001 sends. The stamp is set before the sender runs, whatever the send's
        // outcome, so the next hour is blocked either way.
        if (lastSendTime == 0 || (lastSendTime != 0 && System.currentTimeMillis()-lastSendTime > minIntervalMs)) {
            lastSendTime = System.currentTimeMillis();

            NetLogSender sender = new NetLogSender();
            sender.setAcceptListener(acceptListener);
            sender.setInterstitialListener(secondaryListener);
            sender.setMessageUrlHandler(legacyListener);
            sender.setWarningHandler(warningHandler);
            sender.setErrorListener(errorListener);
            // New store instances are made for each report, and each loads its saved JSON when
            // constructed, so the sender sees the stored state as of this call.
            sender.setShownStore(MessagesToUserStore.create(context));
            sender.setInbox(InboxToUserStore.create(context));
            sender.setEventConfig(AppEventConfig.create(context));
            sender.setPlatformSettings(AdPlatformSettings.create(context));
            sender.setFirstLaunch(firstLaunch);
            sender.setFinishListener(finishListener);

            // buildUrl gives null if the assembled string is not a valid URL, and that null is
            // passed on as it is.
            sender.execute(buildUrl(context, storeType, firstLaunch, skin));
        }
    }

    public void setAcceptListener(AcceptListener acceptListener) {
        this.acceptListener = acceptListener;
    }

    @Deprecated
    public void setLegacyListener(MessageUrlHandler legacyListener) {
        this.legacyListener = legacyListener;
    }

    public void setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public void setWarningHandler(WarningHandler warningHandler) {
        this.warningHandler = warningHandler;
    }

    /**
     * Query parameters are appended in a fixed order. The checksum uses its own field order, so
     * the receiver must rebuild the hash in checksum's sequence, not in the query order.
     */
    private URL buildUrl(Context context, StoreType storeType, Date firstLaunch, int skin) {

        StringBuffer params = new StringBuffer();

        String protocol = String.valueOf(5);
        String packageName = context.getPackageName();
        String appMarket = (storeType != null) ? storeType.getCode() : "";
        String appVersion = "";
        try {
            // If the package lookup fails, the version stays empty.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e1) {
        }

        String timezone = TimeZone.getDefault().getID();
        String timestamp = String.valueOf(System.currentTimeMillis());
        String fLaunch = String.valueOf(firstLaunch.getTime());

        Locale l = context.getResources().getConfiguration().locale;
        String locale = "";
        if (l != null) {
            locale = l.toString();
        }

        String manufacturer = android.os.Build.MANUFACTURER;
        String devicemodel = android.os.Build.MODEL;
        String osversion = android.os.Build.VERSION.RELEASE;
        String sdk = String.valueOf(android.os.Build.VERSION.SDK_INT);
        String deviceid = "";
        // The literal key is the value of Settings.Secure.ANDROID_ID. A null result becomes empty,
        // so neither the checksum nor the query carries a null id.
        deviceid = Settings.Secure.getString(context.getContentResolver(), "android_id");
        if (deviceid == null) {
            deviceid = "";
        }

        String skinStr = String.valueOf(skin);

        // The empty string fills the extra slot, and skin is hashed last, whereas the query sends
        // skin before deviceid.
        String checksum = checksum(packageName, appMarket, appVersion, timezone, timestamp, fLaunch, locale, manufacturer,
                devicemodel, osversion, sdk, deviceid, "", skinStr);

        appendParam(params, "protocol", protocol);
        appendParam(params, "package", packageName);
        appendParam(params, "appmarket", appMarket);
        appendParam(params, "appversion", appVersion);
        appendParam(params, "timezone", timezone);
        appendParam(params, "timestamp", timestamp);
        appendParam(params, "firstlaunch", fLaunch);
        appendParam(params, "locale", locale);
        appendParam(params, "manufacturer", manufacturer);
        appendParam(params, "devicemodel", devicemodel);
        appendParam(params, "osversion", osversion);
        appendParam(params, "sdk", sdk);
        appendParam(params, "skin", skinStr);
        appendParam(params, "deviceid", deviceid);
        appendParam(params, "checksum", checksum);

        // Only this one package adds the lct/lcs fields. They are read from the private
        // preferences file "lc": "t" as a long defaulting to 0 and "s" as a boolean defaulting to
        // false.
        if ("com.womanlogpro".equals(packageName)) {
            try {
                SharedPreferences sharedPreferences = context.getSharedPreferences("lc", Context.MODE_PRIVATE);
                long lastSuccessTime = sharedPreferences.getLong("t", 0);
                boolean lastSuccess = sharedPreferences.getBoolean("s", false);
                appendParam(params, "lct", String.valueOf(lastSuccessTime));
                if (lastSuccessTime != 0) { // lcs is only appended when a previous attempt was recorded
                    appendParam(params, "lcs", lastSuccess ? "S" : "F");
                }
            } catch (Exception e) {
                // Both preference reads run before any append in this block. So on an exception,
                // such as a stored value of the wrong type, lct is added exactly once, as 0, and
                // lcs is left out.
                e.printStackTrace();
                appendParam(params, "lct", "0");
            }
        }

        // No further escaping is done here because appendParam has already encoded every value.
        String source = "https://launch-log.example/log?" + params.toString();

        URL url = null;
        // A MalformedURLException is logged and null is returned.
        try {
            url = new URL(source);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return url;

    }

    /**
     * Writes key=value, with & in front of every pair after the first. The value is UTF-8
     * percent-encoded, so the timezone America/New_York is sent as America%2FNew_York. A null
     * value yields just key= with nothing after it, and the UnsupportedEncodingException fallback
     * appends the raw text.
     */
    private void appendParam(StringBuffer params, String key, String value) {
        if (params.length() > 0) {
            params.append("&");
        }
        params.append(key);
        params.append("=");
        if (value != null) {
            try {
                params.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                params.append(value);
            }
        }
    }

    /**
     * Joins a fixed prefix and the fourteen fields with underscores and returns the MD5 hex of the
     * result. Empty fields still add their separator, so each field keeps its position in the
     * hashed string.
     */
    private static String checksum(String packageName, String appMarket, String appVersion, String timezone,
            String timestamp, String fLaunch, String locale, String manufacturer, String devicemodel, String osversion,
            String sdk, String deviceid, String extra, String skin) {

        StringBuilder sb = new StringBuilder();
        sb.append("CHECKSUM_SALT_");
        sb.append(packageName).append("_");
        sb.append(appMarket).append("_");
        sb.append(appVersion).append("_");
        sb.append(timezone).append("_");
        sb.append(timestamp).append("_");
        sb.append(fLaunch).append("_");
        sb.append(locale).append("_");
        sb.append(manufacturer).append("_");
        sb.append(devicemodel).append("_");
        sb.append(osversion).append("_");
        sb.append(sdk).append("_");
        sb.append(deviceid).append("_");
        sb.append(extra).append("_");
        sb.append(skin);

        return md5(sb.toString());
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns lowercase hex, 32
     * characters for MD5's 16 bytes. A null input is hashed as the empty string, and "" is
     * returned only if MD5 is unavailable.
     */
    private static String md5(String s) {
        try {
            // Create MD5 Hash
            String ss = "";
            if (s == null) {
                ss = "";
            } else {
                ss = s;
            }
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(ss.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, so it prints as
                // "ff" rather than "ffffffff". The loop below pads single digits, turning 0x0a
                // from "a" into "0a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2) h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
        }
        return "";
    }

}
