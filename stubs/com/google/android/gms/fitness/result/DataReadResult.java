/* Stand-in for Google Play services / Google Fit, which are not served here: only what the app calls. */
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.Bucket;

import java.util.List;

public class DataReadResult {
    private final List<Bucket> mBuckets;

    public DataReadResult(List<Bucket> buckets) {
        mBuckets = buckets;
    }

    public List<Bucket> getBuckets() {
        return mBuckets;
    }
}
