/*
 * A fixed set of five app stores, each keeping a one-letter code and a name. fromCode matches
 * codes case-sensitively against values(), so "G" gives GOOGLE_PLAY, while "g" or null gives null.
 */
package app.ads.config;

public class StoreType {

    public static final StoreType APPLE = new StoreType("A", "Apple App Store");
    public static final StoreType GOOGLE_PLAY = new StoreType("G", "Google Play");
    public static final StoreType SAMSUNG = new StoreType("S", "Samsung Apps");
    public static final StoreType AMAZON = new StoreType("Z", "Amazon App Store");
    public static final StoreType HUAWEI = new StoreType("H", "Huawei App Gallery");

    private String code;
    private String name;

    private StoreType(String code, String name) {
        super();
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public static StoreType fromCode(String code) {
        for (StoreType storeType : values()) {
            if (storeType.getCode().equals(code)) {
                return storeType;
            }
        }
        return null;
    }

    /**
     * Returns a new array on each call. A store added above must also be listed here, or fromCode
     * will not find it.
     */
    public static StoreType[] values() {
        return new StoreType[] { APPLE, GOOGLE_PLAY, SAMSUNG, AMAZON, HUAWEI };
    }
}
