/* Stand-in for Google Play services / Google Fit, which are not served here: only what the app calls. */
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public class DataType {
    public static final DataType TYPE_WEIGHT = new DataType("weight");
    public static final DataType AGGREGATE_WEIGHT_SUMMARY = new DataType("average", "max", "min");
    public static final DataType TYPE_ACTIVITY_SEGMENT = new DataType("activity");
    public static final DataType AGGREGATE_ACTIVITY_SUMMARY = new DataType("activity", "duration", "num_segments");

    private final List<Field> mFields = new ArrayList<>();

    private DataType(String... fieldNames) {
        for (String name : fieldNames) {
            mFields.add(new Field(name));
        }
    }

    public List<Field> getFields() {
        return mFields;
    }
}
