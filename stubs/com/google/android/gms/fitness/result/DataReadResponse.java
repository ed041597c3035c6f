// Stand-in for Google Fit's DataReadResponse (see fitness.HistoryClient).
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;

import java.util.List;

public class DataReadResponse {
    private final List<DataSet> dataSets;

    public DataReadResponse(List<DataSet> dataSets) {
        this.dataSets = dataSets;
    }

    /** The data set of the type; it is empty when the request did not read that type. */
    public DataSet getDataSet(DataType dataType) {
        for (DataSet dataSet : dataSets) {
            if (dataSet.getDataType().equals(dataType)) {
                return dataSet;
            }
        }
        throw new IllegalArgumentException("Attempting to read data for " + dataType.getName() + ", which was not requested");
    }
}
