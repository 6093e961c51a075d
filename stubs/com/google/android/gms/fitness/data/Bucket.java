/* Stand-in for Google Play services / Google Fit, which are not served here: only what the app calls. */
package com.google.android.gms.fitness.data;

import java.util.Collections;
import java.util.List;

public class Bucket {
    private final DataSet mDataSet;

    public Bucket(DataSet dataSet) {
        mDataSet = dataSet;
    }

    public List<DataSet> getDataSets() {
        return Collections.singletonList(mDataSet);
    }
}
