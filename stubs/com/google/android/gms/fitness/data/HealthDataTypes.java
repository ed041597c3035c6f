// Stand-in for Google Fit's HealthDataTypes (see DataType).
package com.google.android.gms.fitness.data;

public final class HealthDataTypes {
    public static final DataType TYPE_BODY_TEMPERATURE = new DataType("com.google.body.temperature", "fitness.body_temperature");
}
