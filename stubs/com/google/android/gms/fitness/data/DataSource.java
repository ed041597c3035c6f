// Stand-in for Google Fit's DataSource (see DataType): which app wrote the points, and their type.
package com.google.android.gms.fitness.data;

import android.content.Context;

/**
 * Holds a data type, a source type and an optional writer package. It is built only through
 * Builder, whose build needs a data type and a source type of zero or more.
 */
public final class DataSource {
    public static final int TYPE_RAW = 0;

    private final DataType dataType;
    private final int type;
    private final String appPackageName;

    private DataSource(DataType dataType, int type, String appPackageName) {
        this.dataType = dataType;
        this.type = type;
        this.appPackageName = appPackageName;
    }

    public DataType getDataType() {
        return dataType;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public static final class Builder {
        private DataType dataType;
        private int type = -1;
        private String appPackageName;

        public Builder setAppPackageName(Context context) {
            return setAppPackageName(context.getPackageName());
        }

        public Builder setAppPackageName(String packageName) {
            appPackageName = packageName;
            return this;
        }

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public DataSource build() {
            if (dataType == null || type < 0) {
                throw new IllegalStateException("Must set data type and type");
            }
            return new DataSource(dataType, type, appPackageName);
        }
    }
}
