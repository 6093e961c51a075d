/* Stand-in for Google Play services / Google Fit, which are not served here: only what the app calls. */
package com.google.android.gms.fitness.data;

/** One reading or summary: a value for each field of its type, over a time span. */
public class DataPoint {
    private final DataType mType;
    private final long mStartMillis;
    private final long mEndMillis;
    private final Value[] mValues;

    public DataPoint(DataType type, long startMillis, long endMillis, Number... values) {
        mType = type;
        mStartMillis = startMillis;
        mEndMillis = endMillis;
        mValues = new Value[values.length];
        for (int i = 0; i < values.length; i++) {
            mValues[i] = new Value(values[i]);
        }
    }

    public DataType getDataType() {
        return mType;
    }

    public long getStartTime() {
        return mStartMillis;
    }

    public long getEndTime() {
        return mEndMillis;
    }

    public Value getValue(Field field) {
        return mValues[mType.getFields().indexOf(field)];
    }
}
