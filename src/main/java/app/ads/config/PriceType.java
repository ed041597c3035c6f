/*
 * Two price categories keyed by one-letter codes. fromCode scans values() and returns null for an
 * unknown or null code, so "P" yields PAID. The display-name argument is not kept.
 */
package app.ads.config;

public class PriceType {

    public static final PriceType FREE = new PriceType("F", "Free");
    public static final PriceType PAID = new PriceType("P", "Paid");

    private String code;

    private PriceType(String code, String displayName) {
        super();
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static PriceType fromCode(String code) {
        for (PriceType priceType : values()) {
            if (priceType.getCode().equals(code)) {
                return priceType;
            }
        }
        return null;
    }

    public static PriceType[] values() {
        return new PriceType[] { FREE, PAID };
    }
}
