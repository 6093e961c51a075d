/* Stand-in for Google Play services / Google Fit, which are not served here: only what the app calls. */
package com.google.android.gms.fitness.data;

/** A field's value; whole numbers print without a fraction. */
public class Value {
    private final Number mNumber;

    public Value(Number number) {
        mNumber = number;
    }

    public int asInt() {
        return mNumber.intValue();
    }

    public float asFloat() {
        return mNumber.floatValue();
    }

    @Override
    public String toString() {
        return String.valueOf(mNumber);
    }
}
