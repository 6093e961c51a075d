/* Stand-in for Google Play services / Google Fit, which are not served here: only what the app calls. */
package com.google.android.gms.fitness.data;

import java.util.List;

public class DataSet {
    private final List<DataPoint> mDataPoints;

    public DataSet(List<DataPoint> dataPoints) {
        mDataPoints = dataPoints;
    }

    public List<DataPoint> getDataPoints() {
        return mDataPoints;
    }
}
