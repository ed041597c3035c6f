// Stand-in for Google Fit's Value (see DataType): one float field of a data point.
package com.google.android.gms.fitness.data;

public final class Value {
    private boolean set;
    private float value;

    public void setFloat(float value) {
        this.value = value;
        set = true;
    }

    public float asFloat() {
        if (!set) {
            throw new IllegalStateException("Value is not set.");
        }
        return value;
    }

    public boolean isSet() {
        return set;
    }
}
