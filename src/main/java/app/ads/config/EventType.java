/*
 * Two fixed event kinds identified by code. fromCode returns the matching constant, or null for an
 * unknown or null code. The display name passed to the constructor is not stored.
 */
package app.ads.config;

public class EventType {

    public static final EventType INTERSTITIAL = new EventType("INTERSTITIAL", "Interstitial");
    public static final EventType MESSAGE_TO_USER = new EventType("MESSAGE_TO_USER", "Message-to-user");

    private String code;

    private EventType(String code, String displayName) {
        super();
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static EventType fromCode(String code) {
        for (EventType eventType : values()) {
            if (eventType.getCode().equals(code)) {
                return eventType;
            }
        }
        return null;
    }

    /**
     * fromCode only finds constants listed here, so a new event type must be added to this array.
     */
    public static EventType[] values() {
        return new EventType[] { INTERSTITIAL, MESSAGE_TO_USER };
    }
}
