// Stand-in for Google Fit's DataType (play-services-fitness is not served). The Fit stand-in keeps
// the history in a local SQLite file (see HistoryClient); a type carries its name and the OAuth
// scope family that reading or writing it needs.
package com.google.android.gms.fitness.data;

public final class DataType {
    public static final DataType TYPE_WEIGHT = new DataType("com.google.weight", "fitness.body");

    private final String name;
    private final String scope;

    DataType(String name, String scope) {
        this.name = name;
        this.scope = scope;
    }

    public String getName() {
        return name;
    }

    /** The OAuth scope for reading (write false) or writing this type. */
    public String getScope(boolean write) {
        return "https://www.googleapis.com/auth/" + scope + (write ? ".write" : ".read");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DataType && ((DataType) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
