// Stand-in for Google Fit's DataDeleteRequest (see fitness.HistoryClient).
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Holds a deduplicated list of data types and a millisecond interval; unlike the SDK, no data
 * sources or delete-all can be given. Nanosecond input is truncated, so a start of 500000 ns
 * passes the start > 0 check, becomes 0 ms, and makes build throw.
 */
public class DataDeleteRequest {
    private final List<DataType> dataTypes;
    private final long startMillis;
    private final long endMillis;

    private DataDeleteRequest(Builder builder) {
        dataTypes = Collections.unmodifiableList(new ArrayList<>(builder.dataTypes));
        startMillis = builder.startMillis;
        endMillis = builder.endMillis;
    }

    public List<DataType> getDataTypes() {
        return dataTypes;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public static class Builder {
        private final List<DataType> dataTypes = new ArrayList<>();
        private long startMillis;
        private long endMillis;

        public Builder setTimeInterval(long start, long end, TimeUnit unit) {
            if (start <= 0 || end <= start) {
                throw new IllegalArgumentException("Invalid start time: " + start + ", end time: " + end);
            }
            startMillis = unit.toMillis(start);
            endMillis = unit.toMillis(end);
            return this;
        }

        public Builder addDataType(DataType dataType) {
            if (!dataTypes.contains(dataType)) {
                dataTypes.add(dataType);
            }
            return this;
        }

        public DataDeleteRequest build() {
            if (startMillis <= 0 || dataTypes.isEmpty()) {
                throw new IllegalStateException("Must specify a valid time interval and at least one data type");
            }
            return new DataDeleteRequest(this);
        }
    }
}
