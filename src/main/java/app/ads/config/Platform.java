/*
 * A single platform constant that keeps only its one-letter code; the name and display-name
 * arguments are discarded.
 */
package app.ads.config;

public class Platform {

    public static final Platform ANDROID = new Platform("A", "ANDROID", "Android");

    private String code;

    private Platform(String code, String name, String displayName) {
        super();
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
