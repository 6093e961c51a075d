/* Stand-in for Google Play services / Google Fit, which are not served here: only what the app calls. */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the raw readings recorded in it (weights, activity segments with an activity code) and
 * answers aggregate reads from them: buckets of the requested size over the requested range, those
 * with data only, the latest of them up to the requested limit, in time order.
 */
public class HistoryApi {
    private final List<DataPoint> mRecorded = new ArrayList<>();

    /** Records a TYPE_WEIGHT reading or a TYPE_ACTIVITY_SEGMENT, as a device would. */
    public void insertData(DataPoint point) {
        mRecorded.add(point);
    }

    public void clear() {
        mRecorded.clear();
    }

    public PendingResult<DataReadResult> readData(GoogleApiClient client, DataReadRequest request) {
        List<Bucket> buckets = new ArrayList<>();
        for (long start = request.startMillis; start < request.endMillis; start += request.bucketMillis) {
            List<DataPoint> summary = summarise(request, start, Math.min(start + request.bucketMillis, request.endMillis));
            if (!summary.isEmpty()) {
                buckets.add(new Bucket(new DataSet(summary)));
            }
        }
        return new PendingResult<>(new DataReadResult(buckets.subList(Math.max(0, buckets.size() - request.limit), buckets.size())));
    }

    /** Weight: average, max and min. Activity: per code, the time spent in the span and the segments. */
    private List<DataPoint> summarise(DataReadRequest request, long start, long end) {
        List<DataPoint> summary = new ArrayList<>();
        float sum = 0, max = -Float.MAX_VALUE, min = Float.MAX_VALUE;
        int count = 0;
        Map<Integer, long[]> activities = new TreeMap<>();
        for (DataPoint point : mRecorded) {
            if (point.getDataType() != request.inputType) {
                continue;
            }
            float value = point.getValue(request.inputType.getFields().get(0)).asFloat();
            if (request.inputType == DataType.TYPE_WEIGHT && point.getStartTime() >= start && point.getStartTime() < end) {
                sum += value;
                max = Math.max(max, value);
                min = Math.min(min, value);
                count++;
            }
            long overlap = Math.min(end, point.getEndTime()) - Math.max(start, point.getStartTime());
            if (request.inputType == DataType.TYPE_ACTIVITY_SEGMENT && overlap > 0) {
                long[] totals = activities.computeIfAbsent((int) value, code -> new long[2]);
                totals[0] += overlap;
                totals[1]++;
            }
        }
        if (count > 0) {
            summary.add(new DataPoint(request.outputType, start, end, sum / count, max, min));
        }
        for (Map.Entry<Integer, long[]> activity : activities.entrySet()) {
            summary.add(new DataPoint(request.outputType, start, end, activity.getKey(), activity.getValue()[0], (int) activity.getValue()[1]));
        }
        return summary;
    }
}
