/* Stand-in for Google Play services / Google Fit, which are not served here: only what the app calls. */
package com.google.android.gms.fitness.data;

public class Field {
    private final String mName;

    Field(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
