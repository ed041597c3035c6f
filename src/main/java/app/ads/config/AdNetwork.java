/*
 * A fixed set of three ad networks, each holding a short code and a display name. fromCode scans
 * values() for an exact, case-sensitive code match and returns null when nothing matches,
 * including for a null code.
 */
package app.ads.config;

public class AdNetwork {

    public static final AdNetwork ADMOB = new AdNetwork("ADMOB", "AdMob");
    public static final AdNetwork IAD = new AdNetwork("IAD", "iAd");
    public static final AdNetwork FACEBOOK = new AdNetwork("FB", "FaceBook");

    private String code;
    private String displayName;

    private AdNetwork(String code, String displayName) {
        super();
        this.code = code;
        this.displayName = displayName;
    }

    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        return displayName;
    }

    public static AdNetwork fromCode(String code) {
        for (AdNetwork network : values()) {
            if (network.getCode().equals(code)) {
                return network;
            }
        }

        return null;
    }

    /**
     * Builds a new array on every call, so callers can change the result without touching the
     * constants.
     */
    public static AdNetwork[] values() {
        return new AdNetwork[] { ADMOB, IAD, FACEBOOK };
    }
}
